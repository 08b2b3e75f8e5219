// Stand-in for AnimatedPieView's com.razerdp.widget.animatedpieview.data.SimplePieInfo (not served): one slice, its value and colour.
package com.razerdp.widget.animatedpieview.data;

public class SimplePieInfo {

    private double value;
    private int color;

    public SimplePieInfo setValue(double value) {
        this.value = value;
        return this;
    }

    public SimplePieInfo setColor(int color) {
        this.color = color;
        return this;
    }

    public double getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
