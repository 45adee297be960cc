/*
 * Presenter calls for e-mail capture: Facebook or Instagram login requests, and verify of an
 * e-mail and OTP with an isOnlyEmail flag.
 */
package com.belrovia.ui.sigin.email.presenter

import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest

interface GetEmailPresenter {
    fun socialLogin(socialLoginRequest: FacebookLoginRequest)
    fun verify(email: String, otp: String, isOnlyEmail: Boolean)
    fun instagramLogin(instaLoginRequest: InstaLoginRequest)
}
