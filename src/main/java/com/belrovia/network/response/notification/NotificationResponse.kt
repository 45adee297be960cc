/*
 * Notification reply: the user's notify time and per-weekday values.
 */
package com.belrovia.network.response.notification

class NotificationResponse(val user: NotificationUser)

class NotificationUser(val notify_time: String, val notify_day: NotifyDay)
