/*
 * Keeps spacer wheel columns around the picker's visible wheels. Spacer views are looked up once
 * by id and cached, and update removes and re-adds them whenever the visible wheel set changes.
 */
package com.quanevik.date_picker;

import cn.carbswang.android.numberpickerview.library.NumberPickerView;

import java.util.HashMap;

public class EmptyWheelUpdater {

    private final PickerView pickerView;
    private final HashMap<Integer,NumberPickerView> views;

    EmptyWheelUpdater(PickerView pickerView) {
        this.pickerView = pickerView;
        views = getViews();
    }

    private HashMap<Integer,NumberPickerView> getViews() {
        HashMap<Integer,NumberPickerView> views = new HashMap<>();
        for (int id: Utils.emptyWheelIds) {
            NumberPickerView wheel = pickerView.findViewById(id);
            views.put(id,wheel);
        }
        return views;
    }

    void update() {
        // Removing first matters, because a view that still has a parent cannot be added to a
        // layout again.
        hideAll();
        int numOfWheels = pickerView.getVisibleWheels().size();
        // One empty column before, between and after the visible wheels
        int max = numOfWheels + 1;
        for(int i = 0; i < max; i++){
            int id = Utils.emptyWheelIds[i];
            NumberPickerView emptyWheel = views.get(id);
            // Index i*2 interleaves spacers with wheels: with 3 visible wheels, spacers land at 0,
            // 2, 4 and 6.
            pickerView.wheelsWrapper.addView(emptyWheel,i*2);
        }
    }

    private void hideAll() {
        for (NumberPickerView v : views.values()) {
            pickerView.wheelsWrapper.removeView(v);
        }
    }

}
