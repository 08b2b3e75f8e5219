/*
 * Callback that hands its listener one TrackerData item through onItemSelected.
 */
package in.talvivio.bolt.interfaces;

import in.talvivio.bolt.boltPojos.TrackerData;

public interface SearchItemSelectedDelegate {

    void onItemSelected(TrackerData item);
}
