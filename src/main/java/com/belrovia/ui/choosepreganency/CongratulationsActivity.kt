/*
 * Receives the chosen stage label as "MESSAGE", shows a message for it and limits the CalendarView
 * to a range that depends on the label. The selected date is kept as text in formatedDate. It
 * starts at today and is rewritten by the date-change listener. Next converts that text to
 * yyyy-MM-dd and passes it, along with the label, to ReminderActivity. The calendar field is
 * shared by the lower-bound calculation and the listener, which later rewrites its day and month.
 */
package com.belrovia.ui.choosepreganency

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.CalendarView
import android.widget.ImageView
import android.widget.TextView
import com.belrovia.R
import com.belrovia.common.IntentConstants
import com.belrovia.ui.BaseActivity
import com.belrovia.ui.reminders.ReminderActivity
import com.belrovia.utils.DateUtil
import java.text.SimpleDateFormat
import java.util.Calendar

class CongratulationsActivity : BaseActivity() {
    var type: String = ""
    private lateinit var calendar: Calendar
    /**
     * Kept in "MMMM dd, yyyy" form so that DateUtil.convertDate can parse it with that pattern.
     */
    private lateinit var formatedDate: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_congratulations)
        if (intent != null && intent.hasExtra("MESSAGE"))
            // Without the extra, type stays empty, so no message is set and the calendar keeps its
            // default bounds.
            type = intent.getStringExtra("MESSAGE")!!

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        val format = SimpleDateFormat("MMMM dd, yyyy")
        calendar = Calendar.getInstance()
        formatedDate = format.format(calendar.time)
        findViewById<Button>(R.id.tvNext).setOnClickListener {
            val intent = Intent(this, ReminderActivity::class.java)
            intent.putExtra(IntentConstants.IS_REMINDER_EDIT, false)
            intent.putExtra("MESSAGE", type)
            // Reads formatedDate at click time, so it sends the last picked date, or today if
            // nothing was picked.
            intent.putExtra("DATE", DateUtil.convertDate(formatedDate, "MMMM dd, yyyy", "yyyy-MM-dd"))
            startActivity(intent)
        }
        setMessage(type)

        // Sets the hour to zero, the minimum for HOUR, so today stays within the range; minutes
        // and seconds keep their current values.
        calendar.set(Calendar.HOUR_OF_DAY, Calendar.getInstance().getActualMinimum(Calendar.HOUR))
        val minDate = calendar.time.time
        val c = Calendar.getInstance()
        var day = c.get(Calendar.DATE)
        var month = c.get(Calendar.MONTH)
        var year = c.get(Calendar.YEAR)
        if (type == resources.getString(R.string.iam_pregnant)) {
            // For example, from the 15th of June the month becomes 14, and the lenient Calendar
            // turns that into the 15th of March of the next year, the last day that can be picked.
            month += 9
            c.set(year, month, day)
            findViewById<CalendarView>(R.id.tvDate).minDate = minDate
            findViewById<CalendarView>(R.id.tvDate).maxDate = c.time.time
        } else if (type == resources.getString(R.string.birth)) {
            // Birth allows dates from one year ago up to today.
            year -= 1
            c.set(year, month, day)
            findViewById<CalendarView>(R.id.tvDate).minDate = c.time.time
            findViewById<CalendarView>(R.id.tvDate).maxDate = minDate
        }

        findViewById<CalendarView>(R.id.tvDate).setOnDateChangeListener { view, year, month, dayOfMonth ->
            val df = SimpleDateFormat("MMMM")
            // Day reset first so a short month does not roll over into the next one
            calendar.set(Calendar.DAY_OF_MONTH, 1)
            // Only the month name is read from calendar; the day and year come straight from the
            // listener arguments.
            calendar.set(Calendar.MONTH , month)
            val monthName = df.format(calendar.time)
            // The day is not zero-padded here, for example "August 5, " followed by the year.
            formatedDate = "$monthName $dayOfMonth, $year"


        }
    }

    /**
     * Both known labels show the same text; any other label leaves the layout's text unchanged.
     */
    private fun setMessage(type: String) {
        if (type == resources.getString(R.string.iam_pregnant)) {
            findViewById<TextView>(R.id.tvMessage).text =
                resources.getString(R.string.congratz_text)
        } else if (type == resources.getString(R.string.birth)) {
            findViewById<TextView>(R.id.tvMessage).text =
                resources.getString(R.string.congratz_text)
        }
    }

    private fun formatDate(year: Int, month: Int, day: Int): String {
        calendar.set(year, month, day, 0, 0, 0)
        return SimpleDateFormat("MMMM dd, yyyy").format(calendar.time)
    }
}
