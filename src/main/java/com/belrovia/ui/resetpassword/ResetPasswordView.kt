/*
 * Callbacks a reset-password presenter drives: progress, alerts, opening login.
 */
package com.belrovia.ui.resetpassword

interface ResetPasswordView {
    fun hideProgress()
    fun showProgress()
    fun launchLogin()
    fun showAlert(message: String)
}
