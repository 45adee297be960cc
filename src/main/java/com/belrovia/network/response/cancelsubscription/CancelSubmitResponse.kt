/*
 * Response type with no fields for a submitted cancellation reason.
 */
package com.belrovia.network.response.cancelsubscription

class CancelSubmitResponse
