/*
 * Workout stage screen callbacks: toggle progress, show alerts and display the loaded stage list.
 */
package com.belrovia.ui.admin.workoutstage

import com.belrovia.network.response.workout.WorkoutStagesResponse

interface WorkoutStageView {
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun updateList(workoutStagesResponse: List<WorkoutStagesResponse>)
}
