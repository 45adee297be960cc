/*
 * Notification request whose fields serialize under Gson's keys notify_time and notify_day.
 */
package com.belrovia.network.request.notification

import com.google.gson.annotations.SerializedName

class NotificationRequest(
    @SerializedName("notify_time") val notifyTime: String,
    @SerializedName("notify_day") val notifyDay: NotifyDay
)
