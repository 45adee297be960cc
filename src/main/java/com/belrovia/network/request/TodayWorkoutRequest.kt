/*
 * Request body naming a date and a workout stage id.
 */
package com.belrovia.network.request

class TodayWorkoutRequest(val date: String, val workout_stage_id: String)
