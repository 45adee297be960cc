/*
 * Runs the two network steps of Instagram sign-in for InstagramLoginView: getUserData fetches the
 * Instagram profile for a token, and instagramLogin sends the app's own social login request built
 * from that profile. Each call first checks connectivity and shows an alert when offline. Requests
 * run on the io scheduler, deliver results on the main thread, and are held in one
 * CompositeDisposable that clear() empties. The profile from the first step is kept in
 * instagramUserDetails, so getUserData must succeed before instagramLogin's error handler can use
 * it.
 */
package com.belrovia.ui.sigin.instagram.presenter

import android.content.Context
import com.belrovia.Power20Application
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.response.instagram.InstagramUserDetailsResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.ui.sigin.instagram.InstagramLoginView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import com.belrovia.R

class InstagramLoginPresenterImpl(private val instagramLoginView: InstagramLoginView, private val context: Context) : InstagramLoginPresenter {

    /**
     * Holds every in-flight subscription so the view can cancel them all with clear().
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    /**
     * Set only by handleUserDetailSuccess and read by handleSocialLoginError; reading it before a
     * profile has arrived throws UninitializedPropertyAccessException.
     */
    private lateinit var instagramUserDetails: InstagramUserDetailsResponse

    override fun getUserData(token: String) {
        if (NetworkUtils.isNetworkAvailable()) {
            instagramLoginView.showProgress()
            compositeDisposable?.add(NetworkClient.getInstagramClient()
                    .getInstagramDetails(token)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { instagramUserDetailsResponse -> handleUserDetailSuccess(instagramUserDetailsResponse) },
                            { throwable -> handleUserDetailError(throwable)
                            }
                    ))
        } else {
            instagramLoginView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    override fun instagramLogin(instaLoginRequest: InstaLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            compositeDisposable?.add(NetworkClient.getNetworkClient(context)
                    .socialInstagramLogin(instaLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(
                            { socialLoginResponse ->
                                handleSocialLoginResponse(socialLoginResponse)
                            },
                            { throwable -> handleSocialLoginError(throwable) }
                    ))
        } else {
            instagramLoginView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * Nothing is stored or launched unless the response carries an access token.
     */
    fun handleSocialLoginResponse(socialLoginResponse: SocialLoginResponse) {

        if (socialLoginResponse.accessToken != null) {
            if (socialLoginResponse.accessToken != null) {
                Power20Application.prefs!!.accessToken = socialLoginResponse.accessToken.id
            }
            if (socialLoginResponse.user != null) {
                Power20Application.prefs!!.setUser(socialLoginResponse.user)
                if (socialLoginResponse.user.id != null) {
                    Power20Application.prefs!!.userId = socialLoginResponse.user.id
                }
                // Only the first entry's mobile_application_id is stored, and only when the list
                // is non-empty and that entry and its id are non-null.
                if (socialLoginResponse.user.userMobileApplications != null && !socialLoginResponse.user.userMobileApplications.isEmpty() && socialLoginResponse.user.userMobileApplications[0] != null && socialLoginResponse.user.userMobileApplications[0].mobile_application_id != null) {
                    Power20Application.prefs!!.applicationId = socialLoginResponse.user.userMobileApplications[0].mobile_application_id
                }
            }
            // An empty workout stage list opens the pregnancy-stage or first-level screen without
            // setting isLoggedIn; a non-empty list marks the user logged in and opens the
            // dashboard. When the user or its stage list is null, no screen is launched.
            if (socialLoginResponse.user != null && socialLoginResponse.user.userWorkoutStage != null) {
                if (socialLoginResponse.user.userWorkoutStage.isEmpty()) {
                    instagramLoginView.launchChoosePregnancy()
                } else {
                    Power20Application.prefs!!.isLoggedIn = true
                    instagramLoginView.launchDashboard()
                }
            }
        }
    }

    fun handleSocialLoginError(error: Throwable) {
        val errorMessage = ErrorParser.getError(error)
        // These two server messages send the user to the email screen with the saved profile; any
        // other non-null message is shown as an alert, and a null one is ignored.
        if (errorMessage != null && errorMessage == "Email id is mandatory") {
            instagramLoginView.launchGetEmailScreen(instagramUserDetails)
        } else if (errorMessage != null && errorMessage == "User is inactive") {
            instagramLoginView.launchGetEmailScreen(instagramUserDetails)
        } else if (errorMessage != null) {
            instagramLoginView.showAlert(errorMessage)
        }
    }

    private fun handleUserDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse) {
        instagramLoginView.hideProgress()
        instagramLoginView.userDetailSuccess(instagramUserDetailsResponse)
        // Stored for handleSocialLoginError, which passes it to the email screen when the login
        // step needs an email.
        instagramUserDetails = instagramUserDetailsResponse
    }

    private fun handleUserDetailError(error: Throwable) {
        instagramLoginView.hideProgress()
        ErrorParser.getError(error)?.let { instagramLoginView.showAlert(it) }
    }

    fun clear() {
        // clear() disposes the current subscriptions but leaves the container usable for later
        // requests.
        compositeDisposable?.clear()
    }
}
