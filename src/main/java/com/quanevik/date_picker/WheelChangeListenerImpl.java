/*
 * Reacts to a wheel change by parsing the date the visible wheels now show and checking it against
 * the picker's optional minimum and maximum. An out-of-range date sends the wheels animating back
 * to the nearest bound and emits nothing. An in-range date is sent to JavaScript as a dateChange
 * event for the picker's view id.
 */
package com.quanevik.date_picker;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.quanevik.date_picker.wheelFunctions.AnimateToDate;
import com.quanevik.date_picker.wheels.Wheel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class WheelChangeListenerImpl implements WheelChangeListener {

    private final PickerView pickerView;

    public WheelChangeListenerImpl(PickerView pickerView) {
        this.pickerView = pickerView;
    }

    @Override
    public void onChange(Wheel sender) {
        final WritableMap date = Arguments.createMap();
        final TimeZone timeZone = pickerView.timeZone;
        final SimpleDateFormat dateFormat = pickerView.getDateFormat();
        final Calendar minDate = pickerView.getMinimumDate();
        final Calendar maxDate = pickerView.getMaximumDate();
        try {
            // The zone is set before parsing so the wheel text is read as a time in the picker's
            // zone.
            dateFormat.setTimeZone(timeZone);
            final Calendar newSelectedDate = Calendar.getInstance(timeZone);
            newSelectedDate.setTime(dateFormat.parse(pickerView.getDateString()));

            if (minDate != null && newSelectedDate.before(minDate)) {
                pickerView.applyOnVisibleWheels(new AnimateToDate(minDate));
            } else if (maxDate != null && newSelectedDate.after(maxDate)) {
                pickerView.applyOnVisibleWheels(new AnimateToDate(maxDate));
            }else {
                date.putString("date", Utils.dateToIso(newSelectedDate));
                DatePickerManager.context.getJSModule(RCTEventEmitter.class).receiveEvent(pickerView.getId(), "dateChange", date);
            }
        } catch (ParseException e) {
            // A string the format cannot parse is only logged, and no event is sent.
            e.printStackTrace();
        }
    }
}
