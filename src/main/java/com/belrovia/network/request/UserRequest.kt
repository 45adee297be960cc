/*
 * Credentials request body holding an email and a password.
 */
package com.belrovia.network.request

class UserRequest(val email: String, val password: String)
