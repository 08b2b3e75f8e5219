package in.talvivio.bolt.fragments;

import android.Manifest;
import android.animation.Animator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polygon;
import com.google.android.libraries.maps.model.PolygonOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.CommonMethods;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.MarkerAnimations;
import in.talvivio.bolt.OneDayDecorator;
import in.talvivio.bolt.R;
import in.talvivio.bolt.TimeDifference;
import in.talvivio.bolt.activity.BoltAddWatchContactActivity;
import in.talvivio.bolt.activity.BoltFuelActivity;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.activity.BoltMarkerInfoActivity;
import in.talvivio.bolt.activity.BoltWatchImagesListActivity;
import in.talvivio.bolt.activity.GetParkingDevicesDataAsync;
import in.talvivio.bolt.activity.MarkerActivity;
import in.talvivio.bolt.activity.NearbyPlacesActivity;
import in.talvivio.bolt.activity.PlaybackActivity;
import in.talvivio.bolt.activity.ReachabilityActivity;
import in.talvivio.bolt.adapters.BoltBottomSheetAdapter;
import in.talvivio.bolt.adapters.BoltBottomSheetDataAdapter;
import in.talvivio.bolt.adapters.BoltWatchBottomSheetAdapter;
import in.talvivio.bolt.adapters.CallDriverAdapter;
import in.talvivio.bolt.boltPojos.BoltBottomSheetPojo;
import in.talvivio.bolt.boltPojos.BoltDevicePathPojo;
import in.talvivio.bolt.boltPojos.BoltFuelPojo;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;
import in.talvivio.bolt.boltPojos.BoltWatchDataPojo;
import in.talvivio.bolt.boltPojos.BottomSheetTripDataPojo;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.Fields;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.LastIgnitionTimePojo;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.MobileNumberPojo;
import in.talvivio.bolt.boltPojos.NetworkPojo;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.boltPojos.ParkingModeResponsePojo;
import in.talvivio.bolt.boltPojos.RcRequestManager;
import in.talvivio.bolt.boltPojos.RequestCallBack;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.CheckGeofenceEvent;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.eventBus.ParkingModeEvent;
import in.talvivio.bolt.eventBus.ShowLoaderEvent;
import in.talvivio.bolt.eventBus.SocketToTracker;
import in.talvivio.bolt.eventBus.UpdateBottomSheetEvent;
import in.talvivio.bolt.eventBus.VehicleListUpdateEvent;
import in.talvivio.bolt.geofence.Geofence;
import in.talvivio.bolt.geofence.GeofenceCircle;
import in.talvivio.bolt.geofence.GeofenceGeometry;
import in.talvivio.bolt.geofence.GeofencePolygon;
import in.talvivio.bolt.geofence.GeofencePolyline;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.BoltMarkerFirebaseHandler;
import in.talvivio.bolt.helper.CallDriver;
import in.talvivio.bolt.helper.CountDownTimer;
import in.talvivio.bolt.helper.ShareVehicle;
import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.interfaces.FragmentSwitchInterface;
import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.MarkerAnimationDelegate;
import in.talvivio.bolt.interfaces.MarkerFetchedDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.SendCommandDelegate;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegate;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegateAll;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.mapCluster.TrackerMarkerCluster;
import in.talvivio.bolt.mapCluster.TrackerMarkerClusterRenderer;
import in.talvivio.bolt.networks.GetAddressForVehicleList;
import in.talvivio.bolt.networks.GetAddressForVehicleListAll;
import in.talvivio.bolt.networks.SendWatchCommandTask;
import in.talvivio.bolt.networks.SocketConnection;
import in.talvivio.bolt.networks.TaskCheckGeoFenceTrackerActivity;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;
import in.talvivio.bolt.retrofit.RetrofitGenerator;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import me.aflak.bluetooth.utils.ThreadHelper;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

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
    @BindView(R.id.image_power)
    ImageView image_power;
    @BindView(R.id.image_ac)
    ImageView image_ac;
    @BindView(R.id.image_gprs_network)
    ImageView image_gprs_network;
    @BindView(R.id.image_gps)
    ImageView image_gps;
    @BindView(R.id.image_door)
    ImageView image_door;
    @BindView(R.id.img_vehicleGPSState)
    ImageView img_vehicleGPSState;
    @BindView(R.id.img_vehicleNetworkState)
    ImageView img_vehicleNetworkState;
    @BindView(R.id.vehicleLastUpdateDate)
    TextView vehicleLastUpdateDate;
    @BindView(R.id.vehicleLastUpdateTime)
    TextView vehicleLastUpdateTime;
    @BindView(R.id.footer)
    LinearLayout footer;
    @BindView(R.id.img_satelliteMap)
    AppCompatImageView satelliteMapImage;
    @BindView(R.id.progressBarMain)
    ProgressBar progressBar;
    @BindView(R.id.txt_speed_value)
    TextView bottom_txt_speed_value;
    @BindView(R.id.txt_address)
    TextView bottom_txt_address;
    @BindView(R.id.txt_address_watch)
    TextView bottom_txt_address_watch;
    @BindView(R.id.txt_fuel_litres)
    TextView bottom_txt_fuel_litres;
    @BindView(R.id.txt_odometer_kilometres)
    TextView bottom_txt_odometer_kilometres;
    @BindView(R.id.imgLockScreen)
    AppCompatImageView imgLockScreen;
    @BindView(R.id.toggleMaxxMode)
    ToggleButton toggleMaxxMode;
    @BindView(R.id.toggleImmobilize)
    ToggleButton toggleImmobilize;
    @BindView(R.id.layout_live_share)
    LinearLayout layout_live_share;
    @BindView(R.id.layout_sheetTripPath)
    LinearLayout layout_sheetTripPath;
    @BindView(R.id.layout_sheetDailyPath)
    LinearLayout layout_sheetDailyPath;
    @BindView(R.id.layout_sheetPathReplay)
    LinearLayout layout_sheetPathReplay;
    @BindView(R.id.layout_sheetCall)
    LinearLayout layout_sheetCall;
    @BindView(R.id.list_sheetMain)
    RecyclerView mSheetRecyclerMain;
    @BindView(R.id.loadingDetailsLayout)
    LinearLayout loadingDetails;
    @BindView(R.id.text_fetchingDetails)
    TextView fetchingDetailsText;
    @BindView(R.id.text_socketDisconnection)
    TextView socketDisconnectionText;
    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    @BindView(R.id.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;
    @BindView(R.id.singleVehicleHeader)
    LinearLayout singleVehicleHeader;
    @BindView(R.id.multipleVehicleHeader)
    LinearLayout multipleVehicleHeader;
    //for bottomsheet header single vehicle
    @BindView(R.id.deviceLastUpdate)
    TextView deviceLastUpdate;
    @BindView(R.id.deviceTodayDistance)
    TextView deviceTodayDistance;
    @BindView(R.id.deviceSpeed)
    TextView deviceSpeed;
    @BindView(R.id.txtDeviceName)
    TextView txtDeviceName;
    @BindView(R.id.deviceAddress)
    TextView deviceAddress;
    @BindView(R.id.deviceLastUpdateLayout)
    LinearLayout deviceLastUpdateLayout;
    //for multiple vehicles
    @BindView(R.id.toggle_realTimeStatusBottomSheet)
    ToggleButton realTimeToggleBottomSheet;
    @BindView(R.id.text_realTimeStatusBottomSheet)
    TextView text_realTimeStatusBottomSheet;
    @BindView(R.id.toggle_alarmTimeBottomSheet)
    ToggleButton alarmToggleBottomSheet;
    @BindView(R.id.text_alarmTimeBottomSheet)
    TextView text_alarmTimeBottomSheet;
    @BindView(R.id.text_lastUpdatedBottomSheet)
    TextView text_lastUpdatedBottomSheet;
    //bottomsheet views
    @BindView(R.id.bottom_sheet_top_recycler_watch)
    RecyclerView bottom_sheet_top_recycler_watch;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottom_sheet;
    @BindView(R.id.bottom_sheet_watch)
    LinearLayout bottom_sheet_watch;
    //tab icons bottom sheet
    @BindView(R.id.img_sheetTabIconOne)
    AppCompatImageView tabIconOne;
    @BindView(R.id.img_sheetTabIconTwo)
    AppCompatImageView tabIconTwo;
    @BindView(R.id.img_nextItemSheet)
    AppCompatImageView img_nextItemSheet;
    @BindView(R.id.img_prevItemSheet)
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
    /**
     * Trail points keyed by device id.
     */
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private Context mContext;
    private SessionManager mSessionManager;
    private GoogleMap mMap;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    private ArrayList<LatLng> latLngArray;
    private ArrayList<TrackerData> allTrackerList;
    /**
     * Each instance of this fragment has its own dialog.
     */
    private ProgressDialog pd;
    private HashMap<Integer, ArrayList<LatLng>> animationMap;
    private HashMap<Integer, Boolean> animationCheckMap;
    private boolean isMapSetupComplete;
    private int alarmHour;
    private int alarmMinute;
    /**
     * Interpolates along the great circle between the two positions.
     */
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
    /**
     * While either path mode is on, both trail buttons refuse to toggle and show a toast instead.
     */
    private boolean isShowPath;
    private boolean isShowPathDaily;
    private boolean isShowPoi;
    private ArrayList<Integer> expiredIdsList;
    /**
     * Markers drawn for whichever path mode is active are removed through this list before it is
     * replaced.
     */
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
    /**
     * 0 means no single device is selected; showDeviceData is skipped on full refreshes then.
     */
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
    /**
     * The scroll position of the sheet list, kept between 0 and 3 by the arrow clicks.
     */
    private int sheetFragPosition = 0;
    private int pathDeviceId = 0;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the fragment. Posted
     * animation steps therefore run on that thread, and construction fails on a thread without a
     * Looper.
     */
    private Handler animationHandler = new Handler();

    // Duration grows with distance for short hops; anything from 2 km on gets a fixed 3 s
    private long getAnimationDuration(LatLng first, LatLng second) {
        long duration = 3000;
        Location firstLocation = new Location("gps");
        firstLocation.setLatitude(first.latitude);
        firstLocation.setLongitude(first.longitude);

        Location secondLocation = new Location("gps");
        secondLocation.setLatitude(second.latitude);
        secondLocation.setLongitude(second.longitude);

        double distance = firstLocation.distanceTo(secondLocation);

        if (distance < 100) {
            duration = (long) distance * 100;
        } else if (distance < 500) {
            duration = (long) distance * 50;
        } else if (distance < 1000) {
            duration = (long) distance * 20;
        } else if (distance < 2000) {
            duration = (long) distance * 5;
        }
        return duration;
    }

    private Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // Each pass starts at most one hop per device. A device is skipped while its queue is
            // empty or while animationCheckMap marks an animation in flight.
            for (Map.Entry entry : animationMap.entrySet()) {
                int deviceId = (int) entry.getKey();
                ArrayList<LatLng> positionList = (ArrayList<LatLng>) entry.getValue();
                // Every device queued in animationMap needs an entry in animationCheckMap, because
                // get() is unboxed here and a missing key throws.
                if (positionList.size() > 0 && !animationCheckMap.get(deviceId)) {
                    ThreadHelper.run(true, getActivity(), () -> {
                        Marker marker = markerSet.get(deviceId);
                        LatLng newPosition = positionList.get(0);
                        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
                        // The duration is measured to the last queued point, not to the next one,
                        // so a long backlog speeds up each single hop. For example, if the backlog
                        // end is 2 km or more away, every hop takes 3 s.
                        long animationDuration = getAnimationDuration(marker.getPosition(), positionList.get(positionList.size() - 1));
                        float bearing = BoltCommonMethods.getAzimuthBearing(marker.getPosition(), newPosition);
                        MarkerAnimations.animateMarkerToICS(marker, newPosition, latLngInterpolator, animationDuration, new MarkerAnimationDelegate() {
                            @Override
                            public void animationState(Animator animation, int state, int duration) {
                                // State 0 consumes the head point and marks the device busy. State
                                // 1 or 2 clears the mark and reposts this runnable. Together they
                                // keep exactly one animation per device and drain the queue one
                                // point at a time.
                                if (state == 0) {
                                    // With labels visible, the heading is stored as the course for
                                    // the icon to use instead of rotating the marker.
                                    if (mSessionManager.isMarkerLabelVisible()) {
                                        if (bearing != 0) {
                                            trackerData.setCourse(bearing);
                                        }
                                    } else {
                                        if (shouldRotateMarker(trackerData)) {
                                            if (bearing != 0.0f) {
                                                marker.setRotation(bearing);
                                            }
                                        }
                                    }
                                    //Update marker icon
                                    BitmapDescriptor descriptor =
                                            BitmapDescriptorFactory.fromBitmap(getMarkerIcon.getMarkerIcon(trackerData, true));
                                    marker.setIcon(descriptor);

                                    CameraPosition newCameraPosition;
                                    CameraPosition.Builder cameraBuilder = new CameraPosition.Builder();

                                    // Camera rules: by default it centres on the marker at zoom
                                    // 16. When locked, it follows the marker at the current zoom.
                                    // With fitBounds off, it keeps both the current zoom and the
                                    // current target, so it does not follow.
                                    float cameraZoom = 16;
                                    LatLng newTarget = newPosition;
                                    if (isLocked) {
                                        cameraZoom = mMap.getCameraPosition().zoom;
                                    } else if (!fitBounds) {
                                        cameraZoom = mMap.getCameraPosition().zoom;
                                        newTarget = mMap.getCameraPosition().target;
                                    }
                                    cameraBuilder.zoom(cameraZoom);
                                    cameraBuilder.target(newTarget);

                                    // When this branch is skipped, the builder's bearing defaults
                                    // to 0 and the camera turns north-up.
                                    if (!mSessionManager.isMarkerLabelVisible() && shouldRotateMarker(trackerData)) {
                                        if (bearing != 0) {
                                            if (!fitBounds) {
                                                cameraBuilder.bearing(mMap.getCameraPosition().bearing);
                                            } else {
                                                cameraBuilder.bearing(bearing);
                                            }
                                            marker.setRotation(bearing);
                                        } else {
                                            cameraBuilder.bearing(mMap.getCameraPosition().bearing);
                                        }
                                    }
                                    newCameraPosition = cameraBuilder.build();
                                    CameraUpdate cameraUpdate;
                                    cameraUpdate = CameraUpdateFactory.newCameraPosition(newCameraPosition);
                                    try {
                                        // While a bottom sheet is expanded, padding by its height
                                        // keeps the camera target in the part of the map left
                                        // visible above it.
                                        if (isDeviceTypeWatch){
                                            if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                                mMap.setPadding(0, 0, 0, bottom_sheet_watch.getHeight());
                                            } else {
                                                mMap.setPadding(0, 0, 0, 0);
                                            }
                                        }else {
                                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                                mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
                                            } else {
                                                mMap.setPadding(0, 0, 0, 0);
                                            }
                                        }

                                        // animateCamera rejects non-positive durations. A
                                        // zero-distance hop reaches this point with 0.
                                        if (duration <= 0) {
                                            duration = 1000;
                                        }
                                        mMap.animateCamera(cameraUpdate, duration, new GoogleMap.CancelableCallback() {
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
                                    // This still runs when the camera block throws, so a failed
                                    // camera move never stalls the queue.
                                    positionList.remove(0);
                                    // This stays true until state 1 or 2 arrives, which blocks
                                    // reposted runs from starting a second hop for this device.
                                    animationCheckMap.put(deviceId, true);
                                } else if (state == 1 || state == 2) {
                                    animationCheckMap.put(deviceId, false);
                                    animationHandler.post(animationRunnable);
                                    try {
                                        if (mSessionManager.isMarkerLabelVisible()) {
                                            if (bearing != 0) {
                                                trackerData.setCourse(bearing);
                                            }
                                            BitmapDescriptor descriptor =
                                                    BitmapDescriptorFactory.fromBitmap(getMarkerIcon.getMarkerIcon(trackerData, true));
                                            marker.setIcon(descriptor);
                                        } else {
                                            shouldRotateMarker(trackerData);
                                            BitmapDescriptor descriptor =
                                                    BitmapDescriptorFactory.fromBitmap(getMarkerIcon.getMarkerIcon(trackerData, true));
                                            marker.setIcon(descriptor);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (isShowPath || isShowPathDaily) {
                                        //Draw path
                                        latLngArray.add(newPosition);
                                        drawPathLineOnMap(latLngArray);
                                    } else if (isTrailing) {
                                        ArrayList<LatLng> trailingPoints = new ArrayList<>();
                                        // Trail points are kept per device. The list is created on
                                        // the device's first point and grows by one point per
                                        // finished hop.
                                        if (trailingLatlngHashMap.containsKey(trackerData.getDeviceid())) {
                                            trailingPoints = trailingLatlngHashMap.get(trackerData.getDeviceid());
                                        }
                                        trailingPoints.add(newPosition);
                                        trailingLatlngHashMap.put(trackerData.getDeviceid(), trailingPoints);
                                        drawTrailPolylineOnMap(trackerData.getDeviceid());
                                    }
                                }
                            }
                        });

                    });
                }
            }
        }
    };

    private boolean isMaxxDataVisible = false;
    private boolean isParkingModeOn = false;
    private boolean isImmobilized = false;

    @OnClick(R.id.imgLockScreen)
    public void lockScreen() {
        String alert_title, alert_msg;
        if (isLocked) {
            alert_title = "Unlock marker";
            alert_msg = getResources().getString(R.string.alert_are_you_sure);
        } else {
            alert_title = "Lock marker";
            alert_msg = "Keep marker in center of screen at current zoom level.";
        }

        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(alert_title)
                .setMessage(alert_msg)
                .setPositiveButton(getResources().getString(R.string.alert_btn_yes), (dialog, which) -> {
                    // The icon is chosen from the state before the flip. isLocked changes only
                    // when the user confirms.
                    if (isLocked) {
                        imgLockScreen.setImageResource(R.drawable.ic_map_unlocked);
                    } else {
                        imgLockScreen.setImageResource(R.drawable.ic_map_locked);
                    }
                    isLocked = !isLocked;
                }).setNegativeButton(getResources().getString(R.string.alert_btn_no), (dialog, id) -> dialog.dismiss()).create().show();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
        // EventBus throws if the same subscriber registers twice, and onAttach can run again for a
        // reattached fragment.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // The host activity must implement FragmentSwitchInterface; any other host fails at attach
        // time.
        if (context instanceof FragmentSwitchInterface) {
            switchInterface = (FragmentSwitchInterface) context;
            mSessionManager = SessionManager.getInstance(context);
            gson = new Gson();
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement FragmentAListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Paired with the registration in onAttach so a detached fragment no longer receives
        // events.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext is already set here because onAttach always runs before onCreate.
        mSessionManager = SessionManager.getInstance(mContext);
        // markerSet is static and shared by all instances of this fragment, so each onCreate
        // discards the markers of any earlier instance.
        markerSet = new HashMap<>();
        expiredIdsList = new ArrayList<>();
        expiredIdsList = new ArrayList<>();
        imageMarkerList = new ArrayList<>();
        playbackBuilder = new LatLngBounds.Builder();
        animationMap = new HashMap<>();
        animationCheckMap = new HashMap<>();
        deviceCount = mSessionManager.getDeviceCount();

        mlocManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        calendar = Calendar.getInstance();
        // The calendar starts two months before the current date.
        calendar.add(Calendar.MONTH, -2);
        callDriver = new CallDriver(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.new_fragment_map, container, false);
        ButterKnife.bind(this, rootView);

        sheetBehavior = BottomSheetBehavior.from(bottom_sheet);
        sheetBehaviorWatch = BottomSheetBehavior.from(bottom_sheet_watch);
        // When fuel_click is set, the sheets keep their state for this one view creation and the
        // flag is consumed. Otherwise both sheets start hidden.
        if (fuel_click) {
            fuel_click = false;
        } else {
            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
            sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_HIDDEN);
        }
        layout_live_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ShareVehicle(mContext,device_id).showMultiShareDialog();
            }
        });
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        resetMarkerState();
                    }
                    break;
                    // Collapsing both action menus keeps them from staying open over the expanded
                    // sheet.
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        menuMultipleActionSingleVehicle.collapseImmediately();//For immediately closing menu
                        menuMultipleActionMultipleVehicle.collapseImmediately();

                    }
                    break;

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });

        sheetBehaviorWatch.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {

                switch (newState) {
                    case BottomSheetBehavior.STATE_DRAGGING: {
                        resetMarkerState();
                    }
                    break;
                    case BottomSheetBehavior.STATE_EXPANDED: {
                        menuMultipleActionSingleVehicle.collapseImmediately();//For immediately closing menu
                        menuMultipleActionMultipleVehicle.collapseImmediately();

                    }
                    break;

                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {
            }
        });
        boltBottomSheetAdapterWatch =  new BoltWatchBottomSheetAdapter(  images_list_watch ,events_name_watch , events_type_watch,this);
        // Six spans with orientation 1 (vertical) fit the six watch events into one row.
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(6, 1);

        bottom_sheet_top_recycler_watch.setLayoutManager(manager);
        bottom_sheet_top_recycler_watch.setNestedScrollingEnabled(false);
        bottom_sheet_top_recycler_watch.setItemAnimator(new DefaultItemAnimator());
        bottom_sheet_top_recycler_watch.setAdapter(boltBottomSheetAdapterWatch);



        // This resets to false on every view creation.
        isMapSetupComplete = false;

        handlingTrail();

        setUpFloatingMenu();

        layout_sheetCall.setOnClickListener(v -> {
            getDriverNo();
        });

        return rootView;
    }

    private void getDriverNo() {
        // A new client is built on each tap. The 120 s read and connect timeouts mean a slow
        // server can delay the toast by up to two minutes.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(120, TimeUnit.SECONDS)
                .connectTimeout(120, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.fleet.example/api/v1/auth/")
                .addConverterFactory(GsonConverterFactory.create()).client(client)
                .build();
        RequestInterface apiService = retrofit.create(RequestInterface.class);

        // device_id is 0 until it is assigned, and that value is sent as is.
        Call<ResponseModel<List<MobileNumberPojo>>> call = apiService.getMobileNo(mSessionManager.getBearerToken(),device_id);
        call.enqueue(new Callback<ResponseModel<List<MobileNumberPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<MobileNumberPojo>>> call, Response<ResponseModel<List<MobileNumberPojo>>> response) {
                // Only a 200 response with a non-empty list opens the dialog. Every other outcome,
                // including transport failure, shows the same toast.
                if (response.code() ==200 && response.body().getData()!=null && !response.body().getData().isEmpty()) {
                    showDriverDialog(response.body().getData());
                }else{
                    Toast.makeText(mContext, "No driver found", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<MobileNumberPojo>>> call, Throwable t) {
                Toast.makeText(mContext, "No driver found", Toast.LENGTH_SHORT).show();
            }

        });

    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //initializing
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        pd = new ProgressDialog(mContext);
        latLngArray = new ArrayList<>();
        getMarkerIcon = new GetMarkerIcon(mContext);

        // Field initializers ran when the fragment was constructed, so the date is taken again
        // here; SimpleDateFormat uses the default locale and time zone.
        c = Calendar.getInstance().getTime();
        formattedDate = df.format(c);

        // The map sits inside this fragment's layout, so it is looked up through the child
        // fragment manager; without it, map setup is skipped.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    @OnClick(R.id.btn_fetchingDetails)
    public void onClickFetchingDetails() {
        setLoaderVisibility(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The satellite toggle is shown only when app_name matches "Road Vision" exactly, case
        // included.
        if (getString(R.string.app_name).equals("Road Vision")) {
            satelliteMapImage.setVisibility(View.VISIBLE);
        } else {
            satelliteMapImage.setVisibility(View.GONE);
        }

        //sheetrecyclerView
        sheetRecyclerViewManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mSheetRecyclerMain.setLayoutManager(sheetRecyclerViewManager);

        // The pager snap makes each horizontal swipe settle on a single sheet item.
        SnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(mSheetRecyclerMain);
        // Fixed size lets RecyclerView skip a relayout of itself when adapter items change; this
        // holds only while such changes never alter the list's own dimensions.
        mSheetRecyclerMain.setHasFixedSize(true);

        mSheetRecyclerMain.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // While a swipe is in progress no item may be fully visible, and this then returns
                // RecyclerView.NO_POSITION (-1), so sheetFragPosition can hold -1 when the
                // next/previous icons are updated.
                sheetFragPosition = sheetRecyclerViewManager.findFirstCompletelyVisibleItemPosition();
                handleNextPrevIconUI();
            }
        });
    }


    private void showDriverDialog(List<MobileNumberPojo> driverNumberList) {
        Dialog dialog = new Dialog(mContext);
        // requestWindowFeature must come before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.call_driver_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.list_searchDialog);
        EditText edt_searchIndex = (EditText) dialog.findViewById(R.id.edt_searchIndexSearchDialog);
        Button submitButton = (Button) dialog.findViewById(R.id.btn_submitMultipleSelectVehicle);
        LinearLayout checkBoxLayout = (LinearLayout) dialog.findViewById(R.id.layoutCheckBox);

        // Submit only closes the dialog and reads nothing from it.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        CallDriverAdapter CallDriverAdapter = new CallDriverAdapter(mContext, driverNumberList);
        recyclerView.setAdapter(CallDriverAdapter);
        dialog.show();
    }


    private void handlingTrail() {
        //handling trail
        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            // The old polyline has to be taken off the map before both maps are replaced, because
            // afterwards no reference to it remains and it would stay drawn.
            if (trailingPolylineHashMap != null) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline polyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));
                    if (polyline != null) {
                        polyline.remove();
                    }
                }
            }


            // Both maps are recreated, so trails of any earlier device are dropped and the
            // selected id starts with an empty point list.
            trailingLatlngHashMap = new HashMap<>();
            trailingPolylineHashMap = new HashMap<>();
            ArrayList<LatLng> trailingLatlngList = new ArrayList<>();
            trailingLatlngHashMap.put(mSessionManager.getSelectedDeviceIdList().get(0), trailingLatlngList);
        } else {
            clearTrailingPolyLineMultiple();
        }
    }

    @OnClick(R.id.btn_connectSocketAgain)
    public void connectSocketAgain(View view) {
        // Reconnection is attempted even when offline; the event only informs subscribers.
        if (!mSessionManager.isInternetAvailable()) {
            EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
        }
        SocketConnection.getInstance().connectSocket(mContext);
        setSocketTextVisibility(false);
    }


    /**
     * Builds every mini button, picks which of the two menus is visible, fills both menus, then
     * attaches expand/collapse and click listeners. mContext, mSessionManager and both bound menu
     * views must be set first because they are used without null checks. isShowPoi is read here to
     * pick the starting POI titles.
     */
    private void setUpFloatingMenu() {


        fabTraffic = new FloatingActionButton(mContext);
        fabTraffic.setTag("trafficOff");
        fabTraffic.setTitle("Traffic");
        fabTraffic.setSize(FloatingActionButton.SIZE_MINI);
        fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);

        fabTrailing = new FloatingActionButton(mContext);
        fabTrailing.setTitle("Show Trail");
        fabTrailing.setSize(FloatingActionButton.SIZE_MINI);
        fabTrailing.setImageResource(R.drawable.ic_trailing_off);


        fabLBSWatch = new FloatingActionButton(mContext);
        fabLBSWatch.setTitle(getString(R.string.text_lbs_location));
        fabLBSWatch.setSize(FloatingActionButton.SIZE_MINI);
        fabLBSWatch.setImageResource(R.drawable.ic_lbs);

        fabCarFinder = new FloatingActionButton(mContext);
        fabCarFinder.setTitle(getString(R.string.text_car_finder));
        fabCarFinder.setSize(FloatingActionButton.SIZE_MINI);
        fabCarFinder.setImageResource(R.drawable.ic_bullhorn);

        fabLbsLocations = new FloatingActionButton(mContext);
        fabLbsLocations.setTitle("Show LBS Location");
        fabLbsLocations.setSize(FloatingActionButton.SIZE_MINI);
        fabLbsLocations.setImageResource(R.drawable.ic_lbs);

        fabNearbyVehicle = new FloatingActionButton(mContext);
        fabNearbyVehicle.setTitle(getString(R.string.text_nearby_vehicle));
        fabNearbyVehicle.setSize(FloatingActionButton.SIZE_MINI);
        fabNearbyVehicle.setImageResource(R.drawable.ic_nearby_vehicle);

        fabNearbyPlaces = new FloatingActionButton(mContext);
        fabNearbyPlaces.setTitle(getString(R.string.text_nearby_places));
        fabNearbyPlaces.setSize(FloatingActionButton.SIZE_MINI);
        fabNearbyPlaces.setImageResource(R.drawable.ic_nearby_places);


        fabWatchFinder = new FloatingActionButton(mContext);
        fabWatchFinder.setTitle(getString(R.string.text_watch_finder));
        fabWatchFinder.setSize(FloatingActionButton.SIZE_MINI);
        fabWatchFinder.setImageResource(R.drawable.ic_watch_finder);


        fabSatellite = new FloatingActionButton(mContext);
        // For one app_name value the starting satellite titles are swapped compared with other
        // builds. The click handlers keep the same swap, so change both places together.
        if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            fabSatellite.setTitle(getString(R.string.text_normal_map));
        } else {
            fabSatellite.setTitle(getString(R.string.text_satellite_map));
        }

        fabSatellite.setSize(FloatingActionButton.SIZE_MINI);
        fabSatellite.setImageResource(R.drawable.ic_vi_map_satellite);

        fabWatchFinder = new FloatingActionButton(mContext);
        fabWatchFinder.setTitle(getString(R.string.text_watch_finder));
        fabWatchFinder.setSize(FloatingActionButton.SIZE_MINI);
        fabWatchFinder.setImageResource(R.drawable.ic_watch_finder);


        fabTrafficMultiple = new FloatingActionButton(mContext);
        fabTrafficMultiple.setTag("trafficOff");
        fabTrafficMultiple.setTitle("Traffic");
        fabTrafficMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);

        fabTrailingMultiple = new FloatingActionButton(mContext);
        fabTrailingMultiple.setTitle("Show Trail");
        fabTrailingMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_off);


        fabNearbyVehicleMultiple = new FloatingActionButton(mContext);
        fabNearbyVehicleMultiple.setTitle(getString(R.string.text_nearby_vehicle));
        fabNearbyVehicleMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabNearbyVehicleMultiple.setImageResource(R.drawable.ic_nearby_vehicle);

        fabSatelliteMultiple = new FloatingActionButton(mContext);
        if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            fabSatelliteMultiple.setTitle(getString(R.string.text_normal_map));
        } else {
            fabSatelliteMultiple.setTitle(getString(R.string.text_satellite_map));

        }

        fabSatelliteMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabSatelliteMultiple.setImageResource(R.drawable.ic_vi_map_satellite);

        fabReachability = new FloatingActionButton(mContext);
        fabReachability.setTitle("Reachability");
        fabReachability.setSize(FloatingActionButton.SIZE_MINI);
        fabReachability.setImageResource(R.drawable.ic_reachability_icon);

        fabReachabilityMultiple = new FloatingActionButton(mContext);
        fabReachabilityMultiple.setTitle("Reachability");
        fabReachabilityMultiple.setSize(FloatingActionButton.SIZE_MINI);
        fabReachabilityMultiple.setImageResource(R.drawable.ic_reachability_icon);

        fabShowPoi = new FloatingActionButton(mContext);
        fabShowPoi.setSize(FloatingActionButton.SIZE_MINI);
        // Title and icon follow isShowPoi at the moment the menu is built. The title text is later
        // read back as the toggle state.
        if (isShowPoi) {
            fabShowPoi.setTitle("Hide POI");
            fabShowPoi.setImageResource(R.drawable.ic_show_poi);
        } else {
            fabShowPoi.setTitle("Show POI");
            fabShowPoi.setImageResource(R.drawable.ic_hide_poi);
        }

        fabShowPoiMultiple = new FloatingActionButton(mContext);
        fabShowPoiMultiple.setSize(FloatingActionButton.SIZE_MINI);
        if (isShowPoi) {
            fabShowPoiMultiple.setTitle("Hide POI");
            fabShowPoiMultiple.setImageResource(R.drawable.ic_show_poi);
        } else {
            fabShowPoiMultiple.setTitle("Show POI");
            fabShowPoiMultiple.setImageResource(R.drawable.ic_hide_poi);
        }

        // Single-vehicle menu when there is only one device or a device is selected
        if (RealmManager.getInstance().getAllData().size() == 1) {
            menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
            menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
        } else {
            if (mSessionManager.getSelectedDeviceIdList().size() == 0) {
                menuMultipleActionMultipleVehicle.setVisibility(View.VISIBLE);
                menuMultipleActionSingleVehicle.setVisibility(View.GONE);
            } else {
                menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
            }

        }


        // The order of addButton calls sets the order of buttons in each menu, and the app_name
        // checks decide which buttons a build has at all. Buttons left out still get click
        // listeners below but do not appear in the menu.
        menuMultipleActionSingleVehicle.addButton(fabTraffic);
        menuMultipleActionSingleVehicle.addButton(fabTrailing);
        if (getString(R.string.app_name).equals("Roadzen")) {
            menuMultipleActionSingleVehicle.addButton(fabLbsLocations);
        }
        if (BoltCommonMethods.isWatchFeatureAvailable(getString(R.string.app_name))) {
            menuMultipleActionSingleVehicle.addButton(fabLBSWatch);
            menuMultipleActionSingleVehicle.addButton(fabWatchFinder);
        }
        if (getString(R.string.app_name).equals("Bolt")) {
            menuMultipleActionSingleVehicle.addButton(fabCarFinder);
        }

        menuMultipleActionSingleVehicle.addButton(fabNearbyPlaces);
        menuMultipleActionSingleVehicle.addButton(fabNearbyVehicle);
        // The satellite button is left out for one app_name. The expand and collapse listeners
        // repeat this check.
        if (!getString(R.string.app_name).equals("Road Vision")) {
            menuMultipleActionSingleVehicle.addButton(fabSatellite);
        }

        // One app_name value gets neither POI nor reachability in either menu.
        if (!getString(R.string.app_name).equals("MAXXTRAK")) {
            menuMultipleActionSingleVehicle.addButton(fabShowPoi);
            menuMultipleActionSingleVehicle.addButton(fabReachability);
            menuMultipleActionMultipleVehicle.addButton(fabShowPoiMultiple);
            menuMultipleActionMultipleVehicle.addButton(fabReachabilityMultiple);
        }

        menuMultipleActionMultipleVehicle.addButton(fabTrafficMultiple);
        menuMultipleActionMultipleVehicle.addButton(fabTrailingMultiple);

        menuMultipleActionMultipleVehicle.addButton(fabNearbyVehicleMultiple);
        if (!getString(R.string.app_name).equals("Road Vision")) {
            menuMultipleActionMultipleVehicle.addButton(fabSatelliteMultiple);
        }


        // Every button starts hidden after being added, so a collapsed menu shows only its main
        // button. The update listeners below show them on expand and hide them again on collapse.
        if (fabTraffic != null) {
            fabTraffic.setVisibility(View.GONE);
        }

        if (fabTrailing != null) {
            fabTrailing.setVisibility(View.GONE);
        }
        if (fabLBSWatch != null) {
            fabLBSWatch.setVisibility(View.GONE);
        }
        if (fabCarFinder != null) {
            fabCarFinder.setVisibility(View.GONE);
        }

        if (fabLbsLocations != null) {
            fabLbsLocations.setVisibility(View.GONE);
        }

        if (fabNearbyPlaces != null) {
            fabNearbyPlaces.setVisibility(View.GONE);
        }
        if (fabNearbyVehicle != null) {
            fabNearbyVehicle.setVisibility(View.GONE);
        }
        if (fabWatchFinder != null) {
            fabWatchFinder.setVisibility(View.GONE);
        }
        if (fabSatellite != null) {
            fabSatellite.setVisibility(View.GONE);
        }
        if (fabShowPoi != null) {
            fabShowPoi.setVisibility(View.GONE);
        }

        if (fabReachability != null) {
            fabReachability.setVisibility(View.GONE);
        }


        if (fabTrafficMultiple != null) {
            fabTrafficMultiple.setVisibility(View.GONE);
        }
        if (fabNearbyVehicleMultiple != null) {
            fabNearbyVehicleMultiple.setVisibility(View.GONE);
        }
        if (fabTrailingMultiple != null) {
            fabTrailingMultiple.setVisibility(View.GONE);
        }
        if (fabSatelliteMultiple != null) {
            fabSatelliteMultiple.setVisibility(View.GONE);
        }
        if (fabShowPoiMultiple != null) {
            fabShowPoiMultiple.setVisibility(View.GONE);
        }

        if (fabReachabilityMultiple != null) {
            fabReachabilityMultiple.setVisibility(View.GONE);
        }


        menuMultipleActionSingleVehicle.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {

                if (fabTraffic != null) {
                    if (fabTraffic.getVisibility() != View.VISIBLE) {
                        fabTraffic.setVisibility(View.VISIBLE);
                    }
                }
                if (fabTrailing != null) {
                    if (fabTrailing.getVisibility() != View.VISIBLE) {
                        fabTrailing.setVisibility(View.VISIBLE);
                    }
                }

                if (fabNearbyPlaces != null) {
                    if (fabNearbyPlaces.getVisibility() != View.VISIBLE) {
                        fabNearbyPlaces.setVisibility(View.VISIBLE);
                    }
                }
                if (fabNearbyVehicle != null) {
                    if (fabNearbyVehicle.getVisibility() != View.VISIBLE) {
                        fabNearbyVehicle.setVisibility(View.VISIBLE);
                    }
                }
                // The watch finder is shown only for a tracker whose protocol is exactly "watch";
                // with no trackerData it stays hidden. It is added to the menu only when the watch
                // feature is available for this app_name, so otherwise this call changes nothing
                // on screen.
                if (trackerData != null) {
                    if (trackerData.getProtocol() != null) {
                        if (trackerData.getProtocol().equals("watch")) {
                            fabWatchFinder.setVisibility(View.VISIBLE);
                        }
                    }
                }


                // The tag is resynced from the map on every expand because the multiple-vehicle
                // traffic button toggles the same map. Without this the tag could be stale, and
                // the next tap would set the traffic layer to the state it already has.
                if (mMap != null && mMap.isTrafficEnabled()) {
                    fabTraffic.setTag("trafficOn");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
                } else {
                    fabTraffic.setTag("trafficOff");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
                }

                // The LBS watch button needs both the watch-feature check for this app_name and a
                // "watch" protocol.
                if (BoltCommonMethods.isWatchFeatureAvailable(getString(R.string.app_name))) {
                    if (fabLBSWatch != null) {
                        if (fabLBSWatch.getVisibility() != View.VISIBLE) {
                            if (trackerData != null && trackerData.getProtocol() != null) {
                                if (trackerData.getProtocol().equals("watch")) {
                                    fabLBSWatch.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                if (getString(R.string.app_name).equals("Bolt")) {
                    if (fabCarFinder != null) {
                        if (fabCarFinder.getVisibility() != View.VISIBLE) {
                            // The car finder is shown only when trackerData is set and
                            // shouldShowCarFinder accepts its protocol.
                            if (trackerData != null) {
                                if (BoltCommonMethods.shouldShowCarFinder(trackerData.getProtocol())) {
                                    fabCarFinder.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
                // This is the same app_name check used when adding, so visibility is never changed
                // for a satellite button this build does not have.
                if (!getString(R.string.app_name).equals("Road Vision")) {
                    if (fabSatellite != null) {
                        if (fabSatellite.getVisibility() != View.VISIBLE) {
                            fabSatellite.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (fabShowPoi != null) {
                    if (fabShowPoi.getVisibility() != View.VISIBLE) {
                        fabShowPoi.setVisibility(View.VISIBLE);
                    }
                }

                if (fabReachability != null) {
                    if (fabReachability.getVisibility() != View.VISIBLE) {
                        fabReachability.setVisibility(View.VISIBLE);
                    }
                }

                if (getString(R.string.app_name).equals("Roadzen")) {
                    if (fabLbsLocations != null) {
                        if (fabLbsLocations.getVisibility() != View.VISIBLE) {
                            fabLbsLocations.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onMenuCollapsed() {
                if (fabTraffic != null) {
                    fabTraffic.setVisibility(View.GONE);
                }
                if (fabTrailing != null) {
                    fabTrailing.setVisibility(View.GONE);
                }

                if (fabNearbyPlaces != null) {
                    fabNearbyPlaces.setVisibility(View.GONE);
                }

                if (fabNearbyVehicle != null) {
                    fabNearbyVehicle.setVisibility(View.GONE);
                }

                // These checks mirror the ones used when adding buttons, so only buttons that are
                // actually in the menu are hidden.
                if (BoltCommonMethods.isWatchFeatureAvailable(getString(R.string.app_name))) {
                    if (fabLBSWatch != null) {
                        fabLBSWatch.setVisibility(View.GONE);
                    }
                }

                if (getString(R.string.app_name).equals("Bolt")) {
                    if (fabCarFinder != null) {
                        fabCarFinder.setVisibility(View.GONE);
                    }
                }

                if (getString(R.string.app_name).equals("Roadzen")) {
                    if (fabLbsLocations != null) {
                        fabLbsLocations.setVisibility(View.GONE);
                    }
                }

                if (fabWatchFinder != null) {
                    fabWatchFinder.setVisibility(View.GONE);
                }

                if (!getString(R.string.app_name).equals("Road Vision")) {
                    if (fabSatellite != null) {
                        fabSatellite.setVisibility(View.GONE);
                    }
                }
                if (fabShowPoi != null) {
                    fabShowPoi.setVisibility(View.GONE);
                }
                if (fabReachability != null) {
                    fabReachability.setVisibility(View.GONE);
                }

            }
        });
        menuMultipleActionMultipleVehicle.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {

                if (fabTrafficMultiple != null) {
                    if (fabTrafficMultiple.getVisibility() != View.VISIBLE) {
                        fabTrafficMultiple.setVisibility(View.VISIBLE);
                    }
                }

                if (fabNearbyVehicleMultiple != null) {
                    if (fabNearbyVehicleMultiple.getVisibility() != View.VISIBLE) {
                        fabNearbyVehicleMultiple.setVisibility(View.VISIBLE);
                    }
                }
                if (fabTrailingMultiple != null) {
                    if (fabTrailingMultiple.getVisibility() != View.VISIBLE) {
                        fabTrailingMultiple.setVisibility(View.VISIBLE);
                    }
                }
                // Same resync as in the single-vehicle menu, since the single-vehicle traffic
                // button can change the map while this menu is hidden.
                if (mMap != null && mMap.isTrafficEnabled()) {
                    fabTrafficMultiple.setTag("trafficOn");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_on);
                } else {
                    fabTrafficMultiple.setTag("trafficOff");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);
                }

                if (!getString(R.string.app_name).equals("Road Vision")) {
                    if (fabSatelliteMultiple != null) {
                        if (fabSatelliteMultiple.getVisibility() != View.VISIBLE) {
                            fabSatelliteMultiple.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (fabShowPoiMultiple != null) {
                    if (fabShowPoiMultiple.getVisibility() != View.VISIBLE) {
                        fabShowPoiMultiple.setVisibility(View.VISIBLE);
                    }
                }

                if (fabReachabilityMultiple != null) {
                    if (fabReachabilityMultiple.getVisibility() != View.VISIBLE) {
                        fabReachabilityMultiple.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onMenuCollapsed() {
                if (fabTrafficMultiple != null) {
                    fabTrafficMultiple.setVisibility(View.GONE);
                }
                if (fabNearbyVehicleMultiple != null) {
                    fabNearbyVehicleMultiple.setVisibility(View.GONE);
                }
                if (fabTrailingMultiple != null) {
                    fabTrailingMultiple.setVisibility(View.GONE);
                }
                if (!getString(R.string.app_name).equals("Road Vision")) {
                    if (fabSatelliteMultiple != null) {
                        fabSatelliteMultiple.setVisibility(View.GONE);
                    }
                }
                if (fabShowPoiMultiple != null) {
                    fabShowPoiMultiple.setVisibility(View.GONE);
                }
                if (fabReachabilityMultiple != null) {
                    fabReachabilityMultiple.setVisibility(View.GONE);
                }

            }
        });
        // Reachability opens its screen directly, with no map check and no collapse of the menu.
        fabReachability.setOnClickListener(v -> {
            startActivity(new Intent(mContext, ReachabilityActivity.class));
        });
        fabReachabilityMultiple.setOnClickListener(v -> {
            startActivity(new Intent(mContext, ReachabilityActivity.class));
        });


        fabTraffic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Taps are ignored while there is no map. The menu stays open and the tag is left
                // unchanged.
                if (mMap == null) {
                    return;
                }
                // For every app_name but one, the open menu is collapsed before the action runs.
                // That one build leaves the menu open after a tap.
                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {

                    if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {

                        menuMultipleActionSingleVehicle.collapse();

                    } else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE) {
                        menuMultipleActionMultipleVehicle.collapse();
                    }
                }
                // The tag is this button's only on/off state. It starts as "trafficOff", and any
                // other tag value is treated as on.
                if (fabTraffic.getTag().equals("trafficOff")) {
                    fabTraffic.setTag("trafficOn");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
                    mMap.setTrafficEnabled(true);
                } else {
                    fabTraffic.setTag("trafficOff");
                    fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
                    mMap.setTrafficEnabled(false);
                }
            }
        });


        fabShowPoi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null) {
                    return;
                }

                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {

                    if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {

                        menuMultipleActionSingleVehicle.collapse();

                    } else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE) {
                        menuMultipleActionMultipleVehicle.collapse();
                    }
                }
                // The title text doubles as the on/off state, so this literal must match the "Show
                // POI" title set when the button is created.
                if (fabShowPoi.getTitle().equals("Show POI")) {
                    fabShowPoi.setTitle("Hide POI");
                    fabShowPoi.setImageResource(R.drawable.ic_show_poi);
                    isShowPoi = true;
                } else {
                    isShowPoi = false;

                    fabShowPoi.setTitle("Show POI");
                    fabShowPoi.setImageResource(R.drawable.ic_hide_poi);
                }
                // The static flag is raised before setUpMapIfNeeded so that call already sees it
                // when the POI setting has just changed.
                BoltMainActivity.shouldClearMap = true;

                setUpMapIfNeeded();


            }
        });


        fabShowPoiMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null) {
                    return;
                }
                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {
                    if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {

                        menuMultipleActionSingleVehicle.collapse();

                    } else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE) {
                        menuMultipleActionMultipleVehicle.collapse();
                    }
                }
                // This button keeps its own title state but writes the same isShowPoi field as the
                // single-vehicle POI button.
                if (fabShowPoiMultiple.getTitle().equals("Show POI")) {
                    fabShowPoiMultiple.setTitle("Hide POI");
                    fabShowPoiMultiple.setImageResource(R.drawable.ic_show_poi);
                    isShowPoi = true;
                } else {
                    isShowPoi = false;

                    fabShowPoiMultiple.setTitle("Show POI");
                    fabShowPoiMultiple.setImageResource(R.drawable.ic_hide_poi);
                }
                BoltMainActivity.shouldClearMap = true;

                setUpMapIfNeeded();


            }
        });

        // Sends "FIND" only for a "watch" tracker. Taps with no trackerData or another protocol do
        // nothing, and the menu is not collapsed.
        fabWatchFinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (trackerData != null) {
                    if (trackerData.getProtocol() != null) {
                        if (trackerData.getProtocol().equals("watch")) {
                            sendCustomCommandToServer("FIND");


                        }
                    }
                }

            }
        });

        fabTrailing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trailing is refused with a toast while an ignition path or daily path is shown.
                // This check runs before the map check, so the toast appears even when there is no
                // map.
                if (isShowPath) {
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_ignition_path), Toast.LENGTH_SHORT).show();
                    return;
                } else if (isShowPathDaily) {
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_daily_path), Toast.LENGTH_SHORT).show();
                    return;
                }


                if (mMap == null) {
                    return;
                }
                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {

                    if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {

                        menuMultipleActionSingleVehicle.collapse();

                    } else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE) {
                        menuMultipleActionMultipleVehicle.collapse();
                    }
                }

                // isTrailing is shared with the multiple-vehicle trail button, so either button
                // sees the other's state. Turning on only sets the flag and the label; turning off
                // is handed to clearTrailingPolyLine.
                if (isTrailing) {
                    clearTrailingPolyLine();
                } else {

                    isTrailing = true;
                    fabTrailing.setTitle("Hide Trail");
                    fabTrailing.setImageResource(R.drawable.ic_trailing_on);
                }
            }
        });


        // The LBS watch and LBS location buttons both end in getNetworkDetails after the same map
        // check and collapse.
        fabLBSWatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null) {
                    return;
                }
                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {

                    if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {

                        menuMultipleActionSingleVehicle.collapse();

                    } else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE) {
                        menuMultipleActionMultipleVehicle.collapse();
                    }
                }

                getNetworkDetails();
            }
        });


        fabCarFinder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCarFinderConformation();

            }
        });
        fabLbsLocations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMap == null) {
                    return;
                }
                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {

                    if (menuMultipleActionSingleVehicle.getVisibility() == View.VISIBLE) {

                        menuMultipleActionSingleVehicle.collapse();

                    } else if (menuMultipleActionMultipleVehicle.getVisibility() == View.VISIBLE) {
                        menuMultipleActionMultipleVehicle.collapse();
                    }
                }

                getNetworkDetails();
            }
        });

        fabNearbyVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // No map check or collapse here; the nearby-vehicle dialog is opened as soon as
                // the button is tapped.
                showNearestVehicleDialog();

            }
        });


        fabNearbyPlaces.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, NearbyPlacesActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);

            }
        });


        fabTrafficMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mMap == null) {
                    return;
                }
                // The multiple-vehicle buttons live only in that menu, so only that menu is
                // collapsed.
                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {
                    menuMultipleActionMultipleVehicle.collapse();
                }

                if (fabTrafficMultiple.getTag().equals("trafficOff")) {
                    fabTrafficMultiple.setTag("trafficOn");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_on);
                    mMap.setTrafficEnabled(true);
                } else {
                    fabTrafficMultiple.setTag("trafficOff");
                    fabTrafficMultiple.setImageResource(R.drawable.ic_new_traffic_off);
                    mMap.setTrafficEnabled(false);
                }
            }
        });

        fabTrailingMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (isShowPath) {
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_ignition_path), Toast.LENGTH_SHORT).show();
                    return;
                } else if (isShowPathDaily) {
                    Toast.makeText(mContext, getString(R.string.toast_trailing_enabled_in_daily_path), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (mMap == null) {
                    return;
                }
                if (!(getResources().getString(R.string.app_name).equals("myTVS Disha"))) {

                    menuMultipleActionMultipleVehicle.collapse();
                }

                // Same shared isTrailing flag as the single-vehicle trail button; turning off goes
                // through clearTrailingPolyLineMultiple instead.
                if (isTrailing) {
                    clearTrailingPolyLineMultiple();

                } else {

                    isTrailing = true;
                    fabTrailingMultiple.setTitle("Hide Trail");
                    fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_on);
                }
            }
        });

        fabNearbyVehicleMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNearestVehicleDialog();
            }
        });


        fabSatellite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mMap == null) {
                    return;
                }
                // Only HYBRID counts as the satellite view. Any other map type is switched to
                // HYBRID on the next tap.
                if ((mMap.getMapType()) == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fabSatellite.setImageResource(R.drawable.ic_vi_map_satellite);
                    if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
                        fabSatellite.setTitle(getString(R.string.text_normal_map));
                    } else {
                        fabSatellite.setTitle(getString(R.string.text_satellite_map));
                    }

                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    fabSatellite.setImageResource(R.drawable.ic_map_normal);
                    if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
                        fabSatellite.setTitle(getString(R.string.text_satellite_map));
                    } else {
                        fabSatellite.setTitle(getString(R.string.text_normal_map));
                    }
                }

            }
        });

        fabSatelliteMultiple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (mMap == null) {
                    return;
                }
                // Same two-state toggle as the single-vehicle satellite button, with the same
                // title swap for one app_name value.
                if ((mMap.getMapType()) == GoogleMap.MAP_TYPE_HYBRID) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    fabSatelliteMultiple.setImageResource(R.drawable.ic_vi_map_satellite);
                    if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {

                        fabSatelliteMultiple.setTitle(getString(R.string.text_normal_map));
                    } else {
                        fabSatelliteMultiple.setTitle(getString(R.string.text_satellite_map));

                    }

                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                    fabSatelliteMultiple.setImageResource(R.drawable.ic_map_normal);
                    if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {

                        fabSatelliteMultiple.setTitle(getString(R.string.text_satellite_map));
                    } else {
                        fabSatelliteMultiple.setTitle(getString(R.string.text_normal_map));

                    }
                }

            }
        });


    }

    private void showNearestVehicleDialog() {
        if (allTrackerList == null || allTrackerList.size() == 0) {
            Toast.makeText(mContext, "No device available.", Toast.LENGTH_SHORT).show();
            return;
        }


        // Without either location permission, the method returns silently. getLastKnownLocation
        // needs one of them.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The passive provider only returns a fix that is already cached. No new request is
        // started, so the result can be null.
        Location location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location == null) {
            Toast.makeText(mContext, "Please turn on GPS to use this feature.", Toast.LENGTH_SHORT).show();
            return;
        }

        double currentLatitude = location.getLatitude();
        double currentLongitude = location.getLongitude();

        HashMap<Integer, Float> nearestDeviceHashMap = RealmManager.getInstance().getNearestVehicleDistance(currentLatitude, currentLongitude, allTrackerList);
        Iterator<Integer> itr = nearestDeviceHashMap.keySet().iterator();
        // Only the first key the iterator yields is reported, and that device is presented as the
        // nearest.
        int deviceId = itr.next();
        float distanceInMeters = 0;
        if (nearestDeviceHashMap.containsKey(deviceId)) {
            distanceInMeters = nearestDeviceHashMap.get(deviceId);
        }

        // Metres are shown as kilometres with at most one decimal; 1234 m gives "1.2".
        String message = "Nearest vehicle is: " + RealmManager.getInstance().getParticularDeviceResponse(deviceId).getName() + ". \n You're " + (new DecimalFormat("##.#").format((distanceInMeters / 1000))) + " km's away from it.";

        new AlertDialog.Builder(mContext).setCancelable(true).setTitle("Nearest vehicle").setMessage(message).setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).create().

                show();
    }


    @OnClick(R.id.img_satelliteMap)
    void onClickSatelliteMap() {
        if (mMap == null) return;
        // Only hybrid switches to normal, and any other type switches to hybrid. The icon shows
        // the type the next tap will switch to.
        if (mMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID) {
            mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
            satelliteMapImage.setImageResource(R.drawable.ic_vi_map_satellite);
        } else {
            mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
            satelliteMapImage.setImageResource(R.drawable.ic_map_normal);
        }
    }

    private void getNetworkDetails() {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));
        progressDialog.setCancelable(false);
        progressDialog.show();


        String encodedCredentials = Base64.encodeToString((mSessionManager.getUsername() + ":" + mSessionManager.getPassword()).getBytes(), Base64.NO_WRAP);
        String token = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        // Only the first selected device id is sent.
        Call<ResponseModel<NetworkPojo>> response = Retrofit2Client.getInstance().getExploreService().getNetworkDetails(token, String.valueOf(mSessionManager.getSelectedDeviceIdList().get(0)));
        response.enqueue(new Callback<ResponseModel<NetworkPojo>>() {
            @Override
            public void onResponse(Call<ResponseModel<NetworkPojo>> call, Response<ResponseModel<NetworkPojo>> response) {
                // The dialog is dismissed only while the fragment is visible.
                if (progressDialog.isShowing() && isVisible())
                    progressDialog.dismiss();
                if (response.code() == 200) {
                    // A 200 response goes on to the geolocation lookup, with the returned network
                    // data as its body.
                    getLBSLocation(response.body().getData());
                } else if (response.code() == 204) {
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<NetworkPojo>> call, Throwable t) {
                if (progressDialog.isShowing() && isVisible())
                    progressDialog.dismiss();
                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void getLBSLocation(NetworkPojo networkPojo) {
        // This lookup uses its own Retrofit instance, with the geolocation base URL and 30 s read
        // and connect timeouts, instead of the shared client.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl("https://www.googleapis.com/geolocation/v1/").addConverterFactory(GsonConverterFactory.create()).client(client).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        String googleMapKey = getString(R.string.google_map_key);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // The map key is sent as the "key" query parameter.
        params.put("key", googleMapKey);
        Call<ResponseBody> response = requestInterface.getLBSLocations(params, networkPojo);
        response.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    String dataString = null;
                    try {
                        // A response body can be read only once, so it is kept in dataString.
                        dataString = response.body().string();
                        JSONObject object = new JSONObject(dataString);
                        Log.d("TAG", "TAG");
                        JSONObject jsonObject = object.optJSONObject("location");
                        // The marker and camera step runs only when a "location" object is
                        // present. Otherwise nothing is shown and no toast appears.
                        if (jsonObject != null) {
                            double latitude = jsonObject.optDouble("lat");
                            double longitude = jsonObject.optDouble("lng");
                            getAddresForLBSLocation(latitude, longitude);
                        }

                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }

                    Log.d("TAG", "SUCCESS");
                } else if (response.code() == 400) {
                    Log.d("TAG", "BAD REQUEST");
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                } else {
                    Log.d("TAG", "FAIL");
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d("TAG", "FAILURE");
                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });

    }

    private void getAddresForLBSLocation(double latitude, double longitude) {
        // The Geocoder is given the application context rather than the fragment's.
        Geocoder gcd = new Geocoder(mContext.getApplicationContext(), Locale.getDefault());
        LatLng latLng = new LatLng(latitude, longitude);

        // The marker is added before geocoding, so it stays on the map even when the address
        // lookup fails.
        Marker marker = mMap.addMarker(new MarkerOptions().position(latLng).title("LBS Location").flat(true).snippet(""));
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);
            if (!addresses.isEmpty()) {
                marker.setSnippet(addresses.get(0).getAddressLine(1) != null && addresses.get(0).getAddressLine(2) != null ? addresses.get(0).getAddressLine(0) + "," + addresses.get(0).getAddressLine(1) + "," + addresses.get(0).getAddressLine(2) : addresses.get(0).getAddressLine(1) != null ? addresses.get(0).getAddressLine(0) + "," + addresses.get(0).getAddressLine(1) : addresses.get(0).getAddressLine(0));
                // Calling showInfoWindow again redraws an already open info window, so it picks up
                // the new snippet.
                if (marker.isInfoWindowShown()) {
                    marker.showInfoWindow();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // builder is a field, so the new bounds also cover every point included into it earlier.
        // build() cannot see an empty builder here, because a point was just added.
        builder.include(latLng);
        LatLngBounds bounds = builder.build();
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = getResources().getDisplayMetrics().heightPixels;
        // The bounds fit into 85% of the screen height, with padding of 12% of the width. For
        // example, 1080x2000 px gives 1700 px of height and 129 px of padding.
        int mapHeight = (int) (height - height * 0.15);
        int padding_1 = (int) (width * 0.12);
        // This overload takes explicit dimensions, so it does not depend on the map view having
        // been measured.
        CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, mapHeight, padding_1);
        mMap.animateCamera(cu);
        Toast.makeText(mContext, "LBS location successfully set", Toast.LENGTH_SHORT).show();


    }


    /**
     * When offline, the flag is cleared so the path does not count as shown.
     */
    private void showPath() {
        if (mSessionManager.isInternetAvailable()) {
            getPathForDevice(true);
        } else {
            Toast.makeText(mContext, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();
            isShowPath = false;
        }
    }

    private void showPathDaily() {
        if (mSessionManager.isInternetAvailable()) {
            getPathForDeviceDaily(true);
        } else {
            Toast.makeText(mContext, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();
            isShowPathDaily = false;
        }
    }

    private void clearPolyLine() {
        if (mPolyline != null) {
            mPolyline.remove();
            mPolyline = null;
        }
        // When no polyline is drawn, only the point list is emptied.
        if (latLngArray.size() > 0) latLngArray.clear();
    }


    /**
     * Always resets the trailing flag and button. With one selected device, only that device's
     * trail is removed. Otherwise it checks every device from RealmManager. Both maps are then
     * replaced with empty ones.
     */
    private void clearTrailingPolyLine() {
        isTrailing = false;
        fabTrailing.setTitle("Show Trail");
        fabTrailing.setImageResource(R.drawable.ic_trailing_off);
        if (trailingPolylineHashMap.size() > 0) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline polyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));
                    if (polyline != null) polyline.remove();
                }
            } else {
                List<TrackerData> allMarkerList = RealmManager.getInstance().getAllData();
                for (TrackerData trackerData : allMarkerList) {
                    if (trailingPolylineHashMap.containsKey(trackerData.getDeviceid())) {
                        Polyline polyline = trailingPolylineHashMap.get(trackerData.getDeviceid());
                        if (polyline != null) polyline.remove();
                    }
                }
            }
        }
        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();

    }

    /**
     * Same reset as clearTrailingPolyLine, but it checks fabTrailingMultiple and
     * trailingPolylineHashMap for null, so it can run before either is set.
     */
    private void clearTrailingPolyLineMultiple() {
        isTrailing = false;
        if (fabTrailingMultiple != null) {
            fabTrailingMultiple.setTitle("Show Trail");
            fabTrailingMultiple.setImageResource(R.drawable.ic_trailing_off);
        }
        if (trailingPolylineHashMap != null && trailingPolylineHashMap.size() > 0) {
            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                if (trailingPolylineHashMap.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    Polyline polyline = trailingPolylineHashMap.get(mSessionManager.getSelectedDeviceIdList().get(0));
                    if (polyline != null) polyline.remove();
                }
            } else {
                List<TrackerData> allMarkerList = RealmManager.getInstance().getAllData();
                for (TrackerData trackerData : allMarkerList) {
                    if (trailingPolylineHashMap.containsKey(trackerData.getDeviceid())) {
                        Polyline polyline = trailingPolylineHashMap.get(trackerData.getDeviceid());
                        if (polyline != null) polyline.remove();
                    }
                }
            }
        }
        trailingPolylineHashMap = new HashMap<>();
        trailingLatlngHashMap = new HashMap<>();

    }

    //get path api
    private void getPathForDevice(boolean isShowLoader) {
        if (isShowLoader) {
            showProgress(getString(R.string.progress_please_wait_));
        }
        String token = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseModel<List<BoltDevicePathPojo>>> responseCall = Retrofit2Client.getInstance().getExploreService().getDevicePath(token, String.valueOf(device_id));
        responseCall.enqueue(new Callback<ResponseModel<List<BoltDevicePathPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Response<ResponseModel<List<BoltDevicePathPojo>>> response) {
                if (response.code() == 200) {
                    List<BoltDevicePathPojo> pathDataList = response.body().getData();
                    if (pathDataList == null || pathDataList.isEmpty()) {
                        hideProgress();
                        Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                        isShowPath = false;
                        clearPolyLine();
                    } else {
                        layout_sheetTripPath.setAlpha(0.4f);
                        // latLngArray is shared with the drawn polyline and with clearPolyLine, so
                        // it is emptied before being refilled.
                        latLngArray.clear();
                        // Records the device the drawn path belongs to. device_id is read when the
                        // response arrives, not when the request was sent.
                        pathDeviceId = device_id;
                        for (int i = 0; i < pathDataList.size(); i++) {
                            latLngArray.add(new LatLng(Double.parseDouble(pathDataList.get(i).getLatitude()), Double.parseDouble(pathDataList.get(i).getLongitude())));
                        }
                        drawPathLineOnMap(latLngArray);
                        // The first and last entries' server times give the time range passed on
                        // for today's markers. Both use the "yyyy-MM-dd HH:mm:ss" format.
                        long startTimeUnix = BoltCommonMethods.getUnix(pathDataList.get(0).getServerTime(), "yyyy-MM-dd HH:mm:ss");
                        long endTimeUnix = BoltCommonMethods.getUnix(pathDataList.get(pathDataList.size() - 1).getServerTime(), "yyyy-MM-dd HH:mm:ss");
                        fetchMarkerForToday(startTimeUnix, endTimeUnix, true);
                        // The device's marker is moved to the path's last point only when it has a
                        // marker and the path has at least two points.
                        if (markerSet.containsKey(device_id) && latLngArray.size() > 1) {
                            Marker marker = markerSet.get(device_id);
                            MarkerAnimations.animateMarkerToICS(marker, latLngArray.get(latLngArray.size() - 1), latLngInterpolator);
                        }
                    }

                } else if (response.code() == 204) {
                    hideProgress();
                    Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                    isShowPath = false;
                    clearPolyLine();
                } else if (response.code() == 401) {
                    hideProgress();
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    hideProgress();
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    isShowPath = false;
                    clearPolyLine();
                }

            }

            // Like every other failing branch, this resets isShowPath and clears the line, so the
            // flag matches what the map shows.
            @Override
            public void onFailure(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Throwable t) {
                hideProgress();
                Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                isShowPath = false;
                clearPolyLine();
            }
        });
    }

	/**
	 * Loads today's path for device_id and replaces the drawn polyline. If the list is empty, or
	 * the call returns 204, another error code or fails, the progress is hidden, a toast is shown,
	 * isShowPathDaily is cleared and the line is removed. A 401 logs the user out instead.
	 */
	private void getPathForDeviceDaily(boolean showDialog) {
		if (showDialog) {
			showProgress(getString(R.string.progress_please_wait_));
		}
		String age = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

		Retrofit2Client.getInstance().getExploreService()
				.getDevicePathDaily(age, String.valueOf(device_id), "1")
				.enqueue(new Callback<ResponseModel<List<BoltDevicePathPojo>>>() {
					@Override
					public void onResponse(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Response<ResponseModel<List<BoltDevicePathPojo>>> response) {
						if (response.code() == 200) {
							List<BoltDevicePathPojo> data = response.body().getData();
							if (data != null && !data.isEmpty()) {
								// Cleared before refilling so that points from an earlier path are
								// not joined to the new one.
								latLngArray.clear();
								// Set only when points were returned; 0 means no path is shown.
								pathDeviceId = device_id;
								for (int i = 0; i < response.body().getData().size(); i++) {
									LatLng source_path = new LatLng(Double.parseDouble(response.body()
											.getData().get(i).getLatitude()),
											Double.parseDouble(response.body().getData().get(i).getLongitude()));
									latLngArray.add(source_path);
								}
								drawPathLineOnMap(latLngArray);
								// The marker fetch covers the first to the last returned server
								// time, parsed as "yyyy-MM-dd HH:mm:ss". With a single point,
								// start and end are equal.
								long unix_start = BoltCommonMethods.getUnix(data.get(0).getServerTime(), "yyyy-MM-dd HH:mm:ss");
								long unix_end = BoltCommonMethods.getUnix(data.get(data.size() - 1).getServerTime(), "yyyy-MM-dd HH:mm:ss");
								fetchMarkerForToday(unix_start, unix_end, false);
								// The marker is animated only if it exists and the path has at
								// least two points. It moves to the last point of the path.
								if (markerSet.containsKey(device_id) && latLngArray.size() > 1) {
									MarkerAnimations.animateMarkerToICS(markerSet.get(device_id), latLngArray.get(latLngArray.size() - 1), latLngInterpolator);
									mMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
											.target(latLngArray.get(latLngArray.size() - 1))
											.zoom(mMap.getCameraPosition().zoom)
											.build()));
								}

								// Dims the daily-path sheet while a path is on the map.
								layout_sheetDailyPath.setAlpha(0.4f);
							} else {
								hideProgress();
								Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
								isShowPathDaily = false;
								clearPolyLine();
							}
						} else if (response.code() == 204) {
							hideProgress();
							Toast.makeText(mContext, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
							isShowPathDaily = false;
							clearPolyLine();
						} else if (response.code() == 401) {
							hideProgress();
							BoltCommonMethods.logoutUnauthorizedUser(mContext);
						} else {
							hideProgress();
							Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
							isShowPathDaily = false;
							clearPolyLine();
						}
					}

					@Override
					public void onFailure(Call<ResponseModel<List<BoltDevicePathPojo>>> call, Throwable t) {
						hideProgress();
						Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
						isShowPathDaily = false;
						clearPolyLine();
					}
				});
	}

	/**
	 * Mirrors onStart. Unregistering stops socket events, and removing the runnable and clearing
	 * both maps stops marker animation while stopped, so it starts fresh.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		hideProgress();
		mSessionManager.setReadyStatus(false);
		animationHandler.removeCallbacks(animationRunnable);
		animationMap.clear();
		animationCheckMap.clear();
		try {
			// Keep-screen-on is set only for a single selected device in onStart, so it is cleared
			// under the same condition.
			if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (googleApiClient != null) {
			googleApiClient.disconnect();
			googleApiClient = null;
		}
	}

	/**
	 * Resets the path state every time the map becomes ready. onStart reads latLngArray, which is
	 * created here.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		mMap = googleMap;
		isShowPath = false;
		isShowPathDaily = false;

		latLngArray = new ArrayList<>();

		clearPolyLine();

		builder = new LatLngBounds.Builder();
		hideProgress();
		setUpMapIfNeeded();

		// Enable my location button
		mMap.getUiSettings().setMyLocationButtonEnabled(true);

		// Set a listener for my location button click
		mMap.setOnMyLocationButtonClickListener(this);

		// Check for my location permission
		if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// Runtime permission requests exist only from API 23, so older versions skip this.
				// Only fine location is asked for, with request code 201.
				ActivityCompat.requestPermissions((Activity) mContext, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 201);
			}
		} else {
			mMap.setMyLocationEnabled(true);
		}

		// Sync the traffic button with the traffic layer state
		if (mMap.isTrafficEnabled()) { // true if traffic layer is enable
			fabTraffic.setTag("trafficOn");
			fabTraffic.setImageResource(R.drawable.ic_new_traffic_on);
			mMap.setTrafficEnabled(true);
		} else { // true if traffic layer is disable
			fabTraffic.setTag("trafficOff");
			fabTraffic.setImageResource(R.drawable.ic_new_traffic_off);
			mMap.setTrafficEnabled(false);
		}

		// set map styling
		mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mContext, R.raw.style_json));

		// Marker click listener
		mMap.setOnMarkerClickListener(this);

		// Map click listener
		mMap.setOnMapClickListener(this);

		// Enable the map toolbar
		mMap.getUiSettings().setMapToolbarEnabled(true);

		mMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
			@Override
			public void onCameraMoveStarted(int reason) {
				// Only user gestures clear fitBounds; camera moves made by the app keep
				// auto-fitting on. onStart sets it back to true.
				if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
					fitBounds = false;
				}
			}
		});
	}

	/**
	 * If GPS is on, the camera moves to the last known fix at zoom 16, trying GPS, then network,
	 * then passive. If GPS is off, a settings check is started. It runs only while googleApiClient
	 * is null, so repeated calls do not stack checks.
	 */
	private void checkGPSenabled() {
		if (mlocManager != null) {
			if (mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
						!= PackageManager.PERMISSION_GRANTED) {
					return;
				}
				Location location = mlocManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				if (location == null) {
					location = mlocManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				}
				if (location == null) {
					location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				}

				if (location != null) {
					try {
						CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
								.target(new LatLng(location.getLatitude(), location.getLongitude()))
								.zoom(16)
								.build());

						mMap.animateCamera(cameraUpdate);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					Toast.makeText(mContext, "Location not available.", Toast.LENGTH_SHORT).show();
				}

			} else if (googleApiClient == null) {
				googleApiClient = new GoogleApiClient.Builder(mContext).addApi(LocationServices.API)
						.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
							@Override
							public void onConnected(Bundle arg0) {

							}

							@Override
							public void onConnectionSuspended(int arg0) {
							}
						})
						.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
							@Override
							public void onConnectionFailed(ConnectionResult result) {
							}
						}).build();
				googleApiClient.connect();

				LocationRequest locationRequest = LocationRequest.create();
				locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
				// Asks for updates every 30 s, but accepts them as often as every 5 s.
				locationRequest.setInterval(30 * 1000);
				locationRequest.setFastestInterval(5 * 1000);
				LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
						.addLocationRequest(locationRequest);

				// Shows the settings prompt even if the user declined it before.
				builder.setAlwaysShow(true);

				PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
				result.setResultCallback(resultResultCallback);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// On cancel the client is dropped, so the next checkGPSenabled builds a new one and asks
		// again. On OK the camera moves to the passive provider's last fix.
		if (requestCode == REQUEST_LOCATION) {
			switch (resultCode) {
				case Activity.RESULT_OK: {
					if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION)
							!= PackageManager.PERMISSION_GRANTED) {
						return;
					}

					Location location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
					if (location != null) {
						try {
							CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
									.target(new LatLng(mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLatitude(),
											mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER).getLongitude()))
									.zoom(16)
									.build());

							if (null != mMap) {
								mMap.animateCamera(cameraUpdate);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				}
				case Activity.RESULT_CANCELED: {
					if (googleApiClient != null) {
						googleApiClient.disconnect();
					}
					googleApiClient = null;
					break;
				}
				default: {
					break;
				}
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(CheckGeofenceEvent event) {

		switch (event.getEvent()) {
			// Geofences are redrawn for this event only when the main activity has flagged the map
			// for clearing.
			case 100043:
				if (BoltMainActivity.shouldClearMap) {
					createGeoFence(event.getList(), true);
				}
				break;
		}
	}

	/**
	 * Update type 2 is a per-device change, type 1 a full refresh and type 0 a connection notice.
	 * Addresses are looked up only for the first changed id. With 100 or more devices and several
	 * selected, the lookup is skipped and markers are moved directly.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final SocketToTracker event) {

		// Events that arrive while the fragment is hidden are dropped, not queued.
		if (!isVisible()) {
			return;
		}

		if (event.getUpdateType() == 2) {
			if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
				if (event.isPositionUpdate()) {
					// getAddress
					new GetAddressForVehicleList(mContext, RealmManager.getInstance().getTrackerByDeviceId(event.getChangedIds().get(0)), 0,
							new VehicleListAddressDelegate() {
								@Override
								public void getResult(int index) {
									// The address lookup finishes later, so the fragment may have
									// been detached or hidden by then. The map is touched only if
									// it is still attached and visible.
									if (!isDetached()) {
										if (isVisible()) {
											updateSelectedInMarkerGroup(event.getChangedIds());
										}
									}
								}
							}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				} else {
					showDeviceData();
				}
			} else if (deviceCount < 100) {
				if (event.isPositionUpdate()) {
					// getAddress
					new GetAddressForVehicleList(mContext, RealmManager.getInstance().getTrackerByDeviceId(event.getChangedIds().get(0)), 0,
							new VehicleListAddressDelegate() {
								@Override
								public void getResult(int index) {
									if (!isDetached()) {
										if (isVisible()) {
											updateSelectedInMarkerGroup(event.getChangedIds());
										}
									}
								}
							}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

				} else {
					showDeviceData();
				}
			} else {
				if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
					// getAddress
					new GetAddressForVehicleList(mContext, RealmManager.getInstance().getTrackerByDeviceId(event.getChangedIds().get(0)), 0,
							new VehicleListAddressDelegate() {
								@Override
								public void getResult(int index) {
									if (!isDetached()) {
										if (isVisible()) {
											updateSelectedInMarkerGroup(event.getChangedIds());
										}
									}
								}
							}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

				} else {
					if (!isDetached()) {
						if (isVisible()) {
							if (event.isPositionUpdate()) {
								updateSelectedInMarkerGroup(event.getChangedIds());
							} else {
								showDeviceData();
							}
						}
					}
				}
			}
		} else if (event.getUpdateType() == 1) {
			setSocketTextVisibility(false);
			setLoaderVisibility(false);

			// Once the user has dragged the camera (fitBounds false), markers are moved in place
			// so the view stays put. Otherwise the map is rebuilt, unless a path or trail is being
			// shown.
			if (mSessionManager.getSelectedDeviceIdList().size() != 1) {
				if (!fitBounds) {
					updateSelectedInMarkerGroup(event.getChangedIds());
				} else {
					BoltMainActivity.shouldClearMap = true;
					if (!isShowPath && !isShowPathDaily && !isTrailing) {
						setUpMapIfNeeded();
					}
				}
			}

			if (event.isPositionUpdate()) {
				// getAddress
				new GetAddressForVehicleListAll(mContext, RealmManager.getInstance().getDeviceIdListFromTrackerData(),
						new VehicleListAddressDelegateAll() {
							@Override
							public void getResult() {
								try {
									// The delegate may call back off the UI thread, so
									// showDeviceData is posted to the activity's thread. It runs
									// only when a device is selected.
									ThreadHelper.run(true, getActivity(), new Runnable() {
										@Override
										public void run() {
											if (device_id != 0) {
												showDeviceData();
											}
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
			}
		} else if (event.getUpdateType() == 0) {
			// The socket notice is shown only below 100 devices, the same limit that turns off
			// per-update address lookups.
			if (mSessionManager.getDeviceCount() < 100) {
				setSocketTextVisibility(true);
			}
		}
	}

	/**
	 * Each start collapses both action menus, re-enables auto-fit, cancels any timer and resets
	 * the range to the whole day, 00:00 to 23:59.
	 */
	@Override
	public void onStart() {
		super.onStart();
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}

		if (menuMultipleActionSingleVehicle.isExpanded()) {
			menuMultipleActionSingleVehicle.collapseImmediately();
		}

		if (menuMultipleActionMultipleVehicle.isExpanded()) {
			menuMultipleActionMultipleVehicle.collapseImmediately();
		}

		fitBounds = true;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		dateFrom = "";
		dateTo = "";
		startTime = "00:00";
		endTime = "23:59";

		// A path is re-fetched only if one was on screen (latLngArray not empty). With several
		// trackers stored, this also needs exactly one selected device.
		if (RealmManager.getInstance().getAllData().size() > 1) {
			if (mSessionManager.isInternetAvailable()) {
				if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
					if (latLngArray.size() > 0) {
						if (isShowPath) {
							getPathForDevice(false);
						}
						if (isShowPathDaily) {
							getPathForDeviceDaily(false);
						}
					}
				}
			}

		} else if (RealmManager.getInstance().getAllData().size() == 1) {
			if (mSessionManager.isInternetAvailable()) {
				if (latLngArray.size() > 0) {
					if (isShowPath) {
						getPathForDevice(false);
					}
					if (isShowPathDaily) {
						getPathForDeviceDaily(false);
					}
				}
			}
		}

		handlingTrail();

		// The map always starts unlocked after returning to the fragment.
		isLocked = false;
		imgLockScreen.setImageResource(R.drawable.ic_map_unlocked);

		try {
			if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * An empty list or a missing map leaves any existing line as it is. Otherwise the old line is
	 * removed before the new one is added.
	 */
	private void drawPathLineOnMap(ArrayList<LatLng> latLngArray) {
		if (mMap != null) {
			if (latLngArray.size() > 0) {
				if (mPolyline != null) {
					mPolyline.remove();
				}
				addPolyline(latLngArray);
			}
		}
	}


    /**
     * mPolyline always points to the most recently added path line: 8 px wide, blue, geodesic.
     */
    private void addPolyline(ArrayList<LatLng> arrayList) {
        mPolyline = mMap.addPolyline(new PolylineOptions().
                addAll(arrayList).
                width(8.0F).
                geodesic(true).
                color(Color.BLUE));
    }


    /**
     * Removes this device's old trail line before redrawing the whole point list, so each device
     * shows a single trail line. Does nothing until the map exists.
     */
    private void drawTrailPolylineOnMap(int deviceId) {
        if (mMap != null) {
            if (trailingPolylineHashMap.containsKey(deviceId)) {
                Polyline polyline = trailingPolylineHashMap.get(deviceId);
                if(polyline!=null){
                    polyline.remove();
                }
              }

            addTrailPolyline(trailingLatlngHashMap.get(deviceId),deviceId);

        }
    }

    /**
     * arrayList is the device's full trail, not just the new points. The new line replaces the
     * device's entry in trailingPolylineHashMap.
     */
    private void addTrailPolyline(ArrayList<LatLng> arrayList,int deviceId) {


            Polyline polyline= mMap.addPolyline(new PolylineOptions().
                    addAll(arrayList).
                    width(8.0F).
                    geodesic(true).
                    color(Color.BLUE));
        trailingPolylineHashMap.put(deviceId,polyline);


    }

    /**
     * Refreshes markers for the devices in expiredList. With one device selected, only that device
     * is updated, and only if it is in the list. Clustered markers have no id index, so each is
     * found by parsing its snippet JSON. Unclustered markers are looked up in markerSet.
     */
    private void updateSelectedInMarkerGroup(ArrayList<Integer> expiredList) {
        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            if (expiredList.contains(mSessionManager.getSelectedDeviceIdList().get(0)))
                if (markerSet.containsKey(mSessionManager.getSelectedDeviceIdList().get(0))) {
                    updateParticularMarker(markerSet.get(mSessionManager.getSelectedDeviceIdList().get(0)),
                            RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0)));
                }
        } else {
            if (mSessionManager.shouldShowMarkerCluster()) {
                ArrayList<Marker> markerCollection
                        = new ArrayList<>(mClusterManager.getMarkerCollection().getMarkers());
                for (Integer deviceId : expiredList) {
                    for (Marker marker : markerCollection) {
                        // Markers whose snippet parses to null are skipped. The break stops at the
                        // first marker that matches each device.
                        InfoWindowPojo pojo = new Gson().fromJson(marker.getSnippet(), InfoWindowPojo.class);
                        if (pojo != null) {
                            if (pojo.getDeviceId() == deviceId.intValue()) {
                                updateParticularMarker(marker, RealmManager.getInstance().getTrackerByDeviceId(deviceId));
                                break;
                            }
                        }
                    }
                }

            } else {
                for (int i = 0; i < expiredList.size(); i++) {
                    TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(expiredList.get(i).intValue());
                    if (trackerData != null) {
                        if (markerSet != null) {
                            if (markerSet.containsKey(expiredList.get(i))) {
                                updateParticularMarker(markerSet.get(expiredList.get(i)), trackerData);

                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Refreshes one marker from trackerData: title, snippet JSON, open bottom sheets, icon,
     * position, camera and path or trail. Does nothing until map setup is complete.
     */
    public void updateParticularMarker(final Marker marker, final TrackerData trackerData) {
        if (!isMapSetupComplete) {
            return;
        }
        final double lat = trackerData.getLatitude();
        final double lng = trackerData.getLongitude();
        String time = getString(R.string.text_not_available);
        // A time of 0 means no fix time. The info window then shows the "not available" text. Any
        // other value is printed on a 12-hour clock with an AM/PM marker.
        if (trackerData.getTimeUnix() != 0) {
            Date date = new Date(trackerData.getTimeUnix());
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy hh:mma");
            time = dateFormat.format(date);
        }
        final String address = trackerData.getName();
        final LatLng latLng = new LatLng(lat, lng);
        double speed = trackerData.getSpeed();
        // Speed is forced to 0 while ignition is off, whatever the tracker reported.
        if (!trackerData.isIgnition())
            speed = 0.0;
        // The deactivated tracker's icon is refreshed only when there are at most 50 devices.
        if (RealmManager.getInstance().getDeviceCount() <= 50)
            if (RealmManager.getInstance().getDetailsForDeactivatedTracker() != null) {
                BitmapDescriptor mMarker = BitmapDescriptorFactory.fromBitmap(getMarkerIcon.getMarkerIcon(RealmManager.getInstance().getDetailsForDeactivatedTracker(),
                        true));
                Marker markerDeactivatedvehicle = markerSet.get(RealmManager.getInstance().getDetailsForDeactivatedTracker().getDeviceid());
                if (markerDeactivatedvehicle != null) {
                    markerDeactivatedvehicle.setIcon(mMarker);
                }
            }

        pojo = new InfoWindowPojo(address, time, speed,
                trackerData.getAddress(), trackerData.getBatteryLevel(), trackerData.getTemperature(),
                trackerData.getDeviceid(), trackerData.getFuel(), trackerData.isIgnition(), trackerData.isDoorState(),
                trackerData.getTimeUnix(), trackerData.getDistance(), trackerData.getTotalDistance(),
                trackerData.getStatus(), trackerData.getLastIdleTime(), trackerData.isCharging(), trackerData.getPrevOdometer(),
                trackerData.getLatitude(), trackerData.getLongitude(),getVehicleState(trackerData),
                trackerData.getGeofenceIds());
        marker.setTitle(address);
        // The snippet holds the info window data as JSON. updateSelectedInMarkerGroup parses it
        // back to get the device id, so it must stay an InfoWindowPojo.
        marker.setSnippet(gson.toJson(pojo));
        // Bottom sheets are refreshed only for the device currently shown (device_id).
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED && device_id == trackerData.getDeviceid()) {
            updateBottomSheet();
        } else if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED && device_id == trackerData.getDeviceid()) {
            updateBottomSheetWatch();
        }

        if (device_id == trackerData.getDeviceid())
            showDeviceData();


        // With exactly one selected device the camera follows that device. With several, the
        // camera fits all of them.
        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {

            if (mSessionManager.isSmoothAnimationEnabled()) {
                ArrayList<LatLng> mLatLngList = new ArrayList<>();
                // Positions queue up per device for animationRunnable. The check flag is seeded to
                // false only the first time a device is seen, so an existing flag is never reset.
                if (animationMap.containsKey(trackerData.getDeviceid())) {
                    mLatLngList = animationMap.get(trackerData.getDeviceid());
                }
                mLatLngList.add(latLng);
                animationMap.put(trackerData.getDeviceid(), mLatLngList);
                if (!animationCheckMap.containsKey(trackerData.getDeviceid()))
                    animationCheckMap.put(trackerData.getDeviceid(), false);

                animationHandler.post(animationRunnable);
            } else {
                marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIcon.getMarkerIcon(trackerData,
                        true)));
                // run() is called directly, so this executes at once on the calling thread, not
                // later.
                new Runnable() {
                    @Override
                    public void run() {
                        MarkerAnimations.animateMarkerToICS(marker, latLng, latLngInterpolator);
                        CameraPosition.Builder builder = new CameraPosition.Builder();
                        // With fitBounds the camera centres on the new position at zoom 16.
                        // Otherwise the user's current zoom and target are kept.
                        float zoom = 16;
                        LatLng target = latLng;
                        if (!fitBounds) {
                            zoom = mMap.getCameraPosition().zoom;
                            target = mMap.getCameraPosition().target;
                        }
                        builder.zoom(zoom);
                        builder.target(target);
                        if (!mSessionManager.isMarkerLabelVisible()) {
                            if (shouldRotateMarker(trackerData)) {
                                final float bearing = BoltCommonMethods.getAzimuthBearing(marker.getPosition(), latLng);
                                if (bearing != 0.0) {
                                    if (!fitBounds) {
                                        builder.bearing(mMap.getCameraPosition().bearing);
                                    } else {
                                        builder.bearing(bearing);
                                    }
                                    marker.setRotation(bearing);
                                } else {
                                    // no bearing available: keep the current camera bearing
                                    builder.bearing(mMap.getCameraPosition().bearing);
                                }
                            }
                        }
                        final CameraUpdate update = CameraUpdateFactory.newCameraPosition(builder.build());

                        // Bottom padding equals the height of the expanded sheet, so the camera
                        // target sits centred in the part of the map left visible. The watch sheet
                        // is checked for watch devices, the normal sheet for others.
                        try {
                            if (isDeviceTypeWatch) {
                                if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                    mMap.setPadding(0, 0, 0, bottom_sheet_watch.getHeight());
                                } else {
                                    mMap.setPadding(0, 0, 0, 0);
                                }
                            } else {
                                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                    mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
                                } else {
                                    mMap.setPadding(0, 0, 0, 0);
                                }
                            }
                            // onFinish and onCancel do the same work, so the point is still added
                            // to the path or trail when a newer camera move interrupts this one.
                            // Path mode takes precedence over trailing.
                            mMap.animateCamera(update, 1500, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {

                                    if (isShowPath || isShowPathDaily) {
                                        latLngArray.add(latLng);
                                        drawPathLineOnMap(latLngArray);
                                    } else if (isTrailing) {

                                        ArrayList<LatLng> mTrailingLatlngArray=new ArrayList<>();
                                        if (trailingLatlngHashMap.containsKey(trackerData.getDeviceid())) {
                                            mTrailingLatlngArray = trailingLatlngHashMap.get(trackerData.getDeviceid());
                                        }

                                        mTrailingLatlngArray.add(latLng);
                                        trailingLatlngHashMap.put(trackerData.getDeviceid(),mTrailingLatlngArray);
                                        drawTrailPolylineOnMap(trackerData.getDeviceid());
                                    }
                                }

                                @Override
                                public void onCancel() {
                                    if (isShowPath || isShowPathDaily) {
                                        latLngArray.add(latLng);
                                        drawPathLineOnMap(latLngArray);
                                    } else if (isTrailing) {

                                        ArrayList<LatLng> mTrailingLatlngArray=new ArrayList<>();
                                        if (trailingLatlngHashMap.containsKey(trackerData.getDeviceid())) {
                                            mTrailingLatlngArray = trailingLatlngHashMap.get(trackerData.getDeviceid());
                                        }

                                        mTrailingLatlngArray.add(latLng);
                                        trailingLatlngHashMap.put(trackerData.getDeviceid(),mTrailingLatlngArray);
                                        drawTrailPolylineOnMap(trackerData.getDeviceid());
                                    }

                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.run();

            }

        } else {
            // In label mode the heading goes into the tracker's course before the icon is built
            // just below, so the icon shows the new heading. The marker itself is not rotated.
            if (mSessionManager.isMarkerLabelVisible()) {
                final float bearing = BoltCommonMethods.getAzimuthBearing(marker.getPosition(), latLng);
                if (bearing != 0.0) {
                    trackerData.setCourse(bearing);
                }
            }
            marker.setIcon(BitmapDescriptorFactory.fromBitmap(getMarkerIcon.getMarkerIcon(trackerData,
                    true)));
            new Runnable() {
                @Override
                public void run() {
                    if (!mSessionManager.isMarkerLabelVisible()) {
                        if (shouldRotateMarker(trackerData)) {
                            final float bearing = BoltCommonMethods.getAzimuthBearing(marker.getPosition(), latLng);
                            if (bearing != 0.0) {
                                marker.setRotation(bearing);
                            }

                        }
                    }
                    MarkerAnimations.animateMarkerToICS(marker, latLng, latLngInterpolator);
                }
            }.run();
            // builder gathers every position seen and is never reset here, so the bounds only
            // grow. The point is included just before build(), so build() always has at least one
            // point. Example: a 1080×1920 screen gives padding 129 and a height of 1632 (85%).
            if (fitBounds) {
                try {
                    builder.include(latLng);
                    LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int height = getResources().getDisplayMetrics().heightPixels;
                    int padding = (int) (width * 0.12); // offset from edges of the map 12% of screen
                    height = (int) (height - (height * 0.15));
                    final CameraUpdate update = CameraUpdateFactory.newLatLngBounds(bounds, width, height, padding);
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
            } else {
                // Re-targets the camera at its current position and zoom, so the view stays where
                // the user left it while the padding changes.
                try {
                    final CameraUpdate update = CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                            .target(mMap.getCameraPosition().target)
                            .zoom(mMap.getCameraPosition().zoom)
                            .build());
                    // Only the regular bottom sheet is taken into account in multi-device mode.
                    if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                        mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
                    } else {
                        mMap.setPadding(0, 0, 0, 0);
                    }
                    mMap.animateCamera(update);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // With several devices the path grows only for pathDeviceId. Other devices fall
            // through to trailing.
            if ((isShowPath || isShowPathDaily) && pathDeviceId == trackerData.getDeviceid()) {
                latLngArray.add(latLng);
                drawPathLineOnMap(latLngArray);
            }  else if (isTrailing) {


                ArrayList<LatLng> mTrailingLatlngArray=new ArrayList<>();
                if (trailingLatlngHashMap.containsKey(trackerData.getDeviceid())) {
                    mTrailingLatlngArray = trailingLatlngHashMap.get(trackerData.getDeviceid());
                }

                mTrailingLatlngArray.add(latLng);
                trailingLatlngHashMap.put(trackerData.getDeviceid(),mTrailingLatlngArray);
                drawTrailPolylineOnMap(trackerData.getDeviceid());

            }
        }
    }


    /**
     * The first call shows a progress message and requests the map asynchronously, with this
     * fragment as the callback. Once the map exists, the setup mode is chosen from the tracker
     * count and the selection. With no trackers nothing is set up.
     */
    private void setUpMapIfNeeded() {
        if (mMap == null) {
            showProgress(getString(R.string.progresss_loading_maps));
        }
        if (mMap == null) {
            SupportMapFragment mapFrag = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map1));
            if (mapFrag != null) {
                mapFrag.getMapAsync(this);
            }
        } else {
            // Expired subscription ids are refreshed before every setup.
            expiredIdsList = getSubscriptionExpiredVehicleIds(RealmManager.getInstance().getVehicleSubscriptionExpiryDetails());
            if (RealmManager.getInstance().getAllData().size() > 1) {
                if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                    menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                    if (menuMultipleActionSingleVehicle.getVisibility() != View.VISIBLE)
                        menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
                    setUpMap();
                } else {
                    // Path modes only apply to a single device, so they are switched off for the
                    // multi-vehicle view.
                    isShowPath = isShowPathDaily = false;
                    if (menuMultipleActionMultipleVehicle.getVisibility() != View.VISIBLE)
                        menuMultipleActionMultipleVehicle.setVisibility(View.VISIBLE);
                    menuMultipleActionSingleVehicle.setVisibility(View.GONE);
                    setUpMapAll();
                }
            } else if (RealmManager.getInstance().getAllData().size() == 1) {
                menuMultipleActionMultipleVehicle.setVisibility(View.GONE);
                if (menuMultipleActionSingleVehicle.getVisibility() != View.VISIBLE)
                    menuMultipleActionSingleVehicle.setVisibility(View.VISIBLE);
                // With only one tracker, the saved selection is overwritten with that tracker's
                // id, stored as a JSON list.
                ArrayList<Integer> SelectedDeviceIds = new ArrayList<>();
                int deviceId = ((TrackerData) RealmManager.getInstance().getAllData().get(0)).getDeviceid();
                SelectedDeviceIds.add(deviceId);
                mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(SelectedDeviceIds));
                setUpMap();
            }
        }
    }


    /**
     * Redraws the map for the first selected device. Markers and geofence requests are only
     * recreated when BoltMainActivity.shouldClearMap is set; otherwise the markers already on the
     * map are kept.
     */
    private void setUpMap() {
        // Return early if map is not initialised.
        if (mMap == null) {
            return;
        }
        // The lock icon is shown only in the build whose app name is "TrackNow Live". Every other
        // build also starts with the trail on.
        if (getResources().getString(R.string.app_name).equals("TrackNow Live")) {
            imgLockScreen.setVisibility(View.VISIBLE);
        } else {
            imgLockScreen.setVisibility(View.GONE);
        }
        // mMap.clear() removes the shapes from the map. resetGeofence then drops the references to
        // them, and markerSet is emptied to match.
        if (BoltMainActivity.shouldClearMap) {
            mMap.clear();
            resetGeofence();
            markerSet.clear();
        }

        // Initialize the manager with the context and the map.
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<>(mContext, mMap);
        }
        mClusterManager.clearItems();

        mClusterManager.cluster();
        mClusterManager = null;


        if (!getResources().getString(R.string.app_name).equals("TrackNow Live")) {

            isTrailing = true;
            fabTrailing.setTitle("Hide Trail");
            fabTrailing.setImageResource(R.drawable.ic_trailing_on);
        }
		
        // At least one device id must be selected; get(0) on an empty list throws
        // IndexOutOfBoundsException.
        device_id = mSessionManager.getSelectedDeviceIdList().get(0);
        showMaxxLinkData();
        trackerData = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceIdList().get(0));


        // Any selected branch narrows the source to that branch's devices. Otherwise every stored
        // tracker is used before the vehicle-state filter.
        ArrayList<TrackerData> alltrackers = mSessionManager.getSelectedBranchList().size() != 0 ? RealmManager.getInstance().getBranchFilteredData(mSessionManager.getDeviceIdListAgainstUsernameList()) : RealmManager.getInstance().getAllData();

        allTrackerList = RealmManager.getInstance().getFilteredDataFromVehicleState(alltrackers, mSessionManager.getVehicleStateSelected(), mSessionManager.getSelectedDeviceIdList());

        //Nothing to show without the selected tracker's data
        if (trackerData == null) {
            return;
        }
        // Bottom padding keeps the camera target and controls above whichever sheet is expanded.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
        } else if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mMap.setPadding(0, 0, 0, bottom_sheet_watch.getHeight());
        } else {
            mMap.setPadding(0, 0, 0, 0);
        }
        // The value is passed to Date as milliseconds since the epoch.
        long currentTimeStamp = trackerData.getTimeUnix();

        Date date = new Date(currentTimeStamp);
        // The pattern uses a 12-hour hour with an AM/PM marker, formatted in the default locale.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mma");
        String formatted = sdf.format(date);
		
		double trackerSpeed = trackerData.getSpeed();
        // A tracker with ignition off is shown at speed 0, whatever speed it reports.
        double speed = (!trackerData.isIgnition()) ? 0 : trackerSpeed;
        double latitude = trackerData.getLatitude();
        double longitude = trackerData.getLongitude();
        ArrayList<LatLng> trailingLatLngList = new ArrayList<>();
        // Each call starts an empty trail for the selected device, replacing any earlier points
        // stored under that id.
        trailingLatlngHashMap.put(mSessionManager.getSelectedDeviceIdList().get(0), trailingLatLngList);
	
        String title = trackerData.getName();
        Bitmap bitmapIcon = getMarkerIcon.getMarkerIcon(trackerData, true);
        BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(bitmapIcon);

		
        if (isShowPoi)
            POIFunctions.plotMarkers(mMap, mContext);


        double distance = 0, totalDistance = 0;
        String status = "", batteryLevel = "", temperature = "", fuel = "";
        long idleDuration = 0;
        boolean charging = false;
        String prevOdometer = "", address, iconName = "";

        // A failure here skips the pojo and the marker. The builder below still gets the
        // coordinates read at the top of the method.
        try {
            address = trackerData.getAddress();
            batteryLevel = trackerData.getBatteryLevel();
            temperature = trackerData.getTemperature();
            int deviceId = trackerData.getDeviceid();
            fuel = trackerData.getFuel();
            boolean ignition = trackerData.isIgnition();
            boolean door = trackerData.isDoorState();
            long date1 = trackerData.getTimeUnix();
            distance = trackerData.getDistance();
            totalDistance = trackerData.getTotalDistance();
            status = trackerData.getStatus();
            idleDuration = trackerData.getLastIdleTime();
            charging = trackerData.isCharging();
            prevOdometer = trackerData.getPrevOdometer();
            latitude = trackerData.getLatitude();
            longitude = trackerData.getLongitude();
            iconName = getVehicleState(trackerData);
            List<Integer> geofenceIds = trackerData.getGeofenceIds();

            pojo = new InfoWindowPojo(title, formatted, speed, address, batteryLevel, temperature, deviceId, fuel, ignition, door, date1, distance, totalDistance, status, idleDuration, charging, prevOdometer, latitude, longitude, iconName, geofenceIds);
            // The marker is only added on a clearing pass. Its snippet carries the InfoWindowPojo
            // as JSON, and markerSet maps the device id to it for later updates.
            if (BoltMainActivity.shouldClearMap) {

                MarkerOptions markerOptions = new MarkerOptions()
                        .position(new LatLng(latitude, longitude))
                        .title(title)
                        .flat(true).snippet(gson.toJson(pojo))
                        .icon(markerIcon);
                // With labels shown, the anchor moves to 70% down the icon instead of the default
                // bottom centre.
                if (mSessionManager.isMarkerLabelVisible())
                    markerOptions.anchor(0.5f, 0.7f);
                Marker addedMarker = mMap.addMarker(markerOptions);
                // Rotation is applied only when labels are hidden, so label text stays upright.
                if(!mSessionManager.isMarkerLabelVisible()){
                    if (shouldRotateMarker(trackerData))
                        addedMarker.setRotation((float) trackerData.getCourse());
                }
                markerSet.put(trackerData.getDeviceid(), addedMarker);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }


        //Here the Lat Long added to the builder


        builder.include(new LatLng(latitude, longitude));
        //Fetching Geo Fence For particular Tracker

        if (BoltMainActivity.shouldClearMap && mSessionManager.isInternetAvailable()) {
            // Geofences are requested only on a clearing pass and only while online.
            TaskCheckGeoFenceTrackerActivity taskCheckGeoFenceTrackerActivity = new TaskCheckGeoFenceTrackerActivity(mContext, trackerData.getDeviceid(), null);
            taskCheckGeoFenceTrackerActivity.execute();
        }

        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        mMap.getUiSettings().setCompassEnabled(true);
        float course = (float) trackerData.getCourse();
        try {
            double mapLatitude = trackerData.getLatitude();
            double mapLongitude= trackerData.getLongitude();

            LatLng latLng = new LatLng(mapLatitude, mapLongitude);
            CameraPosition.Builder cameraPositionBuilder = new CameraPosition.Builder()
                    .target(latLng).zoom(16);
            // The bearing follows the same rule as marker rotation, so a rotated marker and the
            // map heading stay aligned.
            if(!mSessionManager.isMarkerLabelVisible()){
                if (shouldRotateMarker(trackerData))
                    cameraPositionBuilder.bearing((float) course);
            }
            CameraPosition cameraPosition = cameraPositionBuilder.build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            // isMapSetupComplete becomes true only when the 1000 ms animation finishes. A
            // cancelled animation leaves it unchanged.
            mMap.animateCamera(cameraUpdate, 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    isMapSetupComplete = true;
                }

                @Override
                public void onCancel() {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        hideProgress();

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {


                // Dispatch order matters. A tag containing "marker" (any case) wins first, then a
                // title containing "poi", then "LBS Location". Everything else, including tracker
                // markers with no tag, gets the plain title window.
                if (marker.getTag() != null && marker.getTag().toString().toLowerCase().contains("marker")) {
                    Gson gson = new Gson();
                    View markerWindow = getLayoutInflater().inflate(R.layout.image_marker_info_window, null);

                    MarkerFirebasePojo markerFirebasePojo = gson.fromJson(marker.getSnippet(), MarkerFirebasePojo.class);
                    TextView tvTitle = markerWindow.findViewById(R.id.tv_markerTitle);
                    TextView tvPhotosCount = markerWindow.findViewById(R.id.tv_imageCount);
                    ArrayList<String> imagePathList = markerFirebasePojo.getImagePathList();

                    tvTitle.setText(markerFirebasePojo.getTitle());
                    tvPhotosCount.setText(imagePathList.size() + " photos");
                    return markerWindow;
                }

                if (marker.getTitle() != null && marker.getTitle().toLowerCase().contains("poi")) {
                    POIModel poiModel = new Gson().fromJson(marker.getSnippet(), POIModel.class);

                    View poiWindow = getLayoutInflater().inflate(R.layout.custom_info_window, null);

                    TextView title = ((TextView) poiWindow.findViewById(R.id.title));
                    TextView snippet1 = ((TextView) poiWindow.findViewById(R.id.snippet1));
                    TextView snippet2 = ((TextView) poiWindow.findViewById(R.id.snippet2));


                    title.setText(poiModel.getTitle());
                    snippet1.setText("Address: "+poiModel.getAddress());
                    snippet2.setText("Description: "+poiModel.getDescription());

                    return poiWindow;

                }
                // Returning null falls through to getInfoContents, which also returns null, so the
                // map shows its default window.
                if (marker.getTitle() != null && marker.getTitle().equals("LBS Location")) {
                    return null;
                }
                // Getting view from the layout file info_window_layout
                View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                TextView tvLat = (TextView) v.findViewById(R.id.tv_lat);
                tvLat.setText(marker.getTitle());
                // With marker labels on, the title text is hidden in the info window.
                if(mSessionManager.isMarkerLabelVisible())
                    tvLat.setVisibility(View.GONE);


                return v;

            }

            @Override
            public View getInfoContents(Marker marker) {

                return null;
            }
        });
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                // Only tagged image markers react to an info window tap. The dialog is skipped if
                // the snippet does not parse to a pojo.
                if (marker.getTag() != null && marker.getTag().toString().toLowerCase().contains("marker")) {
                    MarkerFirebasePojo markerFirebasePojo = new Gson().fromJson(marker.getSnippet(), MarkerFirebasePojo.class);
                    if (markerFirebasePojo != null) {
                        showMarkerInfoDialog(markerFirebasePojo);
                    }
                }

            }
        });
    }

    /**
     * Removes the shapes held in the fields and nulls them, so a second call does nothing.
     */
    public void resetGeofence() {
        if (mCircle != null) {
            mCircle.remove();
            mCircle = null;
        }
        if (mPolygon != null) {
            mPolygon.remove();
            mPolygon = null;
        }
        if (geofenceLine != null) {
            geofenceLine.remove();
            geofenceLine = null;
        }
        geofence = null;
    }

  
    /**
     * A null list leaves the current shapes untouched. An empty list clears them and draws
     * nothing.
     */
    private void createGeoFence(List<GeofenceResponse> geofenceResponses, boolean isGeoFenceShowOption) {

        if (geofenceResponses == null)
            return;
        resetGeofence();
        if (geofenceResponses.size() > 0) {

            for (int i = 0; i < geofenceResponses.size(); i++) {
                geofence = new Geofence(geofenceResponses.get(i));

                GeofenceGeometry geometry = geofence.getGeometry();

                if (mMap != null) {
                    String colorCode = geofenceResponses.get(i).getAttributes().getColorCode();
                    int colorRgb = Color.rgb(0, 0, 255);
                    // Default fill is the same blue as the stroke at alpha 30 of 255, about 12%
                    // opacity.
                    int colorAlpha = Color.argb(30, 0, 0, 255);

                    if (colorCode != null) {
                        if (!colorCode.equals("")) {
                            colorRgb = Color.parseColor(colorCode);
                            // Builds a translucent fill from the stroke colour by prefixing alpha
                            // 0x4D (77 of 255, about 30% opacity), e.g. "#FF0000" becomes
                            // "#4DFF0000". If there is no '#', lastIndexOf gives -1, so the whole
                            // code is used.
                            String colorAlphaCode = "#4D" + colorCode.substring(colorCode.lastIndexOf("#") + 1);
                            colorAlpha = Color.parseColor(colorAlphaCode);
                        }

                    }

                    if (geometry instanceof GeofenceCircle) {
                        GeofenceCircle geofenceCircle = (GeofenceCircle) geometry;

                        CircleOptions circleOptions = new CircleOptions()
                                .center(new LatLng(geofenceCircle.getCenterLatitude(),
                                        geofenceCircle.getCenterLongitude()))
                                .radius(geofenceCircle.getRadius())
                                .fillColor(colorAlpha)
                                .strokeColor(colorRgb)
                                .strokeWidth(3);
                        mCircle = mMap.addCircle(circleOptions);
                        mCircle.setTag(geofenceResponses.get(i).getName());
                        mCircle.setClickable(true);
                        // One click listener per shape type serves every shape on the map. It
                        // reads the geofence name from the shape's tag.
                        mMap.setOnCircleClickListener(new GoogleMap.OnCircleClickListener() {
                            @Override
                            public void onCircleClick(Circle circle) {
                                Toast.makeText(mContext, "Geofence Name : " + circle.getTag().toString(), Toast.LENGTH_LONG).show();

                            }
                        });

                    } else if (geometry instanceof GeofencePolygon) {

                        GeofencePolygon geofencePolygon = (GeofencePolygon) geometry;
                        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                        for (int j = 0; j < geofencePolygon.getCoordinates().size(); j++) {
                            latLngs.add(new LatLng(geofencePolygon.getCoordinates().get(j).getLat(),
                                    geofencePolygon.getCoordinates().get(j).getLon()));
                        }

                        PolygonOptions polygonOptions = new PolygonOptions()
                                .addAll(latLngs)
                                .fillColor(colorAlpha)
                                .strokeColor(colorRgb)
                                .strokeWidth(3);
                        mPolygon = mMap.addPolygon(polygonOptions);
                        mPolygon.setTag(geofenceResponses.get(i).getName());
                        mPolygon.setClickable(true);

                        mMap.setOnPolygonClickListener(new GoogleMap.OnPolygonClickListener() {
                            @Override
                            public void onPolygonClick(Polygon polygon) {
                                Toast.makeText(mContext, "Geofence Name : " + polygon.getTag().toString(), Toast.LENGTH_LONG).show();

                            }
                        });
                    } else if (geometry instanceof GeofencePolyline) {
                        GeofencePolyline geofencePolyline = (GeofencePolyline) geometry;
                        ArrayList<LatLng> latLngs = new ArrayList<LatLng>();
                        for (int j = 0; j < geofencePolyline.getCoordinates().size(); j++) {
                            latLngs.add(new LatLng(geofencePolyline.getCoordinates().get(j).getLat(),
                                    geofencePolyline.getCoordinates().get(j).getLon()));
                        }
                        PolylineOptions lineOptions = new PolylineOptions()
                                .addAll(latLngs)
                                .color(colorRgb);
                        geofenceLine = mMap.addPolyline(lineOptions);
                        geofenceLine.setTag(geofenceResponses.get(i).getName());
                        geofenceLine.setClickable(true);
                        mMap.setOnPolylineClickListener(new GoogleMap.OnPolylineClickListener() {
                            @Override
                            public void onPolylineClick(Polyline polyline) {
                                Toast.makeText(mContext, "Geofence Name : " + polyline.getTag().toString(), Toast.LENGTH_LONG).show();

                            }
                        });
                    }
                }
            }
        }


        // The flag is cleared only after geofences are drawn, so the next setUpMap keeps existing
        // markers. A null response returns early and leaves the flag set.
        if (BoltMainActivity.shouldClearMap)
            BoltMainActivity.shouldClearMap = false;
    }

    /**
     * Rebuilds the tracker layer from the branch, vehicle-state and device filters, then fits the
     * camera to the result. It does nothing until the map is ready.
     */
    private void setUpMapAll() {
        if (mMap == null) return;
        hideMaxxLinkData();
        imgLockScreen.setVisibility(View.GONE);
        if (mClusterManager == null) {
            mClusterManager = new ClusterManager<>(mContext, mMap);
        }
        // mMap.clear() removes markers and shapes from the map only. markerSet and the cluster
        // items must be emptied too, or they would keep markers that no longer exist. cluster()
        // then redraws the now empty cluster layer.
        if (BoltMainActivity.shouldClearMap) {
            mMap.clear();
            resetGeofence();
            markerSet.clear();
            mClusterManager.clearItems();
            mClusterManager.cluster();
        }
        ArrayList<TrackerData> branchFilteredData = new ArrayList<>();
        // Any selected branch narrows the data to that branch's devices. An empty selection uses
        // all stored trackers.
        if (mSessionManager.getSelectedBranchList().size() != 0) {
            branchFilteredData = RealmManager.getInstance().getBranchFilteredData(mSessionManager.getDeviceIdListAgainstUsernameList());
        } else {
            branchFilteredData = RealmManager.getInstance().getAllData();
        }
        ArrayList<TrackerData> trackerDataArray = RealmManager.getInstance().getFilteredDataFromVehicleState(branchFilteredData, mSessionManager.getVehicleStateSelected(), mSessionManager.getSelectedDeviceIdList());
        allTrackerList = trackerDataArray;
        // An empty filtered list returns here. That happens before padding, listeners, POIs, the
        // camera move, geofences and hideProgress().
        if (allTrackerList.size() == 0) return;
        // Bottom padding equal to the expanded sheet keeps the fitted bounds above the sheet. Only
        // one sheet's height is used; the main sheet is checked first.
        if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)
            mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
        else if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED)
            mMap.setPadding(0, 0, 0, bottom_sheet_watch.getHeight());
        else
            mMap.setPadding(0, 0, 0, 0);
        // The builder is rebuilt on every call and takes every tracker, even when shouldClearMap
        // is false and no markers are re-added. This way the camera always fits the current
        // filtered set.
        this.builder = new LatLngBounds.Builder();
        for (TrackerData trackerData : allTrackerList) {
            double lat = trackerData.getLatitude();
            double log = trackerData.getLongitude();
            LatLng latLng = new LatLng(lat, log);
            builder.include(latLng);
            // Markers are only added after a clear. Without a clear, the existing markers stay as
            // they are and only the camera is refitted.
            if (BoltMainActivity.shouldClearMap) {
                if (mSessionManager.shouldShowMarkerCluster()) {
                    String time = getString(R.string.text_not_available);
                    // A zero timestamp shows the "not available" text. Otherwise the time is shown
                    // in 12-hour form with an AM/PM marker, using the device locale and time zone.
                    if (trackerData.getTimeUnix() != 0) {
                        Date d = new Date(trackerData.getTimeUnix());
                        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mma");
                        time = sdf.format(d);
                    }
                    double speed = trackerData.getSpeed();
                    // Speed is reported as 0 whenever ignition is off, whatever the tracker last
                    // sent.
                    if (!trackerData.isIgnition()) {
                        speed = 0;
                    }
                    pojo = new InfoWindowPojo(trackerData.getName(), time, speed, trackerData.getAddress(), trackerData.getBatteryLevel(), trackerData.getTemperature(), trackerData.getDeviceid(), trackerData.getFuel(), trackerData.isIgnition(), trackerData.isDoorState(), trackerData.getTimeUnix(), trackerData.getDistance(), trackerData.getTotalDistance(), trackerData.getStatus(), trackerData.getLastIdleTime(), trackerData.isCharging(), trackerData.getPrevOdometer(), trackerData.getLatitude(), trackerData.getLongitude(), getVehicleState(trackerData), trackerData.getGeofenceIds());
                    // The pojo travels as JSON in the item's snippet. onClusterItemClick parses it
                    // back to find the device id.
                    TrackerMarkerCluster trackerMarkerCluster = new TrackerMarkerCluster(latLng, trackerData.getName(), new Gson().toJson(pojo), getMarkerIcon.getMarkerIcon(trackerData, true), trackerData);
                    mClusterManager.addItem(trackerMarkerCluster);
                } else
                    addMarkerInMarkerGroup(trackerData, BitmapDescriptorFactory.fromBitmap(getMarkerIcon.getMarkerIcon(trackerData, true)));
            }
        }
        // In cluster mode the ClusterManager must get both camera-idle events (to recluster on
        // zoom) and marker clicks (to route them to onClusterItemClick).
        if (mSessionManager.shouldShowMarkerCluster()) {
            mMap.setOnMarkerClickListener(null);
            mMap.setOnCameraIdleListener(mClusterManager);
            mMap.setOnMarkerClickListener(mClusterManager);
            initClusterListeners();
        } else {
            // In plain-marker mode this fragment handles marker clicks. The camera-idle listener
            // is removed so the cluster manager stops reclustering.
            mMap.setOnMarkerClickListener(this);
            mMap.setOnCameraIdleListener(null);
            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
                @Override
                public View getInfoWindow(final Marker arg0) {
                    // Chooses the window layout by marker kind. A tag containing "marker" means an
                    // image marker. A title containing "poi" means a POI. "LBS Location" returns
                    // null, so the Maps default window is used, because getInfoContents also
                    // returns null.
                    if (arg0.getTag() != null && arg0.getTag().toString().toLowerCase().contains("marker")) {
                        final Gson gson = new Gson();
                        final View v = getLayoutInflater().inflate(R.layout.image_marker_info_window, null);
                        final MarkerFirebasePojo markerFirebasePojo = gson.fromJson(arg0.getSnippet(), MarkerFirebasePojo.class);
                        final TextView tvMarkerTitle = v.findViewById(R.id.tv_markerTitle);
                        final TextView tvImageCount = v.findViewById(R.id.tv_imageCount);
                        new TypeToken<ArrayList<String>>() {
                        }.getType();
                        final ArrayList<String> imgPaths = markerFirebasePojo.getImagePathList();
                        tvMarkerTitle.setText(markerFirebasePojo.getTitle());
                        tvImageCount.setText(imgPaths.size() + " photos");
                        return v;
                    } else if (arg0.getTitle() != null && arg0.getTitle().toLowerCase().contains("poi")) {
                        final POIModel poiModel = new Gson().fromJson(arg0.getSnippet(), POIModel.class);
                        final View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                        final TextView title = v.findViewById(R.id.title);
                        final TextView snippet1 = v.findViewById(R.id.snippet1);
                        final TextView snippet2 = v.findViewById(R.id.snippet2);
                        title.setText(poiModel.getTitle());
                        snippet1.setText("Address: " + poiModel.getAddress());
                        snippet2.setText("Description: " + poiModel.getDescription());
                        return v;
                    } else if (arg0.getTitle() != null && arg0.getTitle().equals("LBS Location")) {
                        return null;
                    } else {
                        final View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                        final TextView tvMarkerTitle = v.findViewById(R.id.tv_lat);
                        tvMarkerTitle.setText(arg0.getTitle());
                        if (mSessionManager.isMarkerLabelVisible()) {
                            tvMarkerTitle.setVisibility(View.GONE);
                        }
                        return v;
                    }
                }

                // Defines the contents of the InfoWindow
                @Override
                public View getInfoContents(Marker arg0) {
                    return null;
                }
            });
            // Only image markers react to an info-window tap. A snippet that parses to null is
            // ignored.
            mMap.setOnInfoWindowClickListener(marker -> {
                if (marker.getTag() != null && marker.getTag().toString().toLowerCase().contains("marker")) {
                    final MarkerFirebasePojo markerFirebasePojo = new Gson().fromJson(marker.getSnippet(), MarkerFirebasePojo.class);
                    if (markerFirebasePojo != null)
                        showMarkerInfoDialog(markerFirebasePojo);
                }
            });
        }
        if (isShowPoi) {
            POIFunctions.plotMarkers(mMap, mContext);
        }
        // builder.build() throws IllegalStateException when no point was included. newLatLngBounds
        // can also fail on bad dimensions. Either error only skips the camera move.
        try {
            LatLngBounds bounds = builder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            // Frames the bounds in the full screen width and 85% of the height, with 12% of the
            // width as padding. For example, a 1080x2000 px screen gives a 1080x1700 area and an
            // offset of 129 px (1080 * 0.12 = 129.6, truncated).
            int screenHeightWithoutDashboard = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
            int offset = (int) (width * 0.12);
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, screenHeightWithoutDashboard, offset);
            // More than 10 trackers jump straight to the bounds and mark setup complete at once.
            // Smaller sets animate for 1500 ms, and isMapSetupComplete turns true only in
            // onFinish(). A cancelled animation leaves it false.
            if (allTrackerList.size() > 10) {
                isMapSetupComplete = true;
                mMap.moveCamera(cu);
            } else {
                mMap.animateCamera(cu, 1500, new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        isMapSetupComplete = true;
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Geofences are only redrawn after a clear, since mMap.clear() removed them along with the
        // markers.
        if (BoltMainActivity.shouldClearMap) {
            createGeoFence(RealmManager.getInstance().getListOfActivatedGeofenceResponse(mSessionManager.getActivatedGeofenceIdList()), false);
        }

        hideProgress();
    }

    private void initClusterListeners() {
        // The renderer is set before cluster(), so the first draw already uses the tracker icons.
        mClusterManager.setAnimation(false);
        final TrackerMarkerClusterRenderer trackerMarkerClusterRenderer = new TrackerMarkerClusterRenderer(mContext, mMap, mClusterManager);
        mClusterManager.setRenderer(trackerMarkerClusterRenderer);
        mClusterManager.cluster();
        mClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<TrackerMarkerCluster>() {
            @Override
            public boolean onClusterClick(Cluster<TrackerMarkerCluster> cluster) {
                // Zooms to fit every item in the tapped cluster, using the same 85% height and 12%
                // offset framing as setUpMapAll. Returning true consumes the tap, so the default
                // cluster zoom does not also run.
                LatLngBounds.Builder builder = LatLngBounds.builder();
                for (TrackerMarkerCluster trackerMarkerCluster : cluster.getItems()) {
                    builder.include(trackerMarkerCluster.getPosition());
                }
                try {
                    final LatLngBounds bounds = builder.build();
                    int width = getResources().getDisplayMetrics().widthPixels;
                    int screenHeightWithoutDashboard = (int) (getResources().getDisplayMetrics().heightPixels - (getResources().getDisplayMetrics().heightPixels * 0.15));
                    int offset = (int) (width * 0.12);
                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, screenHeightWithoutDashboard, offset));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(final Marker arg0) {
                if (arg0.getTag() != null && arg0.getTag().toString().toLowerCase().contains("marker")) {
                    final Gson gson = new Gson();
                    final View v = getLayoutInflater().inflate(R.layout.image_marker_info_window, null);
                    final MarkerFirebasePojo markerFirebasePojo = gson.fromJson(arg0.getSnippet(), MarkerFirebasePojo.class);
                    final TextView tvMarkerTitle = v.findViewById(R.id.tv_markerTitle);
                    final TextView tvImageCount = v.findViewById(R.id.tv_imageCount);
                    new TypeToken<ArrayList<String>>() {
                    }.getType();
                    final ArrayList<String> imgPaths = markerFirebasePojo.getImagePathList();
                    tvMarkerTitle.setText(markerFirebasePojo.getTitle());
                    tvImageCount.setText(imgPaths.size() + " photos");
                    return v;
                } else if (arg0.getTitle() != null && arg0.getTitle().toLowerCase().contains("poi")) {
                    final POIModel poiModel = new Gson().fromJson(arg0.getSnippet(), POIModel.class);
                    final View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                    final TextView title = v.findViewById(R.id.title);
                    final TextView snippet1 = v.findViewById(R.id.snippet1);
                    final TextView snippet2 = v.findViewById(R.id.snippet2);
                    title.setText(poiModel.getTitle());
                    snippet1.setText("Address: " + poiModel.getAddress());
                    snippet2.setText("Description: " + poiModel.getDescription());
                    return v;
                } else if (arg0.getTitle() != null && arg0.getTitle().equals("LBS Location")) {
                    return null;
                } else {
                    final View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                    final TextView tvMarkerTitle = v.findViewById(R.id.tv_lat);
                    tvMarkerTitle.setText(arg0.getTitle());
                    if (mSessionManager.isMarkerLabelVisible()) {
                        tvMarkerTitle.setVisibility(View.GONE);
                    }
                    return v;
                }
            }

            // Defines the contents of the InfoWindow
            @Override
            public View getInfoContents(Marker arg0) {
                return null;
            }
        });
        mClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<TrackerMarkerCluster>() {
            @Override
            public boolean onClusterItemClick(TrackerMarkerCluster trackerMarkerCluster) {
                sheetFragPosition = 0;
                // Only tracker items have their snippet parsed as an InfoWindowPojo. For a
                // geofence centre, "LBS Location" or POI title, pojo keeps whatever value it
                // already held.
                if (trackerMarkerCluster != null && !trackerMarkerCluster.getTitle().equals(getString(R.string.text_geofence_center)) && (!trackerMarkerCluster.getTitle().equals("LBS Location")) && !trackerMarkerCluster.getTitle().contains("POI"))
                    pojo = new Gson().fromJson(trackerMarkerCluster.getSnippet(), InfoWindowPojo.class);
                if (pojo != null) {
                    try {
                        device_id = pojo.getDeviceId();
                        trackerData = RealmManager.getInstance().getTrackerByDeviceId(device_id);
                        // matches() is a full regular-expression match, so only an app name
                        // exactly equal to this string takes this branch.
                        if (getResources().getString(R.string.app_name).matches("MAXXTRAK")) {
                            showMaxxLinkData();
                        } else if (trackerData.getProtocol() != null && trackerData.getProtocol().equals("watch") && BoltCommonMethods.isWatchFeatureAvailable(getString(R.string.app_name))) {
                            isDeviceTypeWatch = true;
                            // Only one bottom sheet is expanded at a time. The other one is
                            // collapsed before this one opens.
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                            sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_EXPANDED);
                        } else {
                            isDeviceTypeWatch = false;
                            if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                                sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_COLLAPSED);
                            }
                            // Cleared before the sheet is filled for the newly selected device.
                            bottomSheetDataAdapter = null;
                            bottomSheetPojo = null;
                            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        }
                        if (isDeviceTypeWatch) {
                            updateBottomSheetWatch();
                            mMap.setPadding(0, 0, 0, bottom_sheet_watch.getHeight());
                        } else {
                            updateSheetUiForPosition();
                            updateBottomSheetTripAdapter();
                            updateBottomSheet();
                            getBottomSheetData();
                            // Trip reports are fetched only for vehicles whose ignition is off.
                            if (!trackerData.isIgnition()) {
                                getTripReports();
                            }
                            getSingleVehicleIgnitionTime();
                        }
                        CameraPosition cameraPosition;
                        // The camera turns to the tracker's course only when labels are hidden and
                        // the tracker rotates. This matches the marker rotation rule in
                        // addMarkerInMarkerGroup.
                        if (mSessionManager.isMarkerLabelVisible() || !shouldRotateMarker(trackerData)) {
                            cameraPosition = new CameraPosition.Builder()
                                    .target(trackerMarkerCluster.getPosition())
                                    .zoom(16f)
                                    .build();
                        } else
                            cameraPosition = new CameraPosition.Builder()
                                    .target(trackerMarkerCluster.getPosition())
                                    .zoom(16f)
                                    .bearing(trackerData.getCourse())
                                    .build();
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                        // Padding is set before the animation, so the zoom-16 target is centred in
                        // the area above the open sheet.
                        if (isDeviceTypeWatch)
                            mMap.setPadding(0, 0, 0, bottom_sheet_watch.getHeight());
                        else
                            mMap.setPadding(0, 0, 0, bottom_sheet.getHeight());
                        mMap.animateCamera(cameraUpdate, 1000, new GoogleMap.CancelableCallback() {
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
                // Returning false keeps the default marker behaviour after this handler runs.
                return false;
            }
        });
    }

    /**
     * Builds the info-window pojo and, after a clear, adds one flat marker for the tracker and
     * records it in markerSet. The pojo is assigned to the field even when no marker is added.
     */
    private void addMarkerInMarkerGroup(TrackerData trackerData, BitmapDescriptor markerBm) {

        double lat = trackerData.getLatitude();
        double log = trackerData.getLongitude();

        String time = getString(R.string.text_not_available);
        if (trackerData.getTimeUnix() != 0) {
            Date d = new Date(trackerData.getTimeUnix());
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy hh:mma");
            time = sdf.format(d);
        }
        String id = trackerData.getName();
        LatLng pos = new LatLng(lat, log);
        double speed = trackerData.getSpeed();
        if (!trackerData.isIgnition()) {
            speed = 0;
        }
        pojo = new InfoWindowPojo(id, time, speed, trackerData.getAddress(), trackerData.getBatteryLevel(), trackerData.getTemperature(), trackerData.getDeviceid(), trackerData.getFuel(), trackerData.isIgnition(), trackerData.isDoorState(), trackerData.getTimeUnix(), trackerData.getDistance(), trackerData.getTotalDistance(), trackerData.getStatus(), trackerData.getLastIdleTime(), trackerData.isCharging(), trackerData.getPrevOdometer(), trackerData.getLatitude(), trackerData.getLongitude(), getVehicleState(trackerData), trackerData.getGeofenceIds());

        if (BoltMainActivity.shouldClearMap) {
            MarkerOptions markerOptions = new MarkerOptions()
                    .position(pos)
                    .title(id)
                    .flat(true)
                    .snippet(gson.toJson(pojo))
                    .icon(markerBm);
            // With labels visible, the anchor sits 70% down the icon instead of the default bottom
            // centre (0.5, 1.0).
            if (mSessionManager.isMarkerLabelVisible())
                markerOptions.anchor(0.5f, 0.7f);
            Marker marker = mMap.addMarker(markerOptions);
            // Rotation follows the tracker's course only when labels are hidden and
            // shouldRotateMarker allows it.
            if (!mSessionManager.isMarkerLabelVisible() && shouldRotateMarker(trackerData)) {
                marker.setRotation(trackerData.getCourse());
            }
            // Only the map entry is replaced here. The earlier Marker object is not removed from
            // the map. That is why this runs only under shouldClearMap, after mMap.clear() has
            // already removed every marker.
            markerSet.remove(trackerData.getDeviceid());
            markerSet.put(trackerData.getDeviceid(), marker);
        }
    }

    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
    }

    /**
     * Skips the change while the fragment is detached from its activity.
     */
    public void setLoaderVisibility(boolean isVisible) {
        if (isVisible) {
            if (!isDetached())
                loadingDetails.setVisibility(View.VISIBLE);
        } else {
            if (!isDetached())
                loadingDetails.setVisibility(View.GONE);
        }
    }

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
                    double currentTotalDistance = (pojo_bottom_sheet.getTotalDistance() / 1000.0);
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

    //Open playback for the selected dates
    private void getPlaybackPathForAllDates() {
        // Any path loaded earlier is discarded before each playback request.
        data = new ArrayList<>();

        // An empty selection only shows a message and starts nothing. The list must not be null
        // here.
        if (mSelectedDateRange.size() == 0) {
            Toast.makeText(mContext, "Please select a valid date to get playback path.", Toast.LENGTH_SHORT).show();
        } else {
            collapseBottomSheet();

            Intent mIntent = new Intent(mContext, PlaybackActivity.class);
            mIntent.putParcelableArrayListExtra("dates", mSelectedDateRange);
            mIntent.putExtra("startTime", startTime);
            mIntent.putExtra("endTime", endTime);
            mIntent.putExtra("deviceId", device_id);
            startActivity(mIntent);
        }
    }

    //check if provided vehicle is movable or fixed type vehicle
    private boolean shouldRotateMarker(TrackerData trackerData) {
        // Watch-protocol trackers and the listed vehicle types keep a fixed marker. Everything
        // else rotates. The protocol must not be null.
        if (trackerData.getVehicleType() == 3 || trackerData.getVehicleType() == 4 || trackerData.getVehicleType() == 6 || trackerData.getVehicleType() == 10 || trackerData.getVehicleType() == 11 || trackerData.getVehicleType() == 12 || trackerData.getVehicleType() == 13 || trackerData.getProtocol().equals("watch")) {
            return false;
        } else {
            return true;
        }
    }

    @OnClick(R.id.image_callWatch)
    void onClickCallWatch() {
        if (trackerData == null) {
            Toast.makeText(mContext, "Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Numbers longer than 10 characters are refused before any call attempt. The mobile value
        // must not be null.
        if (trackerData.getMobile().length() > 10) {
            Toast.makeText(mContext, "Call option not available for the sim installed on device. Please contact admin.", Toast.LENGTH_SHORT).show();
            return;
        }

        int ret = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        // Without CALL_PHONE, ACTION_CALL cannot place the call. This path only asks for the
        // permission, so the user has to tap again once it is granted.
        if (ret != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, "Please allow call permission to use this feature.", Toast.LENGTH_SHORT).show();
            loadPermissions();
        } else {
            sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_COLLAPSED);
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + trackerData.getMobile())));
        }
    }

    @OnClick(R.id.toggle_alarmTimeBottomSheet)
    void onClickToggleAlarm() {
        // The toggle has already flipped by the time this runs. Checked means the user is turning
        // the alarm on.
        if (mSessionManager.isInternetAvailable()) {
            if (alarmToggleBottomSheet.isChecked()) {
                showAlarmTimePicker();
            } else {
                showAlarmOffConformationDialog();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.image_addEmergencyContact)
    void onClickAddContacts() {
        Intent intent = new Intent(mContext, BoltAddWatchContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", trackerData.getDeviceid());
        startActivity(intent);
    }

    @OnClick(R.id.toggle_realTimeStatusBottomSheet)
    void onClickToggleCareMode() {
        if (realTimeToggleBottomSheet.isChecked()) {
            // The success and failure handlers compare these two exact strings. Changing either
            // one here means changing them there too.
            sendCustomCommandToServer("UPLOAD,60");
        } else {
            sendCustomCommandToServer("UPLOAD,600");
        }
    }

    @OnClick(R.id.image_clickImage)
    void onClickUserImage() {
        showClickUserImageConformationDialog();
    }

    @OnClick(R.id.image_viewImageGallery)
    void onClickImageGallery() {
        Intent intent = new Intent(mContext, BoltWatchImagesListActivity.class);
        intent.putExtra("uniqueId", trackerData.getImei());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.image_updateTime)
    void onClickUpdatetIme() {
        showUpdateTimeConformationDialog();
    }

    private void showClickUserImageConformationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Click user image")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, id) -> {
                    dialog.dismiss();
                    sendCustomCommandToServer("rcapture");
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, id) -> {
                    dialog.dismiss();
                }).create();
        alertDialog.show();
    }

    //Show time picker and set alarm with picked time
    private void showAlarmTimePicker() {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;

        mTimePicker = new TimePickerDialog(mContext, (timePicker, selectedHour, selectedMinute) -> {
            // picked time is in 24h format; the label below shows it in 12h format
            String minutes = ((selectedMinute < 10) ? "0" + selectedMinute : "" + selectedMinute);
            String hours = ((selectedHour < 10) ? "0" + selectedHour : "" + selectedHour);

            // Kept so the success handler can save the hour and minute that were sent.
            alarmHour = selectedHour;
            alarmMinute = selectedMinute;

            // The 24h zero-padded time is what goes to the device. The AM/PM text is only for
            // display.
            String alarmTime = hours + ":" + minutes;

            if (selectedHour == 12) {
                text_alarmTimeBottomSheet.setText(hours + ":" + minutes + " PM");
            } else if (selectedHour == 24) {
                text_alarmTimeBottomSheet.setText("00:00 AM");
            } else if (selectedHour > 12) {
                selectedHour = selectedHour - 12;
                if (selectedHour < 10) {
                    text_alarmTimeBottomSheet.setText("0" + selectedHour + ":" + minutes + " PM");
                } else {
                    text_alarmTimeBottomSheet.setText(selectedHour + ":" + minutes + " PM");
                }
            } else {
                if (selectedHour < 10) {
                    text_alarmTimeBottomSheet.setText("0" + selectedHour + ":" + minutes + " AM");
                } else {
                    text_alarmTimeBottomSheet.setText(selectedHour + ":" + minutes + " AM");
                }
            }

            showAlarmOnConformationDialog(alarmTime);
        }, mHour, mMinute, false);
        // Cancelling the picker unchecks the toggle, because no alarm was set.
        mTimePicker.setOnCancelListener(dialog -> {
            alarmToggleBottomSheet.setChecked(false);
        });
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    //Show alert dialog
    private void showAlarmOffConformationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Alarm Off")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, id) -> {
                    dialog.dismiss();

                    // Turning the alarm off sends back the saved alarm time, with the "-0-0"
                    // suffix in place of "-1-1".
                    BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());

                    String minutes = boltWatchDataPojo.getAlarmMinute() < 10 ? "0" + boltWatchDataPojo.getAlarmMinute() : ("" + boltWatchDataPojo.getAlarmMinute());
                    String hours = boltWatchDataPojo.getAlarmHour() < 10 ? "0" + boltWatchDataPojo.getAlarmHour() : ("" + boltWatchDataPojo.getAlarmHour());

                    String alarmTime = hours + ":" + minutes;

                    sendCustomCommandToServer("REMIND," + alarmTime + "-0-0");
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, id) -> {
                    dialog.dismiss();
                    // Puts the toggle back on, since the user flipped it before this dialog
                    // appeared.
                    alarmToggleBottomSheet.setChecked(true);
                }).create();
        alertDialog.show();
    }

    private void showAlarmOnConformationDialog(String alarmTime) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Alarm On")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, id) -> {
                    dialog.dismiss();
                    sendCustomCommandToServer("REMIND," + alarmTime + "-1-1");
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, id) -> {
                    dialog.dismiss();
                    // Puts the toggle back off, because the alarm was not confirmed.
                    alarmToggleBottomSheet.setChecked(false);
                }).create();
        alertDialog.show();
    }

    //Show update date and time dialog
    private void showUpdateTimeConformationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(getString(R.string.text_update_time))
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                    dialog.dismiss();
                    // The time and date use dotted formats. That keeps this command from
                    // containing "-1-1" or "-0-0", which the success handler treats as alarm
                    // commands. The timestamp comes from the phone's current clock.
                    sendCustomCommandToServer("TIME," + BoltCommonMethods.convertDate(System.currentTimeMillis(), "HH.mm.ss", false) + ",DATE," + BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy.MM.dd", false));
                }).setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> dialog.dismiss()).create();
        alertDialog.show();
    }

    //Check and request user permission
    private void loadPermissions() {
        try {
            ArrayList<String> permissionsList = new ArrayList<>();
            int ret = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CALL_PHONE);
            }

            // Only permissions still missing are requested. If all are granted, no request is
            // made.
            if (permissionsList.size() > 0) {
                String[] permissions = new String[permissionsList.size()];
                permissionsList.toArray(permissions);
                ActivityCompat.requestPermissions(getActivity(), permissions, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCustomCommandToServer(final String commandString) {
        // The command text goes in attributes.data. It is sent as type "custom" for the current
        // tracker's device id.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("data", commandString);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("deviceId", trackerData.getDeviceid());
        parameters.put("type", "custom");
        parameters.put("textChannel", false);
        parameters.put("id", "0");

        parameters.put("attributes", attributes);
        parameters.put("description", "New…");

        new SendWatchCommandTask(mContext, parameters, new SendCommandDelegate() {
            @Override
            public void requestSuccess() {
                // This chain is matched against the command text. "find#" must be tested first
                // because it gets its own message. The contains() checks below depend on no other
                // command holding these substrings.
                if (commandString.equals("find#")) {
                    Toast.makeText(mContext, "Car finder command sent successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    if (commandString.contains("-1-1")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setAlarmOn(true);
                        boltWatchDataPojo.setAlarmHour(alarmHour);
                        boltWatchDataPojo.setAlarmMinute(alarmMinute);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Alarm on command sent successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.contains("-0-0")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setAlarmOn(false);
                        boltWatchDataPojo.setAlarmHour(alarmHour);
                        boltWatchDataPojo.setAlarmMinute(alarmMinute);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Alarm off command sent successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.contains("rcapture")) {
                        Toast.makeText(mContext, "Image captured successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.equals("UPLOAD,60")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setRealTimeUpdate(true);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Real time care mode enabled.", Toast.LENGTH_SHORT).show();

                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_enabled));
                    } else if (commandString.equals("UPLOAD,600")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setRealTimeUpdate(false);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Real time care mode disabled.", Toast.LENGTH_SHORT).show();

                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_disabled));
                    } else if (commandString.contains("DATE")) {
                        Toast.makeText(mContext, "Date time successfully updated.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.equals("FIND")) {
                        showFinderCommandSuccessDialog();
                    } else if (commandString.equals("PEDO,1")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setPedoOn(true);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Step counter enabled successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.equals("PEDO,0")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setPedoOn(false);
                        boltWatchDataPojo.setCaloriesOn(false);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Step counter disabled successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.contains("SLEEPTIME")) {
                        // A SLEEPTIME command with a comma carries times and means enable. Without
                        // one it means disable.
                        if (commandString.contains(",")) {
                            BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                            boltWatchDataPojo.setSleepSwitch(true);
                            boltWatchDataPojo.setSleepStartHour(sleepStartHour);
                            boltWatchDataPojo.setSleepStartMinute(sleepStartMin);
                            boltWatchDataPojo.setSleepEndHour(sleepEndHour);
                            boltWatchDataPojo.setSleepEndMinute(sleepEndMin);
                            mSessionManager.saveWatchData(boltWatchDataPojo);

                            Toast.makeText(mContext, "Sleep timer enabled successfully.", Toast.LENGTH_SHORT).show();

                            updateBottomSheetWatch();
                        } else {
                            BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                            boltWatchDataPojo.setSleepSwitch(false);
                            mSessionManager.saveWatchData(boltWatchDataPojo);

                            Toast.makeText(mContext, "Sleep timer disabled successfully.", Toast.LENGTH_SHORT).show();

                            updateBottomSheetWatch();
                        }
                    }

                    // Runs after every command except "find#", so the sheet always reflects the
                    // saved watch data.
                    updateBottomSheetWatch();
                }
            }

            @Override
            public void requestFailure(int status_code) {
                // A 401 logs the user out. No command-specific rollback is needed after that.
                if (status_code == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else if (status_code == 204 || status_code == 202) {
                    if (commandString.equals("find#")) {
                        Toast.makeText(mContext, "Unable to get response from device.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "Unable to get response from watch.", Toast.LENGTH_SHORT).show();
                    }
                } else if (status_code == 400) {
                    Toast.makeText(mContext, "Device is not online", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }

                // Toggles flip before the command is sent. On failure they are set back to their
                // previous state so the sheet matches the device.
                if (!commandString.equals("find#")) {
                    if (commandString.equals("UPLOAD,60")) {
                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_disabled));
                        realTimeToggleBottomSheet.setChecked(false);
                    } else if (commandString.equals("UPLOAD,600")) {
                        realTimeToggleBottomSheet.setChecked(true);
                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_enabled));
                    } else if (commandString.contains("-1-1")) {
                        alarmToggleBottomSheet.setChecked(false);
                    } else if (commandString.contains("-0-0")) {
                        alarmToggleBottomSheet.setChecked(true);
                    }

                    updateBottomSheetWatch();
                }
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showFinderCommandSuccessDialog() {
        AlertDialog finderAlertDialog = new AlertDialog.Builder(mContext).setCancelable(true)
                .setTitle(getString(R.string.text_watch_find_command))
                .setMessage(getString(R.string.text_watch_find_command_success_msg))
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        finderAlertDialog.show();
    }

    //Show car finder conformation dialog
    private void showCarFinderConformation() {
        AlertDialog carFinderAlertDialog = new AlertDialog.Builder(mContext).setCancelable(false).setTitle(getString(R.string.text_car_finder)).setMessage(getString(R.string.alert_are_you_sure) + "\n\nNote:- This feature will work only on specific devices.").setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                sendCustomCommandToServer("find#");
            }
        }).create();
        carFinderAlertDialog.show();
    }

    private void showProgress(String message) {
        // Shows only while the fragment is visible and the dialog is not already up, so repeated
        // calls never stack dialogs.
        if (pd != null && !pd.isShowing() && isVisible()) {
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(message);
            pd.show();
        }
    }

    private void hideProgress() {
        // Dismisses only while visible. A dialog left showing after the fragment is hidden stays
        // up.
        if (pd != null && pd.isShowing() && isVisible()) {
            pd.dismiss();
        }
    }

    @OnClick({R.id.btn_tripPathBottomSheet, R.id.btn_tripPath})
    void onClickTripPath() {
        if (mMap == null) {
            return;
        }

        // The trailing line is cleared with the single or the multiple variant depending on how
        // many devices are selected.
        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            clearTrailingPolyLine();
        } else {
            clearTrailingPolyLineMultiple();
        }
        menuMultipleActionSingleVehicle.collapse();

        // Both path modes share imageMarkerList and one polyline, so the daily path is torn down
        // before the ignition path toggles. After this handler at most one of isShowPath and
        // isShowPathDaily is true.
        if (isShowPathDaily) {
            isShowPathDaily = false;
            layout_sheetDailyPath.setAlpha(1f);
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
            clearPolyLine();
        }

        if (isShowPath) {
            isShowPath = false;
            layout_sheetTripPath.setAlpha(1f);
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
            clearPolyLine();
        } else {
            isShowPath = true;
            showPath();

            collapseBottomSheet();
            collapseWatchBottomSheet();
        }

    }

    @OnClick({R.id.btn_dailyPathBottomSheet, R.id.btn_dailyPath})
    void onCLickDailyPath() {
        if (mMap == null) {
            return;
        }

        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            clearTrailingPolyLine();
        } else {
            clearTrailingPolyLineMultiple();
        }
        menuMultipleActionSingleVehicle.collapse();

        // Mirror of onClickTripPath: the ignition path is torn down first so the two modes never
        // show together.
        if (isShowPath) {
            isShowPath = false;
            layout_sheetTripPath.setAlpha(1f);
            clearPolyLine();
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
        }

        if (isShowPathDaily) {
            layout_sheetDailyPath.setAlpha(1f);
            isShowPathDaily = false;
            clearPolyLine();
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
        } else {
            isShowPathDaily = true;
            showPathDaily();

            collapseBottomSheet();
            collapseWatchBottomSheet();
        }
    }

    @OnClick({R.id.btn_playbackBottomSheet, R.id.btn_playback})
    void onClickPlayback() {
        if (mMap == null) {
            return;
        }
        showPathDialog();
    }

    private void showPathDialog() {
        final CharSequence[] options = {"Ignition Path", "Daily Path", "Path Replay", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Path");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The cases match the option labels above, so a renamed label needs its case
                // renamed too.
                switch (options[item].toString()) {
                    case "Ignition Path":
                        onClickTripPath();
                        break;
                    case "Daily Path":
                        onCLickDailyPath();
                        break;
                    case "Path Replay":
                        // Playback starts with a fresh marker list.
                        imageMarkerList = new ArrayList<>();
                        startPlayback();
                        break;
                    case "Cancel":
                        dialog.dismiss();
                        break;

                }
            }
        });
        builder.show();
    }

    @OnClick(R.id.btn_uploadImgBottomSheet)
    void onClickDropMarker() {
        // trackerData is set only while an info window is open.
        if (trackerData == null) {
            Toast.makeText(mContext, "Please close info by tapping on map & then open info again" +
                    " to use this feature.", Toast.LENGTH_SHORT).show();
            return;
        }
        // getTimeUnix() is compared with System.currentTimeMillis(), so it must be in
        // milliseconds. The cutoff is 5 × 60 × 1000 = 300000 ms, and an older fix blocks the
        // feature.
        if ((System.currentTimeMillis() - trackerData.getTimeUnix()) > TimeUnit.MINUTES.toMillis(5)) {
            showLastUpdateOlderDialog();
            return;
        }

        showImageCaptureConformation();
    }

    private void showLastUpdateOlderDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("Feature Unavailable")
                .setMessage("This feature is not available for devices with " +
                        "last update time older than 5 minutes.")
                .setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();
        alertDialog.show();
    }

    private void showImageCaptureConformation() {

        // The method returns silently when neither location permission is granted. No prompt is
        // shown here.
        if (ActivityCompat.checkSelfPermission(mContext,
           Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           return;
       }

        // The GPS provider must be enabled even though the fix below is read from the passive
        // provider.
        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

            Toast.makeText(mContext, "Please turn on GPS to use this feature.", Toast.LENGTH_SHORT).show();
            showDialogToSettings();
            return;
        }

        // The passive provider returns the last fix any provider obtained, and it is null when
        // there has been none. GPS only has to be enabled, not the source of this fix.
        final Location location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location == null){
            Toast.makeText(mContext, "Please turn on GPS to use this feature.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The provider name only labels this Location. distanceTo works from the latitude and
        // longitude alone.
        Location deviceLocation = new Location(LocationManager.GPS_PROVIDER);
        deviceLocation.setLatitude(trackerData.getLatitude());
        deviceLocation.setLongitude(trackerData.getLongitude());

        // distanceTo returns metres. This 300 must match the limit stated in showDistanceDialog.
        if (deviceLocation.distanceTo(location) > 300) {
            showDistanceDialog();
           return;
       }

           AlertDialog dialogConfirmation = new AlertDialog.Builder(mContext)
                   .setCancelable(true)
                   .setTitle("Add Photos")
                   .setMessage(getString(R.string.alert_are_you_sure))
                   .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                       dialog.dismiss();
                       // The vehicle coordinates from trackerData are passed along with the user's
                       // fix captured above.
                       moveToMarkerActivity(trackerData.getLatitude(), trackerData.getLongitude(), location);
                   })
                   .setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> {
                       dialog.dismiss();
                   })
                   .create();

           dialogConfirmation.show();
    }

    private void showDistanceDialog() {

        AlertDialog sheetDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("You're too far from the vehicle")
                .setMessage("You need to be within a distance of 300 meters from the vehicle to use this feature.")
                .setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();

        sheetDialog.show();
    }

    private void moveToMarkerActivity(double latitude, double longitude, Location location) {

        // The selected device is stored before MarkerActivity starts. The extra keys must match
        // what that activity reads.
        mSessionManager.setSelectedDeviceId(trackerData.getDeviceid());
        Intent intent = new Intent(mContext, MarkerActivity.class);
        intent.putExtra("device_latitude",latitude);
        intent.putExtra("device_longitude",longitude);
        intent.putExtra("user_latitude",location.getLatitude());
        intent.putExtra("user_longitude",location.getLongitude());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void itemClicked(int position, String command) {
        // trackerData must already be set by an opened info window, or this line fails.
        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());

        // An empty command means the calories item and "SLEEP" means the sleep item. Any other
        // command toggles the pedometer. Calories can be configured only while the pedometer is
        // on.
        if (command.equals("")) {
            if (boltWatchDataPojo.isPedoOn())
                showCaloriesConfigurationDialog(boltWatchDataPojo);
             else
                showTurnOnPedometerDialog(boltWatchDataPojo);

        } else if (command.equals("SLEEP")) {
            showSleepTimerDialog(boltWatchDataPojo);

        } else {
            showSwitchPedoDialog(boltWatchDataPojo.isPedoOn(), boltWatchDataPojo.isCaloriesOn());
        }
    }

    private void showSleepTimerDialog(BoltWatchDataPojo boltWatchDataPojo) {

        final Dialog sleepTimerDialog = new Dialog(mContext);
        sleepTimerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sleepTimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        sleepTimerDialog.setContentView(R.layout.dialog_sleep_timer);
        sleepTimerDialog.setCancelable(true);
        sleepTimerDialog.setCanceledOnTouchOutside(true);

        final ToggleButton sleepToggle = sleepTimerDialog.findViewById(R.id.toggle_sleep);
        final TimePicker timePickerSleepStart = sleepTimerDialog.findViewById(R.id.timePicker_sleepStart);
        final TimePicker timePickerSleepEnd = sleepTimerDialog.findViewById(R.id.timePicker_sleepEnd);

        timePickerSleepStart.setIs24HourView(true);
        timePickerSleepEnd.setIs24HourView(true);

        // for text color
        BoltCommonMethods.setTimePickerTextColor(timePickerSleepStart,
                getResources().getColor(R.color.black));
        BoltCommonMethods.setTimePickerTextColor(timePickerSleepEnd,
                getResources().getColor(R.color.black));

        sleepToggle.setChecked(boltWatchDataPojo.isSleepSwitch());
        // The strings are reseeded only when the watch has sleep enabled. Otherwise they keep the
        // defaults or the last picked values until a picker is moved. The hour and minute fields
        // are not reseeded here.
        if (boltWatchDataPojo.isSleepSwitch()) {
            // same zero-padded HH:mm form as the time pickers produce
            sleepStart = String.format(Locale.US, "%02d:%02d",
                    boltWatchDataPojo.getSleepStartHour(), boltWatchDataPojo.getSleepStartMinute());
            sleepEnd = String.format(Locale.US, "%02d:%02d",
                    boltWatchDataPojo.getSleepEndHour(), boltWatchDataPojo.getSleepEndMinute());

            // TimePicker.setHour and setMinute exist only from API 23. Below that the pickers keep
            // their own initial time, while the strings above still hold the stored values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePickerSleepStart.setHour(boltWatchDataPojo.getSleepStartHour());
                timePickerSleepStart.setMinute(boltWatchDataPojo.getSleepStartMinute());
                timePickerSleepEnd.setHour(boltWatchDataPojo.getSleepEndHour());
                timePickerSleepEnd.setMinute(boltWatchDataPojo.getSleepEndMinute());
            }
        }

        timePickerSleepStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                String mIndexMinusOn, mIndexMinusOff;
                if (minute < 10) {
                    mIndexMinusOn = "0" + minute;
                } else {
                    mIndexMinusOn = String.valueOf(minute);
                }
                if (hour < 10) {
                    mIndexMinusOff = "0" + hour;
                } else {
                    mIndexMinusOff = String.valueOf(hour);
                }

                // The value is zero-padded into HH:mm, e.g. hour 7, minute 5 becomes "07:05".
                sleepStart = mIndexMinusOff + ":" + mIndexMinusOn;
                sleepStartMin = minute;
                sleepStartHour = hour;
            }
        });

        timePickerSleepEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                String mIndexMinusOn, mIndexMinusOff;
                if (minute < 10) {
                    mIndexMinusOn = "0" + minute;
                } else {
                    mIndexMinusOn = String.valueOf(minute);
                }
                if (hour < 10) {
                    mIndexMinusOff = "0" + hour;
                } else {
                    mIndexMinusOff = String.valueOf(hour);
                }

                sleepEnd = mIndexMinusOff + ":" + mIndexMinusOn;
                sleepEndMin = minute;
                sleepEndHour = hour;
            }
        });

        sleepTimerDialog.findViewById(R.id.btn_submitSleepConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sleepToggle.isChecked()) {
                    // This gives, for example, "SLEEPTIME,22:00-06:00". The end may be earlier
                    // than the start for an overnight window. A bare "SLEEPTIME" is sent when the
                    // toggle is off.
                    String commandString = "SLEEPTIME," + sleepStart + "-" + sleepEnd;
                    sendCustomCommandToServer(commandString);
                    sleepTimerDialog.dismiss();
                } else {
                    sendCustomCommandToServer("SLEEPTIME");
                    sleepTimerDialog.dismiss();
                }
            }
        });

        sleepTimerDialog.show();
    }

    private void showTurnOnPedometerDialog(BoltWatchDataPojo boltWatchDataPojo) {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(getString(R.string.text_calories))
                .setMessage("Please turn on steps counter first to use this feature.")
                .setPositiveButton("Turn On Steps", (dialog, which) -> {
                    dialog.dismiss();
                    // The pedometer is off on this path, so the dialog it opens sends PEDO,1.
                    showSwitchPedoDialog(boltWatchDataPojo.isPedoOn(), boltWatchDataPojo.isCaloriesOn());
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();

        alertDialog.show();
    }

    private void showSwitchPedoDialog(boolean isStepsOn, boolean isCaloriesOn) {

        // The three messages cover steps on with calories on, steps on only, and steps off.
        String message = isStepsOn ? isCaloriesOn ?
                "Are you sure, you want to switch off steps counter ?\n\n" +
                        "\nNote:- Disabling steps counter will also disable calories counter too."
                : "Are you sure, you want to switch off steps counter ?" :
                "Are you sure, you want to switch on steps counter ?";

        AlertDialog alertDialogSteps = new AlertDialog.Builder(mContext)
            .setCancelable(true)
                .setTitle("Step counter")
            .setMessage(message)
            .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                dialog.dismiss();
            // The command is the inverse of the current state: PEDO,0 switches off and PEDO,1
            // switches on.
            if (isStepsOn) {
                sendCustomCommandToServer("PEDO,0");
            } else {
                sendCustomCommandToServer("PEDO,1");
            }
            })
            .setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> {
                dialog.dismiss();
            })
            .create();

    alertDialogSteps.show();
    }

    private void showCaloriesConfigurationDialog(BoltWatchDataPojo boltWatchDataPojo) {

        Dialog caloriesDialog = new Dialog(mContext);
        caloriesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        caloriesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        caloriesDialog.setContentView(R.layout.dialog_calories_configuration);
        caloriesDialog.setCancelable(true);
        caloriesDialog.setCanceledOnTouchOutside(true);

        AppCompatEditText heightCalories = caloriesDialog.findViewById(R.id.edt_heightCalories);
        AppCompatEditText weightCalories = caloriesDialog.findViewById(R.id.edt_weightCalories);
        ToggleButton caloriesToggle = caloriesDialog.findViewById(R.id.toggle_calories);

        // The fields are prefilled only when calories are already on. Otherwise they start empty.
        if (boltWatchDataPojo.isCaloriesOn()) {
            caloriesToggle.setChecked(true);
            heightCalories.setText(String.valueOf(boltWatchDataPojo.getHeight()));
            weightCalories.setText(String.valueOf(boltWatchDataPojo.getWeight()));
        }

        caloriesDialog.findViewById(R.id.btn_submitCaloriesConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same object passed in, not a copy, so its fields change even before
                // saveWatchData stores them.
                BoltWatchDataPojo boltWatchDataPojo1 = boltWatchDataPojo;
                if (caloriesToggle.isChecked()) {
                    // Only emptiness is checked before parsing.
                    if (heightCalories.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, "Please enter a valid height in cms.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (weightCalories.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, "Please enter a valid weight in kgs.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    boltWatchDataPojo1.setCaloriesOn(true);
                    boltWatchDataPojo1.setHeight(Double.parseDouble(heightCalories.getText().toString().trim()));
                    boltWatchDataPojo1.setWeight(Double.parseDouble(weightCalories.getText().toString().trim()));

                    mSessionManager.saveWatchData(boltWatchDataPojo1);
                    updateBottomSheetWatch();
                    caloriesDialog.dismiss();

                } else {

                    // Switching calories off keeps the stored height and weight, so they prefill
                    // the form if calories are turned on again.
                    boltWatchDataPojo1.setCaloriesOn(false);
                    mSessionManager.saveWatchData(boltWatchDataPojo1);
                    updateBottomSheetWatch();
                    caloriesDialog.dismiss();
                }
            }
        });

        caloriesDialog.show();
    }

    public void showDialogToSettings() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.title_dialog_loc_service_inactive));
        builder.setMessage(getString(R.string.msg_dialog_enable_loc_service_gps));

        builder.setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) -> {
            // Request code 1 identifies the return from the location settings screen.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.alert_btn_cancel), (dialog, which) -> dialog.dismiss());

        Dialog alertDialog = builder.create();
        // Only outside taps are blocked. The back key still cancels because the builder is left
        // cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void getBottomSheetData() {
        String userCreds = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        // This uses Basic auth from the stored username and password. It needs pojo to be set and
        // always queries formattedDate.
        Retrofit2Client.getInstance().getExploreService().getBottomSheetItems(userCreds, String.valueOf(pojo.getDeviceId()), formattedDate)
                .enqueue(new Callback<ResponseModel<BoltBottomSheetPojo>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<BoltBottomSheetPojo>> call, Response<ResponseModel<BoltBottomSheetPojo>> response) {

                        // Non-200 responses are dropped without a message.
                        if (response.code() == 200) {
                            // The response is applied only if the sheet is still expanded when it
                            // arrives. A sheet collapsed during the request ignores the data.
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                                bottomSheetPojo = response.body().getData();
                                bottomSheetDataAdapter = null;
                                // The callback can arrive after the fragment has left its
                                // activity, so the UI is touched only while it is still added.
                                if (!isDetached() && isAdded()) {
                                    updateSheetUiForPosition();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<BoltBottomSheetPojo>> call, Throwable t) {

                        Log.d("TAG", "bottom sheet data request failure.");
                    }

                });
    }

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

    private void activateParkingModeRequest(TrackerData trackerData) {

        HashMap<String, String> parkingRequestBody = new HashMap<>();
        parkingRequestBody.put("deviceId",String.valueOf(trackerData.getDeviceid()));
        parkingRequestBody.put("mode","on");
        // Basic auth header built from the stored username and password; it is sent as a call
        // parameter instead of through an interceptor.
        final String credential = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setCancelable(false);
        pd.setMessage(mContext.getString(R.string.progress_please_wait_));
        pd.show();

        // A fresh client is built per request, with 15 s connect and read timeouts. A slow server
        // ends in onFailure, which rolls the switch back.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15,TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example/api/v1/index.php/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        requestInterface.parkingModeRequest(credential, parkingRequestBody).enqueue(new Callback<ResponseModel<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                // mContext must be an Activity for this cast. Dismissing is skipped on a destroyed
                // activity because its window no longer exists.
                if (pd.isShowing() && !((Activity)mContext).isDestroyed()) pd.dismiss();
                if (response.code() == 200){
                    if (response.body().getStatus().equals("success")){
                        mSessionManager.setParkingModeActive(true);
                        mSessionManager.addDeviceIdForParkingMode(trackerData.getDeviceid());
                        isParkingModeOn = true;
                    }else {
                        isParkingModeOn = false;
                        Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                        // Server answered but did not report success: the switch is rolled back so
                        // it does not show parking mode as on.
                        resetParkingSwitch();
                    }
                }else if (response.code() == 401){
                    // A 401 means the stored credentials were rejected, so the user is logged out
                    // instead of being asked to retry.
                    if (!((Activity)mContext).isDestroyed())BoltCommonMethods.logoutUnauthorizedUser(mContext);
                }else {
                    isParkingModeOn = false;
                    Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                    resetParkingSwitch();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                if (pd.isShowing() && !((Activity)mContext).isDestroyed()) pd.dismiss();
                isParkingModeOn = false;
                Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                resetParkingSwitch();
            }
        });
    }

    /**
     * Flips the switch back to where it was before the user touched it. The flag is then read from
     * the switch, so the two cannot disagree.
     */
    private void resetParkingSwitch() {
        // This assumes the user already flipped the switch to start the request, so one toggle
        // undoes it.
        toggleMaxxMode.toggle();
        isParkingModeOn = toggleMaxxMode.isChecked();
    }

    private void setVehicleMobilizeDialog(final TrackerData trackerData) {
        if (!((Activity)mContext).isDestroyed()){
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setCancelable(false).setTitle(mContext.getString(R.string.alert_are_you_sure))
                    .setMessage(mContext.getString(R.string.alert_disable_owl))
                    .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Without a connection the request is not attempted; the SMS fallback
                            // prompt is shown at once.
                            if (mSessionManager.isInternetAvailable())disableSpyMode(trackerData);
                            else {
                                askToMobilizeViaSms(trackerData);
                                Toast.makeText(mContext,mContext.getString(R.string.toast_no_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to mobilize leaves the vehicle immobilized, so the switch
                            // is put back to checked.
                            toggleImmobilize.setChecked(true);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = mDialog.create();
            alertDialog.show();
        }

    }

    private void disableSpyMode(TrackerData trackerData) {
        ProgressDialog progressBar = new ProgressDialog(mContext);
        progressBar.setTitle(mContext.getString(R.string.progress_please_wait));
        progressBar.setMessage(mContext.getString(R.string.alert_mobilising)+ " "+  trackerData.getName() + mContext.getString(R.string.alert_this_may_take_a_min));
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.show();

        RequestInterface requestInterface = RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class,mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseBody> showVehicleCall = requestInterface.owlMode(new Fields(String.valueOf(trackerData.getDeviceid()), "engineResume"));
        showVehicleCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> showVehicleCall, retrofit2.Response<ResponseBody> response) {
                // Stamped on every response, whatever its code or body, so the time is saved even
                // when the resume did not take.
                mSessionManager.saveLastMobilizeImmobilizeTime(System.currentTimeMillis());
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getString("status").equals("success")) {
                                // getString turns a JSON boolean into text, so both true and
                                // "true" in the data field count as a success.
                                String responseObject = jsonObject.getString("data");
                                Log.i(getClass().getSimpleName(), "success response");
                                if (responseObject.equals("true")) {
                                    handleEngineResume(trackerData);
                                } else {
                                    askToMobilizeViaSms(trackerData);
                                    Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                                            mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                askToMobilizeViaSms(trackerData);
                                Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                                        mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            askToMobilizeViaSms(trackerData);
                            Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        askToMobilizeViaSms(trackerData);
                        Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                                mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                    }
                } else if (response.code() == 401) {
                    if (!((Activity)mContext).isDestroyed())BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    askToMobilizeViaSms(trackerData);
                    Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                            mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                }

                // The progress dialog is dismissed only after the branch above has run. It is
                // skipped when the activity is already destroyed, since the dialog's window is
                // gone.
                if (!((Activity)mContext).isDestroyed()){
                    if (progressBar.isShowing())
                        progressBar.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> showVehicleCall, Throwable throwable) {
                if (!((Activity)mContext).isDestroyed() && progressBar.isShowing())progressBar.dismiss();
                askToMobilizeViaSms(trackerData);
                Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                        mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void askToMobilizeViaSms(TrackerData trackerData){
        if (!((Activity)mContext).isDestroyed()){
            new AlertDialog.Builder(mContext).setTitle("Mobilize failed.")
                    .setMessage("Due to weak internet, vehicle can not be mobilized at this time. Please retry or contact support team.")
                    .setPositiveButton(mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mSessionManager.isInternetAvailable())disableSpyMode(trackerData);
                            else {
                                // With no connection on retry, the switch is flipped back instead
                                // of starting a request that cannot go out.
                                toggleImmobilize.toggle();
                                Toast.makeText(mContext,mContext.getString(R.string.toast_no_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("Contact Help", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startFreashChatAndSendMessage(trackerData.getName());
                }
            }).create().show();
        }

    }

    private void handleEngineResume(TrackerData trackerData) {
        Type listtype = new TypeToken<Collection<Integer>>() {
        }.getType();
        // The list is stored as a JSON array of device ids. An empty stored string makes Gson
        // return null, which the next line turns into an empty list.
        ArrayList<Integer> deviceIdList = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), listtype);
        if (deviceIdList == null) deviceIdList = new ArrayList<>();
        Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_is_reactivated), Toast.LENGTH_SHORT).show();
        for (int i = 0; i < deviceIdList.size(); i++) {
            // Compares each stored id with the tracker's id; a match is removed so that the
            // reactivated vehicle no longer counts as immobilized.
            if (deviceIdList.get(i) == trackerData.getDeviceid()) {
                deviceIdList.remove(i);
                i--;
            }
        }

        // Once no immobilized vehicle is left, spy mode is switched off and the stored list is
        // cleared to an empty string, which is read back as an empty list.
        if (deviceIdList.size() > 0) {
            mSessionManager.setImmobilizedVehicleList(new Gson().toJson(deviceIdList));
        } else {
            mSessionManager.setSpyModeState(false);
            mSessionManager.setImmobilizedVehicleList("");
        }
    }

    private void showWaitDialog() {
        new AlertDialog.Builder(mContext).setCancelable(true)
                .setTitle("Wait").setMessage("Please wait 10 sec before using this feature again.")
                .setPositiveButton(mContext.getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Resets the switch so it does not stay on while the action is blocked.
                        toggleImmobilize.setChecked(false);
                    }
                }).create().show();
    }

    private void showEnableDisablePasswordPromt(TrackerData trackerData, boolean isForImmobilize){
        Dialog dialog = new Dialog(mContext);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_prompt);
        // The prompt can only be closed through its two buttons, and both of them set the switch
        // state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        AppCompatEditText edt_password = dialog.findViewById(R.id.edt_passwordPrompt);
        TextView tv_title = dialog.findViewById(R.id.text_passwordPromptTitle);
        TextView tv_message = dialog.findViewById(R.id.text_passwordPromptMessage);
        TextView tv_cancel = dialog.findViewById(R.id.text_cancelPasswordPrompt);
        TextView tv_valid = dialog.findViewById(R.id.text_okPasswordPrompt);

        tv_title.setText(mContext.getString(R.string.alert_are_you_sure));
        tv_message.setText(mContext.getString(R.string.alert_attention_enabling_owl_mode_will_immobilize_vehicle));
        tv_cancel.setText(mContext.getString(R.string.alert_btn_no));
        tv_valid.setText(mContext.getString(R.string.alert_btn_yes));

        tv_cancel.setOnClickListener(view -> {
            // Cancelling the password prompt always leaves the switch unchecked, whichever action
            // it was opened for.
            toggleImmobilize.setChecked(false);
            dialog.dismiss();
        });

        tv_valid.setOnClickListener(view -> {
            // Only the typed text is trimmed; the stored password is compared as it is. A wrong
            // entry keeps the dialog open for another try.
            if (mSessionManager.getPassword().equals(edt_password.getText().toString().trim())){
                dialog.dismiss();
                // A matching password with no connection only toasts; the switch keeps whatever
                // state the user gave it.
                if (mSessionManager.isInternetAvailable()){
                    if (isForImmobilize)callTaskToImmobilize(trackerData);
                    else disableSpyMode(trackerData);
                }else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(mContext, "Please enter a valid password.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    private void setVehicleImmobilizeDialog(final TrackerData trackerData) {
        if (!((Activity)mContext).isDestroyed()){
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setCancelable(false).setTitle(mContext.getString(R.string.alert_are_you_sure))
                    .setMessage(mContext.getString(R.string.alert_attention_enabling_owl_mode_will_immobilize_vehicle))
                    .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (mSessionManager.isInternetAvailable())callTaskToImmobilize(trackerData);
                            else {
                                immobilizeWithoutInternet(trackerData);
                                Toast.makeText(mContext,mContext.getString(R.string.toast_no_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to immobilize puts the switch back to unchecked, matching
                            // the unchanged vehicle state.
                            toggleImmobilize.setChecked(false);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = mDialog.create();
            alertDialog.show();
        }

    }

    @OnClick({R.id.btnSwitchFrag, R.id.btnSwitchFragMultiple})
    public void switchFragment() {
        switchInterface.switchFragment();
    }


    private void showDeviceData() {

        // Skips refreshing views while the fragment is detached or hidden, because the bound views
        // may not be on screen.
        if (!isDetached() && isVisible()) {
            // matches takes a regex that must cover the whole name. With this literal it acts like
            // an exact comparison.
            if (!getResources().getString(R.string.app_name).matches("MAXXTRAK")) {
                // Only one sheet is refreshed per call; the main sheet wins when both report
                // expanded.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    updateBottomSheet();
                } else if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    updateBottomSheetWatch();
                }
            }else {
                updateMaxxLinkData();
            }
        }
    }

    private void showMaxxLinkData() {
        // Marks the panel as shown so that hideMaxxLinkData knows it has something to undo.
        isMaxxDataVisible = true;
        multipleVehicleHeader.setVisibility(View.GONE);
        singleVehicleHeader.setVisibility(View.VISIBLE);
        deviceLastUpdateLayout.setVisibility(View.VISIBLE);
        Animation slide_up = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_up);
        // The animation starts before the footer becomes visible so that it slides up into place.
        footer.startAnimation(slide_up);
        footer.setVisibility(View.VISIBLE);
        updateMaxxLinkData();
        // Map padding in pixels keeps the camera and map controls clear of the header (440 top)
        // and the footer (370 bottom) shown above.
        if (mMap != null) mMap.setPadding(0,440,0,370);
    }

    private void hideMaxxLinkData() {
        // The guard stops the slide-down from replaying, and the map padding from being reset,
        // when the panel is already hidden.
        if (isMaxxDataVisible){
            isMaxxDataVisible = false;
            Animation slide_down = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_down);
            footer.startAnimation(slide_down);
            // The footer is hidden immediately; the slide-down animation still plays on the view
            // while it runs.
            footer.setVisibility(View.GONE);
            singleVehicleHeader.setVisibility(View.GONE);
            deviceLastUpdateLayout.setVisibility(View.GONE);
            multipleVehicleHeader.setVisibility(View.VISIBLE);
            if (mMap != null) mMap.setPadding(0,0,0,0);
        }
    }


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
