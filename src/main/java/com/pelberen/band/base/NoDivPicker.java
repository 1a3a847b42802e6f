/*
 * setRange sets the bounds and the value, then applyStyle removes the dividers. On API 29 and
 * later this uses setSelectionDividerHeight(0). On older versions it swaps the picker's private
 * divider drawable, reached through reflection, for a transparent one.
 */
package com.pelberen.band.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.lang.reflect.Field;

/**
 * NumberPicker without the two selection divider lines, used by the time and value pickers.
 */
public class NoDivPicker extends NumberPicker {

    public NoDivPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the selection dividers.
     */
    public void applyStyle() {
        if (Build.VERSION.SDK_INT >= 29) {
            setSelectionDividerHeight(0);
            return;
        }
        try {
            // If the field lookup or write fails, the exception is printed and the dividers stay
            // as drawn.
            Field field = NumberPicker.class.getDeclaredField("mSelectionDivider");
            field.setAccessible(true);
            field.set(this, new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Redraws so the transparent divider takes effect at once.
        invalidate();
    }

    /**
     * Shows min .. end - 1 and selects value, e.g. (0, 24, hour) for the hours of a day.
     */
    public void setRange(int min, int end, int value) {
        setMinValue(min);
        // end is exclusive, so (0, 24, hour) allows 0 to 23; the bounds are set before the value
        // because NumberPicker clamps setValue to its range.
        setMaxValue(end - 1);
        setValue(value);
        applyStyle();
    }
}
