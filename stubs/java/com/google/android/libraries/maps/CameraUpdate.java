// Stand-in for the Google Maps SDK v3 beta CameraUpdate, which is not served.
package com.google.android.libraries.maps;

import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;

/** A camera move: either to a given position or to fit bounds into a given pixel area. */
public final class CameraUpdate {
    /** Width of the whole world in dp at zoom 0. */
    private static final double WORLD_DP = 256.0;

    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int width;
    private final int height;
    private final int padding;

    CameraUpdate(CameraPosition position) {
        this.position = position;
        this.bounds = null;
        this.width = 0;
        this.height = 0;
        this.padding = 0;
    }

    CameraUpdate(LatLngBounds bounds, int width, int height, int padding) {
        this.position = null;
        this.bounds = bounds;
        this.width = width;
        this.height = height;
        this.padding = padding;
    }

    /**
     * The position this update leads to. For bounds: the Mercator centre of the bounds, bearing
     * and tilt 0, and the largest zoom at which the bounds fit into width x height less padding
     * on every side (unbounded for a single point; the map clamps it).
     */
    CameraPosition resolve(float density) {
        if (position != null) {
            return position;
        }
        double south = mercatorY(bounds.southwest.latitude);
        double north = mercatorY(bounds.northeast.latitude);
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        if (lngSpan < 0) {
            lngSpan += 360.0;
        }
        double worldPx = WORLD_DP * density;
        double availableWidth = Math.max(1, width - 2 * padding);
        double availableHeight = Math.max(1, height - 2 * padding);
        double zoomX = log2(availableWidth / (worldPx * lngSpan / 360.0));
        double zoomY = log2(availableHeight / (worldPx * (north - south) / (2 * Math.PI)));
        float zoom = (float) Math.min(zoomX, zoomY);
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((south + north) / 2)));
        double centerLng = bounds.southwest.longitude + lngSpan / 2;
        return new CameraPosition(new LatLng(centerLat, centerLng), zoom, 0, 0);
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
