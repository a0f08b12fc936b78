/*
 * Receives the wheel whose value a user turned.
 */
package com.quanevik.date_picker;

import com.quanevik.date_picker.wheels.Wheel;

public interface WheelChangeListener {
    void onChange(Wheel sender);
}
