/*
 * Single-method callback that receives the chosen poiType string.
 */
package in.talvivio.bolt.searchableSpinner;

public interface PoIItemSelectedDelegate {

    void onItemSelected(String poiType);
}
