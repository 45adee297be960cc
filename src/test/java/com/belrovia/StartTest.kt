/*
 * Robolectric tests of where the app goes at launch. The launcher starts the splash, which waits
 * two seconds and checks the app version against StandIn. The splash then starts onboarding, the
 * dashboard or the admin stages screen. splashRoute opens a splash, moves the main looper past the
 * wait and returns the intent it starts. The version cases restart StandIn with a seed whose
 * appVersion entry is replaced, and every test that changes the server or its URL puts it back in
 * finally.
 */
package com.belrovia

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.json.JSONObject
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun server() = StandIn.ensure()

    @Test fun launcherReachesOnboardingWhenNobodyIsLoggedIn() {
        val launcher = Robolectric.buildActivity(PrenatalActivity::class.java).setup().get()
        val splashIntent = shadowOf(launcher).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        // The looper clock moves past the splash's wait; waitFor then covers the network answer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(OnboardingActivity::class.java, next).setup()
    }

    /** Opens the splash and answers what it starts once the version check has answered. */
    private fun splashRoute(): Intent = AccountSteps.nextAfter {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
    }

    @Test fun returningUsersGoStraightToTheirScreens() {
        AccountSteps.logIn("admin@example.com", "Admin#2024")
        assertEquals(WorkoutStagesActivity::class.java.name, splashRoute().component!!.className)
        // Once a regular user has logged in, the same splash routes to the dashboard instead.
        AccountSteps.logIn("mia@example.com", "Mia#2024")
        assertEquals(DashboardActivity::class.java.name, splashRoute().component!!.className)
    }

    @Test fun aSplashLeftWithinItsTwoSecondsStartsNothing() {
        val app = RuntimeEnvironment.getApplication()
        // Activity starts queued earlier would otherwise count as the splash's.
        shadowOf(app).clearNextStartedActivities()
        Robolectric.buildActivity(SplashActivity::class.java).setup().pause().stop().destroy()
        // About 2 s of real time for the version check and 4 s of looper clock, well past the
        // splash's wait.
        repeat(40) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)) }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test fun aFailedVersionCheckStillRoutes() {
        // The API base points where StandIn is not listening, so the version check cannot succeed.
        System.setProperty("belrovia.api_url", "http://127.0.0.1:9/api/")
        try {
            assertEquals(OnboardingActivity::class.java.name, splashRoute().component!!.className)
        } finally {
            System.setProperty("belrovia.api_url", "http://127.0.0.1:${StandIn.port}/api/")
        }
    }

    @Test fun aForcedNewerVersionSendsToTheStore() {
        // Each call restarts StandIn from a seed whose appVersion demands a forced update to the
        // given version.
        fun serve(version: String) = StandIn.start(File.createTempFile("seed", ".json").apply {
            deleteOnExit()
            writeText(JSONObject(File("stubs/server/data/seed.json").readText())
                .put("appVersion", JSONObject().put("androidVersion", version).put("isAndroidForceUpdate", true)).toString())
        })
        try {
            serve("1.0")
            assertEquals(OnboardingActivity::class.java.name, splashRoute().component!!.className)
            // each part counts on its own: 1.0 is newer than 0.9.9
            serve("0.9.9")
            assertEquals(OnboardingActivity::class.java.name, splashRoute().component!!.className)
            serve("2.0")
            Robolectric.buildActivity(SplashActivity::class.java).setup()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            // Of the three versions, 2.0 alone brings the update dialog; its positive button opens
            // the store page for the package.
            val update = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } } as AlertDialog
            val store = AccountSteps.nextAfter { update.getButton(DialogInterface.BUTTON_POSITIVE).performClick() }
            assertEquals(Intent.ACTION_VIEW, store.action)
            assertEquals("market://details?id=com.belrovia", store.dataString)
        } finally {
            // The shipped seed comes back even when an assertion fails.
            StandIn.start()
        }
    }
}
