package in.talvivio.bolt.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.Polygon;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltBottomSheetAdapter;
import in.talvivio.bolt.adapters.BoltBottomSheetDataAdapter;
import in.talvivio.bolt.adapters.BoltWatchBottomSheetAdapter;
import in.talvivio.bolt.boltPojos.BoltBottomSheetPojo;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;
import in.talvivio.bolt.boltPojos.BottomSheetTripDataPojo;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.geofence.Geofence;
import in.talvivio.bolt.helper.CallDriver;
import in.talvivio.bolt.helper.CountDownTimer;
import in.talvivio.bolt.interfaces.FragmentSwitchInterface;
import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.mapCluster.TrackerMarkerCluster;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen that receives map-ready, marker-click, map-click and my-location-button callbacks,
 * calendar single-date and range selections, and watch item clicks. All of these arrive through
 * this one class.
 */
public class BoltMapFragment extends Fragment implements
        OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        OnRangeSelectedListener,
        OnDateSelectedListener,
        WatchItemClickedDelegate {

    /**
     * Request code handed to startResolutionForResult below. The outcome of the settings dialog
     * comes back to the host activity's result callback under this same code, so any handler must
     * match on it.
     */
    private static final int REQUEST_LOCATION = 1000;
    private static final String TAG_ADD_VIEW_VEHICLE = "add_vehicle";
    /**
     * Static, so one map is shared by every instance of this fragment and outlives a recreated
     * fragment. Clear or refill it rather than assuming each instance starts with it empty.
     */
    private static HashMap<Integer, Marker> markerSet;
    private GetMarkerIcon getMarkerIcon;
    /**
     * ButterKnife fills these views when they are bound, so they must not be private or static.
     * They are only usable between binding and unbinding.
     */
    @BindView(R.id_2.image_power)
    ImageView image_power;
    @BindView(R.id_2.image_ac)
    ImageView image_ac;
    @BindView(R.id_2.image_gprs_network)
    ImageView image_gprs_network;
    @BindView(R.id_2.image_gps)
    ImageView image_gps;
    @BindView(R.id_2.image_door)
    ImageView image_door;
    @BindView(R.id_2.img_vehicleGPSState)
    ImageView img_vehicleGPSState;
    @BindView(R.id_2.img_vehicleNetworkState)
    ImageView img_vehicleNetworkState;
    @BindView(R.id_2.vehicleLastUpdateDate)
    TextView vehicleLastUpdateDate;
    @BindView(R.id_2.vehicleLastUpdateTime)
    TextView vehicleLastUpdateTime;
    @BindView(R.id_2.footer)
    LinearLayout footer;
    @BindView(R.id_2.img_satelliteMap)
    AppCompatImageView satelliteMapImage;
    @BindView(R.id_2.progressBarMain)
    ProgressBar progressBar;
    @BindView(R.id_2.txt_speed_value)
    TextView bottom_txt_speed_value;
    @BindView(R.id_2.txt_address)
    TextView bottom_txt_address;
    @BindView(R.id_2.txt_address_watch)
    TextView bottom_txt_address_watch;
    @BindView(R.id_2.txt_fuel_litres)
    TextView bottom_txt_fuel_litres;
    @BindView(R.id_2.txt_odometer_kilometres)
    TextView bottom_txt_odometer_kilometres;
    @BindView(R.id_2.imgLockScreen)
    AppCompatImageView imgLockScreen;
    @BindView(R.id_2.toggleMaxxMode)
    ToggleButton toggleMaxxMode;
    @BindView(R.id_2.toggleImmobilize)
    ToggleButton toggleImmobilize;
    @BindView(R.id_2.layout_live_share)
    LinearLayout layout_live_share;
    @BindView(R.id_2.layout_sheetTripPath)
    LinearLayout layout_sheetTripPath;
    @BindView(R.id_2.layout_sheetDailyPath)
    LinearLayout layout_sheetDailyPath;
    @BindView(R.id_2.layout_sheetPathReplay)
    LinearLayout layout_sheetPathReplay;
    @BindView(R.id_2.layout_sheetCall)
    LinearLayout layout_sheetCall;
    @BindView(R.id_2.list_sheetMain)
    RecyclerView mSheetRecyclerMain;
    @BindView(R.id_2.loadingDetailsLayout)
    LinearLayout loadingDetails;
    @BindView(R.id_2.text_fetchingDetails)
    TextView fetchingDetailsText;
    @BindView(R.id_2.text_socketDisconnection)
    TextView socketDisconnectionText;
    @BindView(R.id_2.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    @BindView(R.id_2.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;
    @BindView(R.id_2.singleVehicleHeader)
    LinearLayout singleVehicleHeader;
    @BindView(R.id_2.multipleVehicleHeader)
    LinearLayout multipleVehicleHeader;
    //for bottomsheet header single vehicle
    @BindView(R.id_2.deviceLastUpdate)
    TextView deviceLastUpdate;
    @BindView(R.id_2.deviceTodayDistance)
    TextView deviceTodayDistance;
    @BindView(R.id_2.deviceSpeed)
    TextView deviceSpeed;
    @BindView(R.id_2.txtDeviceName)
    TextView txtDeviceName;
    @BindView(R.id_2.deviceAddress)
    TextView deviceAddress;
    @BindView(R.id_2.deviceLastUpdateLayout)
    LinearLayout deviceLastUpdateLayout;
    //for multiple vehicles
    @BindView(R.id_2.toggle_realTimeStatusBottomSheet)
    ToggleButton realTimeToggleBottomSheet;
    @BindView(R.id_2.text_realTimeStatusBottomSheet)
    TextView text_realTimeStatusBottomSheet;
    @BindView(R.id_2.toggle_alarmTimeBottomSheet)
    ToggleButton alarmToggleBottomSheet;
    @BindView(R.id_2.text_alarmTimeBottomSheet)
    TextView text_alarmTimeBottomSheet;
    @BindView(R.id_2.text_lastUpdatedBottomSheet)
    TextView text_lastUpdatedBottomSheet;
    //bottomsheet views
    @BindView(R.id_2.bottom_sheet_top_recycler_watch)
    RecyclerView bottom_sheet_top_recycler_watch;
    @BindView(R.id_2.bottom_sheet)
    LinearLayout bottom_sheet;
    @BindView(R.id_2.bottom_sheet_watch)
    LinearLayout bottom_sheet_watch;
    //tab icons bottom sheet
    @BindView(R.id_2.img_sheetTabIconOne)
    AppCompatImageView tabIconOne;
    @BindView(R.id_2.img_sheetTabIconTwo)
    AppCompatImageView tabIconTwo;
    @BindView(R.id_2.img_nextItemSheet)
    AppCompatImageView img_nextItemSheet;
    @BindView(R.id_2.img_prevItemSheet)
    AppCompatImageView img_prevItemSheet;
    /**
     * This array and the two after it are parallel. Entry i of the icons, event names and event
     * values describe the same row, so all three must keep the same length and order (twelve
     * entries, the last one blank).
     */
    int[] images_list = {R.drawable.ic_sheet_inactive, R.drawable.ic_sheet_network_off, R.drawable.ic_sheet_geofence_out, R.drawable.ic_immobilize_map_gray, R.drawable.ic_sheet_parking, R.drawable.ic_sheet_door_inactive, R.drawable.ic_sheet_ac_inactive, R.drawable.ic_charging, R.drawable.ic_temperature, R.drawable.ic_sheet_battery_inactive, R.drawable.ic_sheet_battery_active, R.drawable.ic_sheet_active
    };
    String[] events_name = {"Ignition", "Network", "Geofence", "Immobilizer", "Parking", "Door", "A/c", "Charging", "Temperature", "Battery", "Ext Battery", ""};
    String[] events_type = {"On", "Disconnected", "Outside", "Off", "Off", "Closed", "N/A", "On", "30", "80", "100", ""};
    /**
     * These are parallel in the same way as the arrays above, with six entries each: icons, names
     * and default values for watch devices.
     */
    int[] images_list_watch = {R.drawable.ic_calories_watch, R.drawable.ic_steps_watch, R.drawable.ic_sleep_watch, R.drawable.ic_geofence_blue, R.drawable.ic_network_on, R.drawable.ic_sheet_battery_active};
    String[] events_name_watch = {"Calories", "Steps", "Sleep", "Geofence", "Network", "Battery"
    };
    String[] events_type_watch = {"00", "00", "0", "OUT", "Connected", "80"
    };
    BoltWatchBottomSheetAdapter boltBottomSheetAdapterWatch;
    BottomSheetBehavior sheetBehaviorWatch;
    private HashMap<Integer, Polyline> trailingPolylineHashMap;
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private Context mContext;
    private SessionManager mSessionManager;
    private GoogleMap mMap;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    private ArrayList<LatLng> latLngArray;
    private ArrayList<TrackerData> allTrackerList;
    private static ProgressDialog pd;
    private HashMap<Integer, ArrayList<LatLng>> animationMap;
    private HashMap<Integer, Boolean> animationCheckMap;
    private boolean isMapSetupComplete;
    private int alarmHour;
    private int alarmMinute;
    final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
    private CountDownTimer timer;
    private boolean fitBounds = true;
    private String elapsedTime = "N/A";
    private BoltBottomSheetAdapter boltBottomSheetAdapter;
    private BoltBottomSheetDataAdapter bottomSheetDataAdapter;
    GoogleApiClient googleApiClient;
    private LinearLayoutManager sheetRecyclerViewManager;
    private BottomSheetBehavior sheetBehavior;
    private boolean isTrailing;
    private boolean isLocked;
    private Dialog dialog;
    private boolean isShowPath;
    private boolean isShowPathDaily;
    private boolean isShowPoi;
    private ArrayList<Integer> expiredIdsList;
    private ArrayList<Marker> imageMarkerList;
    //Fab Buttons Single Vehicle
    private FloatingActionButton fabSatellite;
    private FloatingActionButton fabTraffic;
    private FloatingActionButton fabNearbyPlaces;
    private FloatingActionButton fabTrailing;
    private FloatingActionButton fabCarFinder;
    private FloatingActionButton fabWatchFinder;
    private FloatingActionButton fabLBSWatch;
    private FloatingActionButton fabShowPoi;
    private FloatingActionButton fabReachability;
    private FloatingActionButton fabNearbyVehicle;
    //Fab Buttons Multiple Vehicles
    private FloatingActionButton fabSatelliteMultiple;
    private FloatingActionButton fabTrafficMultiple;
    private FloatingActionButton fabReachabilityMultiple;
    private FloatingActionButton fabTrailingMultiple;
    private FloatingActionButton fabNearbyVehicleMultiple;
    private FloatingActionButton fabShowPoiMultiple;
    private FloatingActionButton fabLbsLocations;
    private LocationManager mlocManager;
    private FragmentSwitchInterface switchInterface;
    private Polyline mPolyline;
    private Circle mCircle;
    private Polygon mPolygon;
    //for calendar
    private ArrayList<CalendarDay> mSelectedDateRange;
    private Calendar calendar;
    private LatLngBounds.Builder builder;
    private CallDriver callDriver;
    private List<BoltReportPathPojo> data;
    boolean fuel_click;
    private Geofence geofence;
    private Polyline geofenceLine;
    private Gson gson;
    LatLngBounds.Builder playbackBuilder;
    InfoWindowPojo pojo;
    TrackerData trackerData;
    int device_id = 0;
    /**
     * These are evaluated once, when the fragment object is constructed. formattedDate is that day
     * as year-month-day with hyphens, in the default time zone, and it does not change if the
     * fragment stays alive past midnight.
     */
    Date c = Calendar.getInstance().getTime();
    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
    String formattedDate = df.format(c);
    /**
     * A status code of 0 means the location settings are already satisfied. Any other code except
     * 6 is dropped without action.
     */
    ResultCallback<LocationSettingsResult> resultResultCallback = new ResultCallback<LocationSettingsResult>() {
        @Override
        public void onResult(LocationSettingsResult result) {
            Status status = result.getStatus();
            int statusCode = status.getStatusCode();
            if (statusCode != 0) {
                // status code 6: the user has to change the location settings
                if (statusCode == 6) {
                    try {
                        // This cast requires mContext to be an Activity. A non-activity context
                        // here throws ClassCastException when a resolution is needed.
                        status.startResolutionForResult((Activity) BoltMapFragment.this.mContext, REQUEST_LOCATION);
                    } catch (IntentSender.SendIntentException e) {}
                }
            } else {
                Log.d("TAG", "SUCCESS");
            }
        }
    };
    private int deviceCount = 0;
    private String dateFrom = "";
    private String dateTo = "";
    /**
     * The defaults span the whole day, from 00:00 up to 23:59.
     */
    private String startTime = "00:00";
    private String endTime = "23:59";
    private double distanceTravelled = 0.0;
    private boolean isDeviceTypeWatch = false;
    private int counter = 0;
    /**
     * The string and int forms hold the same times and must be kept in step when either changes.
     * The default window runs from 22:00 to 06:00 and crosses midnight, so the end is earlier in
     * the day than the start.
     */
    private String sleepStart = "22:00";
    private String sleepEnd = "06:00";
    private int sleepStartHour = 22;
    private int sleepStartMin = 0;
    private int sleepEndHour = 6;
    private int sleepEndMin = 0;
    private BoltBottomSheetPojo bottomSheetPojo = null;
    private BoltTripReportPojo boltTripReportPojo = null;
    private BottomSheetTripDataPojo bottomSheetTripDataPojo = null;
    private int sheetFragPosition = 0;
    private int pathDeviceId = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the fragment. Posted
     * animation steps therefore run on that thread, and construction fails on a thread without a
     * Looper.
     */
    private Handler animationHandler = new Handler();
}
