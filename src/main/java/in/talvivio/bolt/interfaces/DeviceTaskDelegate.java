/*
 * Callback that passes one boolean to shouldShowLoader and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface DeviceTaskDelegate {

    void shouldShowLoader(boolean show);
}
