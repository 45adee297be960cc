/*
 * Subscription purchase receipt with package, product, purchase token and type, nested in
 * SubscriptionRequest.
 */
package com.belrovia.network.request

data class SubscriptionReceiptData(
    val package_name: String,
    val product_id: String,
    val purchase_token: String,
    val subscription_type: String
)
