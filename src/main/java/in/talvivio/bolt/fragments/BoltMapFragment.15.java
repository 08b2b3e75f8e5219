package in.talvivio.bolt.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import in.talvivio.bolt.CommonMethods;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMarkerInfoActivity;
import in.talvivio.bolt.activity.GetParkingDevicesDataAsync;
import in.talvivio.bolt.adapters.BoltBottomSheetDataAdapter;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.ParkingModeResponsePojo;
import in.talvivio.bolt.boltPojos.RcRequestManager;
import in.talvivio.bolt.boltPojos.RequestCallBack;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.ParkingModeEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.BoltMarkerFirebaseHandler;
import in.talvivio.bolt.helper.CountDownTimer;
import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.interfaces.MarkerFetchedDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import me.aflak.bluetooth.utils.ThreadHelper;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BoltMapFragment extends Fragment
        implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        OnRangeSelectedListener, OnDateSelectedListener, WatchItemClickedDelegate {

    int device_id = 0;
    TrackerData trackerData;
    InfoWindowPojo pojo;
    private Context mContext;
    private GoogleMap mMap;
    private ArrayList<Marker> imageMarkerList;
    private BoltBottomSheetDataAdapter bottomSheetDataAdapter;
    private List<BoltReportPathPojo> data;
    private SessionManager mSessionManager;
    private boolean isImmobilized = false;
    private boolean isParkingModeOn = false;
    private BottomSheetBehavior sheetBehavior;
    private BoltTripReportPojo boltTripReportPojo = null;

    @BindView(R.id.toggleMaxxMode)
    ToggleButton toggleMaxxMode;

    /**
     * Markers arrive asynchronously through the listener, so this waits a fixed window and then
     * draws only what arrived by then. The lookup key is always today's date, whatever
     * mStartOfTime says; isInLimit decides whether the start and end bounds filter the result.
     */
    private void fetchMarkerForToday(long mStartOfTime, long mEndTime, boolean isInLimit) {
        ArrayList<MarkerFirebasePojo> markerList = new ArrayList<>();
        String firebaseDate = BoltCommonMethods.convertDate(System.currentTimeMillis(), "dd-MM-yyyy", false);

        BoltMarkerFirebaseHandler.getInstance(mContext).getMarkerDetails(String.valueOf(device_id), firebaseDate, new MarkerFetchedDelegate() {
            @Override
            public void onMarkerFetched(MarkerFirebasePojo markerFirebasePojo) {
                markerList.add(markerFirebasePojo);
            }
        });

        // Give the listener two seconds to collect markers, then draw what arrived
        CountDownTimer mCountDownTimer = new CountDownTimer(TimeUnit.SECONDS.toMillis(2), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                hideProgress();
                // Listeners are removed before drawing, so no late callback adds to markerList
                // while it is being filtered.
                clearFirebaseListeners();
                if (isInLimit) {
                    drawImageMarkersOnMap(BoltCommonMethods.getFilteredMarkerList(markerList, mStartOfTime, mEndTime, device_id));
                } else {
                    drawImageMarkersOnMap(BoltCommonMethods.getFilteredMarkerListWithoutTimeLimit(markerList, device_id));
                }
            }
        };
        mCountDownTimer.start();
    }

    private void drawImageMarkersOnMap(ArrayList<MarkerFirebasePojo> markerList) {

        // Nothing is drawn and imageMarkerList is left unchanged if the map is not ready yet.
        if (mMap == null) {
            return;
        }

        imageMarkerList = new ArrayList<>();

        Drawable drawable = AppCompatResources.getDrawable(mContext, R.drawable.ic_image_marker);

        // The bitmap is built once and shared by every marker in this draw.
        Bitmap bitmap = CommonMethods.convertDrawableToBitmap(drawable);

        int counter = 0;

        for (MarkerFirebasePojo markerFirebasePojo : markerList) {
            counter++;
            // Tags run MARKER1, MARKER2 and so on in list order. They are unique only within one
            // call.
            String tag = "MARKER" + counter;
            Marker marker = mMap.addMarker(new MarkerOptions()
                    .position(new LatLng(markerFirebasePojo.getDeviceLat(), markerFirebasePojo.getDeviceLng()))
                    .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
                    .title(markerFirebasePojo.getTitle())
                    .flat(true)
                    .snippet(new Gson().toJson(markerFirebasePojo)));
            marker.setTag(tag);
            marker.setVisible(true);
            imageMarkerList.add(marker);
        }


    }

    private void showMarkerInfoDialog(MarkerFirebasePojo markerFirebasePojo) {
        Intent intent = new Intent(mContext, BoltMarkerInfoActivity.class);
        // The marker is handed over as a Gson JSON string rather than as a Parcelable.
        String goalPojoAsString = new Gson().toJson(markerFirebasePojo);
        intent.putExtra("selected_marker_data", goalPojoAsString);
        intent.putExtra("isReport", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Detach the listener before clearInstance; each call fetches the singleton, so reversing the
     * two would remove the listener from a fresh instance and leave the old one attached.
     */
    private void clearFirebaseListeners() {
        BoltMarkerFirebaseHandler.getInstance(mContext).removeListener();
        BoltMarkerFirebaseHandler.getInstance(mContext).clearInstance();
    }

    private void getTripReports() {
        String reportDate = BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy-MM-dd", false);
        String credentials = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        Call<ResponseModel<List<BoltTripReportPojo>>> tripReportsCall = Retrofit2Client.getInstance().getExploreService()
                .getTripReports(credentials, String.valueOf(device_id), reportDate, reportDate);

        tripReportsCall.enqueue(new Callback<ResponseModel<List<BoltTripReportPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltTripReportPojo>>> call, Response<ResponseModel<List<BoltTripReportPojo>>> response) {
                // The report is queried for today only, with the same from and to date. A result
                // is kept only if the sheet is still expanded when the response arrives; otherwise
                // the stored trip is cleared.
                if (response.code() == 200 && response.body().getData().size() > 0 && sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    sortTripReport(response.body().getData());
                } else {
                    boltTripReportPojo = null;
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltTripReportPojo>>> call, Throwable t) {
                boltTripReportPojo = null;
            }
        });

    }

    private void sortTripReport(List<BoltTripReportPojo> dataList) {
        // Sorts by start position id in descending order, so index 0 is the highest id and is
        // taken as the latest trip. For example, ids 12, 40 and 7 become 40, 12, 7.
        Collections.sort(dataList, (recentTrip, olderTrip) -> Long.valueOf(olderTrip.getStartPositionId()).compareTo(Long.valueOf(recentTrip.getStartPositionId())));
        boltTripReportPojo = dataList.get(0);
        bottomSheetDataAdapter = null;
        // The response can arrive after the fragment has left its activity, so the UI is touched
        // only while it is attached.
        if (!isDetached() && isAdded()) {
            updateSheetUiForPosition();
        }
    }

    /**
     * Example: 5,400,000 ms is 1 hour, and 90 minus 60 leaves 30 minutes, giving "01 hr 30 min".
     * Seconds are dropped, and 100 or more hours print more than two digits. The empty string is
     * returned only if formatting throws.
     */
    private String convertTime(long milliseconds) {
        String hms;
        try {
            hms = String.format("%02d hr %02d min",
                    TimeUnit.MILLISECONDS.toHours(milliseconds),
                    TimeUnit.MILLISECONDS.toMinutes(milliseconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliseconds)));
            return hms;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    @OnClick(R.id.toggleImmobilize)
    public void setToggleImmobilize() {
        // A command goes through only when isLastImmobilize10SecAgo allows it; otherwise the wait
        // dialog is shown. The password prompt gets true to immobilize and false to mobilize.
        if (BoltCommonMethods.isLastImmobilize10SecAgo(mSessionManager)) {
            if (isImmobilized) {
                if (mSessionManager.isImmobilisePasswordEnabled()) {
                    showEnableDisablePasswordPromt(trackerData, false);
                } else {
                    setVehicleMobilizeDialog(trackerData);
                }
            } else {
                if (mSessionManager.isImmobilisePasswordEnabled()) {
                    showEnableDisablePasswordPromt(trackerData, true);
                } else {
                    setVehicleImmobilizeDialog(trackerData);
                }
            }
        } else {
            showWaitDialog();
        }
    }

    @OnClick(R.id.toggleMaxxMode)
    public void setToggleMaxxMode() {

        if (mSessionManager.isInternetAvailable()) {

            // Seconds since the tracker last reported; 86400 is one day. Data older than that
            // skips the ignition check and sends the request directly.
            long lastUpdatedTime = (System.currentTimeMillis() - trackerData.getTimeUnix()) / 1000;

            if (lastUpdatedTime >= 86400) {
                checkAndSendRequest(trackerData);
            } else if (trackerData.isIgnition() && toggleMaxxMode.isChecked())
                showPopUpToConfirmParkingMode(trackerData);
            else
                checkAndSendRequest(trackerData);
        } else {
            // The ToggleButton has already flipped by the time this runs, so going offline flips
            // it back.
            toggleMaxxMode.toggle();
            Toast.makeText(mContext, mContext.getString(R.string.snackbar_msg_no_internet), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The dialog cannot be cancelled, so every path either sends the request or resets the switch.
     */
    private void showPopUpToConfirmParkingMode(TrackerData trackerData) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(mContext.getString(R.string.text_parking_mode));
        alertDialogBuilder.setMessage(mContext.getString(R.string.alert_msg_ignition_on_parking_mode));
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.alert_btn_yes),
                (dialog, which) -> {
                    dialog.dismiss();
                    checkAndSendRequest(trackerData);
                });

        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.alert_btn_no),
                (dialog, which) -> {
                    dialog.dismiss();
                    resetParkingSwitch();
                });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();


    }

    /**
     * parking_mode carries the switch's new checked state. If a parking record for the device is
     * stored locally, it is patched by its id; otherwise a new one is posted.
     */
    private void checkAndSendRequest(TrackerData trackerData) {
        HashMap<String, Object> map = new HashMap();
        map.put("device_id", trackerData.getDeviceid());
        map.put("parking_mode", toggleMaxxMode.isChecked());

        ParkingModeResponsePojo parkingModeResponsePojo = RealmManager.getInstance().getDeviceParkingData(trackerData.getDeviceid());

        if (parkingModeResponsePojo != null) {
            patchParkingMode(map, parkingModeResponsePojo);
        } else {
            postParkingMode(map);
        }
    }

    private void postParkingMode(HashMap<String, Object> map) {
        showProgress("Please wait...");
        // API Call
        RcRequestManager.getInstance().postParkingMode(mSessionManager.getBearerToken(), map, BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                handleParkingSuccess();
            }

            @Override
            public void onFailure(int errorCode) {
                // Callbacks may come off the main thread, so UI work is posted through the
                // activity. mContext must be an Activity here.
                ThreadHelper.run(true, (Activity) mContext, () -> {
                    hideProgress();
                    resetParkingSwitch();
                    Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                });
            }

            // A refreshed token is saved and the same request is retried with this same callback.
            // A token containing unauthorized_user logs the user out instead.
            @Override
            public void onTokenRefresh(String token) {
                if (token.contains("unauthorized_user")) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    mSessionManager.saveBearerToken(token);
                    RcRequestManager.getInstance().postParkingMode(mSessionManager.getBearerToken(), map, BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), this);
                }
            }
        });
    }

    private void patchParkingMode(HashMap<String, Object> map, ParkingModeResponsePojo parkingModeResponsePojo) {
        showProgress("Please wait...");
        // API Call
        RcRequestManager.getInstance().patchParkingMode(mSessionManager.getBearerToken(), parkingModeResponsePojo.getId(), map, BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), new RequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                handleParkingSuccess();
            }

            @Override
            public void onFailure(int errorCode) {
                ThreadHelper.run(true, (Activity) mContext, () -> {
                    hideProgress();
                    resetParkingSwitch();
                    Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onTokenRefresh(String token) {
                if (token.contains("unauthorized_user")) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    mSessionManager.saveBearerToken(token);
                    RcRequestManager.getInstance().patchParkingMode(mSessionManager.getBearerToken(),
                            parkingModeResponsePojo.getId(), map,
                            BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), this);
                }
            }
        });
    }

    /**
     * After the server accepts the change, the parking device data is fetched again.
     * isParkingModeOn follows the switch only if that fetch also succeeds; otherwise the switch is
     * reset.
     */
    private void handleParkingSuccess() {
        GetParkingDevicesDataAsync getParkingDevicesDataAsync = new GetParkingDevicesDataAsync(mContext, new APIRequestDelegate() {
            @Override
            public void success() {
                ThreadHelper.run(true, getActivity(), () -> {
                    isParkingModeOn = toggleMaxxMode.isChecked();
                    hideProgress();
                    EventBus.getDefault().post(new ParkingModeEvent(100027));
                });
            }

            @Override
            public void failure() {
                ThreadHelper.run(true, getActivity(), () -> {
                    hideProgress();
                    resetParkingSwitch();
                    Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                });
            }
        });
        getParkingDevicesDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Turning the mode off uses its own client with 15-second timeouts and basic credentials. Any
     * outcome other than a "success" status or a 401 puts isParkingModeOn back to true and resets
     * the switch.
     */
    private void deactivateParkingModeRequest(TrackerData trackerData) {
        HashMap<String, String> map = new HashMap<>();
        map.put("deviceId", String.valueOf(trackerData.getDeviceid()));
        map.put("mode", "off");

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setCancelable(false);
        pd.setMessage(mContext.getString(R.string.progress_please_wait_));
        pd.show();

        String credentials = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15, TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://fleet-api.example/api/v1/index.php/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create()).build();

        RequestInterface myInterface = retrofit.create(RequestInterface.class);
        Call<ResponseModel<Boolean>> parkingModeRequestCall = myInterface.parkingModeRequest(credentials, map);

        parkingModeRequestCall.enqueue(new Callback<ResponseModel<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                // Dismissing a dialog whose activity is already destroyed throws, so the dialog is
                // dismissed only while the activity is alive.
                if (pd.isShowing() && (!((Activity) mContext).isDestroyed())) {
                    pd.dismiss();
                }
                if (response.code() == 200) {
                    if (response.body().getStatus().equals("success")) {
                        mSessionManager.removeDeviceIdFromParkingModeList(trackerData.getDeviceid());
                        // The global parking flag is cleared only once no device remains in the
                        // activated list.
                        if (mSessionManager.getParkingModeActivatedDeviceIdList().size() == 0) {
                            mSessionManager.setParkingModeActive(false);
                        }
                        isParkingModeOn = false;
                    } else {
                        isParkingModeOn = true;
                        resetParkingSwitch();
                        Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                    }
                } else if (response.code() == 401) {
                    if (!((Activity) mContext).isDestroyed()) {
                        BoltCommonMethods.logoutUnauthorizedUser(mContext);
                    }
                } else {
                    isParkingModeOn = true;
                    resetParkingSwitch();
                    Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                if (pd.isShowing() && (!((Activity) mContext).isDestroyed())) {
                    pd.dismiss();
                }
                isParkingModeOn = true;
                resetParkingSwitch();
                Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }
}
