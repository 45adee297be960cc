/*
 * Request body pairing an email address with a password.
 */
package com.belrovia.network.request

class PasswordRequest(val email: String, val password: String)
