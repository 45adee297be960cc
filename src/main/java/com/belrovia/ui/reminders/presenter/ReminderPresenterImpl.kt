/*
 * Loads the user's reminder time and weekday choices from the server into one shared Alarm, lets
 * the view toggle days and set a time, and posts the result when the button is pressed. A fetch
 * flows from handleGetNotificationSuccess into setupTimeAndDays, which fills the Alarm, saves it
 * to preferences and hands it to the view. Day toggles, setTime and loaded data all change that
 * same Alarm, and getNotificationRequest reads it to build the request. Requests run on the io
 * scheduler and deliver on the main thread, and each call replaces compositeDisposable with a new
 * one.
 */
package com.belrovia.ui.reminders.presenter

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.notification.NotificationRequest
import com.belrovia.network.request.notification.NotifyDay
import com.belrovia.network.response.notification.NotificationResponse
import com.belrovia.ui.reminders.RemindersView
import com.belrovia.ui.reminders.model.Alarm
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.TimeZone

class ReminderPresenterImpl(private val view: RemindersView,
                            private val context: Context,
                            private val isEdit: Boolean) : ReminderPresenter {

    /**
     * Recreated on every network call, so it only holds the latest subscription.
     */
    private var compositeDisposable: CompositeDisposable? = null
    /**
     * The same instance is given to the view's day adapter in init; reminderDays uses index 0 for
     * Sunday and 1..6 for Monday..Saturday.
     */
    private var alarm: Alarm = Alarm()

    /**
     * 24-hour pattern for the server's notify_time, so 7:05 PM becomes "19:05".
     */
    private var timeFormat: SimpleDateFormat = SimpleDateFormat("HH:mm")


    /**
     * With isReminder true the Alarm's time and days are sent; with false every day is "no" and
     * the time is "N/A". Offline, nothing is posted and only an error is shown.
     */
    override fun postReminders(isReminder: Boolean) {
        if (NetworkUtils.isNetworkAvailable()) {
            val request = getNotificationRequest(isReminder)

            compositeDisposable = CompositeDisposable()
            compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                            .postUserNotification(request)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    { this.handlePostNotificationSuccess(it) },
                                    { this.handlePostNotificationError(it) }))
        } else {
            val error = context.resources.getString(R.string.network_error)
            view.showError(error)
        }
    }

    /**
     * Offline, progress is hidden and the finishing variant of the error is used instead of the
     * plain one.
     */
    override fun getReminders() {
        if (NetworkUtils.isNetworkAvailable()) {
            view.showProgress()

            compositeDisposable = CompositeDisposable()
            compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                            .getUserNotificationSettings()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(
                                    { this.handleGetNotificationSuccess(it) },
                                    { this.handleGetNotificationFailure(it) }))
        } else {
            view.hideProgress()
            val error = context.resources.getString(R.string.network_error)
            view.showFinishingError(error)
        }
    }

    private fun handleGetNotificationSuccess(notificationResponse: NotificationResponse) {
        view.hideProgress()

        // "N/A" is what getNotificationRequest sends when reminders are turned off, so it is
        // treated like a missing user or time and shows the "no reminder" view.
        if (notificationResponse.user?.notify_time != null && notificationResponse.user.notify_time != "N/A") {
            setupTimeAndDays(notificationResponse)
        } else {
            view.showReminderNoView()
        }
    }


    /**
     * Progress is hidden either way; when ErrorParser returns null, no message is shown.
     */
    private fun handleGetNotificationFailure(throwable: Throwable) {
        Log.e("Error", throwable.localizedMessage)
        val error = ErrorParser.getError(throwable)
        view.hideProgress()
        if (error != null) {
            view.showFinishingError(error)
        }
    }

    /**
     * The screen closes or moves on without waiting for the reply, so the failure is shown as a
     * toast, which needs no open screen.
     */
    private fun handlePostNotificationError(throwable: Throwable) {
        val error = ErrorParser.getError(throwable) ?: context.resources.getString(R.string.network_error)
        Toast.makeText(context, error, Toast.LENGTH_LONG).show()
    }

    private fun handlePostNotificationSuccess(notificationResponse: NotificationResponse) {

    }


    /**
     * Runs after alarm is initialised, so the adapter holds the instance that later toggles and
     * loads change.
     */
    init {
        view.initDaysAdapter(alarm)
    }

    private fun saveNotificationToPreference() {
        // The !! throws if the application's prefs have not been set up yet.
        Power20Application.prefs!!.setNotificationAlarm(alarm)
    }

    /**
     * A day value other than "yes" or "no" (ignoring case) leaves that day's flag unchanged.
     */
    private fun setupTimeAndDays(notificationResponse: NotificationResponse) {

        val notifyTime = notificationResponse.user.notify_time
        val notifyDay = notificationResponse.user.notify_day

        // Update the time
        val timeString = notifyTime.split(":")
        // Keeps today's date and the current seconds; only hour and minute come from the server,
        // so "07:30" gives 7:30 today in the default timezone.
        val today = Calendar.getInstance(TimeZone.getDefault())
        today.set(Calendar.HOUR_OF_DAY, timeString[0].toInt())
        today.set(Calendar.MINUTE, timeString[1].toInt())

        alarm.reminderTimeInMillis = today.timeInMillis


        // Draw check marks on days
        if (notifyDay.monday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[1] = true
        } else if (notifyDay.monday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[1] = false
        }

        if (notifyDay.tuesday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[2] = true
        } else if (notifyDay.tuesday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[2] = false
        }

        if (notifyDay.wednesday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[3] = true
        } else if (notifyDay.wednesday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[3] = false
        }

        if (notifyDay.thursday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[4] = true
        } else if (notifyDay.thursday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[4] = false
        }

        if (notifyDay.friday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[5] = true
        } else if (notifyDay.friday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[5] = false
        }

        if (notifyDay.saturday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[6] = true
        } else if (notifyDay.saturday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[6] = false

        }

        if (notifyDay.sunday.toLowerCase() == REMINDER_YES) {
            alarm.reminderDays[0] = true
        } else if (notifyDay.sunday.toLowerCase() == REMINDER_NO) {
            alarm.reminderDays[0] = false

        }

        // The alarm is saved to preferences before the view is given it to schedule and display.
        saveNotificationToPreference()
        view.initAlarm(alarm)
        view.showReminderYesView(alarm)
    }


    private fun getNotificationRequest(isReminder: Boolean): NotificationRequest {
        var notificationRequest: NotificationRequest

        val notifyDayRequest: NotifyDay
        val notifyTime: String

        if (isReminder) {

            val days = alarm.reminderDays

            notifyTime = getNotifyTimeInServerFormat(alarm.reminderTimeInMillis)

            // Index 0 is Sunday, 1..6 are Monday..Saturday
            val alarmSunday = getReminderYesOrNo(days[0])
            val alarmMonday = getReminderYesOrNo(days[1])
            val alarmTuesday = getReminderYesOrNo(days[2])
            val alarmWednesday = getReminderYesOrNo(days[3])
            val alarmThursday = getReminderYesOrNo(days[4])
            val alarmFriday = getReminderYesOrNo(days[5])
            val alarmSaturday = getReminderYesOrNo(days[6])

            // Named arguments keep Sunday, read from index 0, in its own field.
            notifyDayRequest = NotifyDay(
                monday = alarmMonday,
                tuesday = alarmTuesday,
                wednesday = alarmWednesday,
                thursday = alarmThursday,
                friday = alarmFriday,
                saturday = alarmSaturday,
                sunday = alarmSunday
            )
        } else {
            notifyDayRequest = NotifyDay(
                monday = REMINDER_NO,
                tuesday = REMINDER_NO,
                wednesday = REMINDER_NO,
                thursday = REMINDER_NO,
                friday = REMINDER_NO,
                saturday = REMINDER_NO,
                sunday = REMINDER_NO
            )
            // handleGetNotificationSuccess reads this marker back as "no reminder".
            notifyTime = "N/A"
        }


        notificationRequest = NotificationRequest(
            notifyTime = notifyTime,
            notifyDay = notifyDayRequest
        )

        return notificationRequest
    }

    /**
     * The !! throws on a null time; onButtonClick checks the time for null before calling
     * postReminders(true). Only hour and minute survive the formatting.
     */
    private fun getNotifyTimeInServerFormat(timeInMillis: Long?): String {
        val today = Calendar.getInstance(TimeZone.getDefault())
        today.timeInMillis = timeInMillis!!
        val time = today.time
        return timeFormat.format(time)
    }


    companion object {
        const val REMINDER_YES = "yes"
        const val REMINDER_NO = "no"
    }

    /**
     * position indexes reminderDays directly, so 0 toggles Sunday. reminderCount is copied from
     * selectedDayCount after the flip so the view sees the new count.
     */
    override fun onDayClicked(position: Int) {
        alarm.reminderDays[position] = alarm.reminderDays[position].not()
        alarm.reminderCount = alarm.selectedDayCount

        view.updateReminderUI(alarm)
    }

    /**
     * Only stores the time; nothing is saved or posted until onButtonClick.
     */
    override fun setTime(timeInMillis: Long) {
        alarm.reminderTimeInMillis = timeInMillis
    }


    /**
     * A missing time is reported before an empty day selection, so only one error shows at a time.
     * On valid input the alarm goes to the view, to preferences and then to the server, and the
     * screen finishes or moves on without waiting for the reply. When turning reminders off in
     * edit mode, the alarm is cancelled first.
     */
    override fun onButtonClick(isReminder: Boolean) {

        if (isReminder) {
            if (alarm.reminderTimeInMillis == null || alarm.selectedDayCount == 0) {
                if (alarm.reminderTimeInMillis == null) {
                    val error = context.getString(R.string.reminder_time_empty)
                    view.showError(error)
                } else if (alarm.selectedDayCount == 0) {
                    val error = context.resources.getString(R.string.select_days_empty)
                    view.showError(error)
                }
            } else {

                view.initAlarm(alarm)
                saveNotificationToPreference()
                postReminders(isReminder)

                if (isEdit) {
                    view.finishScreen()
                } else {
                    view.launchNextScreen()
                }
            }
        } else {
            if (isEdit) {
                view.cancelAlarm()
                postReminders(isReminder)
                view.finishScreen()
            } else {
                postReminders(isReminder)
                view.launchNextScreen()
            }
        }
    }

    /**
     * Turns a day flag into the "yes" or "no" string the request uses.
     */
    private fun getReminderYesOrNo(isReminder: Boolean): String {
        return if (isReminder) {
            REMINDER_YES
        } else {
            REMINDER_NO
        }
    }

}
