package in.talvivio.bolt.fragments;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltBottomSheetAdapter;
import in.talvivio.bolt.adapters.BoltBottomSheetDataAdapter;
import in.talvivio.bolt.boltPojos.BoltBottomSheetPojo;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;
import in.talvivio.bolt.boltPojos.BottomSheetTripDataPojo;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.LastIgnitionTimePojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Map screen with a bottom sheet of trip data for one device and an info dialog of device states,
 * all read from Realm.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener, OnRangeSelectedListener,
        OnDateSelectedListener,
        WatchItemClickedDelegate {
    @BindView(R.id.list_sheetMain)
    RecyclerView mSheetRecyclerMain;
    @BindView(R.id.image_gps)
    ImageView image_gps;
    private BoltBottomSheetAdapter boltBottomSheetAdapter;
    private BoltBottomSheetDataAdapter bottomSheetDataAdapter;
    @BindView(R.id.image_gprs_network)
    ImageView image_gprs_network;
    @BindView(R.id.image_power)
    ImageView image_power;
    @BindView(R.id.img_nextItemSheet)
    AppCompatImageView img_nextItemSheet;
    @BindView(R.id.img_prevItemSheet)
    AppCompatImageView img_prevItemSheet;
    @BindView(R.id.img_sheetTabIconOne)
    AppCompatImageView tabIconOne;
    @BindView(R.id.img_sheetTabIconTwo)
    AppCompatImageView tabIconTwo;
    private SessionManager mSessionManager;
    private Context mContext;
    private List<BoltReportPathPojo> data;
    InfoWindowPojo pojo;
    /**
     * The device whose tracker data fills the sheet. It defaults to 0.
     */
    int device_id = 0;
    private BoltBottomSheetPojo bottomSheetPojo = null;
    private BoltTripReportPojo boltTripReportPojo = null;
    private BottomSheetTripDataPojo bottomSheetTripDataPojo = null;
    /**
     * The scroll position of the sheet list, kept between 0 and 3 by the arrow clicks.
     */
    private int sheetFragPosition = 0;
    private void getSingleVehicleIgnitionTime() {
        Retrofit2Client.getInstance()
                .getExploreService()
                .getSingleDeviceLastIgnitionTime(mSessionManager.getUserId(),
                        String.valueOf(pojo.getDeviceId()))
                .enqueue(new retrofit2.Callback<ResponseModel<List<LastIgnitionTimePojo>>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<List<LastIgnitionTimePojo>>> call,
                                           Response<ResponseModel<List<LastIgnitionTimePojo>>> response) {
                        if (response.code() == 200) {
                            Log.d("TAG", "Ignition time request success.");
                            RealmManager.getInstance()
                                    .updateLastIgnitionTime(response.body()
                                            .getData());
                            // Dropping the adapter makes updateBottomSheetTripAdapter build a new
                            // one around the freshly created BottomSheetTripDataPojo, instead of
                            // only notifying the existing one.
                            bottomSheetDataAdapter = null;
                            // The callback can arrive after the fragment has left its activity.
                            // The sheet update touches bound views, so it runs only while
                            // attached.
                            if (!isDetached() && isAdded()) {
                                updateSheetUiForPosition();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<List<LastIgnitionTimePojo>>> call,
                                          Throwable t) {
                        Log.e("TAG", "Ignition time request failure.");
                    }
                });
    }
    @OnClick(R.id.img_sheetInfo)
    void onClickSheetInfo(){
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // requestWindowFeature must come before setContentView. Android rejects feature requests
        // once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_bottom_sheet_info);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.findViewById(R.id.img_closeSheetInfo).setOnClickListener(view -> {
            // Closing the dialog drops the grid adapter, and each opening builds a new one.
            boltBottomSheetAdapter = null;
            dialog.dismiss();
        });
        RecyclerView mRecyclerMoreInfo = dialog.findViewById(R.id.list_bottomSheetInfo);
        updateMoreInfoArrays();
        boltBottomSheetAdapter = new BoltBottomSheetAdapter(images_list, events_name, events_type, mContext);
        // The info grid has four columns.
        mRecyclerMoreInfo.setLayoutManager(new StaggeredGridLayoutManager(4, LinearLayoutManager.VERTICAL));
        mRecyclerMoreInfo.setItemAnimator(new DefaultItemAnimator());
        mRecyclerMoreInfo.setNestedScrollingEnabled(false);
        mRecyclerMoreInfo.setAdapter(boltBottomSheetAdapter);
        dialog.show();
    }
    TrackerData trackerData;
    /**
     * events_name, events_type and images_list are parallel arrays read by index: 0 ignition, 1
     * network, 2 geofence, 3 immobilizer, 4 parking, 5 door, 6 A/c, 7 charging, 8 temperature, 9
     * battery, 10 external battery, 11 an empty cell. Reordering one means reordering all three.
     * The arrays are edited in place, so values stay between dialog openings.
     */
    String[] events_name = {"Ignition", "Network", "Geofence", "Immobilizer", "Parking", "Door", "A/c", "Charging", "Temperature", "Battery", "Ext Battery", ""};
    String[] events_type = {"On", "Disconnected", "Outside", "Off", "Off", "Closed", "N/A", "On", "30", "80", "100", ""};
    /**
     * Must run before the adapter is built, because it fills images_list and events_type in place.
     * It looks up the tracker by the device id of the current trackerData, so trackerData must
     * already be set. Staleness is in seconds: a last report 25 hours old gives 90000, which is at
     * least 86400, so the offline branch runs. Most later steps run regardless and rewrite indexes
     * 1, 3, 4, 7, 9 and 10 and both header icons. Of the offline values, only indexes 0, 5 and 6
     * are not rewritten further down.
     */
    private void updateMoreInfoArrays(){
        trackerData = RealmManager.getInstance()
                .getTrackerByDeviceId(trackerData.getDeviceid());
        long currentTime = System.currentTimeMillis();
        long trackerTime = trackerData.getTimeUnix();
        long diff = (currentTime - trackerTime) / 1000;
        if (diff >= (24 * 3600) )
        {
            images_list[0] = R.drawable.ic_sheet_offline;
            events_type[0] = "N/A";
            images_list[1] = R.drawable.ic_sheet_network_off;
            events_type[1] = "Disconnected";
            image_gprs_network.setImageResource(R.drawable.ic_sheet_network_off);

            images_list[3] = R.drawable.ic_immobilize_map_gray;
            events_type[3] = "OFF";
            events_type[4] = "OFF";
            images_list[5] = R.drawable.ic_door_invalid;
            events_type[5] = "N/A";
            images_list[6] = R.drawable.ic_sheet_ac_inactive;
            events_type[6] = "N/A";
            events_type[7] = "OFF";
            images_list[9] = R.drawable.ic_sheet_battery_na;
            events_type[9] = "N/A";
            images_list[10] = R.drawable.ic_sheet_battery_na;
            events_type[10] = "N/A";
            image_gps.setImageResource(R.drawable.ic_gps_red);
        }else {
            if (trackerData.isIgnition()) {
                if (trackerData.getLastIdleTime() != 0){
                    // Idle means ignition on, speed 0, and the report time more than 60 s after
                    // the last idle start. Both are in ms: idle from 10:00:00 with a report at
                    // 10:01:30 gives 90 s, so IDLE.
                    if (trackerData.getSpeed() == 0
                            && (trackerTime - trackerData.getLastIdleTime()) / 1000 > 60) {
                        images_list[0] = R.drawable.ic_sheet_idle;
                        events_type[0] = "IDLE";
                    } else {
                        images_list[0] = R.drawable.ic_sheet_active;
                        events_type[0] = "ON";
                    }
                } else {
                    images_list[0] = R.drawable.ic_sheet_active;
                    events_type[0] = "ON";
                }
            } else {
                images_list[0] = R.drawable.ic_sheet_inactive;
                events_type[0] = "OFF";
            }
        }
        // matches() needs the whole string to fit the pattern. Since "online" holds no regex
        // symbols, only exactly "online" counts as connected.
        if (trackerData.getStatus().matches("online")) {
            images_list[1] = R.drawable.ic_sheet_network_on;
            events_type[1] = "Connected";
            image_gprs_network.setImageResource(R.drawable.ic_sheet_network_on);
        } else {
            images_list[1] = R.drawable.ic_sheet_network_off;
            events_type[1] = "Disconnected";
            image_gprs_network.setImageResource(R.drawable.ic_sheet_network_off);
        }
        // The GPS icon is green only when the tracker is valid and the stored fix is valid too.
        if (trackerData.isValid() && RealmManager.getInstance()
                .isGPSFixValid(trackerData.getDeviceid()))
            image_gps.setImageResource(R.drawable.ic_gps);
        else
            image_gps.setImageResource(R.drawable.ic_gps_red);
        // Any geofence id at all counts as inside.
        if (trackerData.getGeofenceIds().size() > 0) {
            images_list[2] = R.drawable.ic_sheet_geofence_in;
            events_type[2] = "INSIDE";
        } else {
            images_list[2] = R.drawable.ic_sheet_geofence_out;
            events_type[2] = "OUTSIDE";
        }
        Type listType = new TypeToken<Collection<Integer>>() {
        }.getType();
        // The immobilized ids are stored as JSON. Gson returns null when nothing is stored, so an
        // empty list is used instead.
        ArrayList<Integer> immobilizedList =
                new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), listType);
        if (immobilizedList == null)
            immobilizedList = new ArrayList<>();

        if (immobilizedList.contains(trackerData.getDeviceid())) {
            images_list[3] = R.drawable.ic_immobilize_active_map;
            events_type[3] = "ON";
        } else {
            images_list[3] = R.drawable.ic_immobilize_map_gray;
            events_type[3] = "OFF";
        }
        if (mSessionManager.getParkingModeActivatedDeviceIdList()
                .contains(trackerData.getDeviceid())) {
            events_type[4] = "ON";
        } else {
            events_type[4] = "OFF";
        }

        setAdditionalStateView(trackerData.getTimeUnix(),
                trackerData.isIgnition(), trackerData.isDoorState());
        if (trackerData.isCharging()) {
            events_type[7] = "ON";
        } else {
            events_type[7] = "OFF";
        }
        // A non-empty temperature must parse as a number. "##.#" keeps one decimal, so 23.46 shows
        // as "23.5".
        if (trackerData.getTemperature().isEmpty()) {
            events_type[8] = "N/A";
        } else {
            double temperature = Double.parseDouble(trackerData.getTemperature());
            DecimalFormat df = new DecimalFormat("##.#");
            events_type[8] = df.format(temperature);
        }
        if (trackerData.getBatteryLevel().isEmpty()) {
            images_list[9] = R.drawable.ic_sheet_battery_na;
            events_type[9] = "N/A";
        } else {
            double batteryLevel =
                    Double.parseDouble(extractInt(trackerData.getBatteryLevel()));
            // A level above 1 shows the active icon. "###" drops decimals, so 87.6 shows as "88".
            if (batteryLevel > 1) {
                images_list[9] = R.drawable.ic_sheet_battery_active;
            } else {
                images_list[9] = R.drawable.ic_sheet_battery_inactive;
            }
            DecimalFormat df = new DecimalFormat("###");
            events_type[9] = df.format(batteryLevel);
        }
        // A power of -1 means no external reading.
        if (trackerData.getPower() == -1) {
            images_list[10] = R.drawable.ic_sheet_battery_na;
            events_type[10] = "N/A";
        } else {
            images_list[10] = R.drawable.ic_sheet_battery_active;
            DecimalFormat df = new DecimalFormat("###");
            events_type[10] = df.format(trackerData.getPower());
        }
        // The header power icon follows the charging flag, not the power value.
        if (trackerData.isCharging()) {
            image_power.setImageResource(R.drawable.ic_sheet_battery_active);
        } else {
            image_power.setImageResource(R.drawable.ic_sheet_battery_na);
        }
    }
    @OnClick(R.id.img_nextItemSheet)
    void onClickNext() {
        // The position never rises above 3.
        if (sheetFragPosition != 3) {
            sheetFragPosition++;
            mSheetRecyclerMain.smoothScrollToPosition(sheetFragPosition);
        }
    }
    @OnClick(R.id.img_prevItemSheet)
    void onClickPrev() {
        // The position never falls below 0.
        if (sheetFragPosition != 0) {
            sheetFragPosition--;
            mSheetRecyclerMain.smoothScrollToPosition(sheetFragPosition);
        }
    }
    /**
     * Resets both arrows and tabs to their defaults, then marks the current position. Only
     * positions 0 and 1 change anything.
     */
    private void handleNextPrevIconUI() {
        img_nextItemSheet.setImageResource(R.drawable.ic_next_arrow);
        img_prevItemSheet.setImageResource(R.drawable.ic_next_arrow);
        tabIconOne.setImageResource(R.drawable.tab_indicator_sheet_default);
        tabIconTwo.setImageResource(R.drawable.tab_indicator_sheet_default);
        switch (sheetFragPosition){
            case 0:
                img_prevItemSheet.setImageResource(R.drawable.ic_next_arrow_gray);
                tabIconOne.setImageResource(R.drawable.tab_indicator_sheet_selected);
                break;
            case 1:
                img_nextItemSheet.setImageResource(R.drawable.ic_next_arrow_gray);
                tabIconTwo.setImageResource(R.drawable.tab_indicator_sheet_selected);
                break;
        }
    }
    private void updateSheetUiForPosition() {
        // A new pojo is built on every call from the Realm tracker for device_id and the cached
        // report pojos. Any exception is only printed, leaving the sheet as it was.
        try {
            bottomSheetTripDataPojo = new BottomSheetTripDataPojo();
            trackerData = RealmManager.getInstance()
                    .getTrackerByDeviceId(device_id);
            bottomSheetTripDataPojo.setIgnition(trackerData.isIgnition());
            if (bottomSheetPojo != null) {
                Log.d("BOTTOM_TAG", "bottom pojo new");
                Log.d("BOTTOM_TAG", "bottom pojo max speed: "
                        +bottomSheetPojo.getMaxSpeed());
                final double trip = bottomSheetPojo.getTripDistance();
                final int tripDuration = bottomSheetPojo.getTripDuration();
                DecimalFormat df = new DecimalFormat("##.#Km");
                // The trip distance is in metres and shown in km with one decimal, so 12345 gives
                // "12.3Km".
                bottomSheetTripDataPojo.setCurrentTripDistance(df.format(trip/1000));
                // Durations are in ms. Minutes are (ms / 60000) % 60 and hours are (ms / 3600000)
                // % 24, so whole days are dropped. For example, 5400000 gives "1hr 30min", and
                // 90000000 (25 h) gives "1hr 0min".
                if (tripDuration > 0) {
                    int seconds = tripDuration / 60000;
                    final int minutes = seconds % 60;
                    final int hours = (tripDuration / 3600000) % 24;
                    bottomSheetTripDataPojo.setCurrentTripDuration(
                            hours + "hr" + " " + minutes + "min");
                } else bottomSheetTripDataPojo.setCurrentTripDuration("0min");
                final int engineTime = bottomSheetPojo.getEngineHours();
                final int stopTime = bottomSheetPojo.getIdleTime();
                // Moving time is engine time minus idle time. If idle exceeds engine time, the
                // result is negative and shows as "0min".
                final int movingTime = engineTime - stopTime;
                if (stopTime > 0) {
                    int seconds = stopTime / 60000;
                    final int minutes = seconds % 60;
                    final int hours = (stopTime / 3600000) % 24;
                    bottomSheetTripDataPojo.setIdleTime(
                            hours + "hr" + " " + minutes + "min");
                } else bottomSheetTripDataPojo.setIdleTime("0min");
                if (movingTime > 0) {
                    int seconds = movingTime / 60000;
                    final int minutes = seconds % 60;
                    final int hours = (movingTime / 3600000) % 24;
                    bottomSheetTripDataPojo.setMovingTime(
                            hours + "hr" + " " + minutes + "min");
                } else bottomSheetTripDataPojo.setMovingTime("0min");
                if (engineTime > 0) {
                    int seconds = engineTime / 60000;
                    final int minutes = seconds % 60;
                    final int hours = (engineTime / 3600000) % 24;
                    bottomSheetTripDataPojo.setEngineTime(
                            hours + "hr" + " " + minutes + "min");
                } else bottomSheetTripDataPojo.setEngineTime("0min");
                bottomSheetTripDataPojo.setStopCountString(bottomSheetPojo.getNoOfStops() + "");
                double maxSpeedKnots;
                // Max speed arrives as a knots string. Null or empty counts as 0 before converting
                // to km/h.
                if (bottomSheetPojo.getMaxSpeed() == null
                        || bottomSheetPojo.getMaxSpeed().isEmpty()) {
                    maxSpeedKnots = 0.0;
                } else {
                    maxSpeedKnots = Double.parseDouble(bottomSheetPojo.getMaxSpeed());
                }
                double averageSpeedKnots = bottomSheetPojo.getAverageSpeed();
                DecimalFormat df2 = new DecimalFormat("##.#kmph");
                bottomSheetTripDataPojo.setMaximumSpeed(
                        df2.format(BoltCommonMethods.convertKnotsToKmph(maxSpeedKnots))
                );
                bottomSheetTripDataPojo.setAverageSpeed(
                        df2.format(BoltCommonMethods.convertKnotsToKmph(averageSpeedKnots))
                );
            } else {
                Log.d("BOTTOM_TAG", "bottom pojo null");
            }
            if (boltTripReportPojo != null) {
                DecimalFormat df3 = new DecimalFormat("##.##Km");
                // Two decimals here: 5432 m gives "5.43Km".
                bottomSheetTripDataPojo.setLastTripDistance(df3.format(
                        boltTripReportPojo.getDistance()/1000.0));
                bottomSheetTripDataPojo.setLastTripDuration(convertTime(
                        boltTripReportPojo.getDuration()));
            }
            String ignitionTimeLabel = "Ignition on since";
            String ignitionTime = "N/A";
            long trackerTime = trackerData.getTimeUnix();
            if (trackerData.isIgnition()) {
                if (trackerData.getLastIdleTime() != 0){
                    if (trackerData.getSpeed() == 0
                            && (trackerTime - trackerData.getLastIdleTime()) / 1000 > 60){
                        ignitionTimeLabel = "Idle since";
                        ignitionTime = BoltCommonMethods.convertDate(trackerData.getLastIdleTime(),
                                "dd-MM-yy hh:mma" ,
                                false);
                    } else {
                        // The stored ignition time is "N/A" when none is known. Otherwise it is
                        // reformatted from "yyyy-MM-dd HH:mm:ss" to "dd-MM-yy hh:mma".
                        if (!RealmManager.getInstance()
                                .getDeviceLastIgnitionTime(trackerData.getDeviceid())
                                .equals("N/A")) {
                            ignitionTime = BoltCommonMethods.convertDate(RealmManager.getInstance()
                                            .getDeviceLastIgnitionTime(trackerData.getDeviceid()),
                                    "yyyy-MM-dd HH:mm:ss", "dd-MM-yy hh:mma");
                        } else ignitionTime = "N/A";
                    }
                } else {
                    if (!RealmManager.getInstance()
                            .getDeviceLastIgnitionTime(trackerData.getDeviceid()).equals("N/A")) {
                        ignitionTime = BoltCommonMethods.convertDate(RealmManager.getInstance()
                                        .getDeviceLastIgnitionTime(trackerData.getDeviceid()),
                                "yyyy-MM-dd HH:mm:ss", "dd-MM-yy hh:mma");
                    } else ignitionTime = "N/A";
                }
            } else {
                ignitionTimeLabel = "Ignition off since";
                if (!RealmManager.getInstance()
                        .getDeviceLastIgnitionTime(trackerData.getDeviceid()).equals("N/A")) {
                    ignitionTime = BoltCommonMethods.convertDate(RealmManager.getInstance()
                                    .getDeviceLastIgnitionTime(trackerData.getDeviceid()),
                            "yyyy-MM-dd HH:mm:ss", "dd-MM-yy hh:mma");
                } else ignitionTime = "N/A";
            }
            bottomSheetTripDataPojo.setIgnitionTimeLabel(ignitionTimeLabel);
            bottomSheetTripDataPojo.setIgnitionTime(ignitionTime);
            // Daily distance is the current total minus the previous odometer, both in metres. For
            // example, 150500 and 120000 give "30.5 km". A non-positive difference shows "0 km".
            // With no previous odometer the value stays "N/A".
            double odoDouble = trackerData.getTotalDistance()/1000.0;
            String odoOverall = "N/A";
            if (trackerData.getPrevOdometer() != null
                    && !trackerData.getPrevOdometer().isEmpty()) {
                final double prevOdo = Double.parseDouble(trackerData.getPrevOdometer())/1000;
                final double overall = odoDouble - prevOdo;
                if (overall > 0.0) {
                    DecimalFormat df = new DecimalFormat("##.# km");
                    odoOverall = df.format(overall);
                } else odoOverall = "0 km";
            }
            bottomSheetTripDataPojo.setTotalDailyDist(odoOverall);
            updateBottomSheetTripAdapter();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * When called from updateSheetUiForPosition, the pojo is always set. A null pojo here triggers
     * a full rebuild, which sets it before calling back.
     */
    private void updateBottomSheetTripAdapter() {
        if (bottomSheetTripDataPojo != null) {
            if (bottomSheetDataAdapter == null) {
                Log.d("BOTTOM_TAG", "bottom pojo new Adapter");
                bottomSheetDataAdapter = new BoltBottomSheetDataAdapter(bottomSheetTripDataPojo);
                mSheetRecyclerMain.setAdapter(bottomSheetDataAdapter);
            } else {
                Log.d("BOTTOM_TAG", "bottom pojo data updated");
                bottomSheetDataAdapter.notifyDataSetChanged();
            }
        } else {
            Log.d("BOTTOM_TAG", "bottom pojo null");
            updateSheetUiForPosition();
        }
    }
}
