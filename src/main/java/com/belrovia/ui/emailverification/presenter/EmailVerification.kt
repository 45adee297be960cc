/*
 * Verifies a pin given as text, together with an isEmail flag.
 */
package com.belrovia.ui.emailverification.presenter

interface EmailVerification {
    fun verifyPin(pin: String, isEmail: Boolean)
}
