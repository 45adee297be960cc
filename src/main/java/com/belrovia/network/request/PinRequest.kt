/*
 * Request body pairing an email address with a numeric pin.
 */
package com.belrovia.network.request

class PinRequest(val email: String, val pin: Int)
