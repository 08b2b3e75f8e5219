// Stand-in for android-maps-utils DefaultClusterRenderer (for the Maps SDK v3 beta), which is not served.
package com.google.maps.android.clustering.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Draws each group of 4 or more items as one cluster marker (a circle with the count) and every
 * other item as its own marker, through the protected hooks subclasses override. An item that
 * stays single keeps its marker from one clustering to the next.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context context;
    private final GoogleMap map;
    private final ClusterManager<T> clusterManager;
    private Map<T, Marker> markerByItem = new LinkedHashMap<>();
    private final Map<Marker, T> itemByMarker = new HashMap<>();
    private final Map<Marker, Cluster<T>> clusterByMarker = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        this.context = context;
        this.map = map;
        this.clusterManager = clusterManager;
    }

    /** Called by ClusterManager.cluster() with the new groups. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        clusterManager.getClusterMarkerCollection().clear();
        clusterByMarker.clear();
        Map<T, Marker> kept = new LinkedHashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                onBeforeClusterRendered(cluster, options);
                Marker marker = clusterManager.getClusterMarkerCollection().addMarker(options);
                clusterByMarker.put(marker, cluster);
                continue;
            }
            for (T item : cluster.getItems()) {
                Marker marker = markerByItem.get(item);
                if (marker == null || !map.getMarkers().contains(marker)) {
                    if (marker != null) {
                        clusterManager.getMarkerCollection().remove(marker);
                    }
                    MarkerOptions options = new MarkerOptions().position(item.getPosition());
                    onBeforeClusterItemRendered(item, options);
                    marker = clusterManager.getMarkerCollection().addMarker(options);
                    onClusterItemRendered(item, marker);
                }
                kept.put(item, marker);
            }
        }
        for (Map.Entry<T, Marker> entry : markerByItem.entrySet()) {
            if (!kept.containsKey(entry.getKey())) {
                clusterManager.getMarkerCollection().remove(entry.getValue());
            }
        }
        markerByItem = kept;
        itemByMarker.clear();
        for (Map.Entry<T, Marker> entry : kept.entrySet()) {
            itemByMarker.put(entry.getValue(), entry.getKey());
        }
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    /** Gives the item's marker the item's title and snippet. */
    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle()).snippet(item.getSnippet());
    }

    protected void onClusterItemRendered(T clusterItem, Marker marker) {
    }

    /** Gives the cluster marker a blue circle showing the number of items. */
    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        // Shows the exact count on one fixed blue, while the real renderer shows bucketed counts
        // such as 20+ in colours that change with the size.
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * density);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x21, 0x96, 0xf3));
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(String.valueOf(cluster.getSize()), size / 2f, size / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).anchor(0.5f, 0.5f);
    }

    public T getClusterItem(Marker marker) {
        return itemByMarker.get(marker);
    }

    public Cluster<T> getCluster(Marker marker) {
        return clusterByMarker.get(marker);
    }
}
