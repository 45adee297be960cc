/*
 * Splash callbacks: update with a version check result, or checkLogin.
 */
package com.belrovia.ui.splash

import com.belrovia.network.response.AppVersionCheck

interface SplashView {
    fun update(appVersionCheck: AppVersionCheck)
    fun checkLogin()
}
