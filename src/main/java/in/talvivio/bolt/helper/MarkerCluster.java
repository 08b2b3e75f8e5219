package in.talvivio.bolt.helper;

import android.graphics.Bitmap;

import com.google.android.libraries.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One stop on the playback map. The title is the "from - to" range of the stop and the icon
 * shows its length; the snippet stays empty until the stop is tapped, when the playback screen
 * sets it to the stop's address.
 */
public class MarkerCluster implements ClusterItem {

    private LatLng position;
    private Bitmap icon;
    private long timeGapInSeconds;
    private String title;
    private String snippet;

    public MarkerCluster(LatLng position, Bitmap icon, long timeGapInSeconds, String title) {
        this.position = position;
        this.icon = icon;
        this.timeGapInSeconds = timeGapInSeconds;
        this.title = title;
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

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public Bitmap getIcon() {
        return icon;
    }
}
