/*
 * Request body carrying the id of the chosen cancellation reason.
 */
package com.belrovia.network.request

class CancelReasonRequest(val reason_id: String)
