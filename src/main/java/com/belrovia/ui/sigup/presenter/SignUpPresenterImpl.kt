/*
 * Drives a SignUpView through email sign-up and Facebook login, validating input and sending
 * requests through NetworkClient on the IO scheduler with results handled on the main thread. Each
 * request's subscription joins one shared CompositeDisposable, which clear() empties. A successful
 * social login writes token and user data into the application's prefs and then picks the next
 * screen from the user's workout stage. Errors pass through ErrorParser, and the parsed message
 * becomes an alert or, for two exact messages, a jump to an email screen.
 */
package com.belrovia.ui.sigup.presenter

import android.content.Context
import android.text.TextUtils

import com.facebook.login.LoginManager
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.common.Validations
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.SignupRequest
import com.belrovia.network.response.SignUpResponse
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.ui.sigup.SignUpView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class SignUpPresenterImpl(val signUpView: SignUpView, val context: Context) :
    SignUpPresenter {

    /**
     * Collects every request's subscription so clear() can cancel them together.
     */
    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    private var email: String? = null
    private var password: String? = null

    override fun socialLogin(socialLoginRequest: FacebookLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            // subscribeOn runs the request on the IO scheduler, while observeOn delivers both the
            // response and error handlers on the main thread.
            compositeDisposable?.add(
                NetworkClient.getNetworkClient(context)
                    .socialLogin(socialLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleSocialLoginResponse, this::handleSocialLoginError)
            )
        } else {
            // Offline, no request is made and the view gets only the network-error alert.
            signUpView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    override fun signup(firstName: String, email: String, password: String,emailOptIn:Boolean) {

        if (NetworkUtils.isNetworkAvailable()) {
            // Stored before validation runs, so these hold the latest attempt's values even when
            // validation rejects it.
            this.email = email
            this.password = password
            if (validations(firstName, email, password)) {
                // Progress is shown only after validation passes, so a rejected form never leaves
                // a spinner for handleUserError to hide.
                signUpView.showProgress()
                val signUpRequest = SignupRequest(firstName, email, password,emailOptIn)
                compositeDisposable?.add(
                    NetworkClient.getNetworkClient(context)
                        .signUp(signUpRequest)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribe(this::handleUserResponse, this::handleUserError)
                )
            }
        } else {
            signUpView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * Reads no field of the response; the view is only told that sign-up succeeded.
     */
    private fun handleUserResponse(signUpResponse: SignUpResponse) {
        signUpView.onSignupSuccess()
    }

    /**
     * Stores each value only when present; prefs is dereferenced with !!, so it must be
     * initialized first. No screen changes here.
     */
    private fun handleLoginSuccess(userResponse: UserResponse?) {
        if (userResponse != null) {

            if (userResponse.accessToken != null) {
                Power20Application.prefs!!.accessToken = userResponse.accessToken?.id
            }

            if (userResponse.user != null) {
                Power20Application.prefs!!.setUser(userResponse!!.user!!)
                if (userResponse.user?.id != null) {
                    Power20Application.prefs!!.userId = userResponse.user?.id!!
                }

                // Checks short-circuit in order: list present, non-empty, first element present,
                // its id present; an empty list stops at the size test and applicationId keeps its
                // previous value.
                if (userResponse.user?.userMobileApplications != null &&
                    userResponse.user?.userMobileApplications?.size!! > 0 &&
                    userResponse.user?.userMobileApplications!![0] != null &&
                    userResponse.user?.userMobileApplications!![0]?.mobile_application_id != null
                ) {
                    Power20Application.prefs!!.applicationId = userResponse.user?.userMobileApplications!![0]?.mobile_application_id!!
                }
            }

        }
    }

    /**
     * Unlike handleUserError, progress is hidden only when a message could be parsed.
     */
    private fun handleLoginFail(error: Throwable?) {
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            signUpView.hideProgress()
            signUpView.showAlert(errorMessage)
        }
    }

    private fun handleUserError(error: Throwable?) {
        // A null parsed message hides the progress indicator and shows no alert.
        val errorMessage = ErrorParser.getError(error)
        signUpView.hideProgress()
        if (errorMessage != null) {
            signUpView.showAlert(errorMessage)
        }
    }

    /**
     * Stops at the first failure and shows only that alert: with first name and email both empty,
     * just firstname_empty appears. Email format is tested only for a non-empty email.
     */
    private fun validations(firstName: String?, email: String?, password: String?): Boolean {
        if (TextUtils.isEmpty(firstName)) {
            signUpView.showAlert(context.resources.getString(R.string.firstname_empty))
            return false
        } else if (TextUtils.isEmpty(email)) {
            signUpView.showAlert(context.resources.getString(R.string.email_empty))
            return false
        } else if (!Validations.isEmailValid(email)) {
            signUpView.showAlert(context.resources.getString(R.string.email_invalid))
            return false
        } else if (TextUtils.isEmpty(password)) {
            signUpView.showAlert(context.resources.getString(R.string.password_empty))
            return false
        }
        return true
    }

    /**
     * Nothing is stored or launched unless the response carries an access token.
     */
    fun handleSocialLoginResponse(socialLoginResponse: SocialLoginResponse) {
        if (socialLoginResponse.accessToken != null) {
            if (socialLoginResponse.accessToken != null) {
                Power20Application.prefs!!.accessToken = socialLoginResponse.accessToken?.id
            }

            if (socialLoginResponse.user != null) {
                Power20Application.prefs!!.setUser(socialLoginResponse!!.user!!)
                if (socialLoginResponse.user?.id != null) {
                    Power20Application.prefs!!.userId = socialLoginResponse.user?.id!!
                }

                if (socialLoginResponse.user?.userMobileApplications != null &&
                    socialLoginResponse.user?.userMobileApplications?.isNotEmpty()!! &&
                    socialLoginResponse.user?.userMobileApplications!![0] != null &&
                    socialLoginResponse.user?.userMobileApplications!![0]?.mobile_application_id != null
                ) {
                    Power20Application.prefs!!.applicationId = socialLoginResponse.user?.userMobileApplications!![0]?.mobile_application_id!!
                }
            }

            // A non-empty stage marks the user logged in and opens the dashboard, an empty one
            // opens the pregnancy choice, and a null stage launches nothing.
            if(socialLoginResponse.user?.getUserWorkoutStage() != null){
                if(!socialLoginResponse.user?.getUserWorkoutStage().isNullOrEmpty()){
                    Power20Application.prefs!!.isLoggedIn = true
                    signUpView.launchDashboard()
                }else{
                    signUpView.launchChoosePregnancy()
                }
            }
        }
    }

    fun handleSocialLoginError(error: Throwable) {
        val errorMessage = ErrorParser.getError(error)

        // Exact, case-sensitive matches; both messages open the email screen without logging out
        // of Facebook.
        if (errorMessage != null && errorMessage.equals("Email id is mandatory")) {
            signUpView.launchGetEmailScreen()
        } else if (errorMessage != null && errorMessage.equals("User is inactive")) {
            signUpView.launchGetEmailScreen()
        } else {
            // Any other failure logs out of the Facebook session; with a null message the logout
            // still happens but no alert appears.
            LoginManager.getInstance().logOut()
            if (errorMessage != null) {
                signUpView.showAlert(errorMessage)
            }
        }
    }

    fun clear() {
        // clear, not dispose, cancels pending callbacks yet leaves the container accepting later
        // subscriptions.
        if (compositeDisposable != null) compositeDisposable?.clear()
    }


}
