/*
 * Workout history reply: the list of dated workout entries.
 */
package com.belrovia.network.response.workouthistory

class WorkoutHistoryResponse(val workouts: List<WorkoutHistory>)
