package com.quanevik.date_picker;

import com.vallelix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class Utils {

    // One more than the most wheels shown at once (DAY, HOUR, MINUTE and AM_PM)
    static final int[] emptyWheelIds = {R.id.emptyWheel1, R.id.emptyWheel2, R.id.emptyWheel3, R.id.emptyWheel4, R.id.emptyWheel5};

    // ISO 8601 in UTC with milliseconds, as JavaScript's Date writes and reads it
    private static SimpleDateFormat isoFormat() {
        // Locale.US keeps the digits and separators the same whatever the device locale is.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        // 'Z' is a literal, not a parsed zone, so the format itself must be in UTC.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    static String dateToIso(Calendar date) {
        return isoFormat().format(date.getTime());
    }

    static Calendar isoToCalendar(String date) {
        if (date == null) {
            // A null string means the value is unset, e.g. no bound.
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(isoFormat().parse(date));
        } catch (ParseException e) {
            // Any other form fails, e.g. one without milliseconds such as "2026-06-15T10:30:00Z".
            throw new IllegalArgumentException(e);
        }
        return calendar;
    }
}
