// Stand-in for NumberPickerView, a wheel widget that no reachable registry serves: holds the
// displayed values and the selected one, draws the selected value, and scrolls to a value.
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class NumberPickerView extends View {
    public interface OnValueChangeListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] displayedValues = new String[0];
    private int value;
    private OnValueChangeListener listener;

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void refreshByNewDisplayedValues(String[] values) {
        displayedValues = values;
        invalidate();
    }

    public int getValue() {
        return value;
    }

    public void setOnValueChangedListener(OnValueChangeListener listener) {
        this.listener = listener;
    }

    /** Moves to the value; with needRespond the listener hears of it, as after a finished fling. */
    public void smoothScrollToValue(int toValue, boolean needRespond) {
        int oldValue = value;
        // Jumps at once; the library animates the scroll and reports the change when it ends.
        value = toValue;
        invalidate();
        if (needRespond && listener != null && oldValue != toValue) {
            listener.onValueChange(this, oldValue, toValue);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayedValues.length > 0) {
            canvas.drawText(displayedValues[value], getWidth() / 2f, getHeight() / 2f, paint);
        }
    }
}
