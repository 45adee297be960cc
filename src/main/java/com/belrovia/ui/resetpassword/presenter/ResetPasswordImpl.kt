/*
 * Checks connectivity and the two password fields, then sends the reset request on an IO thread
 * and reports the result to the view on the main thread. Every outcome goes back through
 * ResetPasswordView. Pending requests live in compositeDisposable until clear() is called from the
 * activity's onDestroy.
 */
package com.belrovia.ui.resetpassword.presenter

import android.content.Context
import android.text.TextUtils

import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.request.PasswordRequest
import com.belrovia.network.response.resetpassword.ResetPasswordResponse
import com.belrovia.ui.resetpassword.ResetPasswordView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class ResetPasswordImpl(val resetPasswordView: ResetPasswordView, val context: Context) : ResetPassword {

    private var compositeDisposable: CompositeDisposable? = CompositeDisposable()

    override fun clear() {
        compositeDisposable?.clear()
    }

    override fun reset(email: String, newPassword: String, confirmPassword: String) {
        if (NetworkUtils.isNetworkAvailable()){
            if (validations(newPassword, confirmPassword)){
                resetPasswordView.showProgress()
                // confirmPassword is sent; validations has already checked that it equals
                // newPassword.
                val request = PasswordRequest(email,confirmPassword)
                val observable = NetworkClient.getNetworkClient(context)
                        .resetPassword(request)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                compositeDisposable?.add(observable.subscribe(
                        ::handleSuccess,::handleFail
                ))
            }
        } else {
            resetPasswordView.showAlert(context.resources.getString(R.string.network_error))
        }
    }

    /**
     * Progress is left showing because launchLogin finishes the activity.
     */
    private fun handleSuccess(resetPasswordResponse: ResetPasswordResponse){
        resetPasswordView.launchLogin()
    }

    private fun handleFail(error: Throwable) {
        resetPasswordView.hideProgress()
        // An alert appears only when ErrorParser yields a message; otherwise the failure just
        // hides the progress view.
        val errorMsg = ErrorParser.getError(error)
        if (errorMsg!= null) {
            resetPasswordView.showAlert(errorMsg)
        }
    }

    /**
     * Checks in order and stops at the first failure, showing one alert: empty new password, then
     * empty confirmation, then mismatch. For example, "abc" and "abd" pass both empty checks and
     * fail the comparison, while equal non-empty strings return true.
     */
    private fun validations(newPassword: String, confirmPassword: String): Boolean {

        if (TextUtils.isEmpty(newPassword)){
            resetPasswordView.showAlert(context.resources.getString(R.string.new_password_empty))
            return false
        } else if (TextUtils.isEmpty(confirmPassword)){
            resetPasswordView.showAlert(context.resources.getString(R.string.confirm_password_empty))
            return false
        } else if (! (newPassword==confirmPassword)){
            resetPasswordView.showAlert(context.resources.getString(R.string.password_mismatch))
            return false
        }

        return true
    }
}
