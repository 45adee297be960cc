/*
 * Marks one day in a MaterialCalendarView: shouldDecorate accepts only days equal to myDay, and
 * decorate gives them the violet circle drawable as their selection background. The drawable is
 * loaded once at construction, so context must be non-null then.
 */
package com.belrovia.utils

import android.app.Activity
import android.graphics.drawable.Drawable

import androidx.core.content.ContextCompat

import com.belrovia.R
import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.DayViewDecorator
import com.prolificinteractive.materialcalendarview.DayViewFacade

class CalendarUtil(context: Activity?, currentDay: CalendarDay) : DayViewDecorator {
    /**
     * Mutable, so reassigning it changes which day later shouldDecorate calls match.
     */
    var myDay: CalendarDay
    private val drawable: Drawable?

    init {
        myDay = currentDay
        drawable = ContextCompat.getDrawable(context!!, R.drawable.circle_violet)
    }

    override fun shouldDecorate(day: CalendarDay): Boolean {
        return day == myDay
    }

    override fun decorate(view: DayViewFacade) {
        view.setSelectionDrawable(drawable!!)
    }

}
