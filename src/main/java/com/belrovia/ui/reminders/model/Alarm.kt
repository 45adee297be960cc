package com.belrovia.ui.reminders.model

/**
 * A reminder as stored in preferences. reminderDays is indexed 0 = Sunday to 6 = Saturday.
 */
class Alarm {
    var reminderTimeInMillis: Long? = null
    var reminderDays = BooleanArray(7)
    var reminderCount: Int = 0

    // Number of days chosen
    val selectedDayCount: Int
        get() = reminderDays.count { it }
}
