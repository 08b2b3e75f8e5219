/*
 * Callback that passes an edited flag and a BoltWatchContactsPojo list to isEdited.
 */
package in.talvivio.bolt.interfaces;

import in.talvivio.bolt.boltPojos.BoltWatchContactsPojo;

import java.util.ArrayList;

public interface WatchContactEditedDelegate {

    void isEdited(boolean edited, ArrayList<BoltWatchContactsPojo> contacts);
}
