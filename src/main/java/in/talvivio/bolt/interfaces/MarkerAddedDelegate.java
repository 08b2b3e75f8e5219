/*
 * A single callback, markerAdded, that takes no arguments and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface MarkerAddedDelegate {

    void markerAdded();
}
