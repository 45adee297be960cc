package com.belrovia

import android.os.Looper
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before fun server() = StandIn.ensure()

    @Test fun launcherReachesOnboardingWhenNobodyIsLoggedIn() {
        val launcher = Robolectric.buildActivity(PrenatalActivity::class.java).setup().get()
        val splashIntent = shadowOf(launcher).nextStartedActivity
        assertEquals(SplashActivity::class.java.name, splashIntent.component!!.className)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, splashIntent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val next = waitFor { shadowOf(splash).nextStartedActivity }
        assertEquals(OnboardingActivity::class.java.name, next.component!!.className)
        Robolectric.buildActivity(OnboardingActivity::class.java, next).setup()
    }
}
