/*
 * Callback that passes one integer position to onItemTouch and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface RecyclerViewItemTouchDelegate {

    void onItemTouch(int position);
}
