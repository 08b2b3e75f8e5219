// Stand-in for the Google Maps SDK v3 beta OnMapReadyCallback, which is not served.
package com.google.android.libraries.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
