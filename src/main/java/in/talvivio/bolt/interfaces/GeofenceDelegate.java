/*
 * Callback that hands its listener one GeofenceResponse through onItemSelected.
 */
package in.talvivio.bolt.interfaces;

import in.talvivio.bolt.boltPojos.GeofenceResponse;

public interface GeofenceDelegate {

    void onItemSelected(GeofenceResponse model);
}
