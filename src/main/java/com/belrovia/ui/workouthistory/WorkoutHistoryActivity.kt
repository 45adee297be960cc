/*
 * Loads the workout history once from onCreate and, on success, adds one day decorator per workout
 * date and limits the calendar to the months returned. DateHelper lists months newest first, so
 * first() gives the upper bound and last() the lower. The spinner stays until one handler hides
 * it, and onDestroy clears a request still running.
 */
package com.belrovia.ui.workouthistory

import android.os.Bundle
import android.view.View
import com.belrovia.R
import com.belrovia.common.NetworkUtils
import com.belrovia.helper.DateHelper
import com.belrovia.helper.DisableDaysDecorator
import com.belrovia.network.ErrorParser
import com.belrovia.network.NetworkClient
import com.belrovia.network.response.workouthistory.WorkoutHistoryResponse
import com.belrovia.ui.BaseActivity
import com.belrovia.utils.CalendarUtil
import com.prolificinteractive.materialcalendarview.CalendarDay
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_workout_history.*
import org.threeten.bp.LocalDate
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Shows the workout history on a calendar that pages from the current month back to the month of
 * the oldest workout. Workout days are marked as on the completion screen.
 */
class WorkoutHistoryActivity : BaseActivity() {

    private val compositeDisposable = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_workout_history)
        back.setOnClickListener {
            onBackPressed()
        }
        // Added before any request, so it is present even with no network or a failed request.
        calendarWidget.addDecorator(DisableDaysDecorator())

        if (NetworkUtils.isNetworkAvailable()) {
            progress.visibility = View.VISIBLE
            compositeDisposable.add(
                NetworkClient.getNetworkClient(applicationContext)
                    .getWorkoutHistory()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(this::handleHistorySuccess, this::handleHistoryFail)
            )
        } else {
            // Without a network only the alert shows and the calendar keeps its default range.
            alert(getString(R.string.network_error))
        }
    }

    private fun handleHistorySuccess(response: WorkoutHistoryResponse) {
        progress.visibility = View.GONE
        // Newest month first. With no workouts only the current month is shown.
        val months = if (response.workouts.isNotEmpty()) {
            DateHelper().groupSelectedDates(response.workouts)
        } else {
            DateHelper().getCurrentCalendar()
        }
        // LocalDate.parse with no formatter accepts only yyyy-MM-dd, so DATE_FORMAT must produce
        // that pattern or the parse throws.
        val dayFormat = SimpleDateFormat(DateHelper.DATE_FORMAT)
        months.forEach { month ->
            month.second.forEach {
                // One decorator per date, so a day with two workouts gets two.
                calendarWidget.addDecorator(CalendarUtil(this, CalendarDay.from(LocalDate.parse(dayFormat.format(it)))))
            }
        }
        val newest = months.first().first
        // Length of the newest month, for example 29 for a leap-year February, which makes the
        // upper bound that month's last day.
        val lastDay = DateHelper.parseMonthYear(newest).getActualMaximum(Calendar.DAY_OF_MONTH)
        // Both bounds apply together at commit; the lower one is the oldest month parsed with day
        // 1.
        calendarWidget.state().edit()
            .setMinimumDate(LocalDate.parse(months.last().first, DateHelper.getLocalDateMonthFormatter(1)))
            .setMaximumDate(LocalDate.parse(newest, DateHelper.getLocalDateMonthFormatter(lastDay.toLong())))
            .commit()
    }

    /**
     * A null message only hides the spinner; no alert appears.
     */
    private fun handleHistoryFail(error: Throwable) {
        progress.visibility = View.GONE
        val errorMessage = ErrorParser.getError(error)
        if (errorMessage != null) {
            alert(errorMessage)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing disposes a running request, so its answer never reaches the views of a
        // destroyed activity.
        compositeDisposable.clear()
    }
}
