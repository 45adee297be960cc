/*
 * Sign-up request body: first name, email, password and the email opt-in flag.
 */
package com.belrovia.network.request

class SignupRequest(val first_name: String, val email: String, val password: String, val email_opt_in: Boolean)
