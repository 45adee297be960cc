/*
 * Per-weekday string values, Monday to Sunday, nested in NotificationRequest.
 */
package com.belrovia.network.request.notification

class NotifyDay(
    val monday: String,
    val tuesday: String,
    val wednesday: String,
    val thursday: String,
    val friday: String,
    val saturday: String,
    val sunday: String
)
