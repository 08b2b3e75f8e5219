/*
 * Lists the points of interest held in Realm and opens CreateNewPoiActivity to edit a tapped one
 * or add a new one. The list is read from Realm in onResume, which also runs right after onCreate,
 * so stored points show at once. When online, onCreate also asks POIFunctions to refresh them from
 * the server and redraws when that finishes. mPois is the list behind the rows, so a tapped
 * position maps to the point at the same index.
 */
package in.talvivio.bolt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.fragments.POIFunctions;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;

/**
 * Tools "POI": the user's points of interest as stored in Realm, refreshed from the POI service
 * when online. A row opens CreateNewPoiActivity to edit it ("source" "edit" with its "poiId"),
 * the button to add one ("source" "new").
 */
public class BoltPoiListActivity extends AppCompatActivity {

    private ListView mPoiList;
    /**
     * Replaced on every showPois call, and the rows are built from it in the same order; that
     * keeps positions in the click listener valid.
     */
    private ArrayList<POIModel> mPois = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_list);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_poi);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        mPoiList = findViewById(R.id.list_poi);
        mPoiList.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, CreateNewPoiActivity.class);
            intent.putExtra("source", "edit");
            intent.putExtra("poiId", mPois.get(position).getId());
            startActivity(intent);
        });
        findViewById(R.id.btn_addPoi).setOnClickListener(v ->
                startActivity(new Intent(this, CreateNewPoiActivity.class).putExtra("source", "new")));
        if (SessionManager.getInstance(this).isInternetAvailable()) {
            POIFunctions.fetchPoiListFromServer(this, () -> {
                // The refresh can finish after the user has left, so nothing is drawn into a
                // destroyed activity.
                if (!isDestroyed()) {
                    showPois();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showPois();
    }

    private void showPois() {
        mPois = RealmManager.getInstance().getAllPOI();
        ArrayList<String> rows = new ArrayList<>();
        for (POIModel poi : mPois) {
            // A point without an address shows its title alone; otherwise the address goes on a
            // second line of the same row.
            rows.add(poi.getAddress() == null ? poi.getTitle() : poi.getTitle() + "\n" + poi.getAddress());
        }
        findViewById(R.id.text_emptyList).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        mPoiList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
