/*
 * Wraps one drawable in a single-layer LayerDrawable and tints it with translucent black whenever
 * the view's state set contains state_pressed.
 */
package com.netease.mpay.oversea.widget;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * A button's drawable that darkens while pressed.
 */
public class PressedStateDrawable extends LayerDrawable {
    public PressedStateDrawable(Drawable drawable) {
        super(new Drawable[]{drawable});
    }

    @Override
    protected boolean onStateChange(int[] states) {
        boolean pressed = false;
        for (int state : states) {
            pressed |= state == android.R.attr.state_pressed;
        }
        if (pressed) {
            // Alpha 0x44 is 68 of 255, about 27% black; SRC_ATOP leaves the image's transparent
            // pixels untouched.
            setColorFilter(Color.argb(0x44, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            clearColorFilter();
        }
        return super.onStateChange(states);
    }

    @Override
    public boolean isStateful() {
        // Without true the view would not pass its state changes on, so onStateChange would never
        // tint.
        return true;
    }
}
