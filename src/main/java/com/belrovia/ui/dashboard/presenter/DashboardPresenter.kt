/*
 * Dashboard actions: reminders, a subscription check with progress and dashboard flags,
 * completion, pending workouts and progress.
 */
package com.belrovia.ui.dashboard.presenter

interface DashboardPresenter {
    fun getNotificationReminder()
    fun checkSubscription(isProgress: Boolean, isDashbord: Boolean)
    fun workoutCompletion()
    fun checkPendingWorkout()
    fun getWorkoutProgress()
}
