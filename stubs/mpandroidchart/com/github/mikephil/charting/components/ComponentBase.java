// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// what every chart component has: an on/off switch and a text colour.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * Unlike MPAndroidChart's ComponentBase, keeps no offsets, typeface or text size.
 */
public abstract class ComponentBase {
    private boolean enabled = true;
    private int textColor = Color.BLACK;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        textColor = color;
    }
}
