/*
 * One history entry holding a workout's date as text.
 */
package com.belrovia.network.response.workouthistory

class WorkoutHistory(val workout_date: String)
