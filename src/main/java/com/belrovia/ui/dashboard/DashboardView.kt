/*
 * Declares the callbacks a dashboard screen offers: alerts, workout progress, alarm setup, opening
 * workout or plan screens, a progress indicator, subscription state and a pending-workout dialog.
 */
package com.belrovia.ui.dashboard

import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.ui.reminders.model.Alarm

interface DashboardView{
    fun showAlert(message: String)
    fun showWorkoutProgress(beginnerDashboardProgress: BeginnerDashboardProgress)
    fun initAlarm(alarm: Alarm)
    fun launchGetWorkout()
    fun launchPlan(isSubscribed: Boolean)
    fun showProgress()
    fun hideProgress()
    fun MakeOncreateVersionCheckCalled()
    fun unSubscribedUser()
    fun subscribedUser()
    fun pendingWorkoutDialog()
}
