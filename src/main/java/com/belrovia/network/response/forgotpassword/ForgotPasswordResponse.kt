/*
 * Forgot-password reply: a status flag and a message.
 */
package com.belrovia.network.response.forgotpassword

class ForgotPasswordResponse(val status: Boolean, val message: String)
