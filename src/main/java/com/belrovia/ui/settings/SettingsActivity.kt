/*
 * Shows the settings screen and routes each tapped row to another screen, a share chooser or a
 * logout confirmation. onCreate inflates the layout, makes this activity the one click listener
 * for the rows, creates the presenter and reads the dashboard flag from the launching intent.
 * onClick switches on the tapped view's id. Logout goes through a confirmation dialog whose Yes
 * button calls the presenter. The presenter reports back through the SettingsView callbacks:
 * showProgress, hideProgress, showAlert and onLogoutSuccess. onDestroy clears the presenter's
 * subscriptions.
 */
package com.belrovia.ui.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.belrovia.BuildConfig
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.WarningActivity
import com.belrovia.ui.aboutus.AboutUs
import com.belrovia.ui.faq.FaqActivity
import com.belrovia.ui.feedback.FeedbackActivity
import com.belrovia.ui.myaccount.MyAccountActivity
import com.belrovia.ui.onboarding.OnboardingActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.ui.settings.presenter.SettingsPresenterImpl
import com.belrovia.ui.soundoptions.SoundOptionsActivity
import com.belrovia.ui.workouthistory.WorkoutHistoryActivity

class SettingsActivity : BaseActivity(), View.OnClickListener, SettingsView {

    private lateinit var presenter: SettingsPresenterImpl
    /**
     * Read from the launching intent in onCreate, defaulting to false when the extra is absent,
     * and passed unchanged to MyAccountActivity under the same key, so the flag carries one screen
     * further.
     */
    var isfromdashboard: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        // Forced visible here whatever the layout's default, so the sound options row can be seen
        // and tapped.
        findViewById<TextView>(R.id.sound_options).visibility = View.VISIBLE
        bindClickListener()
        // The presenter gets this activity as its view, so logout results come back through the
        // SettingsView methods in this class.
        presenter = SettingsPresenterImpl(this, applicationContext)
        isfromdashboard = intent.getBooleanExtra("from_dashboard_full_body_workout", false)

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
    }

    /**
     * Sends all of these taps to onClick. The back arrow is not in this list; it has its own
     * lambda in onCreate.
     */
    private fun bindClickListener() {
        findViewById<TextView>(R.id.about_us).setOnClickListener(this)
        findViewById<TextView>(R.id.faq).setOnClickListener(this)
        findViewById<TextView>(R.id.sound_options).setOnClickListener(this)
        findViewById<TextView>(R.id.support).setOnClickListener(this)
        findViewById<TextView>(R.id.feedback).setOnClickListener(this)
        findViewById<TextView>(R.id.my_account).setOnClickListener(this)
        findViewById<Button>(R.id.logout).setOnClickListener(this)
        findViewById<TextView>(R.id.tvWarning).setOnClickListener(this)
        findViewById<TextView>(R.id.workout_history).setOnClickListener(this)
        findViewById<TextView>(R.id.reminders).setOnClickListener(this)
        findViewById<TextView>(R.id.share).setOnClickListener(this)
    }

    override fun hideProgress() {
        findViewById<View>(R.id.progress).visibility = View.GONE
    }

    override fun showAlert(message: String) {
        alert(message)
    }

    /**
     * Called by the presenter only after the server logout succeeded and local data was wiped. It
     * hands over to onboarding through the base class's new-task launcher.
     */
    override fun onLogoutSuccess() {
        launchActivityAsNewTask(Intent(this, OnboardingActivity::class.java))
    }

    /**
     * v is nullable in the listener contract. Inside run, id refers to the tapped view, so Intents
     * need this@SettingsActivity as their context.
     */
    override fun onClick(v: View?) {
        v?.run {
            when (id) {
                R.id.my_account -> {
                    val intent = Intent(this@SettingsActivity, MyAccountActivity::class.java)
                    intent.putExtra("from_dashboard_full_body_workout", isfromdashboard)
                    launchActivity(intent )
                }
                R.id.faq -> launchActivity(Intent(this@SettingsActivity, FaqActivity::class.java))
                R.id.sound_options -> launchActivity(Intent(this@SettingsActivity, SoundOptionsActivity::class.java))
                R.id.feedback -> launchActivity(Intent(this@SettingsActivity, FeedbackActivity::class.java))
                R.id.about_us -> launchActivity(Intent(this@SettingsActivity, AboutUs::class.java))
                R.id.logout -> showLogoutAlert()
                R.id.tvWarning -> callwarningActivity()
                R.id.workout_history -> launchActivity(Intent(this@SettingsActivity, WorkoutHistoryActivity::class.java))
                R.id.reminders -> {
                    val intent = Intent(this@SettingsActivity, ReminderActivity::class.java)
                    intent.putExtra(IntentConstants.IS_REMINDER_EDIT, true)
                    launchActivity(intent)
                }
                R.id.share -> {
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    val body = getString(R.string.app_name)
                    val sub = "\n"
                    // The shared text depends on the build flavor: beginnerWorkout and
                    // prenatalfree each get their own link, and every other flavor falls to the
                    // final else. The text is the app name, a space, a newline, a space, then the
                    // link.
                    if(BuildConfig.FLAVOR=="beginnerWorkout") {
                        intent.putExtra(Intent.EXTRA_TEXT, "$body $sub https://links.example/share-a")
                    }
                    else if(BuildConfig.FLAVOR=="prenatalfree") {
                        intent.putExtra(Intent.EXTRA_TEXT, "$body $sub https://links.example/share-b")
                    }

                    else{
                        intent.putExtra(Intent.EXTRA_TEXT, "$body $sub https://links.example/share-c")
                    }
                    // createChooser shows the system picker every time, even when the user has set
                    // a default app for plain text.
                    startActivity(Intent.createChooser(intent, "Share App Via :"))
                }

            }
        }
    }

    private fun callwarningActivity() {
        val intent = Intent(this@SettingsActivity, WarningActivity::class.java)
        // WarningActivity receives the text to show in the message extra, read from resources so
        // it follows the device locale.
        intent.putExtra("message", resources.getString(R.string.warning_message))
        launchActivity(intent)
    }

    /**
     * Builds a dialog from custom_alert with the title hidden, the negative button shown and the
     * labels set to Yes and No. Only Yes starts the presenter's logout. Both buttons dismiss the
     * dialog first, so it is gone before the progress view appears.
     */
    private fun showLogoutAlert() {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView = inflater.inflate(R.layout.custom_alert, null)
        dialogBuilder.setView(dialogView)
        val tvMessage = dialogView.findViewById<TextView>(R.id.tv_alert_message)
        tvMessage.text =resources.getString(R.string.logout_message)
        val alertDialog = dialogBuilder.create()
        // Back presses and outside taps do not close the dialog; the user must pick Yes or No.
        alertDialog.setCancelable(false)
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).visibility = View.VISIBLE
        dialogView.findViewById<TextView>(R.id.tv_alert_title).visibility = View.GONE
        dialogView.findViewById<TextView>(R.id.tv_alert_positive).text = "Yes"
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).text = "No"

        dialogView.findViewById<TextView>(R.id.tv_alert_positive).setOnClickListener {
            alertDialog.dismiss()
            presenter.logout()
        }
        dialogView.findViewById<TextView>(R.id.tv_alert_negative).setOnClickListener {
            alertDialog.dismiss()
        }

        alertDialog.show()
        // Set after show() so the dialog's own layout pass does not override the full-width size.
        val window = alertDialog.window
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }


    override fun showProgress() {
        findViewById<View>(R.id.progress).visibility = View.VISIBLE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the pending logout request so its callbacks do not reach this destroyed activity.
        presenter.clear()
    }
}
