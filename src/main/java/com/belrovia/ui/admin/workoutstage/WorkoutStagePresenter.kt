/*
 * Admin workout stage actions: load the stage list, log out and clear.
 */
package com.belrovia.ui.admin.workoutstage

interface WorkoutStagePresenter {
    fun getWorkoutstageList()
    fun logoutCall()
    fun clear()
}
