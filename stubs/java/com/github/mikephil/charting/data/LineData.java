// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (not served): the data sets of a line chart and their value labels.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LineData {

    private final List<LineDataSet> dataSets;
    private float valueTextSize = 9f;
    private List<Integer> valueTextColors = new ArrayList<>();
    private boolean drawValues = true;

    public LineData(LineDataSet... dataSets) {
        this.dataSets = new ArrayList<>(Arrays.asList(dataSets));
    }

    public List<LineDataSet> getDataSets() {
        return dataSets;
    }

    /**
     * These settings stay on the data alone, whereas MPAndroidChart passes each one on to every
     * data set.
     */
    public void setValueTextSize(float size) {
        this.valueTextSize = size;
    }

    public void setValueTextColors(List<Integer> colors) {
        this.valueTextColors = colors;
    }

    public void setDrawValues(boolean enabled) {
        this.drawValues = enabled;
    }
}
