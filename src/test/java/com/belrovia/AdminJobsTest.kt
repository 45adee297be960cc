package com.belrovia

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.common.IntentConstants
import com.belrovia.core.ui.activity.WorkoutActivity
import com.belrovia.network.response.workout.Workouts
import com.belrovia.ui.admin.publishpopup.ReadyToPublishActivity
import com.belrovia.ui.admin.workoutlist.AdminWorkoutListActivity
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.workoutloading.DownloadWorkout
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** The admin's stage list, workout list, preview and publishing. */
@RunWith(RobolectricTestRunner::class)
class AdminJobsTest {
    companion object {
        /** These tests change the seed workouts, so the next class gets a fresh stand-in. */
        @AfterClass @JvmStatic fun freshServer() = StandIn.start()
    }

    /**
     * Several tests here publish workouts or log out, so restarting StandIn before each one stops
     * those changes from reaching the next test.
     */
    @Before fun server() = StandIn.start()

    /**
     * This is a getter, so each access reads the application of the Robolectric run in progress.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The !! makes any test fail at once if the application has not set up prefs before a check
     * reads the session.
     */
    private val prefs get() = Power20Application.prefs!!

    @Test fun stageListOpensTheStagesWorkoutsAndLogsOut() {
        // The intent the login screen fires for the admin is taken to be the stage list and
        // started directly.
        val stages = start<WorkoutStagesActivity>(logInAdmin())
        val list = stages.findViewById<RecyclerView>(R.id.rvWorkoutList)
        // The block yields null until the adapter holds the three seeded stages, so the rows read
        // below exist.
        waitFor { list.adapter!!.itemCount.takeIf { it == 3 } }
        assertEquals("Pregnant", row(list, 1).findViewById<TextView>(R.id.tv_name).text)
        row(list, 1).performClick()
        // The tapped row passes both the stage's id and its display name to the workout list.
        val workouts = next(stages, AdminWorkoutListActivity::class.java)
        assertEquals("pregnant", workouts.getStringExtra(IntentConstants.WORKOUT_STAGE_ID))
        assertEquals("Pregnant", workouts.getStringExtra(IntentConstants.WORKOUT_STAGE_NAME))

        // The token is read before logout because logout clears it from prefs. Replaying it
        // afterwards shows whether the server also ended the session.
        val token = prefs.accessToken
        stages.findViewById<View>(R.id.tvLogout).performClick()
        // tv_alert_positive is the confirm button of the logout alert.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        val onboarding = waitFor { shadowOf(app).nextStartedActivity }
        assertEquals(OnboardingActivity::class.java.name, onboarding.component!!.className)
        assertFalse(prefs.isLoggedIn)
        assertNull(prefs.accessToken)
        // A 401 for the old token on a plain GET means the session ended on the server as well as
        // on the device.
        assertEquals(401, call("WorkoutStages", token, get = true).first)
    }

    @Test fun workoutListPagesSearchesRefreshesAndHidesAPublishedWorkout() {
        val screen = workoutList()
        val list = screen.findViewById<RecyclerView>(R.id.rv_workout_list)
        assertEquals("Pregnant", screen.findViewById<TextView>(R.id.tvHeader).text)
        // The first page holds ten workouts. Scrolling to position 10 asks for the next page,
        // which adds the last two of the stage's twelve.
        assertEquals(10, screen.workoutsList.size)
        list.scrollToPosition(10)
        waitFor { screen.workoutsList.size.takeIf { it == 12 } }
        assertEquals("Pregnant workout 12", screen.workoutsList.last().name)

        screen.findViewById<EditText>(R.id.et_search).setText("workout 1")
        // Of "Pregnant workout 1" to "Pregnant workout 12", the text "workout 1" matches workouts
        // 1, 10, 11 and 12, hence four rows.
        waitFor { screen.workoutsList.takeIf { l -> l.size == 4 && l.all { it.name!!.contains("workout 1") } } }
        screen.findViewById<View>(R.id.tvRefresh).performClick()
        // Refresh empties the search box and reloads the unfiltered first page of ten.
        assertEquals("", screen.findViewById<EditText>(R.id.et_search).text.toString())
        waitFor { screen.workoutsList.size.takeIf { it == 10 } }

        // Row 0 is workout 1, which offers a publish action.
        val first = row(list, 0)
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tv_publish).visibility)
        first.findViewById<View>(R.id.tv_publish).performClick()
        // After the publish tap, workout 1 leaves the screen's list, so workout 2 becomes the
        // first entry.
        waitFor { screen.workoutsList.firstOrNull()?.takeIf { it.name == "Pregnant workout 2" } }
        // The server still lists workout 1, now with the status string the assertion expects. The
        // screen drops the row while the server keeps the record.
        assertTrue(call("Workouts/list", prefs.accessToken, """{"workout_stage_id":"pregnant","pageNo":1}""").second
            .contains(""""id": "pregnant-w01", "name": "Pregnant workout 1", "status": "2""""))
    }

    @Test fun previewPlaysTheDraftAndReadyToPublishPublishesIt() {
        val screen = workoutList()
        // Row 3 is workout 4, which shows the draft marker.
        val draft = row(screen.findViewById(R.id.rv_workout_list), 3)
        assertEquals(View.VISIBLE, draft.findViewById<View>(R.id.tv_draft).visibility)
        draft.findViewById<View>(R.id.tv_preview).performClick()
        // Preview passes the row's Workouts object to the download screen as a serializable extra.
        val download = next(screen, DownloadWorkout::class.java)
        assertEquals("pregnant-w04", (download.getSerializableExtra(IntentConstants.WORKOUT_PREVIEW_OBJECT) as Workouts).id)

        val downloading = start<DownloadWorkout>(download)
        // The block runs idle(100) each time before it looks for the player intent, which gives
        // the download time to advance between checks.
        val play = waitFor(60) { idle(100); shadowOf(downloading).nextStartedActivity }
        // Once the previewed workout has played to its end, the player routes to the
        // ready-to-publish screen.
        val ready = next(playToEnd(play), ReadyToPublishActivity::class.java)

        val publish = start<ReadyToPublishActivity>(ready)
        // tvDialog opens the publish dialog fragment. idle(100) lets it show before dialogButton
        // asks for its view.
        publish.findViewById<View>(R.id.tvDialog).performClick()
        idle(100)
        // Replay starts the player again, and the dialog stays usable for the Yes tap that
        // follows.
        dialogButton(publish, R.id.tvReplay).performClick()
        assertEquals(WorkoutActivity::class.java.name, shadowOf(publish).nextStartedActivity.component!!.className)
        dialogButton(publish, R.id.tvYes).performClick()
        // The safe cast yields null unless the latest dialog is a showing AlertDialog. It
        // therefore waits past the publish fragment for the success alert.
        val success = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        assertTrue(success.findViewById<TextView>(android.R.id.message)!!.text.contains("moved from draft"))
        success.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val back = next(publish, AdminWorkoutListActivity::class.java)
        assertEquals("pregnant", back.getStringExtra(IntentConstants.WORKOUT_STAGE_ID))
        // The list already open is returned to, not made anew without its stage name.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP, back.flags)
        // After publishing, the server's record of workout 4 carries the status string this check
        // expects.
        assertTrue(call("Workouts/pregnant-w04", prefs.accessToken, get = true).second.contains(""""status": "1""""))
    }

    @Test fun readyToPublishNoReturnsToTheListWithoutPublishing() {
        logInAdmin()
        // A hand-built draft for workout 8 is sent under the extra key "workout", which the screen
        // reads without going through the list.
        val draft = Workouts("pregnant-w08", "Pregnant workout 8", "0", "pregnant", "8")
        val publish = start<ReadyToPublishActivity>(Intent(app, ReadyToPublishActivity::class.java).putExtra("workout", draft))
        publish.findViewById<View>(R.id.tvDialog).performClick()
        idle(100)
        dialogButton(publish, R.id.tvNo).performClick()
        next(publish, AdminWorkoutListActivity::class.java)
        // Answering No leaves workout 8's status string on the server as it was in the draft.
        assertTrue(call("Workouts/pregnant-w08", prefs.accessToken, get = true).second.contains(""""status": "0""""))
    }

    @Test fun adminScreensClosedBeforeTheAnswerIgnoreIt() {
        // The screen is built through a controller so that AccountSteps.closeBeforeAnswer can be
        // handed that controller.
        val stages = Robolectric.buildActivity(WorkoutStagesActivity::class.java, logInAdmin()).setup()
        waitFor { stages.get().findViewById<RecyclerView>(R.id.rvWorkoutList).adapter!!.itemCount.takeIf { it == 3 } }
        stages.get().findViewById<View>(R.id.tvLogout).performClick()
        AccountSteps.closeBeforeAnswer(stages) {
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        }
        // No activity is started after the close, so the late logout answer led nowhere.
        assertNull(shadowOf(app).nextStartedActivity)

        logInAdmin()
        // No stage name extra is passed here, since only the list size is checked.
        val intent = Intent(app, AdminWorkoutListActivity::class.java).putExtra(IntentConstants.WORKOUT_STAGE_ID, "pregnant")
        val list = Robolectric.buildActivity(AdminWorkoutListActivity::class.java, intent).setup()
        waitFor { list.get().workoutsList.size.takeIf { it == 10 } }
        AccountSteps.closeBeforeAnswer(list) { list.get().findViewById<View>(R.id.tvRefresh).performClick() }
        // The refresh empties the list, and the answer to the closed screen's reload does not
        // refill it.
        assertEquals(0, list.get().workoutsList.size)

        val draft = Workouts("pregnant-w08", "Pregnant workout 8", "0", "pregnant", "8")
        val publish = Robolectric.buildActivity(ReadyToPublishActivity::class.java, Intent(app, ReadyToPublishActivity::class.java).putExtra("workout", draft)).setup()
        publish.get().findViewById<View>(R.id.tvDialog).performClick()
        idle(100)
        // Yes is tapped inside closeBeforeAnswer, so the publish answer arrives only after the
        // screen has closed.
        AccountSteps.closeBeforeAnswer(publish) { dialogButton(publish.get(), R.id.tvYes).performClick() }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    // ---- helpers

    private fun logInAdmin(): Intent {
        // The admin signs in through the real login screen, so prefs holds the admin's token
        // before any admin screen starts.
        val login = start<LoginActivity>(Intent(app, LoginActivity::class.java))
        login.findViewById<EditText>(R.id.email).setText("admin@example.com")
        login.findViewById<EditText>(R.id.password).setText("Admin#2024")
        login.findViewById<View>(R.id.signin).performClick()
        return waitFor { shadowOf(login).nextStartedActivity }
    }

    /** The admin's list of the pregnant stage, its first page loaded. */
    private fun workoutList(): AdminWorkoutListActivity {
        logInAdmin()
        val intent = Intent(app, AdminWorkoutListActivity::class.java)
            .putExtra(IntentConstants.WORKOUT_STAGE_ID, "pregnant").putExtra(IntentConstants.WORKOUT_STAGE_NAME, "Pregnant")
        val screen = start<AdminWorkoutListActivity>(intent)
        // The block yields null until at least one workout has loaded, so callers start with the
        // first page in place.
        waitFor { screen.workoutsList.size.takeIf { it > 0 } }
        return screen
    }

    /** Runs the player from Go to its end; returns it. */
    private fun playToEnd(intent: Intent): Activity {
        val player = start<WorkoutActivity>(intent)
        val go = ArrayList<View>()
        // Go is found by its visible text. single() fails the test unless exactly one view shows
        // that text.
        player.window.decorView.findViewsWithText(go, player.getString(R.string.player_go), View.FIND_VIEWS_WITH_TEXT)
        go.single().performClick()
        // This advances five minutes of clock (5 × 60 × 1000 ms) so the player can run through to
        // its end.
        idle(5 * 60 * 1000)
        return player
    }

    /**
     * Looks the button up inside the dialog fragment tagged readytoPublishFragment. requireView
     * throws if the fragment has no view yet, which is why callers idle first.
     */
    private fun dialogButton(host: ReadyToPublishActivity, id: Int): View =
        (host.supportFragmentManager.findFragmentByTag("readytoPublishFragment") as androidx.fragment.app.DialogFragment)
            .requireView().findViewById(id)

    /** A call to the stand-in's API with the given token: status and body. */
    private fun call(path: String, token: String?, body: String = "{}", get: Boolean = false): Pair<Int, String> {
        // The server is reached over plain HTTP on the loopback address at StandIn's port.
        val c = URL("http://127.0.0.1:${StandIn.port}/api/$path").openConnection() as HttpURLConnection
        // The Authorization header is set only for a non-null token, so a null token makes an
        // unauthenticated call.
        token?.let { c.setRequestProperty("Authorization", it) }
        // A GET sends no body. Otherwise the call is a POST whose JSON body defaults to "{}".
        if (!get) {
            c.requestMethod = "POST"
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val status = c.responseCode
        // For a status of 400 or above the body is read from errorStream, because reading
        // inputStream would throw for an error response.
        return status to ((if (status < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }
}
