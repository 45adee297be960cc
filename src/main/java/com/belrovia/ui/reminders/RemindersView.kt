/*
 * Reminders screen callbacks: show and refresh an Alarm, set up the day list and the alarm, toggle
 * progress, show errors, move to the next screen or finish, and cancel the alarm.
 */
package com.belrovia.ui.reminders

import com.belrovia.ui.reminders.model.Alarm

interface RemindersView {
    fun updateReminderUI(alarm: Alarm)
    fun showProgress()
    fun hideProgress()
    fun showError(message: String)
    fun initDaysAdapter(alarm: Alarm)
    fun initAlarm(alarm: Alarm)
    fun finishScreen()
    fun launchNextScreen()
    fun showReminderNoView()
    fun showReminderYesView(alarm: Alarm)
    fun cancelAlarm()
    fun showFinishingError(message: String)
}
