/*
 * A cancellation reason: an id and reason text, both nullable.
 */
package com.belrovia.network.response.cancelsubscription

class CancelReason(val id: String?, val reasons: String?)
