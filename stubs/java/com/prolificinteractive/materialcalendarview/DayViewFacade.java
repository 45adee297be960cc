// Stand-in for material-calendarview 2.x (LocalDate API): not served by any registry (only 1.4.3, with another API); only what the app calls.
package com.prolificinteractive.materialcalendarview;

import android.graphics.drawable.Drawable;

/** What a decorator may change on a day: its background, and whether it is shown disabled. */
public final class DayViewFacade {
    Drawable selectionDrawable;
    boolean daysDisabled;

    DayViewFacade() {
    }

    public void setSelectionDrawable(Drawable drawable) {
        selectionDrawable = drawable;
    }

    public void setDaysDisabled(boolean daysDisabled) {
        this.daysDisabled = daysDisabled;
    }
}
