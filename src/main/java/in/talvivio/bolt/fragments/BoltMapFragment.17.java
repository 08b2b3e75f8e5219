package in.talvivio.bolt.fragments;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.R;
import in.talvivio.bolt.TimeDifference;
import in.talvivio.bolt.boltPojos.Fields;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.GetAddressForVehicleList;
import in.talvivio.bolt.retrofit.RetrofitGenerator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener, WatchItemClickedDelegate {
    private Context mContext;
    private SessionManager mSessionManager;

    TrackerData trackerData;
    int device_id = 0;

    private boolean isParkingModeOn = false;
    private boolean isImmobilized = false;

    @BindView(R.id.deviceAddress)
    TextView deviceAddress;
    @BindView(R.id.deviceLastUpdate)
    TextView deviceLastUpdate;
    @BindView(R.id.deviceSpeed)
    TextView deviceSpeed;
    @BindView(R.id.deviceTodayDistance)
    TextView deviceTodayDistance;
    @BindView(R.id.img_vehicleGPSState)
    ImageView img_vehicleGPSState;
    @BindView(R.id.img_vehicleNetworkState)
    ImageView img_vehicleNetworkState;
    @BindView(R.id.txtDeviceName)
    TextView txtDeviceName;
    @BindView(R.id.toggleImmobilize)
    ToggleButton toggleImmobilize;
    @BindView(R.id.toggleMaxxMode)
    ToggleButton toggleMaxxMode;
    private String elapsedTime = "N/A";


    /**
     * Sends the engine-stop command for one tracker and shows a spinner until the response
     * arrives. Any failure path ends in the retry/support dialog, except a 200 reply with no body,
     * which only shows a toast.
     */
    private void callTaskToImmobilize(TrackerData trackerData) {
        ProgressDialog pDialog = new ProgressDialog(mContext);
        pDialog.setTitle(mContext.getString(R.string.progress_please_wait));
        pDialog.setMessage(mContext.getString(R.string.progress_immobilising) + " " + trackerData.getName() + mContext.getString(R.string.progress_this_may_take_min));
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be dismissed while the request is pending. Only the callbacks below
        // close it.
        pDialog.setCancelable(false);
        pDialog.show();

        // The device id is sent as a string along with the "engineStop" command.
        Fields _data = new Fields(String.valueOf(trackerData.getDeviceid()), "engineStop");
        RequestInterface requestInterface = RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class, mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseBody> owlModeCall = requestInterface.owlMode(_data);
        owlModeCall.enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                // This is stored on every server response, including error codes and failed
                // results, before the response is checked. Network failures in onFailure do not
                // store it.
                mSessionManager.saveLastMobilizeImmobilizeTime(System.currentTimeMillis());

                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getString("status").equals("success")) {
                                // Success requires "status" to be "success" and "data" to be the
                                // string "true". Any other value counts as a failed immobilize.
                                if (jsonObject.getString("data").equals("true")) {
                                    handleEngineStop(trackerData);
                                } else {
                                    immobilizeWithoutInternet(trackerData);
                                    Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_request_failure), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                immobilizeWithoutInternet(trackerData);
                                Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_request_failure), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            immobilizeWithoutInternet(trackerData);
                            Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_LONG).show();
                    }
                } else {
                    immobilizeWithoutInternet(trackerData);
                    Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_request_failure), Toast.LENGTH_LONG).show();
                }
                boolean isActivityDestroyed;
                // This assumes mContext is an Activity. Dismissing only while the activity is
                // alive avoids touching a window that has already been torn down.
                isActivityDestroyed = ((Activity) mContext).isDestroyed();
                if (!isActivityDestroyed && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {

                boolean isActivityDestroyed;
                isActivityDestroyed = ((Activity) mContext).isDestroyed();
                // The spinner is closed before the retry dialog opens, so the two never overlap.
                if (!isActivityDestroyed && pDialog.isShowing()) {
                    pDialog.dismiss();
                }

                immobilizeWithoutInternet(trackerData);
                Toast.makeText(mContext, mContext.getString(R.string.toast_request_timeout_try_again), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Records the device as immobilized in the stored JSON list that updateMaxxLinkData reads to
     * set the toggle.
     */
    private void handleEngineStop(TrackerData trackerData) {

        Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_is_immobilized), Toast.LENGTH_SHORT).show();

        Type type_Integer = new TypeToken<Collection<Integer>>() {
        }.getType();
        ArrayList<Integer> deviceIdList = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), type_Integer);

        // If nothing is stored yet, Gson returns null, so the list starts empty.
        if (deviceIdList == null) {
            deviceIdList = new ArrayList<>();
        }
        // The id is appended even if it is already present. Duplicates do not change the
        // contains() check used later.
        deviceIdList.add(trackerData.getDeviceid());
        mSessionManager.setSpyModeState(true);
        mSessionManager.setImmobilizedVehicleList(new Gson().toJson(deviceIdList));

    }


    /**
     * Does nothing once the activity is destroyed. Otherwise it offers a retry or a support chat.
     */
    private void immobilizeWithoutInternet(TrackerData trackerData) {
        boolean isActivityDestroyed;
        isActivityDestroyed = ((Activity) mContext).isDestroyed();
        if (!isActivityDestroyed) {
            new AlertDialog.Builder(mContext)
                    .setTitle("Immobilize failed.")
                    .setMessage("Due to weak internet, vehicle can not be immobilized at this time. Please retry or contact support team.")
                    .setPositiveButton(mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            boolean isInternetAvailable = mSessionManager.isInternetAvailable();
                            if (isInternetAvailable) {
                                callTaskToImmobilize(trackerData);
                            } else {
                                // Without internet the retry is abandoned, so the toggle is
                                // flipped back to undo the user's switch.
                                toggleImmobilize.toggle();
                                Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("Contact Help", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            startFreashChatAndSendMessage(trackerData.getName());
                        }
                    })
                    .create().show();
        }
    }

    /**
     * The message and the conversation filter use the same "bolt_support" tag, so the sent message
     * appears in the opened thread.
     */
    private void startFreashChatAndSendMessage(String deviceName) {
        String messageText = "I am unable to immobilize my vehicle ( " + deviceName + " )";
        FreshchatMessage message;
        message = new FreshchatMessage()
                .setTag("bolt_support")
                .setMessage(messageText);
        Freshchat.sendMessage(mContext.getApplicationContext(), message);

        List<String> tags = new ArrayList<>();
        tags.add("bolt_support");

        ConversationOptions convOptions = new ConversationOptions()
                .filterByTags(tags, "Bolt Support");
        Freshchat.showConversations(mContext, convOptions);
    }

    /**
     * Refreshes the panel from the Realm copy of the tracker for device_id. If no tracker is
     * stored, nothing is updated.
     */
    private void updateMaxxLinkData() {

        trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);

        if (trackerData != null) {

            txtDeviceName.setText(trackerData.getName());

            // Speed is stored in knots. For example, 12.34 kmph after conversion is shown as "12.3
            // kmph".
            String kmph = new DecimalFormat("###.# kmph").format(BoltCommonMethods.convertKnotsToKmph(trackerData.getSpeed()));
            deviceSpeed.setText(kmph);

            String gefence_name = BoltCommonMethods.showGeofenceNameForAddress(trackerData.getLatitude(), trackerData.getLongitude());


            Type listType = new TypeToken<Collection<Integer>>() {
            }.getType();
            ArrayList<Integer> immoblizedVehicleList = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), listType);
            if (immoblizedVehicleList == null) {
                immoblizedVehicleList = new ArrayList<>();
            }

            // Toggle state comes from the locally stored list, not from the server.
            boolean isDeviceImmobilized = immoblizedVehicleList.contains(trackerData.getDeviceid());

            if (isDeviceImmobilized) {

                toggleImmobilize.setChecked(true);
                isImmobilized = true;

            } else {
                isImmobilized = false;

                toggleImmobilize.setChecked(false);
            }

            long currentTime = System.currentTimeMillis();
            long lastUpdateTimeUnix = trackerData.getTimeUnix();

            elapsedTime = new TimeDifference(currentTime, lastUpdateTimeUnix, true).getDifferenceString();
            deviceLastUpdate.setText(elapsedTime + " ( " + BoltCommonMethods.convertDate(lastUpdateTimeUnix, "dd-MM-yyyy hh:mm a", false) + " )");

            boolean isParkingModeActive = RealmManager.getInstance().getDeviceParkingStatus(trackerData.getDeviceid());

            if (isParkingModeActive) {
                isParkingModeOn = true;
                toggleMaxxMode.setChecked(true);

            } else {
                isParkingModeOn = false;
                toggleMaxxMode.setChecked(false);
            }


            // Both values are in metres. For example, a total of 125400 and a previous odometer of
            // "120000" give 125.4 − 120.0 = "5.4 km".
            double totalDistance = trackerData.getTotalDistance() / 1000.0;
            String todayDistance;
            if (trackerData.getPrevOdometer() != null && !trackerData.getPrevOdometer().isEmpty()) {
                // The previous odometer must be a numeric string here, or parseDouble throws.
                double prevOdoDayMeter = Double.parseDouble(trackerData.getPrevOdometer());
                double prevOdoDayKM = prevOdoDayMeter / 1000;
                double todayDistanceValue = totalDistance - prevOdoDayKM;
                // A zero or negative difference, such as after an odometer reset, is shown as "0
                // km".
                if (todayDistanceValue > 0) {
                    todayDistance = (new DecimalFormat("##.# km").format(todayDistanceValue));
                } else {
                    todayDistance = "0";
                    todayDistance = todayDistance + " km";
                }

            } else {
                todayDistance = "N/A";
            }

            deviceTodayDistance.setText(todayDistance);

            // Vehicle Network Status Icon
            if (trackerData.getStatus().matches("online")) {
                img_vehicleNetworkState.setImageResource(R.drawable.ic_sheet_network_on);
            } else {
                img_vehicleNetworkState.setImageResource(R.drawable.ic_sheet_network_off);
            }

            // GPSFix Status Icon
            if (trackerData.isValid() && RealmManager.getInstance().isGPSFixValid(trackerData.getDeviceid())) {
                img_vehicleGPSState.setImageResource(R.drawable.ic_gps);
            } else {
                img_vehicleGPSState.setImageResource(R.drawable.ic_gps_red);

            }


            // A geofence name takes priority over a street address.
            if (!gefence_name.isEmpty()) {
                deviceAddress.setText(gefence_name);
            } else {

                // The callback reloads the tracker from Realm by device_id and writes its address
                // only while the fragment is attached and visible.
                GetAddressForVehicleList gAddressH = new GetAddressForVehicleList(mContext, trackerData, 0, result -> {
                    boolean isDetached = isDetached();
                    boolean isVisible = isVisible();

                    if (!(isDetached || !isVisible)) {
                        deviceAddress.setText(RealmManager.getInstance().getTrackerByDeviceId(device_id).getAddress());
                    }
                });
                // Address lookups run one at a time on the serial executor.
                gAddressH.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                // The cached address is shown immediately while the lookup runs. Without one,
                // "N/A" is shown.
                if (trackerData.getAddress() != null && !trackerData.getAddress().isEmpty()) {
                    deviceAddress.setText(trackerData.getAddress());
                } else {
                    deviceAddress.setText("N/A");
                }
            }

        }
    }

}
