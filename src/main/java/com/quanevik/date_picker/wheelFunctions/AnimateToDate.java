/*
 * Wraps one Calendar so that every visible wheel can be turned to it through applyOnVisibleWheels.
 */
package com.quanevik.date_picker.wheelFunctions;

import com.quanevik.date_picker.wheels.Wheel;

import java.util.Calendar;

public class AnimateToDate implements WheelFunction {

    private final Calendar date;

    public AnimateToDate(Calendar date) {
        this.date = date;
    }

    @Override
    public void apply(Wheel wheel) {
        wheel.animateToDate(date);
    }
}
