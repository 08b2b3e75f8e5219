// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (not served): a vertical axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    private boolean drawZeroLine;

    public void setDrawZeroLine(boolean enabled) {
        this.drawZeroLine = enabled;
    }
}
