/*
 * A single getResult callback, like VehicleListAddressDelegate's but without a position argument.
 */
package in.talvivio.bolt.interfaces;

public interface VehicleListAddressDelegateAll {

    void getResult();
}
