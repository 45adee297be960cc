/*
 * Presenter that checks an emailed PIN or requests a new one over the network, then logs in with
 * the credentials it was built with. verifyPin checks connectivity, then either sends a resend
 * request or validates the PIN and sends it. A PIN response with status true leads to
 * makeLoginCall. A successful login stores the token, user, user id and application id in prefs
 * before calling onVerifySuccess on the view. Each request runs on the io scheduler, delivers its
 * result on the main thread, and is held in one CompositeDisposable that clear() empties.
 */
package com.belrovia.ui.emailverification.presenter

import android.content.Context

import com.belrovia.Power20Application
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.EmailRequest
import com.belrovia.network.request.PinRequest
import com.belrovia.network.request.UserRequest
import com.belrovia.network.response.forgotpassword.ForgotPasswordResponse
import com.belrovia.network.response.user.UserResponse
import com.belrovia.ui.emailverification.EmailVerificationView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class EmailVerificationImpl (private val emailVerificationView: EmailVerificationView, private val context: Context,private val email:String,private  val password:String): EmailVerification {
    /**
     * Holds every request started here so the view can cancel them all through clear().
     */
    private var compositeDisposable : CompositeDisposable? = CompositeDisposable()
    override fun verifyPin(pin: String,isEmail:Boolean) {
        if(NetworkUtils.isNetworkAvailable()){
            // The resend path never shows the progress indicator, so its handlers have none to
            // hide.
            if(isEmail){
                val emailRequest= EmailRequest(email)
                compositeDisposable?.add(NetworkClient.getNetworkClient(context).verify(emailRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                    Schedulers.io()).subscribe (this::handleResendSuccess,this::handleResendFailure))
            }
            else{
                // Progress is shown only after validation passes, so rejected input never leaves
                // the indicator on screen.
                if(validations(pin)){
                    emailVerificationView.showProgress()
                    // validations has checked that the pin is a number within Int range. Leading
                    // zeros are dropped: "0123" is sent as 123.
                    val pinRequest= PinRequest(email,pin.toInt())
                    compositeDisposable?.add(NetworkClient.getNetworkClient(context).verify(pinRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                        Schedulers.io()).subscribe (this::handleSuccess,this::handleFailure))
                }
            }

        }else{
            emailVerificationView.showAlert(context.resources.getString(R.string.network_error))
        }
    }
    private fun validations(pin: String): Boolean {
        // toIntOrNull gives null for an empty string, for non-digits such as "12a4", and for
        // values beyond Int range such as "99999999999". Each of these shows the pin_empty alert.
        if(pin.toIntOrNull() == null){
            emailVerificationView.showAlert(context.resources.getString(R.string.pin_empty))
            return false
        }else{
            return true
        }
    }

    private fun handleSuccess(pinResponse: ForgotPasswordResponse) {
        // When status is true, the progress indicator stays visible through the login call. When
        // it is false, the server's message is shown and the indicator is hidden.
        if(pinResponse.status){
            makeLoginCall()
        }
        else{
            emailVerificationView.hideProgress()
            emailVerificationView.showAlert(pinResponse.message)
        }
    }

    private fun handleResendSuccess(pinResponse: ForgotPasswordResponse) {
        // The response body is not read. Any successful reply shows the pin_sent message.
        emailVerificationView.showAlert(context.resources.getString(R.string.pin_sent))
    }

    private fun handleResendFailure(error : Throwable) {
        val errorString = ErrorParser.getError(error)
        // When ErrorParser returns null, no alert is shown.
        if(errorString!=null){
            emailVerificationView.showAlert(errorString)
        }
    }


    private fun handleFailure(error : Throwable) {
        emailVerificationView.hideProgress()
        val errorString = ErrorParser.getError(error)
        if(errorString!=null){
            emailVerificationView.showAlert(errorString)
        }
    }

    private fun makeLoginCall() {
        if (email != null && password != null) {
            val userRequest=UserRequest(email, password)
            compositeDisposable?.add(NetworkClient.getNetworkClient(context).login(userRequest).observeOn(AndroidSchedulers.mainThread()).subscribeOn(
                Schedulers.io()).subscribe (this::handleLoginSuccess,this::handleLoginFail))
        }
    }

    /**
     * Progress is not hidden on this path. Every value is written to prefs before onVerifySuccess,
     * so it is already stored when the view moves to the next screen.
     */
    private fun handleLoginSuccess(userResponse: UserResponse) {
        if(userResponse!=null){
            if(userResponse.accessToken!=null){
                Power20Application.prefs!!.accessToken=userResponse.accessToken.id
            }
            if(userResponse.user!=null){
                Power20Application.prefs!!.setUser(userResponse.user)
                if(userResponse.user.id!=null){
                    Power20Application.prefs!!.userId=userResponse.user.id
                }
                // Only the first entry's mobile_application_id is stored. It is stored only when
                // the list is non-empty and both that entry and its id are non-null.
                if(userResponse.user.userMobileApplications!=null&&userResponse.user.userMobileApplications.size>0&&userResponse.user.userMobileApplications[0]!=null&&userResponse.user.userMobileApplications[0].mobile_application_id!=null){
                    Power20Application.prefs!!.applicationId=userResponse.user.userMobileApplications[0].mobile_application_id
                }
            }
            emailVerificationView.onVerifySuccess()
        }
    }

    private fun handleLoginFail(error : Throwable) {
        // When ErrorParser returns null, the progress indicator is hidden and there is no alert.
        val errorString = ErrorParser.getError(error)
        emailVerificationView.hideProgress()
        if(errorString!=null){
            emailVerificationView.showAlert(errorString)
        }    }

    fun clear() {
        // clear cancels the held requests but leaves the CompositeDisposable usable for new ones,
        // unlike dispose.
        compositeDisposable?.clear()
    }

}
