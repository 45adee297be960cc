// Stand-in for material-calendarview 2.x (LocalDate API): not served by any registry (only 1.4.3, with another API); only what the app calls.
package com.prolificinteractive.materialcalendarview;

/** Changes how the days it chooses are shown. */
public interface DayViewDecorator {
    boolean shouldDecorate(CalendarDay day);

    void decorate(DayViewFacade view);
}
