/*
 * Robolectric tests of the workout journey: the dashboard, starting a workout, DownloadWorkout
 * filling the Main folder, the WorkoutActivity player, the success and completion screens, history
 * and sound options, with their failure branches. Before each test StandIn is restarted from the
 * shipped seed and Dexter's static instance is cleared. A test that calls seed restarts the server
 * from an edited copy and sets seeded, so @After restores the shipped seed for the classes that
 * follow. Most tests log the seeded user in through LoginActivity, open the activity named by a
 * started intent and poll the main looper with waitFor or after, since network answers, media and
 * timers arrive later.
 */
package com.belrovia

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.drawable.BitmapDrawable
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belrovia.common.IntentConstants
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.admin.publishpopup.ReadyToPublishActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.myaccount.MyAccountActivity
import com.belrovia.ui.plan.PlanActivity
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.soundoption_landscape.SoundOptionLanscape
import com.belrovia.ui.soundoptions.SoundOptionsActivity
import com.belrovia.ui.workout_success.WorkoutSuccessActivity
import com.belrovia.ui.workoutcompletion.WorkoutCompletionActivity
import com.belrovia.ui.workouthistory.WorkoutHistoryActivity
import com.belrovia.ui.workoutloading.DownloadWorkout
import com.belrovia.utils.DateUtil
import com.karumi.dexter.Dexter
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.LocalTime
import java.time.ZoneId
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Calendar

/** Dashboard, start workout, download, player, completion, history, sound options. */
@RunWith(RobolectricTestRunner::class)
class WorkoutJobsTest {
    private val app: Context get() = RuntimeEnvironment.getApplication()
    /**
     * A getter over the application's prefs; the !! throws if the application has not set them.
     */
    private val prefs get() = Power20Application.prefs!!
    /**
     * Where a finished download lands; the failure tests check that it is absent.
     */
    private val main get() = File(app.filesDir, "Power20Prenatal/Main")

    private var seeded = false

    /**
     * A fresh stand-in for each test; a seed copy is not left to the tests that follow. Dexter keeps
     * its request in a static: a request no test answered (onboarding asks at start) would block ours.
     */
    @Before fun server() {
        StandIn.start()
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @After fun restore() { if (seeded) StandIn.start() }

    // ---------------------------------------------------------------- helpers

    /** Restarts the stand-in from a copy of the seed that [edit] changed (Mia's record is passed too). */
    private fun seed(edit: (seed: JSONObject, mia: JSONObject) -> Unit) {
        val seed = JSONObject(File("stubs/server/data/seed.json").readText())
        val users = seed.getJSONArray("users")
        // Set before the restart, so @After restores the shipped seed even when the edit or the
        // restart throws.
        seeded = true
        // first throws when the seed holds no matching user.
        edit(seed, (0 until users.length()).map { users.getJSONObject(it) }.first { it.getString("email") == "mia@example.com" })
        StandIn.start(File.createTempFile("seed", ".json").apply { deleteOnExit(); writeText(seed.toString()) })
    }

    private fun paid() = seed { _, mia -> mia.put("subscribed", true) }

    /** Logs Mia in on the login screen and answers the screen it leads to. */
    private fun login(): Intent {
        val a = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        a.findViewById<EditText>(R.id.email).setText("mia@example.com")
        a.findViewById<EditText>(R.id.password).setText("Mia#2024")
        a.findViewById<View>(R.id.signin).performClick()
        // The intent the login screen starts, such as the dashboard, marks that the login answer
        // has arrived.
        return waitFor { shadowOf(a).nextStartedActivity }
    }

    private fun <T : Activity> open(intent: Intent): T {
        // The class is loaded by name and cast unchecked, so a caller asking for the wrong type
        // fails only where it uses the result.
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().get()
    }

    private fun dashboard(): DashboardActivity = open(login())

    /** Idles the main looper on its clock (delayed posts, timers) until [value] gives non-null. */
    private fun <T> after(value: () -> T?): T = waitFor { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); value() }

    /**
     * Each poll of after moves the looper clock 100 ms besides the 50 ms sleep, so a start delayed
     * by 5 s is reached in about 50 polls.
     */
    private fun next(a: Activity) = after { shadowOf(a).nextStartedActivity }

    private fun assertOpens(cls: Class<*>, intent: Intent) = assertEquals(cls.name, intent.component!!.className)

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Clicks the shown view whose text is exactly the string [res] (buttons without an id). */
    private fun tap(a: Activity, res: Int) = tap(a.window.decorView, a.getString(res))

    private fun tap(root: View, text: String) {
        val found = ArrayList<View>()
        // Matching is by containment with case ignored, so searching for "1" also finds "10";
        // first keeps only the exact text and throws if there is none.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT)
        found.first { (it as TextView).text.toString() == text }.performClick()
    }

    /**
     * The latest dialog must be a showing AlertDialog; a dialog of another type makes the cast
     * throw.
     */
    private fun dialog(): AlertDialog = waitFor { (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing } }

    /** Clicks a dialog button; its handler runs on the main looper. */
    private fun press(d: AlertDialog, which: Int) { d.getButton(which).performClick(); idle(0) }

    private fun message(d: Dialog) = d.findViewById<TextView>(android.R.id.message).text.toString()

    /** Runs DownloadWorkout for a free user until it opens the player; answers the player's intent. */
    private fun downloaded(): Intent {
        login()
        // Marked free before the download opens, so it takes the free path that requests
        // getFreeWorkout.
        prefs.isFreeUser = true
        // Polls while the download runs until DownloadWorkout starts its next screen.
        return next(Robolectric.buildActivity(DownloadWorkout::class.java).setup().get())
    }

    /** Day numbers of the shown month that carry a mark (selection or decorator drawable). */
    private fun marked(cal: MaterialCalendarView): List<String> {
        val days = ArrayList<View>()
        // Containment matching finds "1" in 10 to 19, 21 and 31 as well, so views are gathered
        // more than once. distinct removes the repeats, and the digits filter drops headers such
        // as a month shown with its year.
        for (d in 1..31) cal.findViewsWithText(days, "$d", View.FIND_VIEWS_WITH_TEXT)
        return days.map { it as TextView }.filter { it.background != null && it.text.all(Char::isDigit) }.map { it.text.toString() }.distinct()
    }

    /**
     * Local noon written as a UTC instant, so that reading it back in the same zone lands on the
     * intended day.
     */
    private fun noonUtc(d: LocalDate) = d.atTime(LocalTime.NOON).atZone(ZoneId.systemDefault())
        .withZoneSameInstant(ZoneOffset.UTC).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"))

    // ---------------------------------------------------------------- one test each

    @Test fun dashboardShowsGreetingNameStageWeekAndStoresSubscriptionAndReminder() {
        seed { _, mia ->
            val due = LocalDate.now().plusDays(71) // 70 whole days ahead: week 30, third trimester
            mia.put("userWorkoutStage", JSONArray().put(JSONObject().put("onboard_stage", "pregnant")
                .put("stage_due_date", "${due}T00:00:00.000Z").put("workout_stage_id", "pregnant")))
            mia.put("notification", JSONObject("""{"notify_time":"07:30","notify_day":{"monday":"yes","tuesday":"no",
                "wednesday":"no","thursday":"no","friday":"no","saturday":"no","sunday":"no"}}"""))
        }
        val d = dashboard()
        // Waiting for the free flag marks that the subscription check has answered.
        waitFor { prefs.isFreeUser.takeIf { it } }
        val hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // The greeting follows the hour: 11 gives Good Morning, 14 Good Afternoon, 18 Good Evening
        // and 22 Good Night.
        assertEquals(if (hour < 12) "Good Morning," else if (hour < 16) "Good Afternoon," else if (hour < 21) "Good Evening," else "Good Night,",
            text(d, R.id.tvTimeStatus))
        assertEquals("Mia", text(d, R.id.tvProfileName))
        // Week 30 goes with 75 on the progress bar; 75 is 30 of 40 as a percentage.
        assertEquals("30", text(d, R.id.tvWeekCount))
        assertEquals(75, d.findViewById<ProgressBar>(R.id.circularProgressBar).progress)
        val stage = d.findViewById<TextView>(R.id.tvProfileText)
        // Exactly one clickable span, starting where the stage phrase starts.
        val span = (stage.text as Spanned).getSpans(0, stage.text.length, ClickableSpan::class.java).single()
        assertEquals("third trimester.", stage.text.substring((stage.text as Spanned).getSpanStart(span)))
        span.onClick(stage)
        assertOpens(MyAccountActivity::class.java, shadowOf(d).nextStartedActivity)

        // The reminder fetched from the server ends up in prefs; the poll waits for it.
        val alarm = waitFor { prefs.getAlarmNotification() }
        // Only Monday is seeded on, and it shows here as index 1 set and index 2 not.
        assertTrue(alarm.reminderDays[1] && !alarm.reminderDays[2])
        assertTrue(prefs.isDashboardAlarmTriggered)
        val scheduled = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm
        // The next alarm falls on a Monday, the one seeded day.
        assertEquals(Calendar.MONDAY, Calendar.getInstance().apply { timeInMillis = scheduled!!.triggerAtTime }.get(Calendar.DAY_OF_WEEK))
        // A second dashboard does not fetch the reminder again.
        val checks = StandIn.log.count { it.startsWith("GET /api/Users/subscription/check") }
        Robolectric.buildActivity(DashboardActivity::class.java).setup()
        waitFor { StandIn.log.count { it.startsWith("GET /api/Users/subscription/check") }.takeIf { it > checks } }
        assertEquals(1, StandIn.log.count { it.startsWith("GET /api/Users/notificationSettings") })
    }

    @Test fun startWorkoutOffersThePendingWorkoutElseSendsAnUnsubscribedUserToThePlan() {
        val d = dashboard()
        waitFor { prefs.isFreeUser.takeIf { it } }
        // Granted storage permissions let the start go ahead without a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        d.findViewById<View>(R.id.start_workout).performClick()
        val plan = next(d)
        assertOpens(PlanActivity::class.java, plan)
        // The default here is true, so a missing extra fails the check as well.
        assertFalse(plan.getBooleanExtra("IS_SUBSCRIBED", true))

        // With a pending workout, starting asks first; yes resumes the workout in the player.
        prefs.hasPendingWorkout = true
        d.findViewById<View>(R.id.ivStartWorkout).performClick()
        val ask = dialog()
        assertEquals(d.getString(R.string.pending_workout_message), message(ask))
        press(ask, AlertDialog.BUTTON_POSITIVE)
        assertOpens(WorkoutActivity::class.java, next(d))
    }

    @Test fun downloadFetchesTodaysPaidWorkoutIntoMainAndOpensThePlayer() {
        paid()
        val d = dashboard()
        // Waits for the stored paid flag; the free flag must then be off.
        waitFor { prefs.isAlreadySubscribedUser.takeIf { it } }
        assertFalse(prefs.isFreeUser)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        d.findViewById<View>(R.id.start_workout).performClick()
        val dl = open<DownloadWorkout>(next(d))
        assertOpens(WorkoutActivity::class.java, next(dl))

        // A paid user gets today's workout rather than the free one.
        assertTrue(StandIn.log.any { it.startsWith("POST /api/Workouts/getTodayWorkout 200") })
        assertTrue(prefs.workid!!.startsWith("conceive-w"))
        assertTrue(prefs.hasPendingWorkout)
        // The download's progress reached 100 before the player opened.
        assertEquals(100, dl.findViewById<ProgressBar>(R.id.progress_download).progress)
        val files = listOf("master-exercises.json", "exercise_titles.json", "exercise_instructions.json", "today_workout.json")
        assertTrue(files.all { File(main, it).isFile })
        val master = JSONObject(File(main, "master-exercises.json").readText())
        val exercises = JSONObject(File(main, "today_workout.json").readText()).getJSONArray("exercises")
        // Every exercise needs its narration mp3 and each of its demonstration images as a png.
        for (i in 0 until exercises.length()) {
            val name = exercises.getJSONObject(i).getString("exercise")
            assertTrue(File(main, "audios/$name.mp3").isFile)
            val images = master.getJSONObject(name).getJSONArray("demonstrationImages")
            for (j in 0 until images.length()) assertTrue(File(main, "images/${images.getString(j)}.png").isFile)
        }
        // Nothing besides Main and Sounds remains, so no other folder, such as today's download
        // folder, is left behind.
        assertEquals(listOf("Main", "Sounds"), File(app.filesDir, "Power20Prenatal").list()!!.sorted())
    }

    @Test fun playerShowsEachExerciseWithCuesPausesMovesAndEndsOnTheSuccessScreen() {
        val intent = downloaded()
        // With voice and instructions on, both the cues and the narration play.
        prefs.isVoice = true
        prefs.isInstructionEnabled = true
        val players = ArrayList<ShadowMediaPlayer>()
        // Every media file reports 1000 ms, so a sound ends after one second of looper clock.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // played checks only the most recently created player.
        fun played(path: String) = players.last().dataSource == DataSource.toDataSource(app, Uri.fromFile(File(app.filesDir, "Power20Prenatal/$path")))
        val p = open<WorkoutActivity>(intent)
        val master = JSONObject(File(main, "master-exercises.json").readText())
        val titles = JSONObject(File(main, "exercise_titles.json").readText())
        val exercises = JSONObject(File(main, "today_workout.json").readText()).getJSONArray("exercises")
        val names = (0 until exercises.length()).map { exercises.getJSONObject(it).getString("exercise") }
        // The path the shown bitmap was decoded from tells which image is on screen.
        fun image() = shadowOf((p.findViewById<ImageView>(R.id.iv_exercise).drawable as BitmapDrawable).bitmap).createdFromPath
        fun images(phase: String) = master.getJSONObject(names[0]).getJSONArray(phase).getString(0)

        tap(p, R.string.player_go)
        assertEquals(titles.getString(names[0]), text(p, R.id.tv_exercise_title))
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.tv_instruction).visibility)
        assertTrue(text(p, R.id.tv_instruction).isNotEmpty())
        assertTrue(image().endsWith("images/${images("preparationImages")}.png"))
        // The get-ready cue plays first.
        assertTrue(played("Sounds/getready.mp3"))
        idle(1000) // the narrated instruction follows the cue
        assertTrue(played("Main/audios/${names[0]}.mp3"))
        after { image().takeIf { it.endsWith("images/${images("demonstrationImages")}.png") } } // 5 s on
        // The go cue comes with the demonstration image.
        assertTrue(played("Sounds/go.mp3"))

        tap(p, R.string.player_pause)
        assertEquals(View.VISIBLE, p.findViewById<View>(R.id.header_paused).visibility)
        val timer = text(p, R.id.tv_timer)
        // While paused, 3 s pass and the timer does not move.
        idle(3000)
        assertEquals(timer, text(p, R.id.tv_timer))
        tap(p, R.string.player_play)
        // Playing again, 1.1 s lowers the timer by one, for example from 30 to 29.
        idle(1100)
        assertEquals("${timer.toInt() - 1}", text(p, R.id.tv_timer))

        // Pause comes before every next or previous tap in this test.
        tap(p, R.string.player_pause)
        tap(p, R.string.player_next)
        assertEquals(titles.getString(names[1]), text(p, R.id.tv_exercise_title))
        tap(p, R.string.player_pause)
        tap(p, R.string.player_previous)
        assertEquals(titles.getString(names[0]), text(p, R.id.tv_exercise_title))
        tap(p, R.string.player_pause)
        tap(p, R.string.player_sound)
        assertOpens(SoundOptionLanscape::class.java, shadowOf(p).nextStartedActivity)
        tap(p, R.string.player_play)

        // names.size further skips pass the last exercise and open the success screen.
        repeat(names.size) { tap(p, R.string.player_pause); tap(p, R.string.player_next) }
        assertOpens(WorkoutSuccessActivity::class.java, shadowOf(p).nextStartedActivity)
        assertTrue(p.isFinishing)
        assertTrue(prefs.hasPendingWorkout) // left to the completion screen
    }

    @Test fun completionPostsTheWorkoutMarksTodaySharesRatesAndGoesHome() {
        login()
        prefs.workid = "conceive-w01"
        prefs.hasPendingWorkout = true
        prefs.appVersion = 25
        prefs.reviewCount = 4 // this completion is the fifth: the rate prompt and button show
        // The first success screen is closed and destroyed before its delay runs out; 3 s of
        // looper clock then pass.
        val closed = Robolectric.buildActivity(WorkoutSuccessActivity::class.java).setup()
        closed.get().findViewById<View>(R.id.ivClose).performClick()
        closed.pause().stop().destroy()
        idle(3000)
        assertNull(shadowOf(closed.get()).nextStartedActivity) // closed within the delay: nothing opens
        val success = Robolectric.buildActivity(WorkoutSuccessActivity::class.java).setup().get()
        // The second success screen is left alone and opens the completion screen.
        val c = open<WorkoutCompletionActivity>(next(success))
        // Completion clears the pending flag after the server accepts the post.
        waitFor { prefs.hasPendingWorkout.takeIf { !it } }
        assertTrue(StandIn.log.any { it.startsWith("POST /api/UserWorkouts/complete 200") })
        // Only today is marked in the calendar.
        assertEquals(listOf("${LocalDate.now().dayOfMonth}"), marked(c.findViewById(R.id.calendarWidget)))
        assertEquals(c.getString(R.string.rating_title), dialog().findViewById<TextView>(R.id.tv_alert_title)!!.text.toString())

        c.findViewById<View>(R.id.rate_app).performClick()
        // Rating opens the store page for this package.
        assertEquals("market://details?id=${c.packageName}", shadowOf(c).nextStartedActivity.dataString)
        c.findViewById<View>(R.id.btnShare).performClick()
        // Share starts a chooser; the ACTION_SEND intent sits in its EXTRA_INTENT, and its text
        // starts with the app name.
        val share = shadowOf(c).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(c.getString(R.string.app_name)))
        c.findViewById<View>(R.id.go_home).performClick()
        val home = shadowOf(c).nextStartedActivity
        assertOpens(DashboardActivity::class.java, home)
        // Going home carries the flag saying it came from the completion page.
        assertTrue(home.getBooleanExtra(IntentConstants.ISFROMCOMPELETIONPAGE, false))
    }

    @Test fun historyFromSettingsShowsWorkoutDaysByMonth() {
        val today = LocalDate.now()
        // Day 10 exists in every month, so the earlier entry always falls in the previous month.
        val earlier = today.minusMonths(1).withDayOfMonth(10)
        seed { _, mia ->
            mia.put("history", JSONArray().put(JSONObject().put("workout_id", "conceive-w01").put("workout_date", noonUtc(today)))
                .put(JSONObject().put("workout_id", "conceive-w02").put("workout_date", noonUtc(earlier))))
        }
        login()
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        s.findViewById<View>(R.id.workout_history).performClick()
        val h = open<WorkoutHistoryActivity>(shadowOf(s).nextStartedActivity)
        // The marks appear only after the history answer is drawn, so the answer and the marks are
        // both polled.
        waitFor { StandIn.log.find { it.startsWith("GET /api/UserWorkouts/workoutHistory 200") } }
        val cal = h.findViewById<MaterialCalendarView>(R.id.calendarWidget)
        waitFor { marked(cal).takeIf { it.isNotEmpty() } }
        assertEquals(View.GONE, h.findViewById<View>(R.id.progress).visibility)
        assertEquals(listOf("${today.dayOfMonth}"), marked(cal))
        // "<" is the calendar's previous-month arrow, found by its text.
        tap(cal, "<")
        assertEquals(listOf("${earlier.dayOfMonth}"), marked(cal))
        h.findViewById<View>(R.id.back).performClick()
        assertTrue(h.isFinishing)
    }

    @Test fun soundOptionsStoreVoiceOrToneAndNarrationAlsoInLandscape() {
        login()
        val s = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        s.findViewById<View>(R.id.sound_options).performClick()
        // The same steps run for the screen settings opens and for the landscape screen. The
        // result is used as SoundOptionsActivity, so the landscape screen must be one as well.
        for (intent in listOf(shadowOf(s).nextStartedActivity, Intent(app, SoundOptionLanscape::class.java))) {
            val o = open<SoundOptionsActivity>(intent)
            o.findViewById<View>(R.id.rb_voice).performClick()
            o.findViewById<View>(R.id.rb_yes).performClick()
            assertTrue(prefs.isVoice && prefs.isInstructionEnabled)
            // A new screen shows the stored choice.
            val again = open<SoundOptionsActivity>(intent) // the stored choice shows again
            assertTrue(again.findViewById<RadioButton>(R.id.rb_voice).isChecked && again.findViewById<RadioButton>(R.id.rb_yes).isChecked)
            again.findViewById<View>(R.id.rb_tone).performClick()
            again.findViewById<View>(R.id.rb_no).performClick()
            assertFalse(prefs.isVoice || prefs.isInstructionEnabled)
        }
        // The manifest fixes the landscape screen to landscape orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
            app.packageManager.getActivityInfo(ComponentName(app, SoundOptionLanscape::class.java), 0).screenOrientation)
    }

    // ---------------------------------------------------------------- branches and error paths

    @Test fun stageTextLinksThePhraseForEachStage() {
        // Conceive with an empty due date, birth 90 days ago and birth 30 days ago each link a
        // different phrase.
        for ((stage, daysAgo, phrase) in listOf(Triple("conceive", null, "trying to conceive."),
                Triple("birth", 90L, "new moms."), Triple("birth", 30L, "recently given birth."))) {
            // A new seed for each case; dashboard logs in again each time.
            seed { _, mia ->
                mia.put("userWorkoutStage", JSONArray().put(JSONObject().put("onboard_stage", stage).put("workout_stage_id", stage)
                    .put("stage_due_date", daysAgo?.let { "${LocalDate.now().minusDays(it)}T00:00:00.000Z" } ?: "")))
            }
            val t = dashboard().findViewById<TextView>(R.id.tvProfileText).text as Spanned
            assertEquals(phrase, t.substring(t.getSpanStart(t.getSpans(0, t.length, ClickableSpan::class.java).single())))
        }
    }

    @Test fun downloadFailuresGoHomeOrOfferTheLastWorkout() {
        // A free user: an image missing from the zip, or an exercise missing from the master file.
        val edits = listOf<(JSONObject) -> Unit>(
            { s -> s.getJSONArray("textLibraries").getJSONObject(0).getJSONObject("content").getJSONObject("cat_cow")
                .getJSONArray("preparationImages").put("no_such_image") },
            { s -> s.getJSONArray("workouts").getJSONObject(0).getJSONObject("json_content").getJSONArray("exercises")
                .put(JSONObject().put("exercise", "no_such_exercise")) })
        // Each edit gets its own server, login and free download.
        for (edit in edits) {
            seed { s, _ -> edit(s) }
            login()
            prefs.isFreeUser = true
            val dl = Robolectric.buildActivity(DownloadWorkout::class.java).setup().get()
            val alert = dialog()
            assertEquals(dl.getString(R.string.very_first_time_download_error), message(alert))
            // The free request itself succeeded, so the error comes from the downloaded files.
            assertTrue(StandIn.log.any { it.startsWith("POST /api/Workouts/getFreeWorkout 200") })
            // The positive button reads Go Home and finishes the screen.
            assertEquals("Go Home", alert.getButton(AlertDialog.BUTTON_POSITIVE).text)
            press(alert, AlertDialog.BUTTON_POSITIVE)
            assertTrue(dl.isFinishing)
            // The failed download leaves no Main folder behind.
            assertFalse(main.exists())
        }
        // Stored as paid but the server refuses today's workout, with a last workout in Main.
        prefs.isFreeUser = false
        // An existing Main is what lets the dialog offer the last workout.
        main.mkdirs()
        val dl = Robolectric.buildActivity(DownloadWorkout::class.java).setup().get()
        val alert = dialog()
        assertEquals(dl.getString(R.string.next_day_workout_download_error), message(alert))
        // The refusal comes back as a 403 from getTodayWorkout.
        assertTrue(StandIn.log.any { it.startsWith("POST /api/Workouts/getTodayWorkout 403") })
        // Positive plays the last workout; negative goes to the dashboard.
        press(alert, AlertDialog.BUTTON_POSITIVE)
        assertOpens(WorkoutActivity::class.java, shadowOf(dl).nextStartedActivity)
        press(alert, AlertDialog.BUTTON_NEGATIVE)
        assertOpens(DashboardActivity::class.java, shadowOf(dl).nextStartedActivity)
        // Offline, the first request already alerts.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        Robolectric.buildActivity(DownloadWorkout::class.java).setup()
        assertEquals(dl.getString(R.string.network_error), message(dialog()))
    }

    @Test fun leavingTheDownloadStopsItsRequestsAndItsZips() {
        login()
        prefs.isFreeUser = true
        // Today's download folder, named by DateUtil.
        val today = File(app.filesDir, "Power20Prenatal/${DateUtil.getCurrentDateFileDirectory()}")
        val first = Robolectric.buildActivity(DownloadWorkout::class.java)
        // closeBeforeAnswer wraps the setup of the first download; afterwards no text file is in
        // today's folder.
        AccountSteps.closeBeforeAnswer(first) { first.setup() }
        assertFalse(File(today, "exercise_instructions.json").exists()) // the text files stop coming
        // Left once the zips are on their way: nothing is unzipped into Main and the player does not open.
        val c = Robolectric.buildActivity(DownloadWorkout::class.java).setup()
        val looper = shadowOf(Looper.getMainLooper())
        val end = System.currentTimeMillis() + 20000
        AccountSteps.closeBeforeAnswer(c) {
            // Runs one looper task at a time and stops once an images folder appears under today's
            // folder, or after 20 s, so the close comes while the zips are in flight.
            while (!File(today, "images").exists() && System.currentTimeMillis() < end) if (looper.isIdle) Thread.sleep(10) else looper.runOneTask()
        }
        // Nothing reached Main, and no player was started.
        assertFalse(main.exists())
        assertNull(shadowOf(c.get()).nextStartedActivity)
    }

    @Test fun playerUsesTheToneWithoutNarrationAndReturnsAPreviewToPublishing() {
        val intent = downloaded()
        val players = ArrayList<ShadowMediaPlayer>()
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { _, shadow -> players += shadow }
        // A workout object carrying the current workid, passed to the player as a preview.
        val workout = Workouts(prefs.workid!!, "Preview", "0", "conceive", "1")
        val p = open<WorkoutActivity>(intent.putExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT, workout))
        tap(p, R.string.player_go)
        idle(2000)
        // This test leaves voice and instructions as the login left them: the instruction stays
        // hidden, and only the tone file plays.
        assertEquals(View.GONE, p.findViewById<View>(R.id.tv_instruction).visibility)
        assertEquals(listOf(DataSource.toDataSource(app, Uri.fromFile(File(app.filesDir, "Power20Prenatal/Sounds/button.mp3")))),
            players.map { it.dataSource })
        // Four skips end the preview, which goes to ReadyToPublishActivity with the same workout.
        repeat(4) { tap(p, R.string.player_pause); tap(p, R.string.player_next) }
        val publish = shadowOf(p).nextStartedActivity
        assertOpens(ReadyToPublishActivity::class.java, publish)
        assertEquals(workout.id, (publish.getSerializableExtra("workout") as Workouts).id)
    }

    @Test fun completionFailureShowsTheServersMessageThenGoesHome() {
        login()
        // An id the server does not know, so the completion fails with the server's message.
        prefs.workid = "no-such-workout"
        prefs.hasPendingWorkout = true
        val c = Robolectric.buildActivity(WorkoutCompletionActivity::class.java).setup().get()
        val alert = dialog()
        assertEquals("Invalid workout", message(alert))
        // The pending flag stays set after the failure.
        assertTrue(prefs.hasPendingWorkout)
        press(alert, AlertDialog.BUTTON_POSITIVE)
        assertOpens(DashboardActivity::class.java, shadowOf(c).nextStartedActivity)
    }

    @Test fun historyAlertsWhenOfflineOrOnAServerError() {
        login()
        val api = System.getProperty("belrovia.api_url")
        try {
            // missing/ sends the history GET to a path the server has no handler for; its error
            // text shows in a dialog, and the spinner hides.
            System.setProperty("belrovia.api_url", api + "missing/")
            val h = Robolectric.buildActivity(WorkoutHistoryActivity::class.java).setup().get()
            assertTrue(message(dialog()).startsWith("There is no method to handle GET"))
            assertEquals(View.GONE, h.findViewById<View>(R.id.progress).visibility)
        } finally {
            System.setProperty("belrovia.api_url", api)
        }
        // Offline, the network_error dialog is already up when setup returns, so it is read
        // without waiting.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val h = Robolectric.buildActivity(WorkoutHistoryActivity::class.java).setup().get()
        assertEquals(h.getString(R.string.network_error), message(ShadowDialog.getLatestDialog()))
    }
}
