/*
 * RecyclerView adapter for a list of per-vehicle parking-mode switches. onBindViewHolder sets each
 * switch from the status stored in RealmManager and attaches a click handler. That handler may
 * first ask for confirmation, then checkAndSendRequest builds the request body, shows a progress
 * dialog and calls sendRequest. The callback leads either to handleParkingSuccess, which syncs the
 * parking data and on success hides the progress, posts ParkingModeEvent and calls the delegate,
 * or to handleParkingFailure. mContext is cast to Activity in several places, so the adapter must
 * be built with an Activity context.
 */
package in.talvivio.bolt.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.GetParkingDevicesDataAsync;
import in.talvivio.bolt.boltPojos.ParkingModeResponsePojo;
import in.talvivio.bolt.boltPojos.RcRequestManager;
import in.talvivio.bolt.boltPojos.RequestCallBack;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.ParkingModeEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.interfaces.ParkingModeDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import me.aflak.bluetooth.utils.ThreadHelper;

import org.greenrobot.eventbus.EventBus;

/**
 * One row per vehicle with its parking-mode switch. A flip is sent to the parking-mode server
 * (patching the device's stored record, or posting a new one), the parking data is synced again,
 * and the screen is told through the delegate; on any failure the switch flips back.
 */
public class BoltParkingModeVehicleAdapter extends RecyclerView.Adapter<BoltParkingModeVehicleAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<TrackerData> trackerList;
    private ParkingModeDelegate delegate;
    private SessionManager mSessionManager;
    /**
     * A single dialog reference for the whole adapter. Each checkAndSendRequest overwrites it, and
     * hideProgress dismisses it.
     */
    private ProgressDialog progressDialog;

    public BoltParkingModeVehicleAdapter(Context mContext, ArrayList<TrackerData> trackerList, ParkingModeDelegate delegate) {
        this.mContext = mContext;
        this.trackerList = trackerList;
        this.delegate = delegate;
        this.mSessionManager = SessionManager.getInstance(mContext);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_parking_mode_vehicle, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final TrackerData trackerData = trackerList.get(position);
        holder.vehicleName.setText(trackerData.getName());
        // The switch starts from the locally stored parking status, not from any field of the
        // row's TrackerData.
        holder.parkingSwitch.setChecked(RealmManager.getInstance().getDeviceParkingStatus(trackerData.getDeviceid()));

        // A click (not a checked-change listener) so that binding a recycled row sends nothing.
        holder.parkingSwitch.setOnClickListener(v -> {
            if (!mSessionManager.isInternetAvailable()) {
                // By the time the click listener runs, the switch has already flipped, so toggle()
                // puts back the state it had before the tap.
                holder.parkingSwitch.toggle();
                Toast.makeText(mContext, mContext.getString(R.string.snackbar_msg_no_internet), Toast.LENGTH_SHORT).show();
                return;
            }
            // Seconds since the tracker last reported; a vehicle silent for a day is not asked
            // about, as on the map's parking switch.
            long lastUpdatedTime = (System.currentTimeMillis() - trackerData.getTimeUnix()) / 1000;
            // Confirmation is asked only when all three conditions hold: the last report is under
            // 86400 s old, the ignition is on, and the switch is now on. For example, a tracker
            // heard 3600 s ago with ignition on and the switch turned on gets the dialog. The same
            // tracker switched off, or one last heard 90000 s ago, sends the request at once.
            if (lastUpdatedTime < 86400 && trackerData.isIgnition() && holder.parkingSwitch.isChecked()) {
                showPopUpToConfirmParkingMode(trackerData, holder.parkingSwitch);
            } else {
                checkAndSendRequest(trackerData, holder.parkingSwitch);
            }
        });
    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    /**
     * Turning parking mode on while the ignition is on needs a confirmation; "No" flips the switch
     * back.
     */
    private void showPopUpToConfirmParkingMode(TrackerData trackerData, SwitchCompat parkingSwitch) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        // The dialog cannot be cancelled, so it ends only through Yes or No. Either a request is
        // sent or the switch is flipped back.
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(mContext.getString(R.string.text_parking_mode));
        alertDialogBuilder.setMessage(mContext.getString(R.string.alert_msg_ignition_on_parking_mode));
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.alert_btn_yes), (dialog, which) -> {
            dialog.dismiss();
            checkAndSendRequest(trackerData, parkingSwitch);
        });
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.alert_btn_no), (dialog, which) -> {
            dialog.dismiss();
            parkingSwitch.toggle();
        });
        alertDialogBuilder.create().show();
    }

    private void checkAndSendRequest(TrackerData trackerData, SwitchCompat parkingSwitch) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("device_id", trackerData.getDeviceid());
        // The switch's state after the click, which is the new state being requested.
        map.put("parking_mode", parkingSwitch.isChecked());

        // Not cancelable, so it stays up until hideProgress runs on one of the success or failure
        // paths.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(mContext.getString(R.string.progress_please_wait_));
        progressDialog.show();

        // Read once here, so the first attempt and any retry after a token refresh both make the
        // same choice between patch and post.
        ParkingModeResponsePojo parkingModeResponsePojo = RealmManager.getInstance().getDeviceParkingData(trackerData.getDeviceid());
        RequestCallBack<String> callBack = new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                handleParkingSuccess(parkingSwitch);
            }

            @Override
            public void onFailure(int errorCode) {
                // handleParkingFailure touches the switch and shows a toast, so it is run through
                // ThreadHelper with the Activity instead of directly on the callback's thread.
                ThreadHelper.run(true, (Activity) mContext, () -> handleParkingFailure(parkingSwitch));
            }

            // A refreshed token is saved and the same request is sent again with this callback.
            @Override
            public void onTokenRefresh(String token) {
                // A token text containing unauthorized_user ends the session instead of retrying:
                // the progress is hidden and the user is logged out.
                if (token.contains("unauthorized_user")) {
                    ThreadHelper.run(true, (Activity) mContext, () -> {
                        hideProgress();
                        BoltCommonMethods.logoutUnauthorizedUser(mContext);
                    });
                } else {
                    mSessionManager.saveBearerToken(token);
                    sendRequest(map, parkingModeResponsePojo, this);
                }
            }
        };
        sendRequest(map, parkingModeResponsePojo, callBack);
    }

    /**
     * A device with a stored parking record has it patched by its id; otherwise a new one is
     * posted.
     */
    private void sendRequest(HashMap<String, Object> map, ParkingModeResponsePojo parkingModeResponsePojo, RequestCallBack<String> callBack) {
        if (parkingModeResponsePojo != null) {
            // Both branches send the current bearer token and the refresh-token map, and both use
            // the same callback.
            RcRequestManager.getInstance().patchParkingMode(mSessionManager.getBearerToken(), parkingModeResponsePojo.getId(),
                    map, BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), callBack);
        } else {
            RcRequestManager.getInstance().postParkingMode(mSessionManager.getBearerToken(), map,
                    BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), callBack);
        }
    }

    /**
     * After the server accepts the change the parking data is synced again, so the stored state
     * (and the tab icon told through ParkingModeEvent) follow the switch.
     */
    private void handleParkingSuccess(SwitchCompat parkingSwitch) {
        // The progress dialog stays up during this sync. It is hidden only when the sync reports
        // success or failure.
        GetParkingDevicesDataAsync async = new GetParkingDevicesDataAsync(mContext, new APIRequestDelegate() {
            @Override
            public void success() {
                ThreadHelper.run(true, (Activity) mContext, () -> {
                    hideProgress();
                    EventBus.getDefault().post(new ParkingModeEvent(100027));
                    delegate.parkingModeUpdated();
                });
            }

            @Override
            public void failure() {
                // A failed sync takes the same path as a failed request, so the switch flips back
                // and the retry toast is shown.
                ThreadHelper.run(true, (Activity) mContext, () -> handleParkingFailure(parkingSwitch));
            }
        });
        // Runs on the shared thread pool instead of the default serial AsyncTask executor, so it
        // does not wait behind other AsyncTasks.
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void handleParkingFailure(SwitchCompat parkingSwitch) {
        hideProgress();
        // The click had already flipped the switch, so toggle() returns it to its state before the
        // tap.
        parkingSwitch.toggle();
        Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
    }

    private void hideProgress() {
        // The null check covers a call made before any dialog was created. A dialog on a destroyed
        // Activity is not dismissed.
        if (progressDialog != null && progressDialog.isShowing() && !((Activity) mContext).isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleName;
        SwitchCompat parkingSwitch;

        ItemViewHolder(View view) {
            super(view);
            vehicleName = view.findViewById(R.id.text_parkingVehicleName);
            parkingSwitch = view.findViewById(R.id.switch_parkingModeVehicle);
        }
    }
}
