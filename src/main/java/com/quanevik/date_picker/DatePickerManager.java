/*
 * Exposes PickerView to React Native as a view manager. Each prop setter only stores a converted
 * value on the view, and onAfterUpdateTransaction then rebuilds the view once, so props can arrive
 * in any order within a batch.
 */
package com.quanevik.date_picker;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

public class DatePickerManager extends SimpleViewManager<PickerView> {

    /**
     * Overwritten by every createViewInstance call, so it holds the context of the most recently
     * created view.
     */
    public static ThemedReactContext context;

    @Override
    public String getName() {
        return "DatePickerManager";
    }

    @Override
    protected PickerView createViewInstance(ThemedReactContext reactContext) {
        DatePickerManager.context = reactContext;
        return new PickerView(reactContext);
    }

    @ReactProp(name = "date")
    public void setDate(PickerView view, String date) {
        // Null stores null. Text not in the UTC millisecond ISO form makes Utils throw
        // IllegalArgumentException.
        view.date = Utils.isoToCalendar(date);
    }

    @ReactProp(name = "mode")
    public void setMode(PickerView view, String mode) {
        view.mode = mode;
    }

    @ReactProp(name = "minimumDate")
    public void setMinimumDate(PickerView view, String date) {
        view.minimumDate = Utils.isoToCalendar(date);
    }

    @ReactProp(name = "maximumDate")
    public void setMaximumDate(PickerView view, String date) {
        view.maximumDate = Utils.isoToCalendar(date);
    }

    // Without an offset the device's time zone is used.
    @ReactProp(name = "timeZoneOffsetInMinutes")
    public void setTimeZoneOffsetInMinutes(PickerView view, String offset) {
        // The offset counts minutes east of UTC, so "-90" gives -5400000 ms. Non-numeric text
        // throws NumberFormatException.
        view.timeZone = offset == null ? TimeZone.getDefault() : new SimpleTimeZone(Integer.parseInt(offset) * 60000, "GMT");
    }

    @Override
    protected void onAfterUpdateTransaction(PickerView view) {
        super.onAfterUpdateTransaction(view);
        // Runs after every prop of the batch is set, so the wheels are built from the final mode,
        // dates and zone together.
        view.update();
    }
}
