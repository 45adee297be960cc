/*
 * Subscription request body: receipt data plus a platform name, compared by value.
 */
package com.belrovia.network.request

data class SubscriptionRequest(val receipt_data: SubscriptionReceiptData, val platform: String)
