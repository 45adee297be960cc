/*
 * Callbacks that drive the login screen: progress display, alerts, moves to the next screen, and
 * delivery of Instagram profile data.
 */
package com.belrovia.ui.sigin

import com.belrovia.network.response.instagram.InstagramUserDetailsResponse

interface LoginView {
    fun showAlert(message:String)
    fun showProgress()
    fun hideProgress()
    fun launchAdminScreen()
    fun launchEmailVerification()
    fun launchChoosePregnancy()
    fun onInstagramUserDetailsSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse)
    fun launchDashboard()
    fun launchGetEmailScreen()
}
