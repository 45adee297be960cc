/*
 * Sends a create-workout-stage request for the stored user and routes the outcome either back to
 * the view or on to the dashboard. createWorkoutStage checks connectivity and the stored user id,
 * shows progress, and subscribes on the io scheduler with results delivered on the main thread. On
 * success the returned stage replaces the user's stored stages and the app starts the dashboard as
 * a fresh task. On error, progress is hidden and a parsed message is alerted. Every subscription
 * goes into one CompositeDisposable, which the view clears in onDestroy.
 */
package com.belrovia.ui.choosepreganency.instruction

import android.content.Context
import android.content.Intent

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.ui.dashboard.DashboardActivity

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class InstructionMessagePresenterImpl(val instructionMessageView: InstructionMessageView, val applicationContext: Context) : InstructionMessagePresenter {

    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun createWorkoutStage(id: String, date: String) {
        val request = CreateWorkoutStageRequest(id)
        // Only a non-empty date sets dueDate; otherwise the request carries just the id.
        if (date.isNotEmpty()) {
            request.dueDate = date
        }

        if (NetworkUtils.isNetworkAvailable()) {
            val userId = Power20Application.prefs!!.userId
            // With no stored user id, nothing happens: no progress, no request and no alert.
            userId?.let {
                instructionMessageView.showProgress()
                compositeDisposable?.add(NetworkClient.getNetworkClient(applicationContext)
                        .createWorkoutStage(it, request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleUserWorkoutSuccess, this::handleUserWorkoutError))
            }
        } else {
            val error =applicationContext.resources.getString(R.string.network_error)
            instructionMessageView.showAlert(error)
        }
    }

    /**
     * Marks the user as logged in and replaces the stored stage list with the single returned
     * stage; a user with two stored stages ends up with only this one.
     */
    private fun handleUserWorkoutSuccess(workoutStages: WorkoutStages) {
        Power20Application.prefs!!.isLoggedIn = true
        val user = Power20Application.prefs!!.getUserObject()
        user.userWorkoutStage.clear()
        user.userWorkoutStage.add(workoutStages)
        Power20Application.prefs!!.setUser(user)

        launchActivityAsNewTask(Intent(applicationContext, DashboardActivity::class.java))
    }

    private fun handleUserWorkoutError(error: Throwable) {
        instructionMessageView.hideProgress()
        val errorMessage = ErrorParser.getError(error)
        // If the parser yields null, progress is hidden but no alert appears.
        errorMessage?.let { instructionMessageView.showAlert(it) }
    }

    fun launchActivityAsNewTask(intent: Intent) {
        // NEW_TASK is needed to start an activity from an application context, and CLEAR_TASK
        // finishes the existing task, so pressing back on the dashboard does not return here.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        applicationContext.startActivity(intent)
    }

    fun clearDisposable() {
        // clear disposes the current subscriptions but leaves the container usable for later adds.
        compositeDisposable?.clear()
    }
}
