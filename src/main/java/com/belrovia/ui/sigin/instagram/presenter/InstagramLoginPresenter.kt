/*
 * Instagram presenter calls: getUserData for an access token, and instagramLogin.
 */
package com.belrovia.ui.sigin.instagram.presenter

import com.belrovia.network.request.InstaLoginRequest

interface InstagramLoginPresenter {
    fun getUserData(token: String)
    fun instagramLogin(instaLoginRequest: InstaLoginRequest)
}
