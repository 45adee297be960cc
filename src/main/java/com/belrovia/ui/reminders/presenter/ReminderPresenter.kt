/*
 * Reminder actions: load and post reminders, toggle a day, set the time and handle the button.
 */
package com.belrovia.ui.reminders.presenter

interface ReminderPresenter {
    fun postReminders(isReminder: Boolean)
    fun getReminders()
    fun onDayClicked(position: Int)
    fun setTime(timeInMillis: Long)
    fun onButtonClick(isReminder: Boolean)
}
