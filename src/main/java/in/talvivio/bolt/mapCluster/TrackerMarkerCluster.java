package in.talvivio.bolt.mapCluster;

import android.graphics.Bitmap;

import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import in.talvivio.bolt.boltPojos.TrackerData;

/**
 * One tracker on the clustered map. The title is the tracker name and the snippet the Gson JSON
 * of its InfoWindowPojo, read back in onClusterItemClick; the icon is the tracker's marker image.
 */
public class TrackerMarkerCluster implements ClusterItem {

    private LatLng position;
    private String title;
    private String snippet;
    private Bitmap icon;
    private TrackerData trackerData;

    public TrackerMarkerCluster(LatLng position, String title, String snippet, Bitmap icon, TrackerData trackerData) {
        this.position = position;
        this.title = title;
        this.snippet = snippet;
        this.icon = icon;
        this.trackerData = trackerData;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
