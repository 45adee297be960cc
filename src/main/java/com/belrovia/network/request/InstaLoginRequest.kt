/*
 * Instagram login request: the id is fixed, and email, first name and login type are optional.
 */
package com.belrovia.network.request

class InstaLoginRequest(val id: String) {
    var email: String? = null
    var first_name: String? = null
    var login_type: String? = null
}
