/*
 * Each Wheel owns one NumberPickerView and a list of display strings. update picks a pattern, a
 * start, a step field and either a count or an end by type, then steps a Calendar to fill the list
 * and hands it to the picker. The picker's value is an index into that list. Dates are matched to
 * the list by formatting them with the same pattern in the PickerView's time zone, so getValue and
 * animateToDate rely on the list from the latest update.
 */
package com.quanevik.date_picker.wheels;

import android.text.format.DateFormat;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.quanevik.date_picker.PickerView;
import com.quanevik.date_picker.WheelType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One wheel column; its type chooses the date pattern and the values it shows.
 */
public class Wheel {

    public final NumberPickerView picker;
    private final PickerView pickerView;
    private final WheelType type;
    /**
     * Null until the first update, and both getPattern and format depend on it.
     */
    private String pattern;
    private List<String> values = new ArrayList<>();

    public Wheel(PickerView pickerView, WheelType type, NumberPickerView picker) {
        this.pickerView = pickerView;
        this.type = type;
        this.picker = picker;
    }

    public String getPattern() {
        return pattern;
    }

    public String getValue() {
        // The picker's value is the index of the shown entry in values.
        return values.get(picker.getValue());
    }

    private SimpleDateFormat format() {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // Values and lookups use the same zone, so the text of a date always matches the entry
        // that was built for it.
        format.setTimeZone(pickerView.timeZone);
        return format;
    }

    // The bound if set, else the picker's date moved by the given number of years
    private Calendar bound(Calendar bound, int years) {
        Calendar calendar = Calendar.getInstance(pickerView.timeZone);
        // Only the instant is copied into a new Calendar, so later set calls never change the
        // stored bound or date.
        calendar.setTime((bound != null ? bound : pickerView.getDate()).getTime());
        if (bound == null) {
            // For example, with no minimum, a date of 2026-06-15 and years of -1, this gives
            // 2025-06-15.
            calendar.add(Calendar.YEAR, years);
        }
        return calendar;
    }

    /**
     * Fills the wheel with its values and turns it to the picker's date.
     */
    public void update() {
        Calendar start = Calendar.getInstance(pickerView.timeZone);
        start.clear();
        // A month of 31 days
        start.set(2000, Calendar.JANUARY, 1);
        Calendar end = null;
        int field = Calendar.DATE;
        // DAY and YEAR keep this count and stop at end instead; every other type keeps end null
        // and stops at its count.
        int count = Integer.MAX_VALUE;
        // Read on each update, so a change to the device's hour format shows at the next update.
        boolean is24Hour = DateFormat.is24HourFormat(pickerView.getContext());
        switch (type) {
            case DAY:
                pattern = "EEE MMM d yyyy";
                // With a minimum of 2026-06-01 and a maximum of 2028-03-01, this yields one entry
                // per day from 1 June 2026 through 1 March 2028.
                start = bound(pickerView.getMinimumDate(), -1);
                end = bound(pickerView.getMaximumDate(), 1);
                break;
            case DATE:
                pattern = "d";
                count = 31;
                break;
            case MONTH:
                pattern = "MMMM";
                field = Calendar.MONTH;
                count = 12;
                break;
            case YEAR:
                pattern = "yyyy";
                field = Calendar.YEAR;
                start = bound(pickerView.getMinimumDate(), -100);
                // Starting on 1 January lets the last year count. A minimum of 2026-06-01 and a
                // maximum of 2028-03-01 give 2026, 2027 and 2028; a start on 1 June would stop
                // before 2028.
                start.set(Calendar.DAY_OF_YEAR, 1);
                end = bound(pickerView.getMaximumDate(), 100);
                break;
            case HOUR:
                pattern = is24Hour ? "HH" : "h";
                field = Calendar.HOUR_OF_DAY;
                // The 12-hour wheel starts at midnight, so its values read 12, then 1 to 11.
                count = is24Hour ? 24 : 12;
                break;
            case MINUTE:
                pattern = "mm";
                field = Calendar.MINUTE;
                count = 60;
                break;
            case AM_PM:
                pattern = "a";
                field = Calendar.AM_PM;
                // Midnight and one step on give the two day-period markers.
                count = 2;
                break;
        }
        // From midnight, so that the last day or year before the end is counted
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        SimpleDateFormat format = format();
        values = new ArrayList<>();
        // The end is inclusive: a start equal to end is still added.
        while (values.size() < count && (end == null || !start.after(end))) {
            values.add(format.format(start.getTime()));
            start.add(field, 1);
        }
        // After replacing the values, the picker is turned back to the stored date, because the
        // old index may now point at other text.
        picker.refreshByNewDisplayedValues(values.toArray(new String[0]));
        animateToDate(pickerView.getDate());
    }

    public void animateToDate(Calendar date) {
        // The entry is found by its text, so a date outside the wheel's values gets index -1 from
        // indexOf.
        picker.smoothScrollToValue(values.indexOf(format().format(date.getTime())), false);
    }
}
