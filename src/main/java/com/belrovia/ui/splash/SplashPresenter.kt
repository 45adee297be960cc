/*
 * Splash presenter contract: one call that requests the app version check.
 */
package com.belrovia.ui.splash

interface SplashPresenter {
    fun getAppVersionCheck()
}
