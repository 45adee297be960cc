/*
 * Email verification screen callbacks: progress, alerts and success.
 */
package com.belrovia.ui.emailverification

interface EmailVerificationView {
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun onVerifySuccess()
}
