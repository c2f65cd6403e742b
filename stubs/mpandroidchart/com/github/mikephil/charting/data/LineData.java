// Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart, JitPack only, not served):
// the data sets a line chart shows, with their common bounds.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineData {
    private final List<LineDataSet> dataSets = new ArrayList<>();
    private float yMin;
    private float yMax;
    private float xMin;
    private float xMax;

    public LineData() {
    }

    public void addDataSet(LineDataSet set) {
        if (set == null) return;
        dataSets.add(set);
        notifyDataChanged();
    }

    /** The data set at that index, or null when there is none. */
    public LineDataSet getDataSetByIndex(int index) {
        return index >= 0 && index < dataSets.size() ? dataSets.get(index) : null;
    }

    public int getDataSetCount() {
        return dataSets.size();
    }

    public List<LineDataSet> getDataSets() {
        // A read-only view here; MPAndroidChart returns its own list.
        return Collections.unmodifiableList(dataSets);
    }

    /** Adds the entry to the data set at that index; ignored when there is no such set. */
    public void addEntry(Entry entry, int dataSetIndex) {
        LineDataSet set = getDataSetByIndex(dataSetIndex);
        // Ignored silently here; MPAndroidChart logs an error for a bad index.
        if (set == null) return;
        set.addEntry(entry);
        notifyDataChanged();
    }

    /** Recomputes the common bounds from the data sets that have entries. */
    public void notifyDataChanged() {
        boolean any = false;
        for (LineDataSet set : dataSets) {
            if (set.getEntryCount() == 0) continue;
            if (!any) {
                yMin = set.getYMin();
                yMax = set.getYMax();
                xMin = set.getXMin();
                xMax = set.getXMax();
                any = true;
            } else {
                yMin = Math.min(yMin, set.getYMin());
                yMax = Math.max(yMax, set.getYMax());
                xMin = Math.min(xMin, set.getXMin());
                xMax = Math.max(xMax, set.getXMax());
            }
        }
        // All bounds become 0 when no set has entries; MPAndroidChart keeps its ±Float.MAX_VALUE
        // starting bounds instead.
        if (!any) yMin = yMax = xMin = xMax = 0f;
    }

    /** Entries in all data sets. */
    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : dataSets) count += set.getEntryCount();
        return count;
    }

    public float getYMin() {
        return yMin;
    }

    public float getYMax() {
        return yMax;
    }

    public float getXMin() {
        return xMin;
    }

    public float getXMax() {
        return xMax;
    }
}
