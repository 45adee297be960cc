/*
 * Robolectric tests walk the pregnancy-stage onboarding into the reminder screen, set, change or
 * decline a weekly reminder, and fire its alarm, all against the server StandIn runs. Each test
 * logs in through AccountSteps helpers and clicks through real activities and dialogs. It then
 * checks the AlarmManager shadow, the stored prefs and the server's notificationSettings, read
 * back through api. Server writes finish on other threads, so those reads are polled with waitFor
 * until the expected value appears. StandIn.ensure keeps one server for the class, so settings
 * that one test posts may still be there in the next.
 */
package com.belrovia

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CalendarView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.AccountSteps.account
import com.belrovia.AccountSteps.alertAfter
import com.belrovia.AccountSteps.api
import com.belrovia.AccountSteps.click
import com.belrovia.AccountSteps.logIn
import com.belrovia.AccountSteps.nextAfter
import com.belrovia.AccountSteps.open
import com.belrovia.AccountSteps.prefs
import com.belrovia.AccountSteps.remindersFromSettings
import com.belrovia.AccountSteps.token
import com.belrovia.AccountSteps.withText
import com.belrovia.common.IntentConstants
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.choosepreganency.CongratulationsActivity
import com.belrovia.ui.choosepreganency.instruction.InstructionMessageActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.splash.SplashActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar

/** The pregnancy chain, reminders and the reminder notification. */
@RunWith(RobolectricTestRunner::class)
class ReminderJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Dates are compared as yyyy-MM-dd text, so the time of day inside minDate, maxDate or a
     * server timestamp does not matter.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd")
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    /**
     * ensure starts a process only when none is alive, so this class reuses whatever server an
     * earlier class left running.
     */
    @Before fun server() = StandIn.ensure()

    private fun screen(i: Intent) = i.component!!.className
    private fun text(id: Int) = app.getString(id)
    /**
     * Moves the main looper clock 100 ms so that posted and delayed work, such as layout passes,
     * gets to run.
     */
    private fun layout() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    /** Today moved by whole years and months the way the calendar bounds are set (a missing day rolls over). */
    private fun shifted(years: Int, months: Int) =
        day.format(Calendar.getInstance().apply { set(get(Calendar.YEAR) + years, get(Calendar.MONTH) + months, get(Calendar.DATE)) }.time)

    /** Taps [position] in a laid-out list. */
    private fun tapRow(list: RecyclerView, position: Int) {
        // Without a layout pass the holder for position is null and the !! below throws.
        layout()
        click(list.findViewHolderForAdapterPosition(position)!!.itemView)
        layout()
    }

    /**
     * Opens the reminder screen as a new reminder (IS_REMINDER_EDIT false) with the preparing
     * message and no DATE, the same extras the preparing path is shown to send.
     */
    private fun reminder() = open(ReminderActivity::class.java, Intent(app, ReminderActivity::class.java)
        .putExtra(IntentConstants.IS_REMINDER_EDIT, false).putExtra("MESSAGE", text(R.string.iam_preparing)))

    /**
     * The body is the second part of api's result; tests read notify_time and notify_day inside
     * its user object.
     */
    private fun settings(): JSONObject = api("GET", "Users/notificationSettings", null, token()).second.getJSONObject("user")

    /**
     * notify_day gets all seven days, each "yes" when its name occurs in yes. That is a substring
     * test, so "tuesday thursday" marks those two and leaves the other five "no".
     */
    private fun postSettings(time: String, yes: String) = api("POST", "Users/notificationSettings",
        """{"notify_time":"$time","notify_day":{${listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
            .joinToString(",") { "\"$it\":\"${if (it in yes) "yes" else "no"}\"" }}}}""", token())

    @Test fun pregnancyChainCreatesTheStageAndOpensTheDashboard() {
        val choose = open(ChoosePreganencyStage::class.java, logIn(account()))
        // Later assertions read the stage of row 1 back as "pregnant".
        tapRow(choose.findViewById(R.id.rv_preganency_list), 1)
        val congrats = open(CongratulationsActivity::class.java, nextAfter { click(withText(choose, text(R.string.stage_next))) })
        assertEquals(text(R.string.congratz_text), congrats.findViewById<TextView>(R.id.tvMessage).text.toString())
        val calendar = congrats.findViewById<CalendarView>(R.id.tvDate)
        // For this stage the calendar runs from today to nine months ahead. shifted relies on
        // Calendar rolling over, so month index 11 plus 9 becomes index 8 of the following year.
        assertEquals(shifted(0, 0), day.format(calendar.minDate))
        assertEquals(shifted(0, 9), day.format(calendar.maxDate))
        val due = Calendar.getInstance().apply { add(Calendar.MONTH, 5) }
        // The listener the activity set is read through the view's delegate and called directly,
        // as a user's pick would call it; months are zero-based here, as in Calendar.
        ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener")
            .onSelectedDayChange(calendar, due[Calendar.YEAR], due[Calendar.MONTH], due[Calendar.DAY_OF_MONTH])

        val reminder = open(ReminderActivity::class.java, nextAfter { click(congrats, R.id.tvNext) })
        // The chosen day reaches the reminder screen as DATE in yyyy-MM-dd form.
        assertEquals(day.format(due.time), reminder.intent.getStringExtra("DATE"))
        click(reminder, R.id.ll_deny)
        val instruction = open(InstructionMessageActivity::class.java, nextAfter { click(reminder, R.id.tvNext) })
        assertEquals(text(R.string.pregnancy_info), instruction.findViewById<TextView>(R.id.tvInstruction).text.toString())
        assertEquals(DashboardActivity::class.java.name, screen(nextAfter { click(instruction, R.id.tvNextButton) }))
        assertTrue(prefs().isLoggedIn)
        assertEquals("pregnant", prefs().getUserObject().userWorkoutStage[0].onboard_stage)
        // tokenVerify returns the server's copy of the user, which shows the stage was saved there
        // as well.
        val stage = api("POST", "Users/tokenVerify", "{}", token()).second.getJSONObject("user").getJSONArray("userWorkoutStage").getJSONObject(0)
        assertEquals("pregnant", stage.getString("onboard_stage"))
        // Compared by prefix because the server's value carries more after the date.
        assertTrue(stage.getString("stage_due_date").startsWith(day.format(due.time)))
    }

    @Test fun preparingSkipsTheDateAndBirthDatesLieInThePastYear() {
        val choose = open(ChoosePreganencyStage::class.java)
        // No row is tapped, so Next takes a path that skips the due-date calendar.
        val next = nextAfter { click(withText(choose, text(R.string.stage_next))) }
        assertEquals(ReminderActivity::class.java.name, screen(next))
        assertEquals(text(R.string.iam_preparing), next.getStringExtra("MESSAGE"))
        assertFalse(next.hasExtra("DATE"))
        val birth = open(CongratulationsActivity::class.java, Intent(app, CongratulationsActivity::class.java).putExtra("MESSAGE", text(R.string.birth)))
        val calendar = birth.findViewById<CalendarView>(R.id.tvDate)
        // For birth the calendar runs from a year back to today.
        assertEquals(shifted(-1, 0), day.format(calendar.minDate))
        assertEquals(shifted(0, 0), day.format(calendar.maxDate))
    }

    @Test fun yesWithDaysAndTimeSchedulesStoresAndPostsTheReminder() {
        logIn(account())
        val r = reminder()
        // Pressing update with nothing chosen yields the reminder_time_empty alert, whose text
        // alertAfter returns.
        click(r, R.id.ll_accept)
        assertEquals(text(R.string.reminder_time_empty), alertAfter { click(ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvUpdate)) })
        click(r, R.id.ll_accept)
        val dialog = ShadowDialog.getLatestDialog()
        // The time row opens a TimePickerDialog; setting 7:30 and pressing OK shows the time in
        // 12-hour form.
        click(dialog.findViewById<View>(R.id.ll_time))
        (ShadowDialog.getLatestDialog() as TimePickerDialog).apply {
            updateTime(7, 30)
            click(getButton(DialogInterface.BUTTON_POSITIVE))
        }
        assertEquals("07:30 AM", dialog.findViewById<TextView>(R.id.tv_time).text.toString())
        assertEquals(text(R.string.select_days_empty), alertAfter { click(dialog.findViewById<View>(R.id.tvUpdate)) })
        click(r, R.id.ll_accept)
        val days = ShadowDialog.getLatestDialog()
        // The assertions below read rows 1, 3 and 5 as Monday, Wednesday and Friday.
        for (d in listOf(1, 3, 5)) tapRow(days.findViewById(R.id.rv_days), d)
        val next = nextAfter { click(days.findViewById<View>(R.id.tvUpdate)) }
        assertEquals(InstructionMessageActivity::class.java.name, screen(next))

        // single() asserts that exactly one alarm was scheduled, not one per chosen day.
        val at = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms.single().triggerAtTime }
        assertTrue(at.timeInMillis > System.currentTimeMillis())
        assertEquals(listOf(7, 30), listOf(at[Calendar.HOUR_OF_DAY], at[Calendar.MINUTE]))
        // The first trigger is a future 7:30 that falls on one of the chosen weekdays.
        assertTrue(at[Calendar.DAY_OF_WEEK] in listOf(Calendar.MONDAY, Calendar.WEDNESDAY, Calendar.FRIDAY))
        assertEquals(3, prefs().getAlarmNotification()!!.selectedDayCount)
        // The POST lands on another thread; the server keeps the time in 24-hour form, "07:30",
        // not the "07:30 AM" shown on screen.
        val saved = waitFor { settings().takeIf { it.getString("notify_time") == "07:30" } }
        // notify_day is joined from Monday to Sunday: yes on the first, third and fifth days only.
        assertEquals("yes no yes no yes no no", listOf("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday")
            .joinToString(" ") { saved.getJSONObject("notify_day").getString(it) })
    }

    @Test fun noPostsTheReminderOff() {
        logIn(account())
        // A reminder is saved first so that turning it off is a visible change.
        postSettings("08:00", "monday")
        val r = reminder()
        click(r, R.id.ll_deny)
        assertEquals(InstructionMessageActivity::class.java.name, screen(nextAfter { click(r, R.id.tvNext) }))
        // Declining saves notify_time as "N/A" on the server.
        waitFor { settings().takeIf { it.getString("notify_time") == "N/A" } }
        assertTrue(alarms.scheduledAlarms.isEmpty())
    }

    @Test fun aReminderTheServerRefusesIsReported() {
        logIn(account())
        val r = reminder()
        click(r, R.id.ll_deny)
        // Appending missing/ to the API base sends the reminder POST to a path the server has no
        // handler for. The test relies on the app reading this property when the request is made.
        val url = System.getProperty("belrovia.api_url")
        try {
            System.setProperty("belrovia.api_url", url + "missing/")
            click(r, R.id.tvNext)
            assertTrue(waitFor { ShadowToast.getTextOfLatestToast() }.startsWith("There is no method to handle POST"))
        } finally {
            // Restored in finally so that later tests on the same server use the right base.
            System.setProperty("belrovia.api_url", url)
        }
    }

    @Test fun settingsShowTheServersReminderToChangeOrTurnOff() {
        logIn("mia@example.com", "Mia#2024")
        postSettings("18:45", "tuesday thursday")
        val r = remindersFromSettings()
        // The screen opens its dialog by itself once it has the server's settings, so the test
        // polls until a dialog is showing.
        val dialog = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        assertEquals("06:45 PM", dialog.findViewById<TextView>(R.id.tv_time).text.toString())
        // Loading the saved settings already schedules the alarm.
        assertEquals(1, alarms.scheduledAlarms.size)
        // Row 6 adds Saturday, as the poll below confirms.
        tapRow(dialog.findViewById(R.id.rv_days), 6)
        click(dialog.findViewById<View>(R.id.tvUpdate))
        assertTrue(r.isFinishing)
        val changed = waitFor { settings().takeIf { it.getJSONObject("notify_day").getString("saturday") == "yes" } }
        assertEquals("18:45", changed.getString("notify_time"))

        val off = remindersFromSettings()
        // The dialog that opens with the saved reminder is dismissed so that the deny option on
        // the screen behind it can be reached.
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }.dismiss()
        click(off, R.id.ll_deny)
        click(off, R.id.tvNext)
        assertTrue(off.isFinishing)
        assertTrue(alarms.scheduledAlarms.isEmpty())
        waitFor { settings().takeIf { it.getString("notify_time") == "N/A" } }
    }

    @Test fun theAlarmPostsTheReminderNotification() {
        logIn(account())
        postSettings("09:15", "monday wednesday saturday sunday")
        remindersFromSettings()
        waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } }
        // Delivers the one scheduled alarm's intent; the notification checked below is the one
        // posted under AlarmReceiver's id.
        alarms.fireAlarm(alarms.scheduledAlarms.single())
        shadowOf(Looper.getMainLooper()).idle()
        val n = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).getNotification(AlarmReceiver.NOTIFICATION_ID)
        // The notification uses custom RemoteViews; applying them inflates real views so that the
        // title text can be read.
        val shown = n.contentView.apply(app, null).findViewById<TextView>(R.id.notification_title).text.toString()
        assertEquals("Do a Prenatal & Postnatal Workout today to reach your goal of 4 days a week.", shown)
        assertEquals(SplashActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
        val next = Calendar.getInstance().apply { timeInMillis = alarms.scheduledAlarms.single().triggerAtTime }
        assertEquals(listOf(9, 15), listOf(next[Calendar.HOUR_OF_DAY], next[Calendar.MINUTE])) // the next reminder is set
    }
}
