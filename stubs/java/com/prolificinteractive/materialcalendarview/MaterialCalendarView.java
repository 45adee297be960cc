// Stand-in for material-calendarview 2.x (LocalDate API): not served by any registry (only 1.4.3, with another API); only what the app calls.
package com.prolificinteractive.materialcalendarview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.threeten.bp.DayOfWeek;
import org.threeten.bp.LocalDate;
import org.threeten.bp.YearMonth;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.TextStyle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * A month grid built in code: a title row with "<" and ">" to change month, a row of weekday
 * names, and six weeks of day numbers (weeks start on Sunday). Selected days get a circle in the
 * selection colour; a decorator's selection drawable replaces it; days a decorator disables and
 * days outside the minimum and maximum dates are greyed.
 */
public class MaterialCalendarView extends LinearLayout {
    private final List<DayViewDecorator> decorators = new ArrayList<>();
    private final Set<CalendarDay> selectedDates = new HashSet<>();
    private final TextView[] dayCells = new TextView[42];
    private final TextView title;
    private final TextView previous;
    private final TextView next;
    private int selectionColor = Color.GRAY;
    private int tileHeight;
    private LocalDate minimumDate;
    private LocalDate maximumDate;
    private YearMonth month;

    public MaterialCalendarView(Context context, AttributeSet attrs) {
        // The layout attributes are passed only to LinearLayout, so the calendar's own XML
        // attributes, such as selection colour or tile height, are not read here, unlike the
        // library, which applies them.
        super(context, attrs);
        setOrientation(VERTICAL);
        Calendar today = Calendar.getInstance();
        month = YearMonth.of(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
        tileHeight = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout header = addRow();
        previous = addCell(header, "<");
        title = addCell(header, "");
        ((LayoutParams) title.getLayoutParams()).weight = 5;
        next = addCell(header, ">");
        previous.setOnClickListener(v -> showMonth(month.minusMonths(1)));
        next.setOnClickListener(v -> showMonth(month.plusMonths(1)));

        LinearLayout weekdays = addRow();
        for (int i = 0; i < 7; i++) {
            addCell(weekdays, DayOfWeek.SUNDAY.plus(i).getDisplayName(TextStyle.SHORT, Locale.getDefault()));
        }
        for (int week = 0; week < 6; week++) {
            LinearLayout row = addRow();
            for (int i = 0; i < 7; i++) {
                // Day cells get no click listener, so tapping a day neither selects it nor reaches
                // any listener in this stub, unlike the library, where a tap selects the day. Days
                // change selection only through setDateSelected.
                dayCells[week * 7 + i] = addCell(row, "");
            }
        }
        showMonth(month);
    }

    private LinearLayout addRow() {
        LinearLayout row = new LinearLayout(getContext());
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, tileHeight));
        return row;
    }

    private TextView addCell(LinearLayout row, String text) {
        TextView cell = new TextView(getContext());
        cell.setGravity(Gravity.CENTER);
        cell.setTextColor(Color.BLACK);
        cell.setText(text);
        row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        return cell;
    }

    private void showMonth(YearMonth shown) {
        month = shown;
        title.setText(DateTimeFormatter.ofPattern("MMMM yyyy").format(month));
        boolean canGoPrevious = minimumDate == null || month.isAfter(YearMonth.from(minimumDate));
        previous.setEnabled(canGoPrevious);
        previous.setTextColor(canGoPrevious ? Color.BLACK : Color.GRAY);
        boolean canGoNext = maximumDate == null || month.isBefore(YearMonth.from(maximumDate));
        next.setEnabled(canGoNext);
        next.setTextColor(canGoNext ? Color.BLACK : Color.GRAY);

        int offset = month.atDay(1).getDayOfWeek().getValue() % 7;
        for (int i = 0; i < dayCells.length; i++) {
            TextView cell = dayCells[i];
            int dayOfMonth = i - offset + 1;
            if (dayOfMonth < 1 || dayOfMonth > month.lengthOfMonth()) {
                cell.setText("");
                cell.setBackground(null);
                continue;
            }
            LocalDate date = month.atDay(dayOfMonth);
            CalendarDay day = CalendarDay.from(date);
            DayViewFacade facade = new DayViewFacade();
            for (DayViewDecorator decorator : decorators) {
                if (decorator.shouldDecorate(day)) {
                    decorator.decorate(facade);
                }
            }
            Drawable background = null;
            if (facade.selectionDrawable != null) {
                Drawable.ConstantState state = facade.selectionDrawable.getConstantState();
                background = state != null ? state.newDrawable(getResources()) : facade.selectionDrawable;
            } else if (selectedDates.contains(day)) {
                GradientDrawable circle = new GradientDrawable();
                circle.setShape(GradientDrawable.OVAL);
                circle.setColor(selectionColor);
                background = circle;
            }
            boolean disabled = facade.daysDisabled || (minimumDate != null && date.isBefore(minimumDate))
                    || (maximumDate != null && date.isAfter(maximumDate));
            cell.setText(String.valueOf(dayOfMonth));
            cell.setBackground(background);
            cell.setTextColor(background != null ? Color.WHITE : disabled ? Color.GRAY : Color.BLACK);
        }
    }

    public void addDecorator(DayViewDecorator decorator) {
        decorators.add(decorator);
        showMonth(month);
    }

    public void setDateSelected(CalendarDay day, boolean selected) {
        if (selected) {
            selectedDates.add(day);
        } else {
            selectedDates.remove(day);
        }
        showMonth(month);
    }

    public void setSelectionColor(int color) {
        selectionColor = color;
        showMonth(month);
    }

    public int getTileHeight() {
        return tileHeight;
    }

    /** Height in pixels of every row (title, weekday names and weeks). */
    public void setTileHeight(int height) {
        tileHeight = height;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getLayoutParams().height = height;
        }
        requestLayout();
    }

    public State state() {
        return new State();
    }

    public class State {
        public StateBuilder edit() {
            return new StateBuilder();
        }
    }

    public class StateBuilder {
        private LocalDate minimumDate = MaterialCalendarView.this.minimumDate;
        private LocalDate maximumDate = MaterialCalendarView.this.maximumDate;

        public StateBuilder setMinimumDate(LocalDate date) {
            minimumDate = date;
            return this;
        }

        public StateBuilder setMaximumDate(LocalDate date) {
            maximumDate = date;
            return this;
        }

        /** Applies the dates; a shown month outside them moves to the nearest month inside. */
        public void commit() {
            MaterialCalendarView.this.minimumDate = minimumDate;
            MaterialCalendarView.this.maximumDate = maximumDate;
            YearMonth shown = month;
            if (maximumDate != null && shown.isAfter(YearMonth.from(maximumDate))) {
                shown = YearMonth.from(maximumDate);
            }
            if (minimumDate != null && shown.isBefore(YearMonth.from(minimumDate))) {
                shown = YearMonth.from(minimumDate);
            }
            showMonth(shown);
        }
    }
}
