package in.talvivio.bolt.mapCluster;

import android.content.Context;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws a single tracker of the clustered map like a plain tracker marker: its own icon, flat,
 * with the tracker name as title and the InfoWindowPojo JSON as snippet. Groups keep the
 * default count bubble.
 */
public class TrackerMarkerClusterRenderer extends DefaultClusterRenderer<TrackerMarkerCluster> {

    public TrackerMarkerClusterRenderer(Context context, GoogleMap map, ClusterManager<TrackerMarkerCluster> clusterManager) {
        super(context, map, clusterManager);
    }

    @Override
    protected void onBeforeClusterItemRendered(TrackerMarkerCluster item, MarkerOptions markerOptions) {
        super.onBeforeClusterItemRendered(item, markerOptions);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(item.getIcon())).flat(true);
    }
}
