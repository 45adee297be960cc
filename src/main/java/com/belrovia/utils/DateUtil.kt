/*
 * Converts between date strings and Date values with SimpleDateFormat, making a new formatter on
 * each call that uses the default locale and time zone. convertDate parses with one pattern, then
 * formats with another; getdaysBetween counts whole days between two Dates.
 */
package com.belrovia.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.TimeUnit

class DateUtil {

    companion object {

        fun convertDate(date: String, fromDf: String, toDf: String): String {
            val fromDF = SimpleDateFormat(fromDf)
            // Throws ParseException if the text doesn't match fromDf; it is not caught here.
            val fDate = fromDF.parse(date)
            val toDF = SimpleDateFormat(toDf)
            return toDF.format(fDate)
        }

        fun getCurrentDate(): String {
            val now = Date()
            val df = SimpleDateFormat("yyyy-MM-dd")
            return df.format(now)
        }

        fun getCurrentDateFileDirectory(): String {
            val now = Date()
            val df = SimpleDateFormat("yyyyMMdd")
            return df.format(now)
        }

        @Throws(ParseException::class)
        fun stringToDate(date: String, format: String): Date {
            val df = SimpleDateFormat(format)
            return df.parse(date)
        }

        fun getdaysBetween(from: Date, to: Date): Int {
            var difference = 0
            try {
                // The difference is from minus to, so it is negative when from is earlier; convert
                // truncates toward zero, so 47 hours gives 1 day and -47 hours gives -1.
                val different = from.time - to.time
                difference = TimeUnit.DAYS.convert(different, TimeUnit.MILLISECONDS).toInt()
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return difference

        }

    }
}
