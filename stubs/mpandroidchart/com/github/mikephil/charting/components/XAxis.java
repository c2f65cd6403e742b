// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the horizontal axis.
package com.github.mikephil.charting.components;

/**
 * No label position or rotation, unlike MPAndroidChart's XAxis.
 */
public class XAxis extends AxisBase {
}
