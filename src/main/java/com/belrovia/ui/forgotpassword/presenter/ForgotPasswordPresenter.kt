/*
 * Verifies an email and OTP, together with an isOnlyEmail flag.
 */
package com.belrovia.ui.forgotpassword.presenter

interface ForgotPasswordPresenter {
    fun verify(email: String, otp: String, isOnlyEmail: Boolean)
}
