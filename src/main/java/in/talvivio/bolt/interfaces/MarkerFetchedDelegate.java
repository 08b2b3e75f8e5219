/*
 * Callback that hands its listener one MarkerFirebasePojo through onMarkerFetched.
 */
package in.talvivio.bolt.interfaces;

import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;

public interface MarkerFetchedDelegate {

    void onMarkerFetched(MarkerFirebasePojo markerFirebasePojo);
}
