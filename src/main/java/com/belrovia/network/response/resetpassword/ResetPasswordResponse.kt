/*
 * Response type with no fields for a password reset reply.
 */
package com.belrovia.network.response.resetpassword

class ResetPasswordResponse
