package in.talvivio.bolt.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.OneDayDecorator;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltFuelActivity;
import in.talvivio.bolt.adapters.BoltBottomSheetDataAdapter;
import in.talvivio.bolt.boltPojos.BoltBottomSheetPojo;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.UpdateBottomSheetEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.mapCluster.TrackerMarkerCluster;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Map screen that shows tracker markers, opens the vehicle or watch bottom sheet on a marker tap,
 * and runs the playback date and time dialog.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        OnRangeSelectedListener, OnDateSelectedListener, WatchItemClickedDelegate {

    private Context mContext;
    private GoogleMap mMap;
    private SessionManager mSessionManager;

    private boolean fitBounds = true;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    private LatLngBounds.Builder builder;

    //BottomSheetBehavior
    @BindView(R.id.bottom_sheet) LinearLayout bottom_sheet;
    @BindView(R.id.bottom_sheet_watch) LinearLayout bottom_sheet_watch;
    private BottomSheetBehavior sheetBehavior;
    BottomSheetBehavior sheetBehaviorWatch;
    private BoltBottomSheetDataAdapter bottomSheetDataAdapter;
    private BoltBottomSheetPojo bottomSheetPojo = null;
    private int sheetFragPosition = 0;

    @BindView(R.id.image_ac) ImageView image_ac;
    @BindView(R.id.image_door) ImageView image_door;

    /**
     * Entries 5 and 6 are overwritten by setAcDoorImage, so the initial values there only show
     * until the first update.
     */
    String[] events_type = {"On", "Disconnected", "Outside", "Off", "Off", "Closed", "N/A", "On", "30", "80", "100", ""};

    private boolean isLocked;
    boolean fuel_click;
    int device_id = 0;
    TrackerData trackerData;
    InfoWindowPojo pojo;
    private boolean isDeviceTypeWatch = false;

    // Playback date selection
    private Calendar calendar;
    private Dialog dialog;
    private List<BoltReportPathPojo> data;
    private ArrayList<CalendarDay> mSelectedDateRange;
    private String dateFrom = "";
    private String dateTo = "";
    private String startTime = "00:00";
    private String endTime = "23:59";
    private int counter = 0;

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Each new marker tap starts the sheet at its first position.
        sheetFragPosition = 0;

        pojo = null;
        // Geofence-centre, "LBS Location" and POI markers do not carry an InfoWindowPojo JSON
        // snippet, so only the remaining titled markers are parsed. A null title skips parsing,
        // and the tap falls through to the return logic below.
        if (marker.getTitle() != null && !marker.getTitle().equals(getString(R.string.text_geofence_center)) &&
                !marker.getTitle().equals("LBS Location") && !marker.getTitle().contains("POI")) {
            pojo = new Gson().fromJson(marker.getSnippet(), InfoWindowPojo.class);
        }

        if (pojo != null) {
            device_id = pojo.getDeviceId();
            trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
            if (trackerData != null) {
                // Display a toast message stating location is LBS
                // only if the marker corresponding to watches is clicked.
                if ("watch".equalsIgnoreCase(trackerData.getProtocol()) &&
                        trackerData.isLBS())
                    Toast.makeText(mContext, "LBS location.", Toast.LENGTH_SHORT).show();


                // String.matches needs the whole name to match the pattern, so only an app name of
                // exactly "MAXXTRAK" takes this path.
                if (getResources().getString(R.string.app_name).matches("MAXXTRAK")) {
                    showMaxxLinkData();
                } else {
                    // Show watch-bottom-sheet if protocol is of watches.
                    if (trackerData.getProtocol() != null && trackerData.getProtocol().equals("watch")) {
                        isDeviceTypeWatch = true;
                        // Collapses the vehicle sheet so it is never expanded at the same time as
                        // the watch sheet.
                        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_EXPANDED);
                    } else {
                        isDeviceTypeWatch = false;
                        if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                            sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        }
                        // Dropping the cached adapter and data makes the sheet rebuild for the
                        // newly tapped device instead of showing the previous one.
                        bottomSheetDataAdapter = null;
                        bottomSheetPojo = null;
                        sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
                if (isDeviceTypeWatch) {
                    updateBottomSheetWatch();
                    mMap.setPadding(0, 0, 0, bottom_sheet_watch.getHeight());
                } else {
                    updateSheetUiForPosition();
                    updateBottomSheetTripAdapter();
                    updateBottomSheet();
                    getBottomSheetData();

                    //Get today's trip reports
                    if (!trackerData.isIgnition())
                        getTripReports();

                    //Get ignition time for single vehicle
                    getSingleVehicleIgnitionTime();
                }

                // With zero or several selected devices, the camera fits every point added to
                // builder. Height is 85% of the screen and padding is 12% of the width, e.g.
                // 1080x2000 gives height 1700 and padding 129. build() throws when no point was
                // included, which the catch absorbs.
                if (mSessionManager.getSelectedDeviceIdList().size() != 1) { //If marker not is single(selected) to focus, then zoom to bounds else default marker focus
                    try {
                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
                        int padding = (int) (width * 0.12);

                        CameraUpdate updateFactory = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        mMap.animateCamera(updateFactory, 2000, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        if (trackerData == null) {
                            trackerData = RealmManager.getInstance().getTrackerByDeviceId(this.device_id);
                        }

                        LatLng latLng = new LatLng(trackerData.getLatitude(), trackerData.getLongitude());

                        CameraPosition.Builder builder = new CameraPosition.Builder()
                                .target(latLng)
                                .zoom(16.0F);
                        // The camera bearing follows the course only when labels are hidden and
                        // the marker itself rotates, so the marker and the map turn together.
                        if (!mSessionManager.isMarkerLabelVisible() && shouldRotateMarker(trackerData))
                            builder.bearing(trackerData.getCourse());
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());
                        mMap.animateCamera(update);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //adjust map padding to get marker in bounds
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_SETTLING) {
                    mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
                }
            }

        }


        // Returning false lets the map run its default marker handling. With clustering on and
        // more than one selected device, the cluster manager decides instead.
        if (!mSessionManager.shouldShowMarkerCluster()) {
            //when markers not clustered, then handle with default onMarkerClick()
            return false;
        } else {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                return false;
            } else {
                //when markers are to be clustered, then handle with onMarkerClick() of cluster-manager
                return mClusterManager.onMarkerClick(marker);
            }
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        collapseBottomSheet();
        collapseWatchBottomSheet();
        hideMaxxLinkData();
        // Check if map is clicked while bottom sheet intent of fuel consumption was triggered
        if (fuel_click) {
            // Reset flag and ignore event.
            fuel_click = false;
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
    }

    @OnClick(R.id.layout_fuel)
    public void layoutFuelClick() {
        // This flag lets onResume and onMapClick skip hiding the sheet once after returning from
        // the fuel screen.
        fuel_click = true;
        Intent intent = new Intent(mContext, BoltFuelActivity.class);
        intent.putExtra("deviceId", device_id);
        // pojo comes from the last tracker-marker tap, so this needs a prior tap that parsed a
        // snippet.
        intent.putExtra("totalDistance", pojo.getTotalDistance());
        startActivity(intent);
    }

    /**
     * Marks the AC/door icon "inactive" once the last update is at least a day old (86400 s).
     * timeUnix is in milliseconds, so a 90,000,000 ms gap is 90,000 s and counts as stale. Below
     * that age, the reported state decides the icon.
     */
    private void setAdditionalStateView(long timeUnix, boolean isAdditionalState, boolean state) {
        if (((System.currentTimeMillis() - timeUnix) / 1000) >= 86400) {
            setAcDoorImage("inactive");
        } else if (isAdditionalState) {
            if (state) {
                setAcDoorImage("on");
            } else {
                setAcDoorImage("off");
            }
        } else {
            // Without an extra state, the AC setting first forces "off". The door/siren flags then
            // apply the reported state on top of that, so with both flags on the later call wins.
            if (mSessionManager.isAcSate())
                setAcDoorImage("off");
            if (mSessionManager.isDoorState() || mSessionManager.isSirenSate()) {
                if (state) {
                    setAcDoorImage("on");
                } else {
                    setAcDoorImage("off");
                }
            }
        }
    }

    /**
     * Only one of the two slots is live: index 5 is the door and index 6 is the AC. When AC is
     * enabled the door slot is pinned to inactive, and when door is enabled the AC slot is pinned.
     * images_list, events_type and the ImageViews must be updated together so the sheet icons and
     * labels agree. Any param other than "on" or "off", such as "inactive", falls to default. If
     * neither flag is set, nothing changes.
     */
    private void setAcDoorImage(String param) {
        if (mSessionManager.isAcSate()) {
            image_door.setImageResource(R.drawable.ic_sheet_door_inactive);
            images_list[5] = R.drawable.ic_sheet_door_inactive;
            events_type[5] = "CLOSED";
            switch (param) {
                case "on":
                    images_list[6] = R.drawable.ic_sheet_ac_on;
                    image_ac.setImageResource(R.drawable.ic_sheet_ac_on);
                    events_type[6] = "ON";
                    break;
                case "off":
                    images_list[6] = R.drawable.ic_sheet_ac_off;
                    image_ac.setImageResource(R.drawable.ic_sheet_ac_off);
                    events_type[6] = "OFF";
                    break;
                default:
                    images_list[6] = R.drawable.ic_sheet_ac_inactive;
                    image_ac.setImageResource(R.drawable.ic_sheet_ac_inactive);
                    events_type[6] = "N/A";
                    break;
            }
        } else if (mSessionManager.isDoorState()) {
            image_ac.setImageResource(R.drawable.ic_sheet_ac_inactive);
            images_list[6] = R.drawable.ic_sheet_ac_inactive;
            events_type[6] = "OFF";
            switch (param) {
                case "on":
                    images_list[5] = R.drawable.ic_sheet_door_on;
                    image_door.setImageResource(R.drawable.ic_sheet_door_on);
                    events_type[5] = "OPEN";
                    break;
                case "off":
                    images_list[5] = R.drawable.ic_sheet_door_off;
                    image_door.setImageResource(R.drawable.ic_sheet_door_off);
                    events_type[5] = "CLOSED";
                    break;
                default:
                    images_list[5] = R.drawable.ic_sheet_door_inactive;
                    image_door.setImageResource(R.drawable.ic_sheet_door_inactive);
                    events_type[5] = "N/A";
                    break;
            }
        }
    }

    private String getVehicleState(TrackerData tracker) {
        String state = "";
        long currentTime = System.currentTimeMillis();
        long timeUnix = tracker.getTimeUnix(); // here we getting individual tracker data

        // The checks run in priority order: stale (at least a day old), then deactivated, then
        // idle. An empty string means none of them applies.
        if (((currentTime - timeUnix) / 1000) >= 86400) {
            // If tracker has not updated for at least 1 day.
            state = getString(R.string.text_tracker_inactive);
        } else if (tracker.isDeactivated()) {
            state = getString(R.string.text_tracker_not_updated_for_some_time);
        } else if (tracker.isIgnition() && tracker.getLastIdleTime() != 0 && tracker.getSpeed() == 0.0 && ((timeUnix - tracker.getLastIdleTime()) / 1000) > 60) {
            // If tracker is in "idle" state for more than 60 seconds.
            state = getString(R.string.text_idle_state_tracker);
        }
        return state;
    }

    @Override
    public void onResume() {
        super.onResume();
        isLocked = false;
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            // Check if map is clicked while bottom sheet intent of fuel consumption was triggered
            if (fuel_click) {
                // Reset flag and ignore event.
                fuel_click = false;
            } else {
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            }
            // The camera is only reset when stored tracker data exists.
            if (RealmManager.getInstance().getAllData().size() > 0)
                resetMarkerState();
        }
    }

    private void resetMarkerState() {
        if(mMap != null) {
            // Padding is cleared because the sheets are gone and the map can use the full height
            // again.
            mMap.setPadding(0, 0, 0, 0);
            if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
                // When fitBounds is false, the camera animates to its current position, so the
                // view stays where the user left it.
                if (fitBounds) {
                    try {
                        LatLngBounds bounds = builder.build();
                        int width = getResources().getDisplayMetrics().widthPixels;
                        int height = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
                        int padding = (int) (width * 0.12);

                        CameraUpdate updateFactory = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
                        mMap.animateCamera(updateFactory);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        CameraUpdate update = CameraUpdateFactory.newCameraPosition(mMap.getCameraPosition());
                        mMap.animateCamera(update, 2000, new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // With exactly one selected device, the camera centres on it at zoom 16. This
                // relies on Realm holding that device.
                trackerData = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0));
                float angle = trackerData.getCourse();
                LatLng latLng = new LatLng(trackerData.getLatitude(), trackerData.getLongitude());
                CameraPosition.Builder builder = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(16.0F);
                if (!mSessionManager.isMarkerLabelVisible() && shouldRotateMarker(trackerData))
                    builder.bearing(angle);
                try {
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());
                    mMap.animateCamera(update, 2000, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public boolean isBottomSheetExpanded() {
        return (sheetBehavior != null && (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED));
    }

    public boolean isWatchBottomSheetExpanded() {
        return (sheetBehaviorWatch != null && (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED));
    }

    // Method to hide the expanded BottomSheet from outside of the class.
    public void collapseBottomSheet() {
        if (sheetBehavior != null) {
            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                // "Collapse" here hides the sheet entirely, then re-frames the camera for the full
                // map.
                sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                resetMarkerState();
            }
        }
    }

    public void collapseWatchBottomSheet() {
        if (sheetBehaviorWatch != null) {
            if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_HIDDEN);
                resetMarkerState();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(UpdateBottomSheetEvent event) {
        // Only this event code refreshes the device data; other codes are ignored.
        if (event.getEvent() == 100041) {
            showDeviceData();
        }
    }

    /**
     * Returns the IDs of Realm devices whose ID, as a string, is a key in vehicles; the map values
     * are not read. Order follows the Realm device list, and an empty map gives an empty list.
     */
    private ArrayList<Integer> getSubscriptionExpiredVehicleIds(HashMap<String, Long> vehicles) {

        ArrayList<Integer> expiredDeviceIds = new ArrayList<>();
        for (DevicesResponse device : RealmManager.getInstance().getDeviceArrayList()) {

            if (vehicles.containsKey(String.valueOf(device.getId()))) {

                expiredDeviceIds.add(device.getId());
            }
        }

        return expiredDeviceIds;
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        // The first and last entries are the range ends. Each end is kept in a display format for
        // the dialog and in yyyy-MM-dd in the session.
        mSelectedDateRange = new ArrayList<>();
        mSelectedDateRange.addAll(dates);
        dateFrom = BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "MMMM dd,yyyy", false);
        mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "yyyy-MM-dd", false));
        dateTo = BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "MMMM dd,yyyy", false);
        mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "yyyy-MM-dd", false));
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay dates, boolean select) {
        if (select) {
            dateFrom = BoltCommonMethods.convertDate(dates.getDate().getTime(), "MMMM dd,yyyy", false);
            mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(dates.getDate().getTime(), "yyyy-MM-dd", false));
            dateTo = BoltCommonMethods.convertDate(dates.getDate().getTime(), "MMMM dd,yyyy", false);
            mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(dates.getDate().getTime(), "yyyy-MM-dd", false));
            mSelectedDateRange = new ArrayList<>();
            mSelectedDateRange.add(dates);
        } else {
            dateFrom = "";
            dateTo = "";
            startTime = "00:00";
            endTime = "23:59";
        }
    }

    private void startPlayback() {
        if (mSessionManager.isInternetAvailable()) {
            showDateSelectionDialog();
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    private void showDateSelectionDialog() {
        mSelectedDateRange = new ArrayList<>();
        // State is reset on every opening so an earlier playback selection does not carry over.
        counter = 0;
        data = new ArrayList<>();

        dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_date);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        MaterialCalendarView calendarView = dialog.findViewById(R.id.calendarView);

        final TimePicker timePickerStart = dialog.findViewById(R.id.timePicker_playbackStart);
        final TimePicker timePickerEnd = dialog.findViewById(R.id.timePicker_playbackEnd);
        timePickerStart.setIs24HourView(true);
        timePickerEnd.setIs24HourView(true);
        BoltCommonMethods.setTimePickerTextColor(timePickerStart, getResources().getColor(R.color.black));
        BoltCommonMethods.setTimePickerTextColor(timePickerEnd, getResources().getColor(R.color.black));
        // setHour/setMinute need API 23. On older devices the pickers are not preset, and
        // startTime/endTime change only when a listener fires.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            timePickerStart.setHour(0);
            timePickerStart.setMinute(0);
            timePickerEnd.setHour(23);
            timePickerEnd.setMinute(59);
        }
        timePickerStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                // Zero-pads both parts, e.g. 9 and 5 become "09:05", matching the "HH:mm" form of
                // the defaults.
                String min = minute < 10 ? "0" + minute : String.valueOf(minute);
                String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                startTime = hour + ":" + min;
            }
        });
        timePickerEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                String min = minute < 10 ? "0" + minute : String.valueOf(minute);
                String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                endTime = hour + ":" + min;
            }
        });

        View btnConfirmDate = dialog.findViewById(R.id.text_confirmDate);
        btnConfirmDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The range list holds every selected day inclusively, so up to 7 days, such as
                // the 1st to the 7th, are accepted.
                if (mSelectedDateRange.size() > 7) {
                    Toast.makeText(mContext, "Date selection for playback path is allowed for max 7 days.", Toast.LENGTH_LONG).show();
                } else {
                    // An empty from or to date means no date has been selected.
                    if (dateFrom.equals("") || dateTo.equals("")) {
                        Toast.makeText(mContext, "Please select date.", Toast.LENGTH_SHORT).show();
                    } else {
                        dialog.dismiss();
                        getPlaybackPathForAllDates();
                    }
                }
            }
        });

        // Selection runs from the date in calendar up to today, so future dates cannot be picked.
        calendarView.state().edit()
                .setMinimumDate(calendar.getTime())
                .setMaximumDate(Calendar.getInstance().getTime())
                .commit();
        calendarView.setSelectionColor(getResources().getColor(R.color.lightGreen));
        // Range mode reports multi-day picks to onRangeSelected and single taps to onDateSelected.
        calendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        calendarView.addDecorator(new OneDayDecorator());
        calendarView.setOnRangeSelectedListener(this);
        calendarView.setOnDateChangedListener(this);
    }

}
