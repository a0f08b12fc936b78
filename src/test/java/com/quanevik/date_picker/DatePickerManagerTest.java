/*
 * Drives the date picker the way React Native would and checks the result through its wheels.
 * picker builds a view in UTC with a fixed date, minimum and maximum. The tests then turn wheels
 * and read the wheel indexes, the event logged under ReactNativeJS, and the order of real and
 * empty wheels.
 */
package com.quanevik.date_picker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Plays React Native's part: takes the manager from the app's packages, makes a view and sets its props. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerManagerTest {

    private final DatePickerManager manager = managerOfTheApp();

    private static DatePickerManager managerOfTheApp() {
        ReactApplication app = (ReactApplication) RuntimeEnvironment.getApplication();
        // getPackages is protected, so it is called through reflection; element 0 is
        // DatePickerPackage, and its first manager is its only one.
        List<ReactPackage> packages = ReflectionHelpers.callInstanceMethod(app.getReactNativeHost(), "getPackages");
        return (DatePickerManager) packages.get(0).createViewManagers(new ReactApplicationContext(RuntimeEnvironment.getApplication())).get(0);
    }

    private PickerView picker(String mode) {
        PickerView view = manager.createViewInstance(new ThemedReactContext(
                new ReactApplicationContext(RuntimeEnvironment.getApplication()), RuntimeEnvironment.getApplication()));
        // An offset of 0 puts every wheel in UTC, so the ISO instants below read unchanged on the
        // wheels.
        manager.setTimeZoneOffsetInMinutes(view, "0");
        manager.setMode(view, mode);
        manager.setDate(view, "2026-06-15T10:30:00.000Z");
        manager.setMinimumDate(view, "2026-06-01T00:00:00.000Z");
        manager.setMaximumDate(view, "2028-03-01T00:00:00.000Z");
        // This id comes back as the first item of the emitted event, the 7 in the expected log
        // line.
        view.setId(7);
        // Builds the wheels only after all props are set, through the same hook the manager
        // overrides.
        manager.onAfterUpdateTransaction(view);
        return view;
    }

    // Wheels sit at the odd places of wheelsWrapper: date mode shows DATE, MONTH and YEAR.
    private static NumberPickerView wheel(PickerView view, int visibleIndex) {
        return (NumberPickerView) view.wheelsWrapper.getChildAt(visibleIndex * 2 + 1);
    }

    private static void assertWheels(PickerView view, int... values) {
        for (int i = 0; i < values.length; i++) {
            assertEquals(values[i], wheel(view, i).getValue());
        }
    }

    @Test
    public void turningAWheelEmitsTheDate() {
        PickerView view = picker("date");
        // Index 14 on the first wheel is the 15th, index 5 is June, and index 0 is 2026, the first
        // year on the wheel.
        assertWheels(view, 14, 5, 0);

        // Year index 1 is 2027. The hidden HH:mm part keeps 10:30 in the emitted date.
        wheel(view, 2).smoothScrollToValue(1, true);
        assertEquals("RCTEventEmitter.receiveEvent [7, dateChange, {date=2027-06-15T10:30:00.000Z}]",
                ShadowLog.getLogsForTag("ReactNativeJS").get(0).msg);
    }

    @Test
    public void outOfRangeTurnsBackToTheBoundWithoutEvent() {
        PickerView view = picker("date");
        // Month index 4 is May. 15 May 2026 falls before the minimum of 1 June 2026, so the wheels
        // go back to 1 June 2026.
        wheel(view, 1).smoothScrollToValue(4, true);
        assertWheels(view, 0, 5, 0);

        // Year index 2 is 2028. 1 June 2028 falls after the maximum of 1 March 2028, so the wheels
        // show 1 March 2028.
        wheel(view, 2).smoothScrollToValue(2, true);
        assertWheels(view, 0, 2, 2);
        // Neither of the two out-of-range turns logged an event.
        assertTrue(ShadowLog.getLogsForTag("ReactNativeJS").isEmpty());
    }

    @Test
    public void emptyWheelsStandAroundTheVisibleOnes() {
        PickerView view = picker("date");
        assertLayout(view, 3);
        manager.setMode(view, "datetime");
        manager.onAfterUpdateTransaction(view);
        // Datetime shows four wheels, so AM_PM is visible, which means the tests run with a
        // 12-hour clock.
        assertLayout(view, 4);
        manager.setMode(view, "time");
        manager.onAfterUpdateTransaction(view);
        // Time mode drops DAY, leaving HOUR, MINUTE and AM_PM.
        assertLayout(view, 3);
    }

    private static void assertLayout(PickerView view, int visibleWheels) {
        // Real and empty wheels alternate, starting and ending with an empty one, so n wheels give
        // 2n + 1 children; four wheels use all five empty ids.
        assertEquals(visibleWheels * 2 + 1, view.wheelsWrapper.getChildCount());
        for (int i = 0; i < view.wheelsWrapper.getChildCount(); i++) {
            int id = view.wheelsWrapper.getChildAt(i).getId();
            // A child counts as empty when its id is one of Utils.emptyWheelIds.
            boolean empty = Arrays.stream(Utils.emptyWheelIds).anyMatch(emptyId -> emptyId == id);
            assertEquals(i % 2 == 0, empty);
        }
    }
}
