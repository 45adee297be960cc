/*
 * Today's workouts reply. Each workout has an id, JSON content listing exercise names, and an
 * optional s3Url and s3AudioUrl, which also appear at the top level.
 */
package com.belrovia.network.response.TodayWorkoutResponse

class TodayWorkoutResponse(val todayWorkout: List<WorkoutListResponse>, val s3Url: String?, val s3AudioUrl: String?)

class WorkoutListResponse(val id: String, val json_content: JsonContent, val s3Url: String?, val s3AudioUrl: String?)

class JsonContent(val exercises: ArrayList<ExerciseResponse>)

class ExerciseResponse(val exercise: String)
