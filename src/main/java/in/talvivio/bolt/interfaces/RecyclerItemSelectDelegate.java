/*
 * Callback that passes one integer position to itemSelected and returns nothing.
 */
package in.talvivio.bolt.interfaces;

public interface RecyclerItemSelectDelegate {

    void itemSelected(int position);
}
