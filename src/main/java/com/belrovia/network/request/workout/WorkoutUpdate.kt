/*
 * Request body holding a workout stage id, a workout id and an integer status.
 */
package com.belrovia.network.request.workout

class WorkoutUpdate(val workout_stage_id: String, val id: String, val status: Int)
