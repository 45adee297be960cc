/*
 * Error reply: a status code and an optional message, nested under error.
 */
package com.belrovia.network.response.error

class ErrorResponse(val error: ErrorDetail)

class ErrorDetail(val statusCode: Int, val message: String?)
