/*
 * Rejects a null or empty email before matching it fully against Android's built-in email pattern.
 */
package com.belrovia.common

import android.text.TextUtils
import android.util.Patterns

class Validations {

    companion object {

        fun isEmailValid(email: String?): Boolean {
            return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }


    }
}
