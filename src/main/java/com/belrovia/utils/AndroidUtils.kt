/*
 * Detects and records a change of app version by comparing the stored version with the fixed value
 * 25.
 */
package com.belrovia.utils

import com.belrovia.Power20Application

class AndroidUtils {
    companion object {
        fun isAppVersionChanged(): Boolean {
            return 25 != Power20Application.prefs!!.appVersion
        }

        fun saveCurrentAppVersion() {
            Power20Application.prefs!!.appVersion = 25
        }
    }
}
