/*
 * Base for the app's activities. While resumed, it listens on LocalBroadcastManager for
 * NetworkClient.NOT_AUTHORIZED_INTENT_CODE and then calls logout, which calls clear on
 * Power20Application.prefs and opens OnboardingActivity as a new task. It also offers helpers to
 * start activities and to show OK, yes/no and finishing alert dialogs. The receiver is registered
 * in onResume and unregistered in onPause, so only the resumed screen logs out.
 */
package com.belrovia.ui

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.network.NetworkClient
import com.belrovia.ui.onboarding.OnboardingActivity

open class BaseActivity : AppCompatActivity() {

    interface AlertResponse {
        fun positiveClick()
        fun negativeClick()
    }

    abstract class FinishingAlert {
        abstract fun onClick()
    }

    // NetworkClient broadcasts this when the server no longer accepts the stored token.
    private val notAuthorizedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            logout()
        }
    }

    override fun onResume() {
        super.onResume()
        LocalBroadcastManager.getInstance(this)
            .registerReceiver(notAuthorizedReceiver, IntentFilter(NetworkClient.NOT_AUTHORIZED_INTENT_CODE))
    }

    override fun onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notAuthorizedReceiver)
        super.onPause()
    }

    /**
     * Ends the session: clears the stored data (the instruction setting is kept) and starts over.
     */
    fun logout() {
        Power20Application.prefs?.clear()
        // The new-task and clear-task flags drop the existing back stack, so back cannot return to
        // signed-in screens.
        launchActivityAsNewTask(Intent(this, OnboardingActivity::class.java))
    }

    fun launchActivity(intent: Intent) {
        startActivity(intent)
    }

    fun launchActivityAsNewTask(intent: Intent) {
        // Assigning flags replaces any flags already set on the intent.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }

    fun alert(message: String) {
        // Cancelable by default, so this dialog can also close without OK.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .show()
    }

    fun alertWithCallbacks(message: String, callback: AlertResponse) {
        // Not cancelable, so back or an outside tap cannot close the dialog past both callbacks.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.yes) { _, _ -> callback.positiveClick() }
            .setNegativeButton(R.string.no) { _, _ -> callback.negativeClick() }
            .show()
    }

    /**
     * Closes the given activity once the message is acknowledged.
     */
    fun finishingAlert(message: String, activity: Activity, buttonText: String = getString(android.R.string.ok)) {
        // The activity passed in may differ from this one, and only that activity is finished.
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(buttonText) { _, _ -> activity.finish() }
            .show()
    }

    fun finishingAlertWithCallback(message: String, callback: FinishingAlert) {
        AlertDialog.Builder(this)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(android.R.string.ok) { _, _ -> callback.onClick() }
            .show()
    }

    /**
     * Widens a shown dialog to 90% of the screen width.
     */
    fun changeAlertSize(dialog: AlertDialog) {
        // For example, a 1080 px wide screen gives a 972 px dialog, and the height wraps its
        // content.
        dialog.window?.setLayout((resources.displayMetrics.widthPixels * 0.9).toInt(), WindowManager.LayoutParams.WRAP_CONTENT)
    }
}
