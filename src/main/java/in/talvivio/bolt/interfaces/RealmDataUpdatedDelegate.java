/*
 * A single callback, realmDataUpdated, that takes no arguments and passes no data.
 */
package in.talvivio.bolt.interfaces;

public interface RealmDataUpdatedDelegate {

    void realmDataUpdated();
}
