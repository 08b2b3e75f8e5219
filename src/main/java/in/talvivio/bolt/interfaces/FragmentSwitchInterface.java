/*
 * A single callback, switchFragment, that takes no arguments and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface FragmentSwitchInterface {

    void switchFragment();
}
