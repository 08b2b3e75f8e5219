/*
 * Rebuilds the immobilized-vehicle list from scratch on every onResume and whenever the adapter
 * reports a finished resume through the AsyncDeligate callback getResult. The ids come from a JSON
 * array string in SessionManager and are resolved to TrackerData by RealmManager. Each refresh
 * replaces the adapter with a new one, so no row state carries over.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltImmobilizedVehicleAdapterNew;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;

/**
 * The immobilized vehicles (ids stored in SessionManager.getImmobilizedVehicleList). Each row's
 * switch resumes that vehicle's engine (BoltImmobilizedVehicleAdapterNew), which calls back here
 * so the list is read again.
 */
public class BoltImmobilizeActivity extends AppCompatActivity implements AsyncDeligate {

    private RecyclerView mImmobilizedList;
    private TextView mEmptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_immobilize);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_immobilize);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        mEmptyText = findViewById(R.id.text_emptyList);
        mImmobilizedList = findViewById(R.id.list_immobilizedVehicles);
        mImmobilizedList.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, not just the first, so the list follows the ids
        // stored at that moment.
        getResult();
    }

    @Override
    public void getResult() {
        // Gson returns null for a null or empty string, hence the empty-list fallback below; a
        // stored "[12,40]" yields ids 12 and 40.
        ArrayList<Integer> deviceIds = new Gson().fromJson(SessionManager.getInstance(this).getImmobilizedVehicleList(),
                new TypeToken<ArrayList<Integer>>() {
                }.getType());
        ArrayList<TrackerData> trackers = RealmManager.getInstance()
                .getImmobilizedTrackerList(deviceIds == null ? new ArrayList<>() : deviceIds);
        // The empty message shows when none of the stored ids resolve to a tracker.
        mEmptyText.setVisibility(trackers.isEmpty() ? View.VISIBLE : View.GONE);
        // The adapter keeps the PendingIntent but sends no SMS itself, so none is given.
        mImmobilizedList.setAdapter(new BoltImmobilizedVehicleAdapterNew(this, trackers, null, this));
    }
}
