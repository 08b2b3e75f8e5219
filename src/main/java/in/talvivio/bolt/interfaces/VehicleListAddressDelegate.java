/*
 * Callback that passes one integer position to getResult and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface VehicleListAddressDelegate {

    void getResult(int position);
}
