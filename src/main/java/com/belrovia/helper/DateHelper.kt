/*
 * Groups workout history dates into "MM-yyyy" month buckets, built from zero-based Calendar months
 * and filled with timestamps parsed as UTC. A LinkedHashMap keeps the buckets newest month first.
 * The companion helpers read the same "MM-yyyy" pattern back, either as a threetenbp formatter or
 * as a device-zone Calendar.
 */
package com.belrovia.helper

import android.util.Log
import com.belrovia.network.response.workouthistory.WorkoutHistory
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.format.DateTimeFormatterBuilder
import org.threeten.bp.temporal.ChronoField

class DateHelper {

    companion object {
        const val CALENDAR_MONTH_YEAR_FORMAT = "MM-yyyy"
        const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        const val DATE_FORMAT = "yyyy-MM-dd"

        /**
         * The formatter fills the missing day from dayOfMonth, so parsing "03-2024" with 1
         * resolves to the first of March.
         */
        fun getLocalDateMonthFormatter(dayOfMonth: Long): DateTimeFormatter {
            return DateTimeFormatterBuilder()
                .appendPattern(CALENDAR_MONTH_YEAR_FORMAT)
                .parseDefaulting(ChronoField.DAY_OF_MONTH, dayOfMonth)
                .toFormatter()
        }

        /**
         * The result is local midnight on the first of the month; input not matching MM-yyyy makes
         * parse throw.
         */
        fun parseMonthYear(date: String): Calendar {
            val sdf = SimpleDateFormat(CALENDAR_MONTH_YEAR_FORMAT)
            val dateObj = sdf.parse(date)
            val calendar = Calendar.getInstance(TimeZone.getDefault())
            calendar.timeInMillis = dateObj.time
            return calendar
        }

    }

    /**
     * Turns a zero-based Calendar.MONTH into a two-digit month: 0 becomes "01", 11 becomes "12".
     */
    private fun getFormattedMonth(month: Int): String {
        val mth: String
        val mthForService = month + 1
        mth = if (mthForService < 10) {
            "0" + mthForService
        } else {
            "" + mthForService
        }
        return mth
    }

    /**
     * Groups the workout dates by "MM-yyyy", from the current month back to the month of the last entry
     */
    fun groupSelectedDates(dateList: List<WorkoutHistory>): List<Pair<String, List<Date>>> {
        // The list must be non-empty because its first and last entries are indexed, and the last
        // entry is treated as the oldest.
        val map = LinkedHashMap<String, MutableList<Date>>()

        val dateFormat = SimpleDateFormat(SERVER_DATE_FORMAT)
        // The pattern quotes Z as a literal, so without this zone the timestamps would be read as
        // device-local time.
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")

        val startDate = dateFormat.parse(dateList[0].workout_date)
        val endDate = dateFormat.parse(dateList[dateList.size - 1].workout_date)

        val startDatecalendar = Calendar.getInstance(TimeZone.getDefault())
        startDatecalendar.set(Calendar.DAY_OF_MONTH, 1)
        val endDateCalendar = Calendar.getInstance(TimeZone.getDefault())
        // The end month is taken in the device zone, so "2024-03-31T23:30:00.000Z" falls in April
        // on a UTC+2 device.
        endDateCalendar.time = endDate
        endDateCalendar.set(Calendar.DAY_OF_MONTH, 1)
        endDateCalendar.set(Calendar.HOUR_OF_DAY, 0)
        endDateCalendar.set(Calendar.MINUTE, 0)
        endDateCalendar.set(Calendar.SECOND, 0)
        endDateCalendar.set(Calendar.MILLISECOND, 0)

        // Both calendars are on day 1 and the end one at midnight, so this adds every month from
        // now back to the end month, whatever the time of day.
        while (startDatecalendar.timeInMillis >= endDateCalendar.timeInMillis) {
            val startDateMonth = startDatecalendar.get(Calendar.MONTH)
            val startDateYear = startDatecalendar.get(Calendar.YEAR)

            val yearAndMonth = getFormattedMonth(startDateMonth) + "-" + startDateYear
            // With now in March 2024 and the last entry in January 2024, the keys are "03-2024",
            // "02-2024" and "01-2024".
            map[yearAndMonth] = ArrayList()

            Log.e("Test", "yearAndMonth : $yearAndMonth")

            startDatecalendar.add(Calendar.MONTH, -1)
        }

        val calendar = Calendar.getInstance(TimeZone.getDefault())
        for (date in dateList) {
            val resultDate = dateFormat.parse(date.workout_date)

            calendar.time = resultDate
            val resultMonth = calendar.get(Calendar.MONTH)
            val resultYear = calendar.get(Calendar.YEAR)
            val resultYearAndMonth = getFormattedMonth(resultMonth) + "-" + resultYear
            // A date outside the built range finds no key and is dropped.
            val list = map[resultYearAndMonth]
            list?.add(resultDate)
            list?.let { map[resultYearAndMonth] = it }
        }

        return map.toList()
    }

    /**
     * Returns only the current month, with no dates
     */
    fun getCurrentCalendar(): List<Pair<String, List<Date>>> {
        val map = LinkedHashMap<String, List<Date>>()
        val calendar = Calendar.getInstance(TimeZone.getDefault())
        calendar.set(Calendar.DAY_OF_MONTH, 1)

        val startDateMonth = calendar.get(Calendar.MONTH)
        val startDateYear = calendar.get(Calendar.YEAR)

        // The key has the same shape as in groupSelectedDates, so callers get a single empty
        // bucket such as "03-2024".
        val yearAndMonth = getFormattedMonth(startDateMonth) + "-" + startDateYear
        map[yearAndMonth] = ArrayList()
        return map.toList()
    }
}
