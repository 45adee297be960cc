/*
 * Workout list reply: a total count and a nullable list of workouts.
 */
package com.belrovia.network.response.workout

class WorkoutsListResponse(val totalCount: Int, val workouts: List<Workouts>?)
