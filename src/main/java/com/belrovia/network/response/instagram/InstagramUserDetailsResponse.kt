/*
 * Serializable Instagram user reply: an id and an optional username, nested under data.
 */
package com.belrovia.network.response.instagram

import java.io.Serializable

class InstagramUserDetailsResponse(val data: InstagramUser) : Serializable

class InstagramUser(val id: String, val username: String?) : Serializable
