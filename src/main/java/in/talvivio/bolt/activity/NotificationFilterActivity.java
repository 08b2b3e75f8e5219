/*
 * Shows one switch per entry of FILTER_KEYS and keeps the user's choices in a key-to-boolean map
 * shared by the activity and its adapter. onCreate loads the stored map from SessionManager and
 * fills in missing keys. Each switch tap goes to onFilterChanged, which updates the map and stores
 * it; sendFilterState then posts a copy of the whole map with the bearer token. A 401 reply logs
 * the user out, and any other code besides 200 or 204, or a network failure, only shows a toast,
 * so the stored choice stays even when the server did not take it.
 */
package in.talvivio.bolt.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.talvivio.bolt.R;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.SessionManager;

import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The notification types the user wants pushed (the notify_* flags BoltLoginActivity fetches at
 * login). Each switch is stored at once and the whole set is sent to the server that keeps it.
 */
public class NotificationFilterActivity extends AppCompatActivity {

    /**
     * The server's keys, in the order shown; the labels come from R.array.notification_filter_labels.
     */
    private static final String[] FILTER_KEYS = {
            "notify_ignitionOn", "notify_ignitionOff", "notify_overspeed", "notify_geofenceEnter",
            "notify_geofenceExit", "notify_powerCut", "notify_powerRestored", "notify_powerOn",
            "notify_powerOff", "notify_lowBattery", "notify_sos", "notify_tow", "notify_tampering",
            "notify_shock", "notify_vibration"};

    @BindView(R.id.img_headerDefault)
    AppCompatImageView mHeaderImage;

    @BindView(R.id.text_headerDefault)
    TextView mHeaderText;

    @BindView(R.id.list_notificationFilter)
    RecyclerView mNotificationTypeRecycler;

    private SessionManager mSessionManager;
    /**
     * The adapter reads this map on every bind and onFilterChanged writes it; after onCreate it
     * holds every key in FILTER_KEYS.
     */
    private HashMap<String, Boolean> mFilterState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_filter);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);

        mHeaderImage.setImageResource(R.drawable.ic_notification_selected);
        mHeaderText.setText(getString(R.string.text_notification_types));

        // A type the server never sent counts as on.
        mFilterState = mSessionManager.getNotificationFilterState();
        // Example: a stored map holding only notify_sos=false ends with notify_sos false and the
        // other fourteen keys true. These filled-in defaults are not saved until the first switch
        // change.
        for (String key : FILTER_KEYS) {
            if (!mFilterState.containsKey(key)) {
                mFilterState.put(key, true);
            }
        }

        mNotificationTypeRecycler.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is set only after the map is complete, so no bind ever finds a key missing.
        mNotificationTypeRecycler.setAdapter(new FilterAdapter(this));
    }

    @OnClick(R.id.img_goBackDefault)
    void onClickGoBack() {
        finish();
    }

    /**
     * The choice is stored locally before sending, so it survives a skipped or failed request.
     * Every change sends the full map, not just the key that changed.
     */
    private void onFilterChanged(String key, boolean enabled) {
        mFilterState.put(key, enabled);
        mSessionManager.saveNotificationFilterState(mFilterState);
        sendFilterState();
    }

    private void sendFilterState() {
        // Nothing is queued when offline; the server receives the state again only on the next
        // switch change.
        if (!mSessionManager.isInternetAvailable()) {
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        Retrofit pyRetrofit = new Retrofit.Builder()
                .baseUrl("https://api.company.example/api/v1/auth/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = pyRetrofit.create(RequestInterface.class);
        // The map is copied so that a switch tapped while this request is in flight does not alter
        // the body being sent.
        requestInterface.setNotificationStatus(mSessionManager.getBearerToken(), new HashMap<>(mFilterState)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An unauthorized reply ends the session rather than showing an error.
                if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(NotificationFilterActivity.this);
                } else if (response.code() != 200 && response.code() != 204) {
                    Toast.makeText(NotificationFilterActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure gets the same toast as a bad status code; the switch and the
                // stored map keep the new value.
                Toast.makeText(NotificationFilterActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * One row per notification type: its label and a switch.
     */
    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {

        private final Context mContext;
        private final String[] mLabels;

        FilterAdapter(Context context) {
            mContext = context;
            // Labels are indexed by the same position as FILTER_KEYS, so the array needs at least
            // fifteen entries in the same order, or binding a row throws
            // ArrayIndexOutOfBoundsException.
            mLabels = context.getResources().getStringArray(R.array.notification_filter_labels);
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_notification_filter, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Example: position 10 binds the key notify_sos together with mLabels[10].
            final String key = FILTER_KEYS[position];
            holder.name.setText(mLabels[position]);
            // Boolean.TRUE.equals treats a null entry as off instead of failing on unboxing.
            holder.toggle.setChecked(Boolean.TRUE.equals(mFilterState.get(key)));
            // The listener is replaced on every bind, so a recycled row reports its current key.
            // ToggleButton has already flipped its state when the click listener runs, so
            // isChecked is the new value.
            holder.toggle.setOnClickListener(v -> onFilterChanged(key, holder.toggle.isChecked()));
        }

        @Override
        public int getItemCount() {
            // The row count comes from the keys, not the labels.
            return FILTER_KEYS.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView name;
            ToggleButton toggle;

            ViewHolder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.text_notificationFilterName);
                toggle = itemView.findViewById(R.id.toggle_notificationFilter);
            }
        }
    }
}
