/*
 * Runs the logout request and, on success, wipes local state before telling the view. logout
 * checks connectivity, shows progress and subscribes to the network logout call. It keeps the
 * subscription in compositeDisposable so clear() can cancel it. Success clears preferences,
 * deletes the stored files, cancels the reminder alarm and updates the view, then logs out of the
 * LoginManager and removes all web cookies. Failure hides progress and shows the error text.
 */
package com.belrovia.ui.settings.presenter

import android.content.Context
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import com.facebook.login.LoginManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.NetworkClient
import com.belrovia.ui.reminders.receiver.AlarmReceiver
import com.belrovia.ui.settings.SettingsView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.apache.commons.io.FileUtils

class SettingsPresenterImpl(private val settingsView: SettingsView, private val context: Context) : SettingsPresenter {

    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun logout() {
        // When offline, no request is made; progress is hidden and the network error string is
        // shown.
        if (NetworkUtils.isNetworkAvailable()) {
            settingsView.showProgress()
            compositeDisposable?.add(NetworkClient.getNetworkClient(context).logout()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ _ -> handleSuccess() }, { error -> handleFail(error.message) }))
        } else {
            settingsView.hideProgress()
            settingsView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    private fun handleSuccess() {
        Power20Application.prefs!!.clear()
        DeleteMainFile()
        cancelAlarm()
        settingsView.hideProgress()
        // The view is told before the login SDK and cookie steps below, so those steps run after
        // onboarding has already been started.
        settingsView.onLogoutSuccess()
        if (LoginManager.getInstance() != null) {
            LoginManager.getInstance().logOut();
        }
        CookieSyncManager.createInstance(context);
        val cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    private fun cancelAlarm() {
        AlarmReceiver.cancelReminderAlarm(context)
    }

    // Deletes the files stored under Power20Prenatal/Main in the app's files directory
    private fun DeleteMainFile() {
        val dir = File(context.filesDir, "Power20Prenatal/Main")
        if (dir.isDirectory) {
            val children = dir.list()
            // Each direct child is deleted first, then deleteDirectory removes the directory and
            // anything left, such as nested folders.
            for (i in children.indices) {
                File(dir, children[i]).delete()
            }
            FileUtils.deleteDirectory(dir)
        }
    }

    private fun handleFail(error: String?) {
        settingsView.hideProgress()
        // A null message shows no alert, but progress is still hidden.
        error?.let { settingsView.showAlert(it) }
    }

    override fun clear() {
        // clear() disposes the current subscriptions but keeps the container usable for later
        // logout calls.
        compositeDisposable?.clear()
    }
}
