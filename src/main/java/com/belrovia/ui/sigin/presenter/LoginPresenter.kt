/*
 * Login presenter contract: e-mail and password login, Facebook login, Instagram user lookup by
 * token, and Instagram login.
 */
package com.belrovia.ui.sigin.presenter

import com.belrovia.network.request.FacebookLoginRequest
import com.belrovia.network.request.InstaLoginRequest

interface LoginPresenter {
    fun getUserData(token: String)
    fun instagramLogin(instaLoginRequest: InstaLoginRequest)
    fun socialLogin(socialLoginRequest: FacebookLoginRequest)
    fun login(email: String, password: String)
}
