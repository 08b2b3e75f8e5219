// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (not served): what an axis draws.
package com.github.mikephil.charting.components;

public abstract class AxisBase extends ComponentBase {

    protected boolean drawLabels = true;
    protected boolean drawAxisLine = true;
    protected boolean drawGridLines = true;
    protected int labelCount = 6;
    protected boolean forceLabels;

    public void setDrawLabels(boolean enabled) {
        this.drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        this.drawAxisLine = enabled;
    }

    public void setDrawGridLines(boolean enabled) {
        this.drawGridLines = enabled;
    }

    public void setLabelCount(int count, boolean force) {
        // The count is stored as given, whereas MPAndroidChart's setLabelCount clamps it to
        // between 2 and 25.
        this.labelCount = count;
        this.forceLabels = force;
    }
}
