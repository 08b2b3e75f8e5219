// Stand-in for AnimatedPieView's com.razerdp.widget.animatedpieview.AnimatedPieViewConfig (not served): the slices and look of a pie.
package com.razerdp.widget.animatedpieview;

import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Chainable holder of slices and pie settings. Each setter stores its value and returns this, but
 * unlike the library's config, which its view draws from, no getter here exposes anything but the
 * slice list.
 */
public class AnimatedPieViewConfig {

    private final List<SimplePieInfo> data = new ArrayList<>();
    private float startAngle;
    private boolean drawText;
    private long duration;
    private float textSize;
    private int strokeWidth;
    private boolean animatePie = true;
    private int focusAlphaType;
    private int textGravity;

    public AnimatedPieViewConfig addData(SimplePieInfo info) {
        data.add(info);
        return this;
    }

    public List<SimplePieInfo> getData() {
        return data;
    }

    public AnimatedPieViewConfig startAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public AnimatedPieViewConfig drawText(boolean drawText) {
        this.drawText = drawText;
        return this;
    }

    public AnimatedPieViewConfig duration(long duration) {
        this.duration = duration;
        return this;
    }

    public AnimatedPieViewConfig textSize(float textSize) {
        this.textSize = textSize;
        return this;
    }

    public AnimatedPieViewConfig strokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        return this;
    }

    public AnimatedPieViewConfig animaPie(boolean animatePie) {
        this.animatePie = animatePie;
        return this;
    }

    public AnimatedPieViewConfig focusAlphaType(int focusAlphaType) {
        this.focusAlphaType = focusAlphaType;
        return this;
    }

    public AnimatedPieViewConfig textGravity(int textGravity) {
        this.textGravity = textGravity;
        return this;
    }
}
