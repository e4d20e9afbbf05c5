/*
 * NumberPicker subclass whose only constructor passes the context and XML attributes straight to
 * NumberPicker, so it can be inflated from layouts.
 */
package com.evrinor.wearbatterymeter.common.battery.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

public class RangeNumberPicker extends NumberPicker {
    public RangeNumberPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
