/*
 * Enumerates the seven wheel kinds the date picker distinguishes.
 */
package com.quanevik.date_picker;

public enum WheelType {
    DAY,
    DATE,
    MONTH,
    YEAR,
    HOUR,
    MINUTE,
    AM_PM
}
