/*
 * A single callback, checkAppVersion, that takes no arguments and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface CheckAppVesionDelegate {

    void checkAppVersion();
}
