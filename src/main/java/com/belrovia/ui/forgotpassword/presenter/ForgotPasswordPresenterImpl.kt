/*
 * Runs a two-step forgot-password flow: a request with only the email, then a request with the
 * email and a numeric PIN. verify checks the network and the input, builds an EmailRequest or a
 * PinRequest, and passes it to makeApiCall. makeApiCall runs the call on the io scheduler and
 * delivers the result on the main thread to handleVerifySuccess or handleEmailError. The otp field
 * carries the value from the latest verify call into the success handler, which uses it to tell
 * the PIN-sent step from the final step. clear cancels pending calls.
 */
package com.belrovia.ui.forgotpassword.presenter

import android.content.Context
import android.text.TextUtils

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.common.Validations
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.EmailRequest
import com.belrovia.network.request.PinRequest
import com.belrovia.network.response.forgotpassword.ForgotPasswordResponse
import com.belrovia.ui.forgotpassword.ForgotPasswordView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ForgotPasswordPresenterImpl(
    private val forgotView: ForgotPasswordView,
    private val context: Context
) : ForgotPasswordPresenter {

    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()
    private var otp: String? = null

    override fun verify(email: String, otp: String, isOnlyEmail: Boolean) {
        // Stored before the network check, so handleVerifySuccess reads the otp from the most
        // recent verify call.
        this.otp = otp
        if (NetworkUtils.isNetworkAvailable()) {
            if (isOnlyEmail) {
                if (validations(email, otp, false)) {
                    val forgotRequest = EmailRequest(email)
                    makeApiCall(forgotRequest)
                }
            } else {
                if (validations(email, otp, true)) {
                    // validations has checked that the otp is a number within Int range. Leading
                    // zeros are dropped, so "0123" is sent as 123.
                    val emailOtpRequest = PinRequest(email, otp.toInt())
                    makeApiCall(emailOtpRequest)
                }
            }
        } else {
            // With no network, only an alert is shown and no request is made.
            val errorMessageStr = context.resources.getString(R.string.network_error)
            forgotView.showAlert(errorMessageStr)
        }
    }

    /**
     * Makes api call
     * @param request
     */
    private fun makeApiCall(request: Any) {
        // Every path except a successful final step hides this progress again.
        forgotView.showProgress()

        // subscribeOn makes the request run on io no matter where it sits in the chain, and
        // observeOn moves the callbacks to the main thread so they can touch the view.
        compositeDisposable?.add(
            NetworkClient.getNetworkClient(context)
                .verify(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(
                    { response ->
                        handleVerifySuccess(response)
                    },
                    { error ->
                        handleEmailError(error)
                    }
                )
        )
    }

    /**
     * Handles verify success
     * @param response
     */
    private fun handleVerifySuccess( response: ForgotPasswordResponse) {
        // An empty stored otp marks the email-only step, so any success response there means the
        // PIN was sent and the OTP field is shown. Response status is not checked in this case.
        if (otp != null && otp!!.isEmpty()) {
            forgotView.hideProgress()
            forgotView.showOtp()
            val alertMessage = context.resources.getString(R.string.pin_sent)
            forgotView.showAlert(alertMessage)
        } else {
            // On status true, progress stays visible while the view moves to reset password.
            if(response.status) {
                forgotView.startResetPassword()
            } else {
                forgotView.hideProgress()
                forgotView.showAlert(response.message)
            }
        }
    }

    /**
     * Handles error response
     * @param error
     */
    private fun handleEmailError(error: Throwable) {
        forgotView.hideProgress()
        // If ErrorParser returns null, progress is still hidden but no alert is shown.
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            forgotView.showAlert(errorMessage)
        }
    }

    /**
     * Validations
     * @param email
     * @return true or false
     */
    private fun validations(email: String, otp: String, isOtp: Boolean): Boolean {
        // Checks run in order and stop at the first failure, so only one alert is shown. For
        // example, email "abc" with otp "12a" shows only email_invalid. The otp is checked only
        // when isOtp is true. Blank, non-numeric or too-large values such as "" or "99999999999"
        // all fail toIntOrNull and show otp_empty.
        if (TextUtils.isEmpty(email)) {
            val alertMessage = context.resources.getString(R.string.email_empty)
            forgotView.showAlert(alertMessage)
            return false
        } else if (!Validations.isEmailValid(email)) {
            val alertMessage = context.resources.getString(R.string.email_invalid)
            forgotView.showAlert(alertMessage)
            return false
        } else if(isOtp && otp.toIntOrNull() == null) {
            val alertMessage = context.resources.getString(R.string.otp_empty)
            forgotView.showAlert(alertMessage)
            return false
        }
        return true
    }

    /**
     * clear removes the subscriptions but keeps the container usable, so later verify calls still
     * register.
     */
    fun clear() {
        compositeDisposable?.clear()
    }
}
