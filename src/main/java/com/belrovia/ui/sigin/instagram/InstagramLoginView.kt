/*
 * Instagram login callbacks: progress and alerts, fetched user details, and the next screen, which
 * is the dashboard, pregnancy choice, or e-mail capture carrying those details.
 */
package com.belrovia.ui.sigin.instagram

import com.belrovia.network.response.instagram.InstagramUserDetailsResponse

interface InstagramLoginView {
    fun showProgress()
    fun hideProgress()
    fun showAlert(message: String)
    fun launchDashboard()
    fun launchChoosePregnancy()
    fun userDetailSuccess(instagramUserDetailsResponse: InstagramUserDetailsResponse)
    fun launchGetEmailScreen(instagramUserDetails: InstagramUserDetailsResponse)
}
