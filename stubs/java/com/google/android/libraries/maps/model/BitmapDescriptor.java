// Stand-in for the Google Maps SDK v3 beta BitmapDescriptor (a marker image), which is not served.
package com.google.android.libraries.maps.model;

import android.graphics.Bitmap;

/** Holds either a bitmap or the hue of the default pin, so a run can read which image a marker shows. */
public final class BitmapDescriptor {
    private final Bitmap bitmap;
    private final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }

    /** The image given to fromBitmap, or null for a default pin. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The hue of a default pin (HUE_RED for defaultMarker()); unused when there is a bitmap. */
    public float getHue() {
        return hue;
    }
}
