package com.belrovia

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.ui.settings.SettingsActivity
import com.belrovia.ui.sigin.LoginActivity
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/** What a user does on a screen, and the server calls a test uses to set up accounts and read state. */
object AccountSteps {
    const val PASSWORD = "Test#2024"

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent ?: Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Does [action] and answers the first activity started after it (network answers may come later). */
    fun nextAfter(action: () -> Unit): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        app.clearNextStartedActivities()
        action()
        return waitFor { app.nextStartedActivity }
    }

    fun type(a: Activity, id: Int, text: String) = a.findViewById<EditText>(id).setText(text)

    fun click(a: Activity, id: Int) = click(a.findViewById<View>(id))

    fun click(v: View) {
        v.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps the link span of a TextView. */
    fun clickLink(v: TextView) {
        (v.text as Spanned).getSpans(0, v.text.length, ClickableSpan::class.java)[0].onClick(v)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view of [a] showing [text] (for views the code reaches only through android:onClick). */
    fun withText(a: Activity, text: String): View =
        ArrayList<View>().also { a.window.decorView.findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }[0]

    /** Does [action] and returns the message of the dialog it leads to (possibly after a network answer). */
    fun alertAfter(action: () -> Unit): String {
        val old = ShadowDialog.getLatestDialog()
        action()
        return waitFor { ShadowDialog.getLatestDialog()?.takeIf { it !== old && it.isShowing }?.let(::message) }
    }

    fun message(d: Dialog): String? =
        (d.findViewById<TextView>(R.id.tv_alert_message) ?: d.findViewById(android.R.id.message))?.text?.toString()

    fun prefs() = Power20Application.prefs!!

    /** Calls the stand-in; answers the status and the JSON body. */
    fun api(method: String, path: String, body: String? = null, token: String? = null): Pair<Int, JSONObject> {
        val c = URL("http://127.0.0.1:${StandIn.port}/api/$path").openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("Authorization", it) }
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toByteArray()) }
        }
        val text = (if (c.responseCode < 400) c.inputStream else c.errorStream)?.bufferedReader()?.readText()
        return c.responseCode to JSONObject(if (text.isNullOrEmpty()) "{}" else text)
    }

    /** A new account on the stand-in, verified by its PIN unless [verified] is false; answers its e-mail. */
    fun account(verified: Boolean = true): String {
        val email = "u${System.nanoTime()}@example.com"
        api("POST", "Users/create", """{"first_name":"Ann","email":"$email","password":"$PASSWORD"}""")
        if (verified) api("POST", "Users/verify", """{"email":"$email","pin":${StandIn.pin(email)}}""")
        return email
    }

    /** Logs in through the login screen; answers the screen it opens. */
    fun logIn(email: String, password: String = PASSWORD): Intent {
        val login = open(LoginActivity::class.java)
        type(login, R.id.email, email)
        type(login, R.id.password, password)
        return nextAfter { click(login, R.id.signin) }
    }

    /** Does [action] and answers the new PIN the stand-in writes for [email]. */
    fun pinAfter(email: String, action: () -> Unit): String {
        fun count() = StandIn.log.count { it.startsWith("PIN $email ") }
        val before = count()
        action()
        waitFor { count().takeIf { it > before } }
        return StandIn.pin(email)
    }

    /** Opens the reminders from the settings screen. */
    fun remindersFromSettings(): ReminderActivity {
        val settings = open(SettingsActivity::class.java)
        return open(ReminderActivity::class.java, nextAfter { click(settings, R.id.reminders) })
    }

    fun token(): String = prefs().accessToken!!

    /** Does [action], closes [screen] at once, and gives what it asked of the stand-in two seconds to answer. */
    fun closeBeforeAnswer(screen: ActivityController<*>, action: () -> Unit) {
        action()
        screen.pause().stop().destroy()
        repeat(20) { Thread.sleep(100); shadowOf(Looper.getMainLooper()).idle() }
    }
}
