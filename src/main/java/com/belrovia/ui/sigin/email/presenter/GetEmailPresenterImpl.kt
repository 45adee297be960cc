/*
 * Runs the email/PIN verification and social sign-in steps of a login screen. Each public entry
 * point first checks connectivity, then sends a request through NetworkClient on the io scheduler
 * and hands the result, on the main thread, to handlers that update GetEmailView. A response that
 * carries an access token goes through handleLogin, which writes the token, user, user id and
 * application id into Power20Application.prefs and then chooses the next screen. A response with
 * no token, or an "User is inactive" error, makes the view show OTP entry instead. All
 * subscriptions share one CompositeDisposable, which clearDisposable empties.
 */
package com.belrovia.ui.sigin.email.presenter

import android.content.Context
import android.text.TextUtils
import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.common.Validations
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.EmailRequest
import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest
import com.belrovia.network.request.PinRequest
import com.belrovia.network.response.user.SocialLoginResponse
import com.belrovia.ui.sigin.email.GetEmailView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class GetEmailPresenterImpl(private val getEmailView: GetEmailView,
                            private val context: Context) : GetEmailPresenter {

    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    /**
     * Set by each verify call and read by handleVerifySuccess. It stays null until verify runs.
     */
    private var otp: String? = null

    override fun socialLogin(socialLoginRequest: FacebookLoginRequest) {
        if (NetworkUtils.isNetworkAvailable()) {
            compositeDisposable?.add(NetworkClient.getNetworkClient(context)
                    .socialLogin(socialLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ handleSocialLoginResponse(it) },
                            { handleSocialLoginError(it) }))
        } else {
            getEmailView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    override fun verify(email: String, otp: String, isOnlyEmail: Boolean) {

        // Stored before the connectivity check, so a later success handler sees the latest OTP
        // even if this call sends nothing.
        this.otp = otp

        if (NetworkUtils.isNetworkAvailable()) {
            // The email-only path sends EmailRequest without checking the OTP. The PIN path
            // requires a numeric OTP and sends it as an Int, so "0421" goes out as 421.
            if (isOnlyEmail) {
                if (validations(email, otp, false)) {
                    val emailRequest = EmailRequest(email)
                    makeApiCall(emailRequest)
                }
            } else {
                if (validations(email, otp, true)) {
                    // validations has checked that otp is a number within Int range.
                    val pinRequest = PinRequest(email, otp.toInt())
                    makeApiCall(pinRequest)
                }
            }
        } else {
            getEmailView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    override fun instagramLogin(instaLoginRequest: InstaLoginRequest) {

        if (NetworkUtils.isNetworkAvailable()) {
            compositeDisposable?.add(NetworkClient.getNetworkClient(context)
                    .socialInstagramLogin(instaLoginRequest)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe({ handleSocialLoginResponse(it) },
                            { handleSocialLoginError(it) }))
        } else {
            getEmailView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * The parameter is typed Any so that both EmailRequest and PinRequest share this one call. The
     * progress shown here is hidden by handleEmailError, by a false status, or for an empty OTP.
     */
    private fun makeApiCall(request: Any) {
        getEmailView.showProgress()
        compositeDisposable?.add(NetworkClient.getNetworkClient(context)
                .verifyGetEmail(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe({ handleVerifySuccess(it) },
                        { handleEmailError(it) }))
    }

    private fun handleVerifySuccess(verifyResponse: SocialLoginResponse) {
        // A null status counts as success; only an explicit false shows the alert. When the
        // message is null, that alert is blank.
        if (verifyResponse.status != null && !verifyResponse.status!!) {
            getEmailView.hideProgress()
            val message = if (verifyResponse.message != null) verifyResponse.message!! else ""
            getEmailView.showAlert(message)
        } else {
            // Progress is hidden here only when the stored OTP is empty. For a null or non-empty
            // OTP it stays up while the token branch runs.
            if (otp != null && otp!!.isEmpty()) {
                getEmailView.hideProgress()
            }
            if (verifyResponse.accessToken != null) {
                handleLogin(verifyResponse)
            }
        }
    }

    private fun handleEmailError(throwable: Throwable) {
        getEmailView.hideProgress()
        // When ErrorParser returns null, progress is hidden but no alert appears.
        val error = ErrorParser.getError(throwable)
        if (error != null) {
            getEmailView.showAlert(error)
        }
    }

    private fun handleLogin(verifyResponse: SocialLoginResponse) {
        val token = verifyResponse.accessToken
        if (token != null) {
            Power20Application.prefs!!.accessToken = token.id
        }

        val user = verifyResponse.user

        if (user != null) {
            Power20Application.prefs!!.setUser(user)

            val userId = user.id
            if (userId != null) {
                Power20Application.prefs!!.userId = userId
            }

            val mApp = user.userMobileApplications
            // Only the first entry of userMobileApplications is used for applicationId, and only
            // if both it and its id are non-null.
            if (mApp != null && !mApp.isEmpty() && mApp[0] != null && mApp[0]!!.mobile_application_id != null) {
                Power20Application.prefs!!.applicationId = mApp[0]!!.mobile_application_id
            }
        }

        // Nothing navigates when the user or its workout stage is null. A non-empty stage marks
        // the session as logged in and opens the dashboard. An empty stage opens the pregnancy
        // choice without setting isLoggedIn.
        if (user != null && user.userWorkoutStage != null) {
            if (user.userWorkoutStage.isNotEmpty()) {
                Power20Application.prefs!!.isLoggedIn = true
                getEmailView.launchDashboard()
            } else {
                getEmailView.launchChoosePregnancy()
            }
        }
    }

    fun handleSocialLoginResponse(loginResponse: SocialLoginResponse) {
        if (loginResponse.accessToken != null) {
            handleLogin(loginResponse)
        } else {
            getEmailView.showOtp()
        }
    }

    /**
     * Matches the parsed error text ignoring case. These social paths never show progress, so none
     * is hidden here.
     */
    fun handleSocialLoginError(throwable: Throwable) {
        val error = ErrorParser.getError(throwable)
        if (error != null) {
            if (error.equals("User is inactive", ignoreCase = true)) {
                getEmailView.showOtp()
            } else {
                getEmailView.showAlert(error)
            }
        }
    }

    fun clearDisposable() {
        compositeDisposable?.clear()
    }

    /**
     * Both checks always run, so an input that fails both gets two alerts in a row.
     */
    fun validation(userEmail: String): Boolean {
        var isValid = true
        // Validation Email
        if (TextUtils.isEmpty(userEmail)) {
            getEmailView.showAlert(context.resources.getString(R.string.email_empty))
            isValid = false
        }
        if (!Validations.isEmailValid(userEmail)) {
            getEmailView.showAlert(context.resources.getString(R.string.email_invalid))
            isValid = false
        }
        return isValid
    }

    /**
     * Returns at the first failure, so the user sees at most one alert. The OTP check runs only
     * when isOtp is true. toIntOrNull rejects empty, non-numeric and out-of-Int-range text, for
     * example "12a" or "9999999999", and that is what lets verify call toInt safely afterwards.
     */
    private fun validations(userEmail: String, otp: String?, isOtp: Boolean): Boolean {
        // Validation Email
        if (TextUtils.isEmpty(userEmail)) {
            getEmailView.showAlert(context.resources.getString(R.string.email_empty))
            return false
        } else if (!Validations.isEmailValid(userEmail)) {
            getEmailView.showAlert(context.resources.getString(R.string.email_invalid))
            return false
        } else if (isOtp && otp?.toIntOrNull() == null) {
            getEmailView.showAlert(context.resources.getString(R.string.otp_empty))
            return false
        }
        return true
    }

}
