/*
 * Callback that passes an integer position and a command string to itemClicked.
 */
package in.talvivio.bolt.interfaces;

public interface WatchItemClickedDelegate {

    void itemClicked(int position, String command);
}
