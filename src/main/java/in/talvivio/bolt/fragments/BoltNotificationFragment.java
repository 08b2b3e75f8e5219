/*
 * Collects every device id from RealmManager and asks the tracking server, through
 * TraccarRetrofitClient, for their events in the 24 hours up to now. The JSON reply is turned into
 * rows of strings that the inner NotificationAdapter shows. Device and geofence names come from
 * Realm, and BoltCommonMethods formats the times. mNotifications is the one list the adapter
 * reads; showNotifications and showEmpty refill it and then notify the adapter. No network, no
 * devices, a failed call or an unreadable reply each end in showEmpty with a message.
 */
package in.talvivio.bolt.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.eventBus.NotificationEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The notifications tab: the events of the user's vehicles over the last day, as the tracking
 * server recorded them, newest first. Types the user turned off in NotificationFilterActivity are
 * left out, as they were not pushed. The list is read again when the tab shows and when a push
 * arrives (NotificationEvent 100014).
 */
public class BoltNotificationFragment extends Fragment {

    /**
     * The local part of the server's ISO time, 19 characters long. Event times are cut to that
     * length so they parse with this pattern and sort as text.
     */
    private static final String SERVER_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";

    private Context mContext;
    private SessionManager mSessionManager;
    private TextView mEmptyText;
    /**
     * Shared with NotificationAdapter, which reads it by position. It is only cleared and
     * refilled, never reassigned.
     */
    private final ArrayList<String[]> mNotifications = new ArrayList<>();
    private NotificationAdapter mAdapter;

    public BoltNotificationFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);
        RecyclerView recyclerView = rootView.findViewById(R.id.list_notifications);
        mEmptyText = rootView.findViewById(R.id.text_noNotifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new NotificationAdapter();
        recyclerView.setAdapter(mAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws on a second register of the same subscriber, so this check keeps a
        // repeated onStart from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loadNotifications();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(NotificationEvent event) {
        // Events arrive from onStart on, but a reload happens only while resumed, since onResume
        // loads anyway when the tab returns.
        if (event.getEvent() == 100014 && isResumed()) {
            loadNotifications();
        }
    }

    private void loadNotifications() {
        // With no connection no request is sent, and the list is cleared with a no-connection
        // message.
        if (!mSessionManager.isInternetAvailable()) {
            showEmpty(getString(R.string.toast_no_internet_connection));
            return;
        }
        ArrayList<Integer> deviceIds = new ArrayList<>();
        for (DevicesResponse device : RealmManager.getInstance().getDeviceArrayList()) {
            deviceIds.add(device.getId());
        }
        if (deviceIds.isEmpty()) {
            showEmpty(getString(R.string.text_no_notifications));
            return;
        }
        long now = System.currentTimeMillis();
        // The window starts 24 hours before now and ends at now. Both ends use the same pattern
        // plus a literal Z.
        String from = BoltCommonMethods.convertDate(now - TimeUnit.DAYS.toMillis(1), SERVER_TIME_PATTERN + "'Z'", true);
        String to = BoltCommonMethods.convertDate(now, SERVER_TIME_PATTERN + "'Z'", true);
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        TraccarRetrofitClient.getInstance().getExploreService().getEvents(basicAuth, deviceIds, from, to).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) {
                    return;
                }
                // A 401 means the stored credentials were refused, so the user is logged out
                // instead of being shown an error.
                if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else if (response.code() == 200 && response.body() != null) {
                    try {
                        // The body is read once here. A body that cannot be read or parsed falls
                        // to the generic error message.
                        showNotifications(new JSONArray(response.body().string()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showEmpty(getString(R.string.toast_some_error_occured_try_again));
                    }
                } else {
                    showEmpty(getString(R.string.toast_request_failed_try_again));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded()) {
                    showEmpty(getString(R.string.toast_request_failed_try_again));
                }
            }
        });
    }

    /**
     * Each row is {vehicle name, what happened, local time, server time (for the order)}.
     */
    private void showNotifications(JSONArray events) {
        // A key missing from this map gives null, which is not FALSE, so types the user never set
        // are shown.
        HashMap<String, Boolean> filterState = mSessionManager.getNotificationFilterState();
        ArrayList<String[]> rows = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            if (event == null) continue;
            String type = event.optString("type");
            JSONObject attributes = event.optJSONObject("attributes");
            // Alarm events carry their kind in attributes.alarm. For example, type "alarm" with
            // alarm "sos" becomes "sos" and is filtered under "notify_sos".
            if (type.equals("alarm") && attributes != null && attributes.has("alarm")) {
                type = attributes.optString("alarm");
            }
            // Only overspeed has a key that differs from its type: "deviceOverspeed" is looked up
            // as "notify_overspeed", while "ignitionOn" becomes "notify_ignitionOn".
            String filterKey = "notify_" + (type.equals("deviceOverspeed") ? "overspeed" : type);
            if (Boolean.FALSE.equals(filterState.get(filterKey))) continue;

            String message = readable(type);
            // 0 means the event has no geofence. Otherwise the geofence name is appended when
            // Realm knows the id.
            int geofenceId = event.optInt("geofenceId", 0);
            if (geofenceId != 0) {
                GeofenceResponse geofence = RealmManager.getInstance().getParticularGeofence(geofenceId);
                if (geofence != null) message = message + " - " + geofence.getName();
            }
            DevicesResponse device = RealmManager.getInstance().getParticularDeviceResponse(event.optInt("deviceId"));
            // A device not found in Realm is shown by its numeric id instead.
            String name = device != null ? device.getName() : String.valueOf(event.optInt("deviceId"));
            String serverTime = event.optString("eventTime");
            // Keeps the first 19 characters, dropping fractional seconds and any zone suffix, so
            // the time fits SERVER_TIME_PATTERN.
            if (serverTime.length() > 19) serverTime = serverTime.substring(0, 19);
            String time = BoltCommonMethods.convertChinaTime(serverTime, SERVER_TIME_PATTERN, "dd MMM yyyy hh:mm a");
            rows.add(new String[]{name, message, time, serverTime});
        }
        // Fixed-width time text sorts in time order, so comparing b to a puts the newest first. A
        // missing eventTime is an empty string and sorts last.
        Collections.sort(rows, (a, b) -> b[3].compareTo(a[3]));
        mNotifications.clear();
        mNotifications.addAll(rows);
        mAdapter.notifyDataSetChanged();
        mEmptyText.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        // Resets the text, because an earlier showEmpty may have left an error message in it.
        mEmptyText.setText(getString(R.string.text_no_notifications));
    }

    private void showEmpty(String message) {
        mNotifications.clear();
        // The null checks cover a call made before onCreateView has created the adapter and found
        // the text view.
        if (mAdapter != null) mAdapter.notifyDataSetChanged();
        if (mEmptyText != null) {
            mEmptyText.setVisibility(View.VISIBLE);
            mEmptyText.setText(message);
        }
    }

    /**
     * "ignitionOn" → "Ignition on".
     */
    private static String readable(String type) {
        // Inserts a space wherever a lowercase letter meets a capital, lowercases the whole
        // string, then capitalises the first letter. For example, "deviceOverspeed" becomes
        // "Device overspeed".
        String words = type.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
        return words.isEmpty() ? words : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_notification, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Fields 0 to 2 are shown; field 3 is kept only for sorting.
            String[] row = mNotifications.get(position);
            holder.title.setText(row[0]);
            holder.message.setText(row[1]);
            holder.time.setText(row[2]);
        }

        @Override
        public int getItemCount() {
            return mNotifications.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView title, message, time;

            ViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.text_notificationTitle);
                message = itemView.findViewById(R.id.text_notificationMessage);
                time = itemView.findViewById(R.id.text_notificationTime);
            }
        }
    }
}
