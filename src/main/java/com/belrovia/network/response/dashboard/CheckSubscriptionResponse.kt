/*
 * Subscription check reply wrapping a status flag and an already-subscribed flag.
 */
package com.belrovia.network.response.dashboard

class CheckSubscriptionResponse(val response: SubscriptionStatus)

class SubscriptionStatus(val status: Boolean, val already_subscribed: Boolean)
