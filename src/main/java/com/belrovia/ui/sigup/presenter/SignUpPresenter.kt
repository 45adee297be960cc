/*
 * Declares the presenter actions a sign-up screen triggers: email sign-up and Facebook social
 * login.
 */
package com.belrovia.ui.sigup.presenter

import com.belrovia.network.request.FacebookLoginRequest

interface SignUpPresenter {

    fun signup(firstName: String, email: String, password: String,emailOptIn: Boolean)
    fun socialLogin(socialLoginRequest: FacebookLoginRequest)
}
