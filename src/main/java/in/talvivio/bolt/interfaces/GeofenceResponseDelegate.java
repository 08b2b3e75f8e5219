/*
 * Callback pair: onSuccess carries no data, while onFailure receives an integer error code.
 */
package in.talvivio.bolt.interfaces;

public interface GeofenceResponseDelegate {

    void onSuccess();

    void onFailure(int errorCode);
}
