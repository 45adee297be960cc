/*
 * Response type with no fields, so no reply content is read.
 */
package com.belrovia.network.response

class SignUpResponse
