/*
 * Admin workout list screen callbacks: show results, toggle progress, alert and refresh.
 */
package com.belrovia.ui.admin.workoutlist

import com.belrovia.network.response.workout.WorkoutsListResponse

interface AdminWorkoutListView {
    fun updateList(workoutsListResponse: WorkoutsListResponse)
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun refresh()
}
