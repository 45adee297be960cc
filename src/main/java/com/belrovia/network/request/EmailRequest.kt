/*
 * Request body holding a single email address.
 */
package com.belrovia.network.request

class EmailRequest(val email: String)
