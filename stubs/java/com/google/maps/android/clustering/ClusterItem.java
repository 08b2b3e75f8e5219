// Stand-in for android-maps-utils ClusterItem (for the Maps SDK v3 beta), which is not served.
package com.google.maps.android.clustering;

import com.google.android.libraries.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();

    String getTitle();

    String getSnippet();
}
