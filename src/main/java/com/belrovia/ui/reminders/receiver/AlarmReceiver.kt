/*
 * Posts a workout reminder notification when its alarm broadcast arrives and then arms the next
 * one, so reminders run as a chain of one-shot exact alarms. onReceive reads the saved Alarm from
 * preferences, builds the notification and hands the Alarm to setReminderAlarm. That method
 * cancels the pending broadcast, finds the next enabled weekday still in the future, writes that
 * time onto the Alarm and arms AlarmManager, after which onReceive stores the updated Alarm.
 * NOTIFICATION_ID is both the notification id and the request code of every PendingIntent here.
 */
package com.belrovia.ui.reminders.receiver

import android.app.AlarmManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat

import com.belrovia.BuildConfig
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.splash.SplashActivity

import java.util.Calendar

class AlarmReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        val notificationManager = context?.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val mainIntent = Intent(context, SplashActivity::class.java)
        mainIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        val pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT)

        // Notification channels exist only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(CHANNEL_ID, "Power20", NotificationManager.IMPORTANCE_DEFAULT)
            notificationManager.createNotificationChannel(channel)
        }

        // prefs must be set by now or !! throws; a null Alarm still gets a notification but
        // nothing is rescheduled, which ends the chain.
        val alarmNotification = Power20Application.prefs!!.getAlarmNotification()
        val remoteViews = RemoteViews(context!!.packageName, R.layout.custom_notification)

        val activityName = BuildConfig.FLAVOR

        // The text is chosen by the build flavor; any other flavor leaves the custom view's title
        // empty.
        val msgContent: String = when (activityName) {
            "beginnerWorkout" -> {
                "Do a Beginner's Workout today to reach your goal of " + alarmNotification?.selectedDayCount + " days a week."
            }
            "FullbodyWorkout" -> {
                "Do a Power 20 Full Body Workout today to reach your goal of " + alarmNotification?.selectedDayCount + " days a week."
            }
            "prenatalfree" -> {
                "Do a Prenatal & Postnatal Workout today to reach your goal of " + alarmNotification?.selectedDayCount + " days a week."
            }
            else -> {
                ""
            }
        }

        remoteViews.setTextViewText(R.id.notification_title, msgContent)

        val notificationBuilder = NotificationCompat.Builder(context)
        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
        notificationBuilder.setContentTitle(context.getString(R.string.app_name))
        notificationBuilder.setCustomContentView(remoteViews)
        // The pattern alternates off and on in milliseconds, starting with a 1000 ms wait, which
        // gives three 500 ms buzzes a second apart.
        notificationBuilder.setVibrate(longArrayOf(1000, 500, 1000, 500, 1000, 500))
        notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
        notificationBuilder.setContentIntent(pendingIntent)
        notificationBuilder.setAutoCancel(true)
        notificationBuilder.setChannelId(CHANNEL_ID)

        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build())
        // The alarm is a one-shot, so the next enabled day is scheduled here; its time is stored so
        // the following firing steps on from it.
        alarmNotification?.let {
            setReminderAlarm(context, it)
            Power20Application.prefs!!.setNotificationAlarm(it)
        }
    }

    companion object {
        const val NOTIFICATION_ID = 10
        const val CHANNEL_ID = "Prenatal"

        /**
         * Changes alarm.reminderTimeInMillis but does not save it; callers persist the Alarm
         * themselves, as onReceive does.
         */
        fun setReminderAlarm(context: Context?, alarm: Alarm) {
            // Cancel any existing alarm first just in case
            cancelReminderAlarm(context)
            // Find the next enabled reminder time
            val calendar = getTimeForNextAlarm(alarm)
            // Store the next alarm time on the alarm
            alarm.reminderTimeInMillis = calendar.timeInMillis
            // Create pending intent for the alarm
            val intent = Intent(context, AlarmReceiver::class.java)
            // Same target class and request code as in cancelReminderAlarm, so both refer to one
            // PendingIntent and the cancel can match the armed alarm.
            val pendingIntent = PendingIntent
                    .getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            // Create alarm
            val manager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // Before KitKat set() fires at the exact time; from KitKat on it may be batched, so
            // setExact keeps the reminder on time.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                manager.set(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            } else {
                manager.setExact(AlarmManager.RTC_WAKEUP, calendar.timeInMillis, pendingIntent)
            }
        }

        /**
         * Starts from the stored reminder time rather than now, so the time of day is kept and
         * only the date moves; reminderTimeInMillis must be non-null. A date is accepted only if
         * its weekday is enabled and it is still in the future, else one day is added. Example:
         * stored Tuesday 08:00 is already past and only Thursday (4) is enabled, so Tuesday (2)
         * and Wednesday (3) fail and Thursday 08:00 is returned. If all seven tries fail, the
         * result is seven days after the stored time.
         */
        private fun getTimeForNextAlarm(alarm: Alarm): Calendar {
            // Find next alarm time
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = alarm.reminderTimeInMillis!!
            val currentTime = System.currentTimeMillis()

            var index = getStartIndexFromTime(calendar)
            val alarmMatch = alarm.reminderDays
            for (days in 0 until 7) {
                // Find next day and check if the alarm is enabled
                var weekIndex = (index + days) % 7
                val enabled = alarmMatch[weekIndex] && calendar.timeInMillis > currentTime
                if (enabled) {
                    // Found the next alarm time
                    break
                }

                // Add one day to current time
                calendar.add(Calendar.DATE, 1)
            }
            return calendar
        }

        /**
         * Maps DAY_OF_WEEK (Sunday 1 to Saturday 7) to the Sunday-first 0 to 6 index that
         * reminderDays uses; WEDNESDAY, which is 4, gives 3.
         */
        private fun getStartIndexFromTime(calendar: Calendar): Int {
            var index = 0
            val day = calendar[Calendar.DAY_OF_WEEK]
            when (day) {
                Calendar.MONDAY -> index = 1
                Calendar.TUESDAY -> index = 2
                Calendar.WEDNESDAY -> index = 3
                Calendar.THURSDAY -> index = 4
                Calendar.FRIDAY -> index = 5
                Calendar.SATURDAY -> index = 6
                Calendar.SUNDAY -> index = 0
            }
            return index
        }

        fun cancelReminderAlarm(context: Context?) {
            // Disable existing PendingIntent
            val intent = Intent(context, AlarmReceiver::class.java)
            val pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT)
            val manager = context?.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            manager.cancel(pendingIntent)
        }
    }
}
