/*
 * Builds the picker from one NumberPickerView per WheelType and, on each update, shows only the
 * wheels that the mode and the device's hour format call for. A turned wheel reports to the
 * WheelChangeListener together with the Wheel that moved. getDateFormat and getDateString build a
 * pattern and a text that line up field by field. Each starts with the fields no visible wheel
 * shows, taken from the stored date in timeZone, and then appends each visible wheel's pattern or
 * current value in wheel order.
 */
package com.quanevik.date_picker;

import static com.quanevik.date_picker.WheelType.*;

import android.content.Context;
import android.text.format.DateFormat;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import com.quanevik.date_picker.wheelFunctions.WheelFunction;
import com.quanevik.date_picker.wheels.Wheel;
import com.vallelix.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * The date picker view: the wheels that the mode shows, with empty wheels around them.
 */
public class PickerView extends FrameLayout {

    /**
     * Every Wheel formats its values in this zone; the manager's offset prop replaces it.
     */
    public TimeZone timeZone = TimeZone.getDefault();
    public final LinearLayout wheelsWrapper;

    Calendar date = Calendar.getInstance();
    /**
     * Null when the prop is not given, in which case the day and year wheels reach one and a
     * hundred years around date instead.
     */
    Calendar minimumDate;
    Calendar maximumDate;
    String mode = "datetime";

    private final Wheel[] wheels = new Wheel[WheelType.values().length];
    private final WheelChangeListener wheelChangeListener = new WheelChangeListenerImpl(this);
    private final EmptyWheelUpdater emptyWheelUpdater;

    public PickerView(Context context) {
        super(context);
        inflate(context, R.layout.date_picker, this);
        wheelsWrapper = findViewById(R.id.wheelsWrapper);
        // The layout holds one wheel for each WheelType, in its order.
        for (WheelType type : WheelType.values()) {
            final Wheel wheel = new Wheel(this, type, (NumberPickerView) wheelsWrapper.getChildAt(type.ordinal()));
            // Each lambda captures its own wheel, so the listener learns which column moved.
            wheel.picker.setOnValueChangedListener((picker, oldVal, newVal) -> wheelChangeListener.onChange(wheel));
            wheels[type.ordinal()] = wheel;
        }
        emptyWheelUpdater = new EmptyWheelUpdater(this);
    }

    public void update() {
        // The wheels are detached here but kept in the wheels array, so a mode change re-adds them
        // in the new order.
        wheelsWrapper.removeAllViews();
        for (Wheel wheel : getVisibleWheels()) {
            wheelsWrapper.addView(wheel.picker);
            wheel.update();
        }
        emptyWheelUpdater.update();
    }

    public ArrayList<Wheel> getVisibleWheels() {
        // Any mode other than "date" starts from the datetime set. For example, "time" on a
        // 12-hour device ends with HOUR, MINUTE and AM_PM.
        List<WheelType> types = new ArrayList<>(mode.equals("date") ? Arrays.asList(DATE, MONTH, YEAR) : Arrays.asList(DAY, HOUR, MINUTE, AM_PM));
        if (mode.equals("time")) {
            types.remove(DAY);
        }
        if (DateFormat.is24HourFormat(getContext())) {
            types.remove(AM_PM);
        }
        ArrayList<Wheel> visible = new ArrayList<>();
        for (WheelType type : types) {
            visible.add(wheels[type.ordinal()]);
        }
        return visible;
    }

    public void applyOnVisibleWheels(WheelFunction function) {
        for (Wheel wheel : getVisibleWheels()) {
            function.apply(wheel);
        }
    }

    // The parts of the date that no visible wheel shows
    private String hiddenPattern() {
        // In date mode the hours and minutes are kept, so a date of 10:30 stays 10:30 when the
        // date wheels turn; datetime hides nothing.
        return mode.equals("date") ? "HH:mm" : mode.equals("time") ? "yyyy-MM-dd" : "";
    }

    public SimpleDateFormat getDateFormat() {
        StringBuilder pattern = new StringBuilder(hiddenPattern());
        for (Wheel wheel : getVisibleWheels()) {
            pattern.append(' ').append(wheel.getPattern());
        }
        // In date mode this gives "HH:mm d MMMM yyyy". In datetime the empty hidden part leaves a
        // leading space, which getDateString reproduces.
        return new SimpleDateFormat(pattern.toString());
    }

    public String getDateString() {
        SimpleDateFormat hidden = new SimpleDateFormat(hiddenPattern());
        hidden.setTimeZone(timeZone);
        // In date mode with a time of 10:30 in timeZone this starts with "10:30", followed by one
        // space and the text of each wheel.
        StringBuilder value = new StringBuilder(hidden.format(date.getTime()));
        for (Wheel wheel : getVisibleWheels()) {
            value.append(' ').append(wheel.getValue());
        }
        return value.toString();
    }

    public Calendar getDate() {
        // Returns the stored Calendar itself, so callers share it with the view.
        return date;
    }

    public Calendar getMinimumDate() {
        return minimumDate;
    }

    public Calendar getMaximumDate() {
        return maximumDate;
    }
}
