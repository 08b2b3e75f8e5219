/*
 * Callback that hands its listener a list of GeofenceResponse objects.
 */
package in.talvivio.bolt.interfaces;

import in.talvivio.bolt.boltPojos.GeofenceResponse;

import java.util.List;

public interface CheckGeofenceDelegate {

    void checkGeofence(List<GeofenceResponse> list);
}
