/*
 * Admin workout list actions: fetch a page of a stage's workouts with a search value, and update a
 * workout.
 */
package com.belrovia.ui.admin.workoutlist

import com.belrovia.network.request.workout.WorkoutUpdate
import com.belrovia.network.request.workout.WorkoutstageRequest

interface AdminWorkoutListPresenter {
    fun callWorkoutList(workoutRequest: WorkoutstageRequest, pagecount: Int, searchValue: String)
    fun callWorkoutUpdate(workoutUpdate: WorkoutUpdate)
}
