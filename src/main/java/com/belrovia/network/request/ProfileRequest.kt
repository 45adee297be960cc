/*
 * Request body carrying only an access token.
 */
package com.belrovia.network.request

class ProfileRequest(val access_token: String)
