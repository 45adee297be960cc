/*
 * Drives the dashboard screen by running RxJava network calls on the io scheduler, delivering
 * their results on the main thread and turning them into preference updates and view callbacks.
 * Every subscription goes into one CompositeDisposable, which clear() empties. Notification
 * settings from the server are rebuilt into a local Alarm, saved and handed to the view. Posting a
 * finished workout always ends in a subscription check, and that check's result sets the free-user
 * flags and decides whether the view opens the workout or the plan screen.
 */
package com.belrovia.ui.dashboard.presenter

import android.content.Context
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.WorkoutCompleteRequest
import com.belrovia.network.response.BeginnerDashboardProgress
import com.belrovia.network.response.dashboard.CheckSubscriptionResponse
import com.belrovia.network.response.notification.NotificationResponse
import com.belrovia.network.response.notification.NotifyDay
import com.belrovia.network.response.workoutcompletion.WorkoutCompletionResponse
import com.belrovia.ui.dashboard.DashboardView
import com.belrovia.ui.reminders.model.Alarm
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.util.Calendar

class DashboardPresenterImpl(private val view: DashboardView, private val context: Context) :
    DashboardPresenter {
    /**
     * Collects every active subscription so that clear() can stop them together; after clear() the
     * container still accepts new calls.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * Asks the server for the user's reminder settings; success becomes an Alarm only when a
     * usable time is present.
     */
    override fun getNotificationReminder() {
        compositeDisposable?.add(
            NetworkClient.getNetworkClient(context)!!.getUserNotificationSettings()!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    this::handleGetNotificationSuccess,
                    this::handleGetNotificationFailure
                )
        )
    }

    private fun handleGetNotificationSuccess(notificationResponse: NotificationResponse) {
        // When the user is null, the time is null or the time is "N/A", nothing is written to
        // preferences and the view is not called.
        if (notificationResponse.user != null && notificationResponse.user!!.notify_time != null && notificationResponse.user!!.notify_time != "N/A") {
            setupTimeAndDays(notificationResponse)
        }
    }

    private fun setupTimeAndDays(notificationResponse: NotificationResponse) {
        Power20Application.prefs!!.isDashboardAlarmTriggered = true
        val alarm = Alarm()
        val time: String = notificationResponse.user!!.notify_time
        val notifyDay: NotifyDay = notificationResponse.user!!.notify_day
        // The time is split on ":", so "07:30" sets hour 7 and minute 30; the date, seconds and
        // milliseconds keep the values of the current moment.
        val timeSplit= time.split(":")
        val c = Calendar.getInstance()
        c.set(Calendar.HOUR_OF_DAY,timeSplit[0].toInt())
        c.set(Calendar.MINUTE,timeSplit[1].toInt())

        alarm.reminderTimeInMillis = c.timeInMillis
        // reminderDays is indexed from 0 = Sunday to 6 = Saturday
        if (notifyDay.monday!!.toLowerCase() == "yes") {
            alarm.reminderDays[1] = true
        } else if (notifyDay.monday!!.toLowerCase() == "no") {
            alarm.reminderDays[1] = false
        }
        // Each day follows the same rule: "yes" or "no" in any letter case sets the flag, and any
        // other value leaves the entry as Alarm() initialised it.
        if (notifyDay.tuesday!!.toLowerCase() == "yes") {
            alarm.reminderDays[2] = true
        } else if (notifyDay.tuesday!!.toLowerCase() == "no") {
            alarm.reminderDays[2] = false
        }
        if (notifyDay.wednesday!!.toLowerCase() == "yes") {
            alarm.reminderDays[3] = true
        } else if (notifyDay.wednesday!!.toLowerCase() == "no") {
            alarm.reminderDays[3] = false
        }
        if (notifyDay.thursday!!.toLowerCase() == "yes") {
            alarm.reminderDays[4] = true
        } else if (notifyDay.thursday!!.toLowerCase() == "no") {
            alarm.reminderDays[4] = false
        }
        if (notifyDay.friday!!.toLowerCase() == "yes") {
            alarm.reminderDays[5] = true
        } else if (notifyDay.friday!!.toLowerCase() == "no") {
            alarm.reminderDays[5] = false
        }
        if (notifyDay.saturday!!.toLowerCase() == "yes") {
            alarm.reminderDays[6] = true
        } else if (notifyDay.saturday!!.toLowerCase() == "no") {
            alarm.reminderDays[6] = false
        }
        // Sunday uses index 0, matching the indexing noted above.
        if (notifyDay.sunday!!.toLowerCase() == "yes") {
            alarm.reminderDays[0] = true
        } else if (notifyDay.sunday!!.toLowerCase() == "no") {
            alarm.reminderDays[0] = false
        }
        saveNotificationToPreference(alarm)
    }

    /**
     * Preferences are written before the view is told, so the stored alarm already matches when
     * initAlarm runs.
     */
    private fun saveNotificationToPreference(alarm: Alarm) {
        Power20Application.prefs!!.setNotificationAlarm(alarm)
        view.initAlarm(alarm)
    }

    /**
     * A failed fetch only clears the dashboard alarm flag; no alert is shown.
     */
    private fun handleGetNotificationFailure(throwable: Throwable) {
        Power20Application.prefs!!.isDashboardAlarmTriggered = false
    }

    /**
     * Both branches call the same endpoint but use different success handlers, while failures
     * share handleFail; isProgress only controls whether a spinner is shown. For example,
     * checkPendingWorkout passes (true, false) and the workout-completion handlers pass (false,
     * false).
     */
    override fun checkSubscription(isProgress : Boolean,isDashbord: Boolean){
        // The offline check applies only when isDashbord is false, so the dashboard request is
        // sent even without a network; hiding progress here also clears a spinner left up by
        // workoutCompletion.
        if (!NetworkUtils.isNetworkAvailable() && !isDashbord) {
            view.hideProgress()
            view.showAlert(context.resources.getString(R.string.network_error))
        }else {
            if(isProgress) {
                view.showProgress()
            }
            if (isDashbord) {
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)!!.checkSubscription()!!
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleDashboardSuccess, this::handleFail)
                )
            } else {
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)!!.checkSubscription()!!
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleSuccess, this::handleFail)
                )
            }
        }
    }

    /**
     * Runs only when a workout id is stored; if workid is null, no progress is shown and no
     * request is sent.
     */
    override fun workoutCompletion() {
        if (NetworkUtils.isNetworkAvailable()) {
            Power20Application.prefs!!.workid?.let {
                // This progress stays up through the follow-up subscription check, which passes
                // isProgress false, until a subscription handler or its offline alert hides it.
                view.showProgress()

                val request  = WorkoutCompleteRequest(it)
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)!!.postWorkoutCompletion(request)!!
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleWorkoutCompleteSuccess, this::handleWorkoutCompleteFail)
                )
            }
        } else {
            // Offline with nothing sent, so the user only gets the network error alert.
            view.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * A stored pending workout shows its dialog instead; otherwise a subscription check runs with
     * a visible spinner.
     */
    override fun checkPendingWorkout() {
        if (Power20Application.prefs!!.hasPendingWorkout) {
            view.pendingWorkoutDialog()
        } else {
            checkSubscription(true,false)
        }
    }

    /**
     * A true status marks a paying user and opens the workout; otherwise the user is marked free
     * and the plan screen receives already_subscribed. That value is stored in both cases.
     */
    private fun handleSuccess(checkSubscriptionResponse: CheckSubscriptionResponse){
        view.hideProgress()
        if (checkSubscriptionResponse.response.status) {
            Power20Application.prefs!!.isFreeUser = false
            view.launchGetWorkout()
        } else {
            Power20Application.prefs!!.isFreeUser = true
            view.launchPlan(checkSubscriptionResponse.response.already_subscribed)
        }
        Power20Application.prefs!!.isAlreadySubscribedUser = checkSubscriptionResponse.response.already_subscribed
    }

    /**
     * The version-check callback runs before the branch, so it fires whatever the subscription
     * status is.
     */
    private fun handleDashboardSuccess(checkSubscriptionResponse: CheckSubscriptionResponse){
        view.hideProgress()
        view.MakeOncreateVersionCheckCalled()
        if (checkSubscriptionResponse.response.status) {
            Power20Application.prefs!!.isFreeUser = false
            view.subscribedUser()
        } else {
            Power20Application.prefs!!.isFreeUser = true
            view.unSubscribedUser()
        }
        Power20Application.prefs!!.isAlreadySubscribedUser = checkSubscriptionResponse.response.already_subscribed
    }

    /**
     * An alert appears only when ErrorParser returns a non-null message, but progress is hidden in
     * every case.
     */
    private fun handleFail(error: Throwable){
        view.hideProgress()
        ErrorParser.getError(error)?.let {
            view.showAlert(
                it
            )
        }
    }

    /**
     * The response body is not read; the flow goes straight on to the subscription check.
     */
    private fun handleWorkoutCompleteSuccess(workoutCompletionResponse: WorkoutCompletionResponse){
        checkSubscription(false,false)
    }

    /**
     * A failed post continues the same way as a success, so the screen still moves on by
     * subscription status.
     */
    private fun handleWorkoutCompleteFail(error: Throwable){
        checkSubscription(false,false)
    }

    /**
     * No spinner is shown for this call, and a successful result goes straight to the view.
     */
    override fun getWorkoutProgress() {
        compositeDisposable?.add(
            NetworkClient.getNetworkClient(context)!!.getWorkoutProgress()!!
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(this::handleGetProgressSuccess, this::handleGetProgressFailure)
        )
    }

    private fun handleGetProgressSuccess(beginnerDashboardProgress: BeginnerDashboardProgress) {
        view.showWorkoutProgress(beginnerDashboardProgress)
    }

    /**
     * Failures are only logged, and the view is not told.
     */
    private fun handleGetProgressFailure(error: Throwable) {
        error.printStackTrace()
    }

    /**
     * Disposes pending requests so that their handlers stop calling into the view.
     */
    fun clear() {
        compositeDisposable?.clear()
    }
}
