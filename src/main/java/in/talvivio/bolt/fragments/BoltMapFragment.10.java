package in.talvivio.bolt.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.Marker;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.R;
import in.talvivio.bolt.TimeDifference;
import in.talvivio.bolt.adapters.BoltBottomSheetAdapter;
import in.talvivio.bolt.adapters.BoltWatchBottomSheetAdapter;
import in.talvivio.bolt.boltPojos.BoltFuelPojo;
import in.talvivio.bolt.boltPojos.BoltWatchDataPojo;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.ShowLoaderEvent;
import in.talvivio.bolt.eventBus.VehicleListUpdateEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.CountDownTimer;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegate;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.GetAddressForVehicleList;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        OnRangeSelectedListener,
        OnDateSelectedListener,
        WatchItemClickedDelegate {

    private SessionManager mSessionManager;
    //binding views
    @BindView(R.id.text_fetchingDetails)
    TextView fetchingDetailsText;
    @BindView(R.id.progressBarMain)
    ProgressBar progressBar;
    @BindView(R.id.text_socketDisconnection)
    TextView socketDisconnectionText;
    /**
     * Six display slots for the watch sheet, read by boltBottomSheetAdapterWatch: 0 calories, 1
     * steps, 2 speed, 3 geofence IN/OUT, 4 connection text, 5 battery. The values here are shown
     * until updateBottomSheetWatch first fills them.
     */
    String[] events_type_watch = new String[]{"00", "00", "0", "OUT", "Connected", "80"};
    @BindView(R.id.bottom_sheet_top_recycler_watch)
    RecyclerView bottom_sheet_top_recycler_watch;
    @BindView(R.id.txt_address)
    TextView bottom_txt_address;
    @BindView(R.id.txt_address_watch)
    TextView bottom_txt_address_watch;
    @BindView(R.id.txt_speed_value)
    TextView bottom_txt_speed_value;

    @BindView(R.id.txt_fuel_litres)
    TextView bottom_txt_fuel_litres;
    @BindView(R.id.txt_odometer_kilometres)
    TextView bottom_txt_odometer_kilometres;
    @BindView(R.id.text_realTimeStatusBottomSheet)
    TextView text_realTimeStatusBottomSheet;
    @BindView(R.id.toggle_realTimeStatusBottomSheet)
    ToggleButton realTimeToggleBottomSheet;



    @BindView(R.id.toggle_alarmTimeBottomSheet)
    ToggleButton alarmToggleBottomSheet;

    @BindView(R.id.text_lastUpdatedBottomSheet)
    TextView text_lastUpdatedBottomSheet;
    @BindView(R.id.text_alarmTimeBottomSheet)
    TextView text_alarmTimeBottomSheet;
    InfoWindowPojo pojo;
    private Context mContext;
    int device_id = 0;
    private BoltBottomSheetAdapter boltBottomSheetAdapter;
    private int alarmHour, alarmMinute;
    BoltWatchBottomSheetAdapter boltBottomSheetAdapterWatch;
    @BindView(R.id.vehicleLastUpdateTime)
    TextView vehicleLastUpdateTime;
    @BindView(R.id.vehicleLastUpdateDate)
    TextView vehicleLastUpdateDate;
    @BindView(R.id.layout_sheetDailyPath)
    LinearLayout layout_sheetDailyPath;
    @BindView(R.id.layout_sheetTripPath)
    LinearLayout layout_sheetTripPath;
    private boolean isShowPath, isShowPathDaily;
    private int pathDeviceId = 0;
    private String elapsedTime = "N/A";
    private ArrayList<Marker> imageMarkerList;

    /**
     * to set visibility of socket disconnection text view
     *
     * @param isDisconnected whether the socket is disconnected or not
     */
    public void setSocketTextVisibility(boolean isDisconnected) {
        if (isDisconnected) {
            if (!isDetached()) {
                socketDisconnectionText.setVisibility(View.VISIBLE); //show message
            }
        } else {
            if (!isDetached()) {
                socketDisconnectionText.setVisibility(View.GONE); //hide message
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(VehicleListUpdateEvent event) {
        // Only this event code is handled. Other VehicleListUpdateEvent codes are ignored here.
        if (event.getEvent() == 100025) {
            if (event.isListUpdated()) {
                //update ui

                setLoaderVisibility(false);
            } else {
                // Response code 204 gets the no-tracker message and 600 the weak-internet one.
                // Anything else gets the generic failure text.
                if (event.getResponseCode() == 204) {
                    fetchingDetailsText.setText(getString(R.string.toast_no_tracker_exist));
                } else if (event.getResponseCode() == 600) {
                    fetchingDetailsText.setText("Unable to update due to weak internet.");
                } else {
                    fetchingDetailsText.setText(getString(R.string.text_unable_to_update_tracker));
                }
                progressBar.setVisibility(View.GONE);
                //hide after sometime
                new CountDownTimer(2000, 500) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        setLoaderVisibility(false);
                    }
                }.start();
            }
        }
    }

    /**
     * Refreshes the vehicle bottom sheet from the Realm record for device_id. Without a context it
     * does nothing, and with no stored tracker it leaves the views unchanged.
     */
    private void updateBottomSheet() {
        if (mContext == null)
            return;
        if (mSessionManager == null) {
            mSessionManager = SessionManager.getInstance(mContext);
        }
        TrackerData pojo_bottom_sheet = RealmManager.getInstance().getTrackerByDeviceId(device_id);
        if (pojo_bottom_sheet != null) {

            // A trip or daily path shown for this device dims its own button. Any other case
            // resets both flags and buttons, removes the image markers and clears the polyline, so
            // imageMarkerList must be non-null by now.
            if (isShowPath && pathDeviceId == device_id) {
                layout_sheetTripPath.setAlpha(0.4f);
            } else if (isShowPathDaily && pathDeviceId == device_id) {
                layout_sheetDailyPath.setAlpha(0.4f);
            } else {
                layout_sheetTripPath.setAlpha(1f);
                layout_sheetDailyPath.setAlpha(1f);
                isShowPath = false;
                isShowPathDaily = false;
                for (Marker m : imageMarkerList)
                    m.remove();
                imageMarkerList = new ArrayList<>();
                clearPolyLine();
            }
            // A geofence name takes priority over the street address. When there is none, a lookup
            // runs on the serial executor while the cached address (or "N/A") is shown right away.
            String gAddress = BoltCommonMethods.showGeofenceNameForAddress(pojo_bottom_sheet.getLatitude(), pojo_bottom_sheet.getLongitude());
            if (!gAddress.isEmpty()) {
                bottom_txt_address.setText(gAddress);
            } else {

                new GetAddressForVehicleList(mContext, pojo_bottom_sheet, 0, new VehicleListAddressDelegate() {
                    @Override
                    public void getResult(int index) {
                        // The address is re-read by device_id when the result arrives, so it
                        // follows whichever device is selected then. It is written only while the
                        // fragment is attached and visible.
                        if (!isDetached() && isVisible()) {
                            bottom_txt_address.setText(RealmManager.getInstance().getTrackerByDeviceId(device_id).getAddress());
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                if (pojo_bottom_sheet.getAddress() != null && !pojo_bottom_sheet.getAddress().isEmpty()) {


                    bottom_txt_address.setText(pojo_bottom_sheet.getAddress());
                } else {
                    bottom_txt_address.setText("N/A");
                }
            }
            // Distance is stored in metres. "##" rounds to a whole kilometre, e.g. 12345 m gives
            // 12.345, shown as "12".
            double kilometers_traveled = (pojo_bottom_sheet.getTotalDistance() / 1000.0);
            bottom_txt_odometer_kilometres.setText(new DecimalFormat("##").format(kilometers_traveled));
            long currentTimeUnix = System.currentTimeMillis();

            long lastVehicleUpdateDateUnix = pojo_bottom_sheet.getTimeUnix();
            //------------------set real time difference and allow upto days----------------------------

            elapsedTime = new TimeDifference(currentTimeUnix, lastVehicleUpdateDateUnix, true).getDifferenceString();
            vehicleLastUpdateTime.setText(getResources().getString(R.string.text_location_updated_) + " " + elapsedTime);
            Date date = new Date(pojo_bottom_sheet.getTimeUnix());
            // 12-hour time with AM/PM by default. One app name switches to 24-hour time with
            // seconds.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mma");
            String formateddate = sdf.format(date);
            if (getResources().getString(R.string.app_name).equals("Fleetwise Go")) {
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
                formateddate = sdf2.format(date);
            }
            vehicleLastUpdateDate.setText("(" + formateddate + ")");

            // Speed is stored in knots and shown in km/h with at most two decimals.
            bottom_txt_speed_value.setText(new DecimalFormat("###.##").format(BoltCommonMethods.convertKnotsToKmph(pojo_bottom_sheet.getSpeed())));

            // A direct fuel reading wins. Parsing throws on a non-numeric string.
            if (!pojo_bottom_sheet.getFuel().isEmpty()) {
                //show actual fuel if data received
                double fuelLiters = Double.parseDouble(pojo_bottom_sheet.getFuel());
                bottom_txt_fuel_litres.setText(new DecimalFormat("##.#").format(fuelLiters));
            } else {
                if (RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId()) != null) {
                    //if fuel pojo present
                    BoltFuelPojo fuelPojo = RealmManager.getInstance().getLastFuelEntry(device_id, mSessionManager.getUserId());
                    // Without a reading, fuel is estimated from the last fuel entry: filled − (km
                    // now − km at entry) / mileage. E.g. 40 L filled at 1000 km, now 1150 km, 15
                    // km/L gives 40 − 150/15 = 30. Mileage defaults to 1 when missing.
                    double currentTotalDistance = (pojo.getTotalDistance() / 1000.0);
                    double fuelEntryTotalDistance = 0;
                    double fuelMileage = 1;
                    double fuelFilled = 0;
                    if (fuelPojo.getTotalDistance() != null && !fuelPojo.getTotalDistance().equals("")) {
                        fuelEntryTotalDistance = Double.parseDouble(fuelPojo.getTotalDistance());
                    }
                    if (fuelPojo.getMileage() != null && !fuelPojo.getMileage().equals("")) {
                        fuelMileage = Double.parseDouble(fuelPojo.getMileage());
                    }
                    if (fuelPojo.getFuelFilled() != null && !fuelPojo.getFuelFilled().equals("")) {
                        fuelFilled = Double.parseDouble(fuelPojo.getFuelFilled());
                    }
                    // A zero or missing entry distance or fill amount shows "N/A". A negative
                    // estimate is clamped to "0".
                    if (fuelEntryTotalDistance != 0 && fuelFilled != 0) {
                        double fuelLeft = fuelFilled - ((currentTotalDistance - fuelEntryTotalDistance) / fuelMileage);
                        if (fuelLeft >= 0) {
                            bottom_txt_fuel_litres.setText(new DecimalFormat("##.#").format(fuelLeft));
                        } else {
                            bottom_txt_fuel_litres.setText("0");
                        }
                    } else {
                        bottom_txt_fuel_litres.setText("N/A");
                    }
                } else {
                    //no fuel pojo present, fuel details not received
                    bottom_txt_fuel_litres.setText("N/A");
                }

            }

            updateSheetUiForPosition();
            updateMoreInfoArrays();
            if (boltBottomSheetAdapter != null)
                boltBottomSheetAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Watch version of the sheet. Unlike the vehicle sheet, the cached address is set before the
     * lookup starts.
     */
    private void updateBottomSheetWatch() {
        if (mContext == null)
            return;
        if (mSessionManager == null) {
            mSessionManager = SessionManager.getInstance(mContext);
        }
        TrackerData pojo_bottom_sheet = RealmManager.getInstance().getTrackerByDeviceId(device_id);
        if (pojo_bottom_sheet != null) {
            String gAddress = BoltCommonMethods.showGeofenceNameForAddress(pojo_bottom_sheet.getLatitude(), pojo_bottom_sheet.getLongitude());
            if (!gAddress.isEmpty()) {
                bottom_txt_address_watch.setText(gAddress);
            } else {


                if (pojo_bottom_sheet.getAddress() != null && !pojo_bottom_sheet.getAddress().isEmpty()) {
                    bottom_txt_address_watch.setText(pojo_bottom_sheet.getAddress());
                } else {
                    bottom_txt_address_watch.setText("N/A");
                }
                new GetAddressForVehicleList(mContext, pojo_bottom_sheet, 0, new VehicleListAddressDelegate() {
                    @Override
                    public void getResult(int index) {
                        if (!isDetached() && isVisible()) {
                            bottom_txt_address_watch.setText(RealmManager.getInstance().getTrackerByDeviceId(device_id).getAddress());
                        }
                    }
                }).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }
            bottom_sheet_top_recycler_watch.scrollToPosition(0);
            long currentTimeUnix = System.currentTimeMillis();
            long lastVehicleUpdateDateUnix = pojo_bottom_sheet.getTimeUnix();
            // Age of the last update in seconds. At 86400 (24 hours) or more, every slot is forced
            // to off/disconnected instead of live values.
            long diff = (currentTimeUnix - lastVehicleUpdateDateUnix) / 1000;
            //to get steps show off in case not updated in last 24 hours
            if (diff >= 86400) {
                events_type_watch[0] = "OFF";
                events_type_watch[1] = "OFF";
                events_type_watch[2] = "0";
                events_type_watch[3] = "OUT";
                images_list_watch[4] = R.drawable.ic_network_off;
                events_type_watch[4] = "DISCONNECTED";
                events_type_watch[5] = "N/A";
                boltBottomSheetAdapterWatch.notifyDataSetChanged();
            } else {
                //set speed

                events_type_watch[2] = "0";

                if (pojo_bottom_sheet.getGeofenceIds().size() > 0) {
                    events_type_watch[3] = "IN";
                } else {
                    events_type_watch[3] = "OUT";
                }
                // matches() needs the whole status to equal "online"; any other text counts as
                // disconnected.
                if (pojo_bottom_sheet.getStatus().matches("online")) {
                    images_list_watch[4] = R.drawable.ic_network_on;
                    events_type_watch[4] = "CONNECTED";
                } else {
                    images_list_watch[4] = R.drawable.ic_network_off;
                    events_type_watch[4] = "DISCONNECTED";
                }
                // Battery text is reduced to digits and dots, then rounded to a whole percent,
                // e.g. "85%" becomes "85%". With no digits, extractInt returns "-1", shown as
                // "-1%".
                if (!pojo_bottom_sheet.getBatteryLevel().isEmpty()) {
                    String batteryLevel = pojo_bottom_sheet.getBatteryLevel();
                    batteryLevel = extractInt(batteryLevel);
                    double batteryPercentage = Double.parseDouble(batteryLevel);
                    events_type_watch[5] = new DecimalFormat("###").format(batteryPercentage) + "%";
                } else {
                    events_type_watch[5] = "N/A";
                }


            }
            elapsedTime = new TimeDifference(currentTimeUnix, lastVehicleUpdateDateUnix, true).getDifferenceString();
            text_lastUpdatedBottomSheet.setText(elapsedTime + " ( " + BoltCommonMethods.convertDate(lastVehicleUpdateDateUnix,
                    "dd-MM-yyyy hh:mm a", false) + " )");
            // Toggle states, alarm time and pedometer options come from per-device settings in the
            // session, not from the tracker record.
            BoltWatchDataPojo watchDataPojo = mSessionManager.getParticularWatchData(pojo_bottom_sheet.getDeviceid());
            if (watchDataPojo.isRealTimeUpdate()) {
                realTimeToggleBottomSheet.setChecked(true);
                text_realTimeStatusBottomSheet.setText(getString(R.string.text_enabled));
            } else {
                realTimeToggleBottomSheet.setChecked(false);
                text_realTimeStatusBottomSheet.setText(getString(R.string.text_disabled));
            }
            if (watchDataPojo.isAlarmOn()) {
                alarmToggleBottomSheet.setChecked(true);

                int hr = watchDataPojo.getAlarmHour();
                int min = watchDataPojo.getAlarmMinute();
                // Stored so the alarm time is known later. These are left unchanged when the alarm
                // is off.
                alarmHour = hr;
                alarmMinute = min;
                String hour, mins;
                if (hr < 10)
                    hour = "0" + hr;
                else
                    hour = "" + hr;
                if (min < 10)
                    mins = "0" + min;
                else
                    mins = "" + min;
                // Converts the stored 24-hour time to 12-hour text. 12 is PM, 13–23 subtract 12
                // (15:05 becomes "03:05 PM"), 0–11 are AM with a leading zero below 10. An hour of
                // 24 always shows "00:00 AM", dropping the minutes.
                if (hr == 12)
                    text_alarmTimeBottomSheet.setText(hour + ":" + mins + " PM");
                else if (hr == 24)
                    text_alarmTimeBottomSheet.setText("00:00 AM");
                else if (hr > 12)
                    if (hr - 12 < 10)
                        text_alarmTimeBottomSheet.setText("0" + (hr - 12) + ":" + mins + " PM");
                    else
                        text_alarmTimeBottomSheet.setText(hr - 12 + ":" + mins + " PM");
                else if (hr < 10)
                    text_alarmTimeBottomSheet.setText("0" + hr + ":" + mins + " AM");
                else
                    text_alarmTimeBottomSheet.setText(hr + ":" + mins + " AM");
            } else {
                text_alarmTimeBottomSheet.setText("00:00 AM");
                alarmToggleBottomSheet.setChecked(false);
            }
            //initially set pedometer step count
            if (watchDataPojo.isPedoOn()) {
                events_type_watch[1] = String.valueOf(pojo_bottom_sheet.getSteps());
                if (watchDataPojo.isCaloriesOn()) {
                    events_type_watch[0] = BoltCommonMethods.getCaloriesCount(pojo_bottom_sheet.getSteps(), watchDataPojo.getHeight(), watchDataPojo.getWeight());
                } else {
                    events_type_watch[0] = "OFF";
                }
            } else {
                events_type_watch[0] = "OFF";
                events_type_watch[1] = "OFF";
            }
            // One notify after all slots are written, so the adapter reads the final values.
            boltBottomSheetAdapterWatch.notifyDataSetChanged();
        }

    }

    /**
     * Runs of removed characters are dropped, so separate numbers join together. E.g. "3.7V 85%"
     * becomes "3.785".
     */
    private String extractInt(String str) {
        // Keep only digits and dots; return "-1" if nothing is left.

        String cleanedData = str.replaceAll("[^\\d.]", " ").
                trim().replaceAll(" +", "");

        if (cleanedData.equals(""))
            return "-1";
        else
            return cleanedData;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ShowLoaderEvent event) {
        // Only this event code shows the loader.
        if (event.getEvent() == 100026) {
            setLoaderVisibility(true);
        }
    }


    /**
     * Returning true consumes the click, so the map skips its default move to the user's location
     * after the GPS check.
     */
    @Override
    public boolean onMyLocationButtonClick() {
        checkGPSenabled();
        return true;
    }

}
