/*
 * Reset presenter contract: reset with e-mail, new and confirmed password; clear.
 */
package com.belrovia.ui.resetpassword.presenter

interface ResetPassword {
    fun clear()
    fun reset(email: String, newPassword: String, confirmPassword: String)
}
