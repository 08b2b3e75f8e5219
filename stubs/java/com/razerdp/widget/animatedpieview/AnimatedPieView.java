// Stand-in for AnimatedPieView's com.razerdp.widget.animatedpieview.AnimatedPieView (not served): a plain view that keeps its config.
package com.razerdp.widget.animatedpieview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AnimatedPieView extends View {

    private AnimatedPieViewConfig config;
    private boolean started;

    public AnimatedPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyConfig(AnimatedPieViewConfig config) {
        this.config = config;
        started = false;
    }

    public AnimatedPieViewConfig getConfig() {
        return config;
    }

    public void start() {
        // Only sets a flag; the library's view animates and draws slices.
        started = true;
        invalidate();
    }
}
