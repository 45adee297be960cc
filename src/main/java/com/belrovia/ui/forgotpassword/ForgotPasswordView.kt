/*
 * Forgot-password screen callbacks: progress, the reset step, OTP entry and alerts.
 */
package com.belrovia.ui.forgotpassword

interface ForgotPasswordView {
    fun showProgress()
    fun hideProgress()
    fun startResetPassword()
    fun showOtp()
    fun showAlert(message: String)
}
