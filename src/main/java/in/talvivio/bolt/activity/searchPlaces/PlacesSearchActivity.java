/*
 * Searches for a place name on a worker thread and lists the matches on the main thread. search
 * reads the text field, asks the geocoder for up to ten matches and posts them to showPlaces.
 * showPlaces keeps only matches with coordinates in mPlaces and shows their text in the same
 * order, so a clicked row position indexes mPlaces directly.
 */
package in.talvivio.bolt.activity.searchPlaces;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Finds places by name with the Android Geocoder and hands the one picked back to the caller
 * (CreateNewPoiActivity, ReachabilityActivity) as "placeLatitude", "placeLongitude" and
 * "placeAddress" with RESULT_OK. Leaving without a pick gives RESULT_CANCELED.
 */
public class PlacesSearchActivity extends AppCompatActivity {

    private EditText mSearchText;
    private ListView mPlaceList;
    /**
     * Rebuilt by each showPlaces call; row i of the list always corresponds to mPlaces.get(i).
     */
    private final ArrayList<Address> mPlaces = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_places_search);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_search_place);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        mSearchText = findViewById(R.id.edt_searchPlace);
        mPlaceList = findViewById(R.id.list_searchPlaces);
        findViewById(R.id.btn_searchPlace).setOnClickListener(v -> search());
        // The keyboard's search action runs the same search as the button and consumes the event;
        // other actions fall through to default handling.
        mSearchText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search();
                return true;
            }
            return false;
        });
        mPlaceList.setOnItemClickListener((parent, view, position, id) -> {
            Address place = mPlaces.get(position);
            Intent result = new Intent();
            result.putExtra("placeLatitude", place.getLatitude());
            result.putExtra("placeLongitude", place.getLongitude());
            result.putExtra("placeAddress", addressText(place));
            setResult(RESULT_OK, result);
            finish();
        });
    }

    /**
     * The geocoder may go to the network, so it runs off the main thread.
     */
    private void search() {
        // A blank or whitespace-only query does nothing and leaves the current list as it is.
        String query = mSearchText.getText().toString().trim();
        if (query.isEmpty()) {
            return;
        }
        new Thread(() -> {
            List<Address> found;
            try {
                found = new Geocoder(this, Locale.getDefault()).getFromLocationName(query, 10);
            } catch (IOException | IllegalArgumentException e) {
                found = null;
            }
            List<Address> places = found == null ? new ArrayList<>() : found;
            runOnUiThread(() -> showPlaces(places));
        }).start();
    }

    private void showPlaces(List<Address> places) {
        // The worker may finish after the activity is destroyed, in which case the views are left
        // untouched.
        if (isDestroyed()) {
            return;
        }
        mPlaces.clear();
        ArrayList<String> rows = new ArrayList<>();
        for (Address place : places) {
            // Matches lacking either coordinate are dropped from both the list and mPlaces
            // together, which keeps their positions aligned.
            if (place.hasLatitude() && place.hasLongitude()) {
                mPlaces.add(place);
                rows.add(addressText(place));
            }
        }
        findViewById(R.id.text_emptyList).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        mPlaceList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    /**
     * getMaxAddressLineIndex is -1 when there are no address lines. Example: with no lines and no
     * feature name at 12.5, 77.25, the text becomes "12.5, 77.25".
     */
    private static String addressText(Address place) {
        if (place.getMaxAddressLineIndex() >= 0) {
            return place.getAddressLine(0);
        }
        return place.getFeatureName() != null ? place.getFeatureName() : place.getLatitude() + ", " + place.getLongitude();
    }
}
