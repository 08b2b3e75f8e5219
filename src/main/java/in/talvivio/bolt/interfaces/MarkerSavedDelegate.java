/*
 * Callback that passes one boolean, isSaved, to onMarkerSaved and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface MarkerSavedDelegate {

    void onMarkerSaved(boolean isSaved);
}
