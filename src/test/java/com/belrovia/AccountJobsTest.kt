package com.belrovia

import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.belrovia.AccountSteps.PASSWORD
import com.belrovia.AccountSteps.account
import com.belrovia.AccountSteps.alertAfter
import com.belrovia.AccountSteps.api
import com.belrovia.AccountSteps.click
import com.belrovia.AccountSteps.clickLink
import com.belrovia.AccountSteps.closeBeforeAnswer
import com.belrovia.AccountSteps.logIn
import com.belrovia.AccountSteps.nextAfter
import com.belrovia.AccountSteps.open
import com.belrovia.AccountSteps.pinAfter
import com.belrovia.AccountSteps.prefs
import com.belrovia.AccountSteps.remindersFromSettings
import com.belrovia.AccountSteps.type
import com.belrovia.AccountSteps.withText
import com.belrovia.common.IntentConstants
import com.belrovia.network.ErrorParser
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.ui.admin.workoutstage.WorkoutStagesActivity
import com.belrovia.ui.choosepreganency.ChoosePreganencyStage
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.emailverification.EmailVerificationActivity
import com.belrovia.ui.forgotpassword.ForgotPasswordActivity
import com.belrovia.ui.myaccount.WebViewActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.resetpassword.ResetPasswordActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.sigin.email.GetEmailActivity
import com.belrovia.ui.sigin.instagram.InstagramLoginActivity
import com.belrovia.ui.sigup.SignUpActivity
import com.belrovia.ui.socialutils.InstagramHelperConstants.REDIRECT_URI
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import retrofit2.HttpException
import retrofit2.Response

/** Onboarding, sign-up, verification, log-in, passwords, social log-in, session end. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Runs StandIn.ensure() before every test; the steps then reach the server at StandIn.port.
     */
    @Before fun server() = StandIn.ensure()

    /**
     * Class name an intent targets; the !! throws on an implicit intent, so each navigation
     * checked here must name its activity.
     */
    private fun screen(i: Intent) = i.component!!.className
    private fun text(id: Int) = app.getString(id)
    private fun intent(cls: Class<*>) = Intent(app, cls)

    /**
     * Five pages and five dots; on page 3, dot 3 takes entry 3 of array_dot_active and dot 0
     * another color.
     */
    @Test fun onboardingPagesLeadToSignUpAndLogIn() {
        val a = open(OnboardingActivity::class.java)
        val pager = a.findViewById<ViewPager>(R.id.view_pager)
        val dots = a.findViewById<LinearLayout>(R.id.layoutDots)
        assertEquals(5, pager.adapter!!.count)
        pager.currentItem = 3
        val active = a.resources.getIntArray(R.array.array_dot_active)[3]
        assertEquals(5, dots.childCount)
        assertEquals(active, (dots.getChildAt(3) as TextView).currentTextColor)
        assertTrue(active != (dots.getChildAt(0) as TextView).currentTextColor)
        // btn_getstarted leads to sign-up, while btn_signup and the sign-in link both lead to
        // login.
        assertEquals(SignUpActivity::class.java.name, screen(nextAfter { click(a, R.id.btn_getstarted) }))
        assertEquals(LoginActivity::class.java.name, screen(nextAfter { click(a, R.id.btn_signup) }))
        assertEquals(LoginActivity::class.java.name, screen(nextAfter { click(withText(a, text(R.string.sign_in_link))) }))
    }

    /**
     * Sign-up alerts come in field order, so filling one field per click walks through empty first
     * name, empty e-mail, malformed e-mail and empty password before any request.
     */
    @Test fun signUpChecksEachFieldThenAsksForThePin() {
        val a = open(SignUpActivity::class.java)
        // Unused on the server, so the first sign-up succeeds and the second hits the duplicate
        // check.
        val email = "s${System.nanoTime()}@example.com"
        assertEquals(text(R.string.firstname_empty), alertAfter { click(a, R.id.signup) })
        type(a, R.id.first_name, "Ann")
        assertEquals(text(R.string.email_empty), alertAfter { click(a, R.id.signup) })
        type(a, R.id.email, "ann@")
        assertEquals(text(R.string.email_invalid), alertAfter { click(a, R.id.signup) })
        type(a, R.id.email, email)
        assertEquals(text(R.string.password_empty), alertAfter { click(a, R.id.signup) })
        type(a, R.id.password, PASSWORD)
        a.findViewById<CheckBox>(R.id.email_opt_in).isChecked = true
        val verify = nextAfter { click(a, R.id.signup) }
        assertEquals(EmailVerificationActivity::class.java.name, screen(verify))
        assertEquals(email, verify.getStringExtra(IntentConstants.EMAIL))
        assertEquals(PASSWORD, verify.getStringExtra(IntentConstants.PASSWORD))
        // the same e-mail again: the server's answer is shown
        assertEquals("Email already exists", alertAfter { click(a, R.id.signup) })
        // The link span in signup_text opens WebViewActivity with the terms page in the url extra.
        val terms = nextAfter { clickLink(a.findViewById(R.id.signup_text)) }
        assertEquals(WebViewActivity::class.java.name, screen(terms))
        assertEquals("https://company.example/terms/", terms.getStringExtra("url"))
    }

    @Test fun emailVerificationChecksThePinAndSignsIn() {
        val email = account(verified = false)
        val a = open(EmailVerificationActivity::class.java, intent(EmailVerificationActivity::class.java)
            .putExtra(IntentConstants.EMAIL, email).putExtra(IntentConstants.PASSWORD, PASSWORD))
        // An empty PIN is caught at once; the wrong PIN "1" draws "Invalid PIN".
        assertEquals(text(R.string.pin_empty), alertAfter { click(a, R.id.proceed) })
        type(a, R.id.pin, "1")
        assertEquals("Invalid PIN", alertAfter { click(a, R.id.proceed) })
        lateinit var sent: String
        // pinAfter waits for a new PIN log line for this e-mail and returns that PIN; the resend
        // alert is caught inside the same action, so sent is lateinit.
        val pin = pinAfter(email) { sent = alertAfter { clickLink(a.findViewById(R.id.resendotp)) } }
        assertEquals(text(R.string.pin_sent), sent)
        // the field keeps the PIN's 4 digits of an overlong entry
        type(a, R.id.pin, pin + "1234567")
        assertEquals(ChoosePreganencyStage::class.java.name, screen(nextAfter { click(a, R.id.proceed) }))
        // Verification also signs in: the e-mail is stored and the saved token passes
        // Users/tokenVerify.
        assertEquals(email, prefs().getUserEmail())
        assertEquals(200, api("POST", "Users/tokenVerify", "{}", prefs().accessToken).first)
    }

    /**
     * The known account goes to the dashboard, a fresh verified one to pregnancy choice, the admin
     * to WorkoutStagesActivity with isAdminUser set, and an unverified one to e-mail verification
     * with its address passed on.
     */
    @Test fun logInRoutesEachKindOfUser() {
        assertEquals(DashboardActivity::class.java.name, screen(logIn("mia@example.com", "Mia#2024")))
        assertTrue(prefs().isLoggedIn)
        assertEquals(ChoosePreganencyStage::class.java.name, screen(logIn(account())))
        assertEquals(WorkoutStagesActivity::class.java.name, screen(logIn("admin@example.com", "Admin#2024")))
        assertTrue(prefs().isAdminUser)
        val inactive = account(verified = false)
        val verify = logIn(inactive)
        assertEquals(EmailVerificationActivity::class.java.name, screen(verify))
        assertEquals(inactive, verify.getStringExtra(IntentConstants.EMAIL))
    }

    /**
     * Empty and malformed input is caught locally; only a complete form reaches the server, whose
     * message is shown as given.
     */
    @Test fun logInShowsItsAlertsAndTheServersMessage() {
        val a = open(LoginActivity::class.java)
        assertEquals(text(R.string.email_empty), alertAfter { click(a, R.id.signin) })
        type(a, R.id.email, "mia@")
        assertEquals(text(R.string.email_invalid), alertAfter { click(a, R.id.signin) })
        type(a, R.id.email, "mia@example.com")
        assertEquals(text(R.string.password_empty), alertAfter { click(a, R.id.signin) })
        type(a, R.id.password, "Mia#2023")
        assertEquals("Invalid email or password", alertAfter { click(a, R.id.signin) })
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress).visibility)
        // an unreachable server gives no message, and the spinner still goes
        System.setProperty("belrovia.api_url", "http://127.0.0.1:9/api/")
        try {
            click(a, R.id.signin)
            // The lambda yields null until the spinner is GONE, so the wait ends only after the
            // failure handler ran.
            waitFor { a.findViewById<View>(R.id.progress).takeIf { it.visibility == View.GONE } }
        } finally {
            System.setProperty("belrovia.api_url", "http://127.0.0.1:${StandIn.port}/api/")
        }
        assertEquals(SignUpActivity::class.java.name, screen(nextAfter { clickLink(a.findViewById(R.id.join_us)) }))
    }

    /**
     * Each social button opens a dialog headed by its string, and OK dismisses it.
     */
    @Test fun socialButtonsOpenTheirInfoDialogs() {
        val a = open(LoginActivity::class.java)
        for ((button, head) in listOf(R.id.rlFbButton to R.string.facebook_head, R.id.rlInsta to R.string.insta_head)) {
            click(a, button)
            val d = ShadowDialog.getLatestDialog()
            assertEquals(text(head), d.findViewById<TextView>(R.id.tvAlertHead).text.toString())
            click(d.findViewById<View>(R.id.btnOk))
            assertFalse(d.isShowing)
        }
    }

    @Test fun forgotPasswordSetsANewPassword() {
        val email = account()
        val login = open(LoginActivity::class.java)
        // Opens the forgot screen with the exact intent login started, keeping its extras.
        val f = open(ForgotPasswordActivity::class.java, nextAfter { click(login, R.id.forgot_password) })
        type(f, R.id.email, "nobody@example.com")
        // An unknown e-mail keeps the OTP field hidden; a known one gets a PIN, the pin_sent alert
        // and a visible field.
        assertEquals("No account is registered with this e-mail", alertAfter { click(f, R.id.button) })
        assertEquals(View.GONE, f.findViewById<View>(R.id.otp).visibility)
        type(f, R.id.email, email)
        lateinit var sent: String
        val pin = pinAfter(email) { sent = alertAfter { click(f, R.id.button) } }
        assertEquals(text(R.string.pin_sent), sent)
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.otp).visibility)
        type(f, R.id.otp, pin)
        // A correct PIN opens the reset screen, which checks empty new, empty confirm and mismatch
        // in that order.
        val reset = open(ResetPasswordActivity::class.java, nextAfter { click(f, R.id.button) })
        assertEquals(text(R.string.new_password_empty), alertAfter { click(reset, R.id.reset_password) })
        type(reset, R.id.new_password, "New#2024")
        assertEquals(text(R.string.confirm_password_empty), alertAfter { click(reset, R.id.reset_password) })
        type(reset, R.id.confirm_password, "New#2025")
        assertEquals(text(R.string.password_mismatch), alertAfter { click(reset, R.id.reset_password) })
        type(reset, R.id.confirm_password, "New#2024")
        assertEquals(LoginActivity::class.java.name, screen(nextAfter { click(reset, R.id.reset_password) }))
        // The new password logs in, and the old one now gets 401 straight from Users/login.
        assertEquals(ChoosePreganencyStage::class.java.name, screen(logIn(email, "New#2024")))
        assertEquals(401, api("POST", "Users/login", """{"email":"$email","password":"$PASSWORD"}""").first)
    }

    @Test fun passwordScreensClosedBeforeTheAnswerIgnoreIt() {
        val email = account()
        // Kept as controllers so closeBeforeAnswer can pause, stop and destroy each screen while
        // its request is in flight.
        val forgot = Robolectric.buildActivity(ForgotPasswordActivity::class.java).setup()
        type(forgot.get(), R.id.email, email)
        // assertSame passes only if no dialog appears after the screen closes.
        val shown = ShadowDialog.getLatestDialog()
        closeBeforeAnswer(forgot) { forgot.get().findViewById<View>(R.id.button).performClick() }
        assertSame(shown, ShadowDialog.getLatestDialog())

        val reset = Robolectric.buildActivity(ResetPasswordActivity::class.java,
            intent(ResetPasswordActivity::class.java).putExtra(IntentConstants.EMAIL, email)).setup()
        type(reset.get(), R.id.new_password, "New#2024")
        type(reset.get(), R.id.confirm_password, "New#2024")
        // Cleared so assertNull sees only starts after the click.
        shadowOf(app).clearNextStartedActivities()
        closeBeforeAnswer(reset) { reset.get().findViewById<View>(R.id.reset_password).performClick() }
        assertNull(shadowOf(app).nextStartedActivity)
    }

    /**
     * A 502 with an empty or HTML body yields no message.
     */
    @Test fun anErrorWithoutAJsonBodyGivesNoMessage() {
        for (body in listOf("", "<html>Bad gateway</html>"))
            assertNull(ErrorParser.getError(HttpException(Response.error<Any>(502, ResponseBody.create(null, body)))))
    }

    @Test fun facebookEmailCaptureLogsInOrAsksForThePin() {
        // Opens e-mail capture as after a Facebook login: LOGIN_TYPE plus a FacebookLoginRequest
        // with a fresh id, login type and first name.
        fun getEmail(fbId: String) = open(GetEmailActivity::class.java, intent(GetEmailActivity::class.java)
            .putExtra("LOGIN_TYPE", "facebook")
            .putExtra("FB_DETAILS", FacebookLoginRequest(fbId).apply { login_type = "facebook"; first_name = "Ann" }))
        val known = getEmail("fb${System.nanoTime()}")
        type(known, R.id.email, "mia@example.com")
        // An e-mail the server already knows goes straight to the dashboard.
        assertEquals(DashboardActivity::class.java.name, screen(nextAfter { click(known, R.id.buttonContinue) }))

        val email = "f${System.nanoTime()}@example.com"
        val fresh = getEmail("fb${System.nanoTime()}")
        type(fresh, R.id.email, email)
        // A new e-mail makes the server log a PIN, after which the OTP field appears.
        val pin = pinAfter(email) { click(fresh, R.id.buttonContinue) }
        waitFor { fresh.findViewById<View>(R.id.otp).takeIf { it.visibility == View.VISIBLE } }
        // "12ab" draws the otp_empty alert; the real PIN then ends at pregnancy choice with the
        // e-mail stored.
        type(fresh, R.id.otp, "12ab")
        assertEquals(text(R.string.otp_empty), alertAfter { click(fresh, R.id.buttonContinue) })
        type(fresh, R.id.otp, pin)
        assertEquals(ChoosePreganencyStage::class.java.name, screen(nextAfter { click(fresh, R.id.buttonContinue) }))
        assertEquals(email, prefs().getUserEmail())
    }

    @Test fun instagramRedirectLogsInOrCloses() {
        // Feeds the URL to the screen's WebViewClient, as the web view would on Instagram's
        // redirect.
        fun redirect(url: String) = open(InstagramLoginActivity::class.java).also {
            val web = it.findViewById<WebView>(R.id.instaLoginWebview)
            shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, url)
        }
        // The access token rides in the fragment and is new on each run.
        val ok = "$REDIRECT_URI#access_token=t${System.nanoTime()}"
        // Instagram gives no e-mail, so the first time the app asks for one
        val ask = nextAfter { redirect(ok) }
        assertEquals(GetEmailActivity::class.java.name, screen(ask))
        val g = open(GetEmailActivity::class.java, ask)
        type(g, R.id.email, "mia@example.com")
        assertEquals(DashboardActivity::class.java.name, screen(nextAfter { click(g, R.id.buttonContinue) }))
        // then the linked Instagram user logs straight in
        lateinit var again: InstagramLoginActivity
        assertEquals(DashboardActivity::class.java.name, screen(nextAfter { again = redirect(ok) }))
        // The Instagram screen finishes after handing off.
        assertTrue(again.isFinishing)

        // An error query shows its value as a toast and closes the screen.
        val denied = redirect("$REDIRECT_URI?error=access_denied")
        assertEquals("access_denied", ShadowToast.getTextOfLatestToast())
        assertTrue(denied.isFinishing)
    }

    @Test fun aTokenTheServerNoLongerKnowsEndsTheSession() {
        logIn("mia@example.com", "Mia#2024")
        // Logging out through the API leaves the app holding a token the server no longer knows.
        assertEquals(204, api("POST", "Users/logout", null, prefs().accessToken).first)
        // remindersFromSettings consumes the reminders intent with its own nextAfter, so this one
        // catches the next start.
        val start = nextAfter { remindersFromSettings() }
        assertEquals(OnboardingActivity::class.java.name, screen(start))
        // Onboarding starts in a new cleared task, and the token, logged-in flag and stored e-mail
        // are wiped.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, start.flags)
        assertNull(prefs().accessToken)
        assertFalse(prefs().isLoggedIn)
        assertEquals("", prefs().getUserEmail())
    }
}
