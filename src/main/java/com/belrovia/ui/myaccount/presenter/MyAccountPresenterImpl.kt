/*
 * Drives the account screen by sending profile, workout-stage and name-update requests through the
 * network client, then copying each successful result into the stored user preferences before
 * telling the view to refresh. Each public action checks connectivity first and shows the network
 * error string when offline. Otherwise it shows progress and subscribes on the IO scheduler, with
 * results delivered on the main thread. Every subscription joins one composite disposable, which
 * clear() empties so pending callbacks stop reaching the view. Both success and failure handlers
 * hide progress; failures show an alert only when the parser yields a message.
 */
package com.belrovia.ui.myaccount.presenter

import android.content.Context
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.CreateWorkoutStageRequest
import com.belrovia.network.request.ProfileRequest
import com.belrovia.network.request.UserUpdateRequest
import com.belrovia.network.response.UserUpdateResponse
import com.belrovia.network.response.user.User
import com.belrovia.network.response.user.UserResponse
import com.belrovia.network.response.user.WorkoutStages
import com.belrovia.ui.myaccount.MyAccountView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MyAccountPresenterImpl(
    private val myAccountView: MyAccountView, private val context: Context
) : MyAccountPresenter {

    /**
     * Only assigned here; clear() keeps it reusable, because clearing a CompositeDisposable,
     * unlike disposing it, still accepts later additions.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun getUserProfile() {
        if (NetworkUtils.isNetworkAvailable()) {
            // With no stored token the call does nothing: no progress indicator and no alert.
            val accessToken: String? = Power20Application.prefs!!.accessToken

            if (accessToken != null) {
                val profileRequest = ProfileRequest(accessToken)
                myAccountView.showProgress()
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                        .getUserDetails(profileRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleProfileSuccess, this::handleProfileFail)
                )
            }
        } else {
            myAccountView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * The view refreshes only when the response carries a user; otherwise the stored user stays as
     * it was.
     */
    private fun handleProfileSuccess(userResponse: UserResponse) {
        myAccountView.hideProgress(false)
        if (userResponse.user != null) {
            val prefs = Power20Application.prefs
            prefs!!.setUser(userResponse.user)
            myAccountView.updateUI()
        }
    }

    private fun handleProfileFail(error: Throwable) {
        myAccountView.hideProgress(false)
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            myAccountView.showAlert(errorMessage)
        }
    }

    /**
     * The due date is attached only when non-empty, so passing "" sends the request without one.
     * The request is built before the connectivity check and is simply dropped when offline.
     */
    override fun createWorkoutStage(id: String, date: String) {
        val workoutStageRequest = CreateWorkoutStageRequest(id)
        if (date.isNotEmpty()) {
            workoutStageRequest.setDueDate(date)
        }

        if (NetworkUtils.isNetworkAvailable()) {
            val userId: String? = Power20Application.prefs!!.userId

            // A missing user id ends the call silently, with nothing shown.
            if (userId != null) {
                myAccountView.showProgress()
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                        .createWorkoutStage(userId, workoutStageRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleUserWorkoutSuccess, this::handleUserWorkoutError)
                )
            }
        } else {
            myAccountView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    override fun updateUserName(name: String, stage: String, date: String) {
        if (NetworkUtils.isNetworkAvailable()) {
            myAccountView.showProgress()

            // The id comes from the stored user object rather than a null-checked preference. The
            // date is set even when empty, unlike in createWorkoutStage.
            val user: User = Power20Application.prefs!!.getUserObject()
            val userUpdateRequest = UserUpdateRequest(name, user.id, true, stage)
            userUpdateRequest.setStage_due_date(date)
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(context)
                    .updateUsername(userUpdateRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleUserSuccess, this::handleUseError)
            )
        } else {
            myAccountView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * Only the first name is copied from the response; every other field of the stored user is
     * kept. Progress is hidden before the profile part of the view refreshes.
     */
    private fun handleUserSuccess(userUpdateResponse: UserUpdateResponse) {
        val user: User = Power20Application.prefs!!.getUserObject()
        user.setFirst_name(userUpdateResponse.first_name)
        val prefs = Power20Application.prefs
        prefs!!.setUser(user)
        myAccountView.hideProgress(false)
        myAccountView.updateUIProfile()
    }

    private fun handleUseError(error: Throwable) {
        myAccountView.hideProgress(false)
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            myAccountView.showAlert(errorMessage)
        }
    }

    /**
     * Clearing before adding leaves the stored list with exactly the one returned stage. This is
     * the only handler that passes true to hideProgress, and it calls no update method afterwards.
     */
    private fun handleUserWorkoutSuccess(workoutStage: WorkoutStages) {
        val user: User = Power20Application.prefs!!.getUserObject()
        user.userWorkoutStage.clear()
        user.userWorkoutStage.add(workoutStage)
        val prefs = Power20Application.prefs
        prefs!!.setUser(user)
        myAccountView.hideProgress(true)
    }

    private fun handleUserWorkoutError(error: Throwable) {
        myAccountView.hideProgress(false)
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            myAccountView.showAlert(errorMessage)
        }
    }

    private fun showAlert(errorMessage: String) {
        myAccountView.showAlert(errorMessage)
    }

    /**
     * Call when the view goes away, so no handler runs against it after the request finishes.
     */
    fun clear() {
        compositeDisposable?.clear()
    }
}
