/*
 * Robolectric tests run against a StandIn server restarted from an enlarged copy of the shipped
 * seed. They check the settings flag passed from the dashboard menu, the completion calendar's
 * date range and the admin list's search paging. The @Before hook rebuilds and restarts that seed
 * only when StandIn's port differs from the one last seeded, so this class's tests share one
 * server, and @AfterClass puts the shipped seed back. Each test logs in through LoginActivity and
 * polls the main looper with waitFor because answers come back on other threads.
 */
package com.belrovia

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.common.IntentConstants
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.workoutcompletion.WorkoutCompletionActivity
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import java.io.File
import java.util.Date

/** The dashboard's settings flag, the completion calendar's range and the admin list's paging, on a larger seed. */
@RunWith(RobolectricTestRunner::class)
class SettingsCalendarAndPagingTest {
    companion object {
        /**
         * Day 15 exists in every month, so going back two months never rolls over into another
         * month.
         */
        private val twoMonthsAgo = LocalDate.now().minusMonths(2).withDayOfMonth(15)
        /**
         * Port of the server this class last seeded; 0 until the first start.
         */
        private var seededPort = 0

        /**
         * The shipped seed plus a workout of Mia's two months ago, at the last moment of its local day (later in the
         * day than any run), and 11 "stretch" workouts in the pregnant stage.
         */
        private fun seed(): File {
            val seed = JSONObject(File("stubs/server/data/seed.json").readText())
            val users = seed.getJSONArray("users")
            for (i in 0 until users.length()) if (users.getJSONObject(i).getString("email") == "mia@example.com")
                users.getJSONObject(i).put("history", JSONArray().put(JSONObject()
                    .put("workout_id", "conceive-w01").put("workout_date", java.time.LocalDateTime.parse("${twoMonthsAgo}T23:59:59.999")
                    .atZone(java.time.ZoneId.systemDefault()).toInstant().toString())))
            val workouts = seed.getJSONArray("workouts")
            val template = workouts.getJSONObject(4)
            // Each copy is a new JSONObject parsed from the template's text, so the template is
            // left unchanged; ids run from pregnant-s1 to pregnant-s11 and sequence_no from 101 to
            // 111.
            for (n in 1..11) workouts.put(JSONObject(template.toString()).put("id", "pregnant-s$n")
                .put("name", "Pregnant stretch $n").put("sequence_no", "${100 + n}"))
            return File.createTempFile("seed", ".json").apply { writeText(seed.toString()); deleteOnExit() }
        }

        /**
         * Classes that only call StandIn.ensure would otherwise keep running on this class's seed.
         */
        @AfterClass @JvmStatic fun restore() = StandIn.start()
    }

    @Before fun server() {
        // Another class may have restarted StandIn since, which changes its port; the seed is then
        // written and started again.
        if (seededPort != StandIn.port || seededPort == 0) { StandIn.start(seed()); seededPort = StandIn.port }
    }

    private fun logIn(email: String, password: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.signin).performClick()
        // The login screen's next activity marks that the login answer has been handled.
        waitFor { shadowOf(login).nextStartedActivity }
    }

    @Test fun settingsFromDashboardMenuForwardsTheDashboardFlag() {
        logIn("mia@example.com", "Mia#2024")
        val dashboard = Robolectric.buildActivity(DashboardActivity::class.java).setup().get()
        dashboard.findViewById<View>(R.id.ic_menu).performClick()
        // The dashboard's own intent builds the settings screen, so whatever extras the dashboard
        // put there reach SettingsActivity.
        val settingsIntent = shadowOf(dashboard).nextStartedActivity
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, settingsIntent).setup().get()
        settings.findViewById<View>(R.id.my_account).performClick()
        assertTrue(shadowOf(settings).nextStartedActivity.getBooleanExtra("from_dashboard_full_body_workout", false))
    }

    /** The calendar's range, read from the stand-in's fields (it has no getter). */
    private fun range(calendar: MaterialCalendarView) = listOf("minimumDate", "maximumDate").map {
        MaterialCalendarView::class.java.getDeclaredField(it).apply { isAccessible = true }.get(calendar)
    }

    @Test fun completionCalendarRunsFromTheOldestMonthToTheEndOfTheNewest() {
        logIn("mia@example.com", "Mia#2024")
        val prefs = Power20Application.prefs!!
        prefs.workid = "conceive-w02"
        prefs.hasPendingWorkout = true
        val screen = Robolectric.buildActivity(WorkoutCompletionActivity::class.java).setup().get()
        // The completion screen clears hasPendingWorkout once it has dealt with the workout; the
        // poll waits for that.
        waitFor { if (prefs.hasPendingWorkout) null else true }
        val calendar = screen.findViewById<MaterialCalendarView>(R.id.calendarWidget)
        // The minimum is the first day of the oldest month holding a workout, and the maximum is
        // the last day of the current month.
        assertEquals(listOf(twoMonthsAgo.withDayOfMonth(1), YearMonth.now().atEndOfMonth()), range(calendar))
        // A newest month followed by a shorter one: March 2024 must end on the 31st, not April's 30th.
        screen.updateUI(1, 16, listOf("03-2024" to listOf<Date>(), "02-2024" to listOf(), "01-2024" to listOf()))
        // The list is given newest month first, so the minimum is the first day of the last
        // entry's month and the maximum is the end of the first entry's month.
        assertEquals(listOf(LocalDate.of(2024, 1, 1), LocalDate.of(2024, 3, 31)), range(calendar))
    }

    private fun openPregnantList(): AdminWorkoutListActivity {
        logIn("admin@example.com", "Admin#2024")
        val intent = Intent().putExtra(IntentConstants.WORKOUT_STAGE_ID, "pregnant")
            .putExtra(IntentConstants.WORKOUT_STAGE_NAME, "Pregnant")
        val list = Robolectric.buildActivity(AdminWorkoutListActivity::class.java, intent).setup().get()
        // At least 10 rows with no load in flight is taken to mean that the first page has
        // arrived.
        waitFor { if (list.workoutsList.size >= 10 && !list.isLoading) true else null }
        return list
    }

    @Test fun scrollingASearchResultLoadsOnlyMatchingWorkouts() {
        val list = openPregnantList()
        list.findViewById<EditText>(R.id.et_search).setText("stretch")
        waitFor { if (list.workoutsList.size == 10 && list.workoutsList.all { "stretch" in it.name!! }) true else null }
        val rows = list.findViewById<RecyclerView>(R.id.rv_workout_list)
        // Scrolling to the last row asks for the next page of the same search.
        rows.scrollToPosition(rows.adapter!!.itemCount - 1)
        waitFor { if (list.workoutsList.size > 10 && !list.isLoading) true else null }
        // Only the eleventh stretch workout is added, with no rows that fail the search.
        assertEquals((1..11).map { "Pregnant stretch $it" }, list.workoutsList.map { it.name })
    }

    @Test fun theLoadingRowShowsWhileMorePagesRemain() {
        val rows = openPregnantList().findViewById<RecyclerView>(R.id.rv_workout_list)
        val adapter = rows.adapter!!
        val last = adapter.itemCount - 1
        // The last position is bound by hand; while more pages remain, its view type is the
        // loading row, whose spinner must be visible.
        val holder = adapter.createViewHolder(rows, adapter.getItemViewType(last))
        adapter.bindViewHolder(holder, last)
        assertEquals(View.VISIBLE, holder.itemView.findViewById<View>(R.id.loading_progress).visibility)
    }
}
