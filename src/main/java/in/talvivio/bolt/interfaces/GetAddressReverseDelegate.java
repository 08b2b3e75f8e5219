/*
 * Callback that hands its listener one address string through onResult.
 */
package in.talvivio.bolt.interfaces;

public interface GetAddressReverseDelegate {

    void onResult(String address);
}
