/*
 * Shows a searchable list of tracked vehicles for parking mode, with devices in the session's
 * activated-id list placed first. Rows come from RealmManager's stored tracker data. Each search
 * edit refilters that full list and builds a new adapter. A refresh runs
 * GetParkingDevicesDataAsync on the thread pool; on success it redraws the status icon, refilters
 * with the current query and posts a ParkingModeEvent. The adapter calls back through
 * parkingModeUpdated to redraw the icon. mContext and mSessionManager are set in onAttach, so they
 * must exist before views are built or clicks arrive.
 */
package in.talvivio.bolt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.GetParkingDevicesDataAsync;
import in.talvivio.bolt.adapters.BoltParkingModeVehicleAdapter;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.ParkinModeBadgeEvent;
import in.talvivio.bolt.eventBus.ParkingModeEvent;
import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.interfaces.ParkingModeDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;

import me.aflak.bluetooth.utils.ThreadHelper;

import org.greenrobot.eventbus.EventBus;

public class BoltParkingModeFragment extends Fragment implements ParkingModeDelegate {

    private Context mContext;
    /**
     * Current search query. It starts empty, so the first filter shows every vehicle. It is kept
     * so a sync can refilter with the same text.
     */
    private String searchIndex = "";

    private SessionManager mSessionManager;

    @BindView(R.id.list_parkingModeVehicleList)
    RecyclerView mVehicleList;

    @BindView(R.id.text_parkingModeState)
    TextView parkingModeState;

    @BindView(R.id.img_parkingModeMainIcon)
    AppCompatImageView parkingModeIcon;

    /**
     * Keeps the context and session manager that onCreateView, onStart, the click handlers and the
     * sync callbacks all read.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mSessionManager = SessionManager.getInstance(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_fragment_parking_mode, container, false);
        // Binding assigns the annotated view fields, so it must come before any of them are used
        // below.
        ButterKnife.bind(this, view);

        mVehicleList.setLayoutManager(new LinearLayoutManager(mContext));
        // The first list is all stored data, unfiltered; updateAdapter still sorts active devices
        // to the top.
        updateAdapter(RealmManager.getInstance().getAllData());

        updateParkingModeIcon();
        // The status label is shown only when the app-name string equals this literal, the same
        // check that updateParkingModeIcon and the info dialog use.
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            parkingModeState.setVisibility(View.VISIBLE);
        } else {
            parkingModeState.setVisibility(View.GONE);
        }

        return view;
    }

    @OnClick(R.id.img_parkingModeInfo)
    public void onClickParkingInfo() {
        showParkingModeInfoDialog();
    }

    @OnClick(R.id.img_refreshParkingMode)
    public void onClickRefreshParkingMode() {
        // Without internet no request is made; only a toast is shown.
        if (mSessionManager.isInternetAvailable()) {
            getImmobilizedAndParkingModeDevices();
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs after every edit and rebuilds from the full stored list, so deleting characters widens
     * the result again.
     */
    @OnTextChanged(value = R.id.edt_searchVehicleParkingMode, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onTextChanged(CharSequence text) {
        searchIndex = text.toString();
        filterVehicleList();
    }


    /**
     * Case-insensitive substring match on the vehicle name. For example, the query "Car" keeps "my
     * car 2" because both sides are lowercased before contains is called.
     */
    private void filterVehicleList() {

        ArrayList<TrackerData> allTrackerData = RealmManager.getInstance().getAllData();
        ArrayList<TrackerData> filteredTrackerData = new ArrayList<>();

        if (!searchIndex.equals("")) {
            for (TrackerData data : allTrackerData) {
                if (data.getName().toLowerCase().contains(searchIndex.toLowerCase())) {
                    filteredTrackerData.add(data);
                }
            }
        } else {
            // An empty query passes the stored list through as is, with no copy.
            filteredTrackerData = allTrackerData;
        }

        updateAdapter(filteredTrackerData);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Until the session reports parking mode as opened, every start shows the info dialog and
        // posts a ParkinModeBadgeEvent.
        if (!mSessionManager.isParkingModeOpened()) {
            showParkingModeInfoDialog();
            EventBus.getDefault().post(new ParkinModeBadgeEvent(100028));
        }
    }

    private void getImmobilizedAndParkingModeDevices() {

        // A non-cancelable dialog blocks input until one of the callbacks dismisses it.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.show();

        GetParkingDevicesDataAsync async = new GetParkingDevicesDataAsync(mContext, new APIRequestDelegate() {
            @Override
            public void success() {
                // The success work touches views and shows a toast, so it is handed to
                // ThreadHelper with the hosting activity. This cast requires the context to be an
                // Activity.
                ThreadHelper.run(true, ((Activity) mContext), new Runnable() {
                    @Override
                    public void run() {
                        // Dismissing only while it is showing and the activity is alive avoids
                        // touching the window of a destroyed activity.
                        if (progressDialog.isShowing() && !((Activity) mContext).isDestroyed())
                            progressDialog.dismiss();
                        Toast.makeText(mContext, "Successfully synced", Toast.LENGTH_SHORT).show();
                        updateParkingModeIcon();
                        // Refilters using the saved searchIndex, so the list keeps the user's
                        // current query after the sync.
                        filterVehicleList();
                        // Lets other event bus subscribers react to the refreshed parking-mode
                        // data.
                        EventBus.getDefault().post(new ParkingModeEvent(100027));
                    }
                });
            }

            @Override
            public void failure() {
                if (progressDialog.isShowing() && !((Activity) mContext).isDestroyed())
                    progressDialog.dismiss();
                Toast.makeText(mContext, getResources().getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });

        // The thread pool executor lets this task run without waiting behind other AsyncTasks on
        // the default serial executor.
        async.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showParkingModeInfoDialog() {
        Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Window features must be requested before setContentView, so this order is required.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_parking_mode_info_popup);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        // The icon is replaced only under the app-name check; otherwise the layout's default image
        // stays.
        ImageView infoIcon = dialog.findViewById(R.id.img_dialogParkingInfo);
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            infoIcon.setImageResource(R.drawable.ic_watchdog_mode_unselected);
        }

        dialog.findViewById(R.id.btn_dismissParkingInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * A new adapter is built on every call, with this fragment as its ParkingModeDelegate.
     */
    private void updateAdapter(ArrayList<TrackerData> list) {
        BoltParkingModeVehicleAdapter adapter = new BoltParkingModeVehicleAdapter(mContext, sortVehicleListForParkingMode(list), this);
        mVehicleList.setAdapter(adapter);

    }

    /**
     * A stable partition: order within each group is kept. For example, A, B, C with only B's
     * device id activated gives B, A, C.
     */
    private ArrayList<TrackerData> sortVehicleListForParkingMode(ArrayList<TrackerData> allData) {

        ArrayList<TrackerData> activeList = new ArrayList<>();
        ArrayList<TrackerData> inactiveList = new ArrayList<>();

        for (TrackerData data : allData) {
            if (mSessionManager.getParkingModeActivatedDeviceIdList().contains(data.getDeviceid())) {
                activeList.add(data);
            } else {
                inactiveList.add(data);
            }
        }

        activeList.addAll(inactiveList);
        return activeList;
    }

    /**
     * Updates parking mode icon based on parking mode status
     */
    private void updateParkingModeIcon() {
        // Only acts under the app-name check; otherwise the label and icon keep their layout
        // defaults. RealmManager decides whether the mode is active.
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            if (RealmManager.getInstance().isParkingModeActive()) {
                parkingModeState.setText(getString(R.string.text_active));
                parkingModeState.setBackgroundResource(R.drawable.bg_black_round_corners);
                parkingModeIcon.setImageResource(R.drawable.ic_watchdog_mode_main_active);
            } else {
                parkingModeState.setText(getString(R.string.text_inactive));
                parkingModeState.setBackgroundResource(R.drawable.bg_transparent_white_round_corners);
                parkingModeIcon.setImageResource(R.drawable.ic_watchdog_mode_main_inactive);
            }
        }
    }


    /**
     * Called by the adapter through ParkingModeDelegate. Only the header is redrawn; the list
     * order is not recomputed.
     */
    @Override
    public void parkingModeUpdated() {
        updateParkingModeIcon();
    }
}
