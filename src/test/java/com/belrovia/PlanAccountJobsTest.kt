/*
 * Drives the subscriber's plan, account, cancel-subscription, settings, FAQ, upsell, feedback and
 * logout screens under Robolectric against the StandIn server. The server is restarted before
 * every test, and one test starts it again on an edited copy of its seed file. Tests sign in
 * through logIn, follow the intents each screen fires, and read back the server's state through
 * post with the token held in prefs. For calls that leave no other record they check StandIn.log
 * instead. Some tests first change the device: granted permissions, no active network, a short
 * screen, a file in filesDir or a scheduled alarm.
 */
package com.belrovia

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.belrovia.common.IntentConstants
import com.belrovia.ui.WarningActivity
import com.belrovia.ui.aboutus.AboutUs
import com.belrovia.ui.cancelsubscription.CancelSubscriptionActivity
import com.belrovia.ui.cancelsubscription.userReason
import com.belrovia.ui.dashboard.DashboardActivity
import com.belrovia.ui.faq.FaqActivity
import com.belrovia.ui.feedback.FeedbackActivity
import com.belrovia.ui.myaccount.MyAccountActivity
import com.belrovia.ui.myaccount.WebViewActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.plan.PlanActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.ui.reminders.model.Alarm
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.sigin.LoginActivity
import com.belrovia.ui.soundoptions.SoundOptionsActivity
import com.belrovia.ui.upsell.ChoosePlanActivity
import com.belrovia.ui.workouthistory.WorkoutHistoryActivity
import com.karumi.dexter.Dexter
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
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Plan, my account, cancel subscription, settings (FAQ, feedback), logout. */
@RunWith(RobolectricTestRunner::class)
class PlanAccountJobsTest {
    companion object {
        /** These tests change the seed users, so the next class gets a fresh stand-in. */
        @AfterClass @JvmStatic fun freshServer() = StandIn.start()
    }

    /**
     * Several tests edit or log out the seeded user, so StandIn is restarted before each test.
     */
    @Before fun server() = StandIn.start()

    private val app get() = RuntimeEnvironment.getApplication()
    private val prefs get() = Power20Application.prefs!!

    @Test fun planFromTheDashboardSellsNothingWhileBillingAnswersUnpaid() {
        // grantStorage has to run before the dashboard starts so the dashboard's permission
        // request finds the permissions already granted.
        grantStorage()
        val dashboard = start<DashboardActivity>(logIn())
        dashboard.findViewById<View>(R.id.start_workout).performClick()
        val plan = start<PlanActivity>(next(dashboard, PlanActivity::class.java))
        idle(1000)
        // After a second of idle time with no price from billing, the yearly slot still shows the
        // unknown-price text.
        assertEquals(plan.getString(R.string.plan_price_unknown), plan.findViewById<TextView>(R.id.tvOneYear).text)
        plan.findViewById<View>(R.id.btnSubscribe).performClick()
        plan.findViewById<View>(R.id.seven_days).performClick()
        idle(5000)
        // The trial tap starts no screen, leaves the user free, and puts no subscription POST in
        // StandIn's log.
        assertNull(shadowOf(plan).nextStartedActivity)
        assertTrue(prefs.isFreeUser)
        assertFalse(StandIn.log.any { it.startsWith("POST /api/Users/subscription ") })

        // The link is found by its text because byText requires exactly one view showing it.
        byText(plan, R.string.privacy_policy).performClick()
        val privacy = next(plan, WebViewActivity::class.java)
        assertEquals("https://method-site.example/privacy-policy/", privacy.getStringExtra("url"))
        // The privacy screen is started with the captured intent to check that it opens with that
        // url extra.
        start<WebViewActivity>(privacy)
        byText(plan, R.string.terms_and_conditions).performClick()
        assertEquals("https://brand-site.example/terms/", next(plan, WebViewActivity::class.java).getStringExtra("url"))
        plan.findViewById<View>(R.id.btnSkip).performClick()
        // Skip closes the plan screen.
        assertTrue(plan.isFinishing)
    }

    @Test fun planForAFormerSubscriberOffersSubscribingAgain() {
        val seed = File.createTempFile("seed", ".json").apply { deleteOnExit() }
        // The text replacement adds already_subscribed to the seeded user's record. It takes
        // effect only if the email line in the seed matches exactly.
        seed.writeText(File("stubs/server/data/seed.json").readText()
            .replace("\"email\": \"mia@example.com\",", "\"email\": \"mia@example.com\", \"already_subscribed\": true,"))
        // This restart replaces the one from @Before, so this test runs on the edited seed.
        StandIn.start(seed)
        grantStorage()
        val dashboard = start<DashboardActivity>(logIn())
        dashboard.findViewById<View>(R.id.start_workout).performClick()
        val plan = start<PlanActivity>(next(dashboard, PlanActivity::class.java))
        // A former subscriber is shown submit instead of the seven-day trial, under the header for
        // subscribing again.
        assertEquals(View.VISIBLE, plan.findViewById<View>(R.id.submit).visibility)
        assertEquals(View.GONE, plan.findViewById<View>(R.id.seven_days).visibility)
        assertEquals(plan.getString(R.string.Unlock_Prenatal_Workouts), plan.findViewById<TextView>(R.id.plan_header_text).text)
        plan.findViewById<View>(R.id.submit).performClick()
        idle(5000)
        // Submitting starts no screen here either.
        assertNull(shadowOf(plan).nextStartedActivity)
        plan.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(plan.isFinishing)
    }

    @Test fun myAccountSavesNameAndPregnancyDueDateOnTheServer() {
        val dashboard = start<DashboardActivity>(logIn())
        // The name is changed on the server only, so seeing it on the account screen shows that
        // the screen loads the profile from the server.
        post("Users/update", """{"first_name":"Mia S"}""", prefs.accessToken)
        dashboard.findViewById<View>(R.id.llChangeStatus).performClick()
        val account = start<MyAccountActivity>(next(dashboard, MyAccountActivity::class.java))
        val name = account.findViewById<EditText>(R.id.etUsername)
        waitFor { name.text.toString().takeIf { it == "Mia S" } }
        // The first stage row starts checked for the seeded user.
        assertTrue(checked(account, 0))

        account.findViewById<View>(R.id.ivEdit).performClick()
        assertTrue(name.isEnabled)
        name.setText("Mia Rose")
        // Tapping the pregnancy row opens a date picker, which pickDate answers.
        row(account.findViewById(R.id.rvTypes), 1).performClick()
        // A due date 100 days ahead falls inside the range checked in stagePickersLimitTheDates.
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 100) }
        pickDate(due)
        assertTrue(checked(account, 1))
        account.findViewById<View>(R.id.btnSave).performClick()

        // The filter waits for a showing dialog that has the alert's confirm button, so it skips
        // the date picker.
        val saved = waitFor { ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it.findViewById<View>(R.id.tv_alert_positive) != null } }
        assertEquals(account.getString(R.string.profile_saved_successfully), saved.findViewById<TextView>(R.id.tv_alert_message).text)
        saved.findViewById<View>(R.id.tv_alert_positive).performClick()
        assertFalse(name.isEnabled)
        assertEquals("Mia Rose", name.text.toString())
        // The row shows the full month name, a two-digit day and the year in the default locale.
        val dueText = SimpleDateFormat("MMMM dd, yyyy", Locale.getDefault()).format(due.time)
        assertEquals(dueText, row(account.findViewById(R.id.rvTypes), 1).findViewById<TextView>(R.id.tvDateSelected).text)
        // tokenVerify answers with the user's record, which the assertions read as text.
        val user = post("Users/tokenVerify", "{}", prefs.accessToken).second
        assertTrue(user, user.contains("\"first_name\": \"Mia Rose\""))
        // The server keeps the due date as midnight UTC of the picked day, so the expected text is
        // built from ymd.
        assertTrue(user, user.contains("\"onboard_stage\": \"pregnant\", \"stage_due_date\": \"${ymd(due)}T00:00:00.000Z\""))

        account.findViewById<View>(R.id.tvCancelSubcription).performClick()
        next(account, CancelSubscriptionActivity::class.java)
        account.findViewById<View>(R.id.tvPrivacy).performClick()
        assertEquals("https://policies.example/privacy-policy/", next(account, WebViewActivity::class.java).getStringExtra("url"))
        account.findViewById<View>(R.id.tvTerms).performClick()
        assertEquals("https://legal.example/terms/", next(account, WebViewActivity::class.java).getStringExtra("url"))
    }

    @Test fun myAccountWithNoNameSavesTheStageAloneAndAClosedScreenSendsNoMore() {
        logIn()
        // This is a var because a second screen replaces it further down.
        var screen = Robolectric.buildActivity(MyAccountActivity::class.java).setup()
        val name = screen.get().findViewById<EditText>(R.id.etUsername)
        waitFor { name.text.toString().takeIf { it == "Mia" } }
        name.setText("")
        screen.get().findViewById<View>(R.id.btnSave).performClick()
        // With an empty name the save still runs and ends with the progress view hidden.
        waitFor { screen.get().findViewById<View>(R.id.progress).takeIf { it.visibility == View.GONE } }

        screen = Robolectric.buildActivity(MyAccountActivity::class.java).setup()
        waitFor { screen.get().findViewById<EditText>(R.id.etUsername).text.toString().takeIf { it == "Mia" } }
        AccountSteps.closeBeforeAnswer(screen) { screen.get().findViewById<View>(R.id.btnSave).performClick() }
        // StandIn restarted before this test, so its log covers both saves: neither sent
        // Users/update.
        assertFalse(StandIn.log.any { it.startsWith("POST /api/Users/update ") })
    }

    @Test fun stagePickersLimitTheDates() {
        logIn()
        val account = start<MyAccountActivity>(Intent(app, MyAccountActivity::class.java))
        val rows = account.findViewById<RecyclerView>(R.id.rvTypes)
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        val now = Calendar.getInstance().timeInMillis
        row(rows, 1).performClick()
        var picker = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        // On the pregnancy row the earliest date lies within a day after now, and the latest is
        // 280 days ahead, give or take a day.
        assertTrue(picker.minDate in now..now + day && picker.maxDate in now + 279 * day..now + 281 * day)
        ShadowDialog.getLatestDialog().dismiss()
        row(rows, 2).performClick()
        picker = (ShadowDialog.getLatestDialog() as DatePickerDialog).datePicker
        // On row 2 the latest date is about now, and the earliest is roughly a year back (364 to
        // 367 days).
        assertTrue(picker.maxDate in now - day..now + day && picker.minDate in now - 367 * day..now - 364 * day)
        // Preparing needs no date, and the server is sent none.
        ShadowDialog.getLatestDialog().dismiss()
        // Row 0 opens no picker and becomes the checked stage at once.
        row(rows, 0).performClick()
        assertTrue(checked(account, 0))
    }

    @Test fun cancelSubscriptionPostsTheChosenReasonAndOpensTheStore() {
        logIn()
        val cancel = start<CancelSubscriptionActivity>(Intent(app, CancelSubscriptionActivity::class.java))
        val list = cancel.findViewById<RecyclerView>(R.id.rv_reason_list)
        // The block yields null until the reasons have loaded and the adapter is set.
        waitFor { list.adapter }
        assertEquals("It costs too much", row(list, 0).findViewById<TextView>(R.id.tv_reason).text)
        // The first reason starts selected.
        assertEquals(R.drawable.ic_radio_button_selected, drawableId(row(list, 0).findViewById(R.id.img_selected)))
        row(list, 2).performClick()
        assertEquals(R.drawable.ic_radio_button_selected, drawableId(row(list, 2).findViewById(R.id.img_selected)))
        // Selecting row 2 clears row 0, so only one reason is selected at a time.
        assertEquals(R.drawable.ic_unselected_reason, drawableId(row(list, 0).findViewById(R.id.img_selected)))
        cancel.findViewById<View>(R.id.submit).performClick()
        val store = waitFor { shadowOf(cancel).nextStartedActivity }
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("https://play.google.com/store/account/subscriptions", store.dataString)
        // The cancel log entry records the user and 3 for the tapped third row (index 2).
        assertTrue(StandIn.log.contains("CANCEL mia@example.com 3"))
    }

    @Test fun cancelSubscriptionOfflineAlertsOnOpenAndOnSubmitBeforeAnyReason() {
        logIn()
        // userReason is top-level state in the cancel screen's package. It is cleared so that no
        // reason from an earlier test counts as chosen.
        userReason = null
        // With no active network, the screen alerts instead of calling the server.
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        val cancel = start<CancelSubscriptionActivity>(Intent(app, CancelSubscriptionActivity::class.java))
        assertEquals(cancel.getString(R.string.network_error), AccountSteps.message(ShadowDialog.getLatestDialog()))
        // alertAfter returns the message of the alert that submit raises. It is the same network
        // error, with no reason loaded.
        assertEquals(cancel.getString(R.string.network_error), AccountSteps.alertAfter { cancel.findViewById<View>(R.id.submit).performClick() })
    }

    @Test fun settingsRowsOpenTheirScreensAndShareTheAppText() {
        val dashboard = start<DashboardActivity>(logIn())
        dashboard.findViewById<View>(R.id.ic_menu).performClick()
        val settings = start<SettingsActivity>(next(dashboard, SettingsActivity::class.java))
        // Each settings row's view id is mapped to the screen it must open.
        val rows = mapOf(
            R.id.my_account to MyAccountActivity::class.java, R.id.faq to FaqActivity::class.java,
            R.id.sound_options to SoundOptionsActivity::class.java, R.id.feedback to FeedbackActivity::class.java,
            R.id.about_us to AboutUs::class.java, R.id.tvWarning to WarningActivity::class.java,
            R.id.workout_history to WorkoutHistoryActivity::class.java, R.id.reminders to ReminderActivity::class.java)
        // Each started intent is also built and set up, so every target screen opens with the
        // extras it was given.
        val opened = rows.mapValues { (id, screen) ->
            settings.findViewById<View>(id).performClick()
            next(settings, screen).also { Robolectric.buildActivity(screen, it).setup() }
        }
        assertEquals(settings.getString(R.string.warning_message), opened[R.id.tvWarning]!!.getStringExtra("message"))
        // Reminders opened from settings arrive in edit mode.
        assertTrue(opened[R.id.reminders]!!.getBooleanExtra(IntentConstants.IS_REMINDER_EDIT, false))

        settings.findViewById<View>(R.id.share).performClick()
        val chooser = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the actual share intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/plain", share.type)
        assertEquals(settings.getString(R.string.app_name) + " \n https://links.example/share-b", share.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test fun faqTogglesAnswersAndTheFifthShowsThePlayHelpLink() {
        val faq = start<FaqActivity>(Intent(app, FaqActivity::class.java))
        val list = faq.findViewById<RecyclerView>(R.id.faqList)
        // There is one row per string in the questions array.
        assertEquals(app.resources.getStringArray(R.array.questions).size, list.adapter!!.itemCount)
        val first = row(list, 0)
        first.performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tvAns).visibility)
        // The first answer shows without a link.
        assertEquals(View.GONE, first.findViewById<View>(R.id.tvLink).visibility)
        first.performClick()
        assertEquals(View.GONE, first.findViewById<View>(R.id.tvAns).visibility)

        // Index 4 is the fifth question.
        val fifth = row(list, 4)
        assertTrue(fifth.findViewById<TextView>(R.id.tvQues).text.contains("cancel my subscription"))
        fifth.performClick()
        assertTrue(fifth.findViewById<TextView>(R.id.tvAns).text.contains("help page"))
        assertTrue(fifth.findViewById<TextView>(R.id.tvLink).text.startsWith("https://support.google.com/googleplay/"))
        assertEquals(View.VISIBLE, fifth.findViewById<View>(R.id.tvLink).visibility)
    }

    @Test fun faqRowsShownInReusedHoldersStartCollapsed() {
        // At a 240dp height few rows fit. Thirty scrolls of 40 px then recycle the expanded row
        // 0's holder for rows further down.
        RuntimeEnvironment.setQualifiers("+h240dp")
        val list = start<FaqActivity>(Intent(app, FaqActivity::class.java)).findViewById<RecyclerView>(R.id.faqList)
        row(list, 0).performClick()
        repeat(30) { list.scrollBy(0, 40); idle(10) }
        // Every row attached after scrolling shows its answer collapsed.
        for (i in 0 until list.childCount) assertEquals(View.GONE, list.getChildAt(i).findViewById<View>(R.id.tvAns).visibility)
    }

    @Test fun upsellSlidesShowTheirDescriptions() {
        val plans = start<ChoosePlanActivity>(Intent(app, ChoosePlanActivity::class.java))
        idle(100)
        assertEquals("Unlimited Workouts", plans.findViewById<TextView>(R.id.tvTitleBody).text)
        assertTrue(plans.findViewById<TextView>(R.id.tvDesc).text.startsWith("Get access to a new workout everyday"))
    }

    @Test fun feedbackIsSentAsTheAppRaterMail() {
        val feedback = start<FeedbackActivity>(Intent(app, FeedbackActivity::class.java))
        feedback.findViewById<EditText>(R.id.etFeedback).setText("More stretching, please")
        feedback.findViewById<View>(R.id.btnSend).performClick()
        // Send starts the mail intent directly, with no chooser.
        val mail = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:feedback@app.example", mail.dataString)
        assertEquals(feedback.getString(R.string.feedback_email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT))
        assertEquals("More stretching, please", mail.getStringExtra(Intent.EXTRA_TEXT))
        feedback.findViewById<View>(R.id.back).performClick()
        assertTrue(feedback.isFinishing)
    }

    @Test fun logoutEndsTheSessionHereAndOnTheServer() {
        logIn()
        // The instruction flag is set before logout to show that logout keeps it.
        prefs.isInstructionEnabled = true
        val token = prefs.accessToken
        // A saved workout file under filesDir gives logout something to delete.
        val main = File(app.filesDir, "Power20Prenatal/Main").apply { mkdirs(); File(this, "today_workout.json").writeText("{}") }
        // A reminder alarm gives logout something to cancel, and the next assertion shows it is
        // scheduled.
        AlarmReceiver.setReminderAlarm(app, Alarm().apply { reminderTimeInMillis = System.currentTimeMillis(); reminderDays[3] = true })
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertTrue(alarms.scheduledAlarms.isNotEmpty())

        val settings = start<SettingsActivity>(Intent(app, SettingsActivity::class.java))
        settings.findViewById<View>(R.id.logout).performClick()
        val confirm = ShadowDialog.getLatestDialog()
        assertEquals(settings.getString(R.string.logout_message), confirm.findViewById<TextView>(R.id.tv_alert_message).text)
        confirm.findViewById<View>(R.id.tv_alert_positive).performClick()
        val onboarding = next(settings, OnboardingActivity::class.java)
        // NEW_TASK with CLEAR_TASK leaves onboarding as the only screen in its task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, onboarding.flags)
        assertNull(prefs.accessToken)
        assertFalse(prefs.isLoggedIn)
        assertTrue(prefs.isInstructionEnabled)
        assertFalse(main.exists())
        assertTrue(alarms.scheduledAlarms.isEmpty())
        // The token taken before logout is now refused by the server.
        assertEquals(401, post("Users/tokenVerify", "{}", token).first)
    }

    @Test fun logoutAnswersNoAndOfflineWithoutLeaving() {
        logIn()
        val settings = start<SettingsActivity>(Intent(app, SettingsActivity::class.java))
        settings.findViewById<View>(R.id.logout).performClick()
        // The negative button closes the alert without logging out.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_negative).performClick()
        shadowOf(app.getSystemService(android.net.ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        settings.findViewById<View>(R.id.logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_alert_positive).performClick()
        idle(100)
        // The offline alert shows its text in the platform's standard message view.
        val offline = ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message)
        assertEquals(settings.getString(R.string.network_error), offline.text)
        assertNull(shadowOf(settings).nextStartedActivity)
        assertTrue(prefs.isLoggedIn)
        // The token still verifies, so the failed logout did not reach the server.
        assertEquals(200, post("Users/tokenVerify", "{}", prefs.accessToken).first)
    }

    // ---- helpers

    /** Logs Mia in through the login screen; returns the screen it routes to. */
    private fun logIn(email: String = "mia@example.com", password: String = "Mia#2024"): Intent {
        val login = start<LoginActivity>(Intent(app, LoginActivity::class.java))
        login.findViewById<EditText>(R.id.email).setText(email)
        login.findViewById<EditText>(R.id.password).setText(password)
        login.findViewById<View>(R.id.signin).performClick()
        return waitFor { shadowOf(login).nextStartedActivity }
    }

    /**
     * Grants the storage permissions the dashboard asks Dexter for. Dexter allows one request at a time, and one
     * left open by an earlier test (its permission screen never answers under Robolectric) would swallow this one.
     */
    private fun grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        Dexter::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /**
     * A row counts as checked when its icon was created from the ic_checked drawable.
     */
    private fun checked(account: Activity, position: Int) =
        drawableId(row(account.findViewById(R.id.rvTypes), position).findViewById(R.id.ivCheckUncheck)) == R.drawable.ic_checked

    /**
     * The shadow records which resource id the drawable was made from.
     */
    private fun drawableId(view: ImageView) = shadowOf(view.drawable).createdFromResId

    private fun byText(activity: Activity, text: Int): View {
        val found = ArrayList<View>()
        activity.window.decorView.findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT)
        // single() fails the test unless exactly one view shows the text.
        return found.single()
    }

    private fun pickDate(day: Calendar) {
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // Calendar.MONTH and updateDate both count months from 0, so the values pass through
        // unchanged.
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // idle(100) lets the date choice reach the screen before it is checked.
        idle(100)
    }

    /**
     * Locale.US keeps the digits in the form the server's JSON text uses.
     */
    private fun ymd(day: Calendar) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(day.time)

    /** A call to the stand-in's API: status and body. */
    private fun post(path: String, body: String, token: String?): Pair<Int, String> {
        // Every call is a POST with a JSON body, and the token is sent only when non-null.
        val c = URL("http://127.0.0.1:${StandIn.port}/api/$path").openConnection() as HttpURLConnection
        c.requestMethod = "POST"
        c.doOutput = true
        c.setRequestProperty("Content-Type", "application/json")
        token?.let { c.setRequestProperty("Authorization", it) }
        c.outputStream.use { it.write(body.toByteArray()) }
        val status = c.responseCode
        // For a status of 400 or above the body comes from errorStream, because inputStream would
        // throw for an error response.
        return status to ((if (status < 400) c.inputStream else c.errorStream).bufferedReader().readText())
    }
}
