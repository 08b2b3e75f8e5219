/*
 * A single callback, loadUnloadCompleted, that takes no arguments and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface SendLoadUnloadDelegate {

    void loadUnloadCompleted();
}
