/*
 * Ties the geofence screen to one vehicle: at start it reuses SessionManager's selected device if
 * RealmManager can resolve it, otherwise it opens the picker at once. showGeofences asks the
 * Traccar server which geofences that vehicle has, then passes those together with every
 * GeofenceRealm from the Activity's own Realm instance to the adapter. That Realm is opened in
 * onCreate and closed in onDestroy, so the live results held by the adapter are only usable while
 * the screen exists; for that reason both network callbacks check isDestroyed first.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltAvailableGeofenceAdapter;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.realmModels.GeofenceRealm;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tools "Geofence": every stored geofence with a switch that links it to, or unlinks it from, the
 * selected vehicle (BoltAvailableGeofenceAdapter, which acts on SessionManager's selected device).
 * The vehicle line opens the vehicle picker.
 */
public class BoltGeofenceActivity extends AppCompatActivity {

    private SessionManager mSessionManager;
    /**
     * Stays open for the Activity's lifetime because the RealmResults handed to the adapter are
     * bound to this instance.
     */
    private Realm mRealm;
    private TextView mVehicleText;
    private RecyclerView mGeofenceList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofence);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_geofence);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        mSessionManager = SessionManager.getInstance(this);
        mRealm = Realm.getDefaultInstance();
        mGeofenceList = findViewById(R.id.list_availableGeofences);
        mGeofenceList.setLayoutManager(new LinearLayoutManager(this));
        mVehicleText = findViewById(R.id.text_selectedVehicle);
        mVehicleText.setOnClickListener(v -> selectVehicle());

        // A selection that RealmManager cannot resolve to a tracker leads straight to the picker,
        // so the list is only filled for a known vehicle.
        TrackerData tracker = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceId());
        if (tracker != null) {
            showGeofences(tracker);
        } else {
            selectVehicle();
        }
    }

    @Override
    protected void onDestroy() {
        mRealm.close();
        super.onDestroy();
    }

    private void selectVehicle() {
        // A chosen vehicle is written back to SessionManager, so the next visit here and
        // BoltLoadUnloadActivity start with it; a dismissed dialog gives a null item and changes
        // nothing.
        BoltCommonMethods.showSearchVehcleDialog(this, false, RealmManager.getInstance().getAllData(), item -> {
            if (item != null) {
                mSessionManager.setSelectedDeviceId(item.getDeviceid());
                showGeofences(item);
            }
        });
    }

    /**
     * Reads the geofences linked to the vehicle, which set the switches, then lists them all.
     */
    private void showGeofences(TrackerData tracker) {
        mVehicleText.setText(getString(R.string.text_change_vehicle, tracker.getName()));
        // Removes the previous vehicle's switches while the request for the new one is in flight,
        // so stale switches cannot be toggled meanwhile.
        mGeofenceList.setAdapter(null);
        // The Traccar API takes HTTP Basic credentials built from the stored username and
        // password.
        String basic = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        TraccarRetrofitClient.getInstance().getExploreService().getDeviceGeofences(basic, tracker.getDeviceid()).enqueue(new Callback<List<GeofenceResponse>>() {
            @Override
            public void onResponse(Call<List<GeofenceResponse>> call, Response<List<GeofenceResponse>> response) {
                if (isDestroyed()) {
                    return;
                }
                // Only a 200 with a body builds the list; the returned geofences are the ones
                // linked to this vehicle and decide which switches start on.
                if (response.code() == 200 && response.body() != null) {
                    RealmResults<GeofenceRealm> geofences = mRealm.where(GeofenceRealm.class).findAll();
                    // The empty message depends on the locally stored geofences, not on how many
                    // the server linked to the vehicle.
                    findViewById(R.id.text_emptyList).setVisibility(geofences.isEmpty() ? View.VISIBLE : View.GONE);
                    mGeofenceList.setAdapter(new BoltAvailableGeofenceAdapter(BoltGeofenceActivity.this, geofences, response.body()));
                } else if (response.code() == 401) {
                    // A 401 means the stored credentials were rejected, so the user is logged out
                    // instead of being asked to retry.
                    BoltCommonMethods.logoutUnauthorizedUser(BoltGeofenceActivity.this);
                } else {
                    Toast.makeText(BoltGeofenceActivity.this, R.string.toast_request_failed_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<List<GeofenceResponse>> call, Throwable t) {
                // The callback can arrive after the screen closed; a toast is then skipped.
                if (!isDestroyed()) {
                    Toast.makeText(BoltGeofenceActivity.this, R.string.toast_network_conn_timeout_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
