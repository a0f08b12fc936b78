/*
 * One action applied to a single wheel, as applyOnVisibleWheels does for each visible wheel.
 */
package com.quanevik.date_picker.wheelFunctions;

import com.quanevik.date_picker.wheels.Wheel;

public interface WheelFunction {
    void apply(Wheel wheel);
}
