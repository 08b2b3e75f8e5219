/*
 * A single callback, getResult, that takes no arguments and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface AsyncDeligate {

    void getResult();
}
