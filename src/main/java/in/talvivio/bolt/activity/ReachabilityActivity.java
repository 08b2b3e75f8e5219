/*
 * Builds and submits a reachability alert: the user picks a tracked vehicle, a target area, a date
 * range, a start time and two delivery flags, and the screen posts them as one request. The target
 * area is either a new location or a stored geofence. A new location is the map camera's target
 * plus a radius typed in kilometres and drawn as a circle. A stored geofence is read from Realm
 * and drawn as a circle or polygon. Camera idle events copy the camera target into latitude and
 * longitude and start a reverse-geocode on a thread pool. The calendar callbacks save dates in
 * SessionManager as yyyy-MM-dd, and the request reads them back from there.
 */
package in.talvivio.bolt.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.MapStyleOptions;
import com.google.android.libraries.maps.model.Polygon;
import com.google.android.libraries.maps.model.PolygonOptions;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;

import in.talvivio.bolt.OneDayDecorator;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.searchPlaces.PlacesSearchActivity;
import in.talvivio.bolt.adapters.SelectGeofenceAdapter;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.geofence.Geofence;
import in.talvivio.bolt.geofence.GeofenceCircle;
import in.talvivio.bolt.geofence.GeofenceGeometry;
import in.talvivio.bolt.geofence.GeofencePolygon;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.GeofenceDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.SearchItemSelectedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.AuthenticationInterceptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Registers itself as the map-ready, vehicle-search, calendar, geofence-pick and camera-idle
 * callback, so shared state moves between those callbacks only through the fields below.
 */
public class ReachabilityActivity extends AppCompatActivity implements OnMapReadyCallback, SearchItemSelectedDelegate, OnRangeSelectedListener, OnDateSelectedListener, GeofenceDelegate, GoogleMap.OnCameraIdleListener {

    /**
     * Null until onMapReady runs; the two mode toggles return early while it is null.
     */
    private GoogleMap mMap;
    /**
     * newLocation picks the request shape: true sends lat, lng and radius, false sends
     * geofence_id.
     */
    private boolean newLocation = true, existingGeofence = false, isEmailChecked = false, isAppNotificationChecked = false;
    /**
     * startTime is HH:mm and is sent as reach_time. dateFrom and dateTo are display strings only;
     * an empty one blocks submission. deviceId stays "0" when no tracker is stored.
     */
    private String deviceId = "0", selectedVehicleName = "", startTime = "00:00", dateFrom = "", dateTo = "";
    /**
     * Set by camera idle or by a place search result. A value of 0 is treated as unset when
     * submitting, so a target exactly on the equator or prime meridian also counts as unset.
     */
    private double latitude, longitude;
    private int geofenceId;
    /**
     * ARGB colours shared by every circle and polygon drawn here: an opaque outline and a
     * translucent fill of the same blue.
     */
    int strokeColor = 0xff0000ff, shadeColor = 0x650000FF;
    /**
     * Raw radius text in kilometres, mirrored from the edit field. "" and "0" both mean no circle
     * when camera idle or the new-location toggle redraws.
     */
    String radius = "0";
    private ArrayList<TrackerData> allTrackerDetails;
    private ProgressDialog progressDialog;
    private FusedLocationProviderClient mFusedLocationClient;
    private List<CalendarDay> mSelectedDateRange;
    /**
     * Set in onCreate to two months ahead and used as the calendar's latest selectable day.
     */
    private Calendar calendar;
    private Dialog dialog;
    private List<GeofenceResponse> geofenceResponseList;
    private SessionManager sessionManager;
    /**
     * Last geofence circle and polygon added by createGeofence; mMap.clear() removes them from the
     * map without resetting these references.
     */
    private Circle circle;
    private Polygon mPolygon;
    /**
     * Runs reverse-geocode lookups so the blocking Geocoder call stays off the UI thread.
     */
    ExecutorService service;

    @BindView(R.id.txtSelectVehicle)
    TextView txtSelectVehicle;
    @BindView(R.id.toggleNotifications)
    ToggleButton toggleNotifications;
    @BindView(R.id.txtSelectDateAndTime)
    TextView txtSelectDateAndTime;
    @BindView(R.id.toggleEmail)
    ToggleButton toggleEmail;
    @BindView(R.id.txtReachabilityGoogleAddress)
    TextView txtReachabilityGoogleAddress;
    @BindView(R.id.edtReachabilityRadius)
    EditText edtReachabilityRadius;
    @BindView(R.id.toggleNewLocation)
    ToggleButton toggleNewLocation;
    @BindView(R.id.layoutNewLocation)
    LinearLayout layoutNewLocation;
    @BindView(R.id.toggleExistingGeofence)
    ToggleButton toggleExistingGeofence;
    @BindView(R.id.layoutExistingGeofence)
    LinearLayout layoutExistingGeofence;
    @BindView(R.id.txtSelectGeofence)
    TextView txtSelectGeofence;

    private static final int AUTOCOMPLETE_REQUEST_CODE = 1003;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reachability);
        ButterKnife.bind(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.mapReachability);
        if (mapFragment != null) {
            // onMapReady arrives later, so mMap is null for the rest of onCreate and for any early
            // callback.
            mapFragment.getMapAsync(this);
        }

        allTrackerDetails = new ArrayList<>();
        // The first stored tracker is preselected so the request has a device even if the user
        // never opens the picker.
        allTrackerDetails = RealmManager.getInstance().getAllData();
        if (allTrackerDetails != null && allTrackerDetails.size() > 0) {
            deviceId = String.valueOf(allTrackerDetails.get(0).getDeviceid());
            txtSelectVehicle.setText(allTrackerDetails.get(0).getName());
        }

        calendar = Calendar.getInstance();
        // Two months ahead of now; openDateAndTime uses it as the maximum calendar date.
        calendar.add(Calendar.MONTH, 2);
        sessionManager = SessionManager.getInstance(this);

        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        // The two toggles only mirror their state into flags that postReachability turns into 1 or
        // 0.
        toggleEmail.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                isEmailChecked = true;
            } else {
                isEmailChecked = false;
            }
        });

        toggleNotifications.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked){
                isAppNotificationChecked = true;
            } else {
                isAppNotificationChecked = false;
            }
        });

        geofenceResponseList = new ArrayList<>();
        // Geofences stored as polylines are left out, since createGeofence draws only circles and
        // polygons. The first remaining one is preselected as the geofence_id default.
        geofenceResponseList = RealmManager.getInstance().getGeofencesExcludingPolyline();
        if (geofenceResponseList.size() > 0) {
            geofenceId = geofenceResponseList.get(0).getId();
            txtSelectGeofence.setText(geofenceResponseList.get(0).getName());
        }

        service = Executors.newFixedThreadPool(6);

        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // With GPS off, the user is offered the system location settings. onCreate still carries
        // on.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            showDialogToSettings();
        }
        // With neither location permission, onCreate returns here. This skips both the
        // last-location camera move and the radius watcher attached below.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The last known fix centres the camera at zoom 17. It also arms the idle listener, so the
        // first settle geocodes that spot and sets latitude and longitude.
        mFusedLocationClient.getLastLocation()
                .addOnSuccessListener(this, location -> {
                    // A fix that comes before the map is ready leaves the camera where it is.
                    if (location != null && mMap != null) {
                        CameraPosition cameraPosition = new CameraPosition.Builder()
                                .target(new LatLng(location.getLatitude(), location.getLongitude()))
                                .zoom(17)
                                .build();
                        mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                        mMap.setOnCameraIdleListener(this::onCameraIdle);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });

        // Only afterTextChanged does work. Every edit clears the whole map, so a drawn geofence
        // shape is removed as well.
        edtReachabilityRadius.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // radius is updated on each keystroke, so camera idle and the new-location toggle
                // redraw with the latest text.
                radius = s.toString();
                try {
                    Double.parseDouble(radius);
                } catch (NumberFormatException e) {
                    // Not a number yet, such as the "." that ".5" starts with: no radius.
                    radius = "";
                }
                if (!radius.isEmpty()) {
                    // The previous circle is dropped before the new one is drawn, so only one
                    // radius circle shows at a time.
                    mMap.clear();
                    LatLng latLng = new LatLng(latitude, longitude);
                    CircleOptions c = new CircleOptions();
                    c.center(latLng);

                    c.fillColor(shadeColor);
                    c.strokeColor(strokeColor);
                    // The field is read as kilometres and CircleOptions takes metres. For example,
                    // "2.5" becomes 2500 m.
                    c.radius(Double.parseDouble(radius) * 1000);
                    c.strokeWidth(3.0f);
                    // The circle just added is passed to getZoomLevel so the camera zooms to fit
                    // it. For example, "1" gives 1000 m and zoom 14.
                    Circle cc = mMap.addCircle(c);

                    CameraPosition cameraPosition = new CameraPosition.Builder()
                            .target(latLng)
                            .zoom(getZoomLevel(cc))
                            .build();
                    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
                    mMap.animateCamera(cameraUpdate);
                } else {
                    // An emptied field, or one that is not a number yet, removes the circle, and
                    // radius becomes "" again.
                    mMap.clear();
                }
            }
        });
    }

    /**
     * Picks a zoom level that fits the circle with a margin. The radius is widened by half,
     * divided by 500 m, and the log base 2 of that is subtracted from 16. For 1000 m: 1500 / 500 =
     * 3, log2(3) is about 1.58, and 16 - 1.58 = 14.42, truncated to 14. For 100 m: 150 / 500 = 0.3
     * gives 17. A null circle gives 11. onMapReady caps the map at zoom 20.
     */
    public int getZoomLevel(Circle circle) {
        int zoomLevel = 11;
        if (circle != null) {
            double radius = circle.getRadius() + circle.getRadius() / 2;
            double scale = radius / 500;
            zoomLevel = (int) (16 - Math.log(scale) / Math.log(2));
        }
        return zoomLevel;
    }

    /**
     * Offers to open the system location-source settings. onActivityResult handles only the
     * place-search request code, so coming back from settings changes nothing here.
     */
    public void showDialogToSettings() {
        AlertDialog.Builder builder = new AlertDialog.Builder(ReachabilityActivity.this);
        builder.setTitle(getString(R.string.title_dialog_loc_service_inactive));
        builder.setMessage(getString(R.string.msg_dialog_enable_loc_service_gps));
        builder.setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            }
        });
        builder.setNegativeButton(getString(R.string.alert_btn_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        Dialog mDialog = builder.create();
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }

    @OnClick(R.id.txtSelectVehicle)
    void oncLickSelectVehicle() {
        // The picker calls back onItemSelected(TrackerData), which updates deviceId and the label.
        if (allTrackerDetails.size() > 0) {
            BoltCommonMethods.showSearchVehcleDialog(ReachabilityActivity.this, false, allTrackerDetails, this);
        }
    }

    @OnClick(R.id.txtReachabilityGoogleAddress)
    public void onClickGoogleAddress() {
        Intent intent = new Intent(this, PlacesSearchActivity.class);
        // The result comes back in onActivityResult under the same 10001 code.
        startActivityForResult(intent, 10001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 10001) {
            if (resultCode == RESULT_OK) {
                // A missing extra reads as 0. postReachability then treats that coordinate as no
                // location chosen.
                LatLng latLng = new LatLng(data.getDoubleExtra("placeLatitude", 0), data.getDoubleExtra("placeLongitude", 0));
                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .target(latLng)
                        .zoom(17)
                        .build();

                // latitude and longitude are set right away, but the camera idle armed below later
                // overwrites them with the camera target.
                latitude = latLng.latitude;
                longitude = latLng.longitude;
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                mMap.setOnCameraIdleListener(this::onCameraIdle);
                // The place's own address shows first. When the camera settles, onCameraIdle's
                // geocoder result may replace it with the reverse-geocoded address line.
                txtReachabilityGoogleAddress.setText(data.getStringExtra("placeAddress"));
            } else {
                // Any result other than RESULT_OK for the place search, including a plain cancel,
                // shows the search-not-completed dialog.
                BoltCommonMethods.showSearchCannotCompletedDialog(this);
            }
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Caps zoom at 20, which bounds getZoomLevel results for very small circles.
        mMap.setMaxZoomPreference(20.0f);

        // On API 23 and up without either location permission, this returns early. The my-location
        // layer, the style and the camera-move listener are then never set.
        if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(this, R.raw.style_json));
        // Each camera move re-arms the idle listener, which onCameraIdle removes again. So every
        // pan or zoom that comes to rest triggers exactly one geocode and redraw.
        mMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                Log.d("sd", "sdv");
                mMap.setOnCameraIdleListener(ReachabilityActivity.this::onCameraIdle);
            }
        });
    }

    @Override
    public void onItemSelected(TrackerData model) {
        // Only the id and name are kept; deviceId is sent as a string.
        deviceId = String.valueOf(model.getDeviceid());
        selectedVehicleName = model.getName();
        txtSelectVehicle.setText(selectedVehicleName);
    }

    /**
     * Reset by openDateAndTime each time the dialog opens. If it is still false on confirm, today
     * is used for both ends of the range.
     */
    private boolean isDateSelected = false;

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {
        // A single tap sets both ends of the range to that day. The session copy in yyyy-MM-dd is
        // what the request sends, while the fields hold the display form.
        if (selected) {
            isDateSelected = true;
            dateFrom = BoltCommonMethods.convertDate(date.getDate().getTime(), "MMMM dd,yyyy", false);
            sessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(date.getDate().getTime(), "yyyy-MM-dd", false));
            dateTo = BoltCommonMethods.convertDate(date.getDate().getTime(), "MMMM dd,yyyy", false);
            sessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(date.getDate().getTime(), "yyyy-MM-dd", false));
        } else {
            // Deselecting clears dateFrom and resets startTime. dateTo and the saved session dates
            // keep their previous values.
            isDateSelected = false;
            dateFrom = "";
            startTime = "00:00";
        }
    }

    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        isDateSelected = true;
        mSelectedDateRange = dates;
        dateFrom = BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "MMMM dd,yyyy", false);
        sessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "yyyy-MM-dd", false));
        dateTo = BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "MMMM dd,yyyy", false);
        sessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "yyyy-MM-dd", false));
        txtSelectDateAndTime.setText(dateFrom + " - " + dateTo);
    }

    /**
     * A static search dialog for geofences. It is filled once with the whole list, and each edit
     * to the search box replaces the adapter with a filtered one. The dialog closes itself after a
     * pick.
     */
    public static void showSearchVehicleModelDialog(Context context, List<GeofenceResponse> list, GeofenceDelegate delegate) {
        Dialog searchDialog = new Dialog(context);
        searchDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        searchDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        searchDialog.setContentView(R.layout.select_geofence_list);
        searchDialog.setCanceledOnTouchOutside(true);
        searchDialog.setCancelable(true);
        RecyclerView modelsList = searchDialog.findViewById(R.id.list_searchDialog);
        EditText edtIndexSearch = searchDialog.findViewById(R.id.edt_searchIndexSearchDialog);
        modelsList.setLayoutManager(new LinearLayoutManager(context));
        edtIndexSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is lowercased here and lowercased again inside the filter, so matching
                // ignores case either way.
                updateModelListAdapter(context, modelsList, s.toString().toLowerCase(), list, delegate, searchDialog);
            }
        });
        updateModelListAdapter(context, modelsList, "", list, delegate, searchDialog);
        searchDialog.show();
    }

    /**
     * Filters by case-insensitive substring on the trimmed query, so "depot" matches "North
     * Depot". An empty or whitespace-only query shows the source list itself rather than a copy.
     * Either way, the wrapped delegate forwards the pick and then dismisses the dialog.
     */
    private static void updateModelListAdapter(Context context, RecyclerView list, String modelText, List<GeofenceResponse> groupListSource, GeofenceDelegate modelSelectionDelegate, Dialog searchDialog) {
        ArrayList<GeofenceResponse> vParksListTemp = new ArrayList<>();

        if (!modelText.trim().equals("")) {
            for (GeofenceResponse hutParkMapping : groupListSource) {
                if (hutParkMapping.getName().toLowerCase().contains(modelText.trim().toLowerCase())) {
                    vParksListTemp.add(hutParkMapping);
                }
            }
            list.setAdapter(new SelectGeofenceAdapter(context, vParksListTemp, new GeofenceDelegate() {
                @Override
                public void onItemSelected(GeofenceResponse model) {
                    modelSelectionDelegate.onItemSelected(model);
                    searchDialog.dismiss();
                }
            }));
        } else {
            list.setAdapter(new SelectGeofenceAdapter(context, groupListSource, new GeofenceDelegate() {
                @Override
                public void onItemSelected(GeofenceResponse model) {
                    modelSelectionDelegate.onItemSelected(model);
                    searchDialog.dismiss();
                }
            }));
        }
    }

    @Override
    public void onItemSelected(GeofenceResponse model) {
        // The id picked here is what postReachability sends as geofence_id in existing-geofence
        // mode.
        geofenceId = model.getId();
        txtSelectGeofence.setText(model.getName());
        // createGeofence adds the shape without clearing the map first.
        createGeofence();
    }

    @OnClick(R.id.txtSelectGeofence)
    public void selectGeofence() {
        // this::onItemSelected resolves to the GeofenceResponse overload because the target type
        // is GeofenceDelegate.
        showSearchVehicleModelDialog(this, geofenceResponseList, this::onItemSelected);
    }

    @OnClick(R.id.btnSubmitReachabilityAlert)
    public void postReachability() {
        String getRadius = edtReachabilityRadius.getText().toString().trim();

        // Radius and location are checked only in new-location mode. Geofence mode relies on the
        // preselected or picked geofenceId.
        if (newLocation) {
            if (getRadius.isEmpty()) {
                Toast.makeText(this, "Please enter radius", Toast.LENGTH_SHORT).show();
                return;
            }

            if (latitude == 0 || longitude == 0) {
                Toast.makeText(this, "Please select a location for alerts", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Dates are required in both modes. startTime already defaults to 00:00.
        if (dateFrom.isEmpty() || dateTo.isEmpty()) {
            Toast.makeText(this, "Please select date & time", Toast.LENGTH_SHORT).show();
            return;
        }

        // Every call is authenticated with HTTP Basic credentials from the session, through an
        // interceptor on a client with 30-second read and connect timeouts.
        AuthenticationInterceptor interceptor = new AuthenticationInterceptor(Credentials.basic(
                sessionManager.getUsername(), sessionManager.getPassword()));

        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(interceptor)
                .build();


        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://tracking.example/api/v1/index.php/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        HashMap<String, Object> analyticsHashMap = new HashMap<>();
        String credentials = sessionManager.getUsername() + ":" + sessionManager.getPassword();
        // The authorization value is also built by hand from the same user:password pair,
        // Base64-encoded without line breaks, and passed as an argument to postReachabilityAlert.
        String authHeader = "Basic%20" + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);

        analyticsHashMap.put("device_id", deviceId);
        // The radius goes up as the trimmed text, in kilometres, as the user typed it. The circle
        // on the map is drawn from the same text converted to metres.
        if (newLocation) {
            analyticsHashMap.put("lat", latitude);
            analyticsHashMap.put("lng", longitude);
            analyticsHashMap.put("radius", getRadius);
        } else {
            analyticsHashMap.put("geofence_id", geofenceId);
        }

        // These are the yyyy-MM-dd values saved by the calendar callbacks or by the confirm
        // button's today default, not the display fields.
        analyticsHashMap.put("from", sessionManager.getSelectedDateFrom());
        analyticsHashMap.put("to", sessionManager.getSelectedDateTo());
        analyticsHashMap.put("reach_time", startTime);
        if (isAppNotificationChecked){
            analyticsHashMap.put("web", 1);
        }else {
            analyticsHashMap.put("web", 0);
        }

        if (isEmailChecked){
            analyticsHashMap.put("email", 1);
        }else {
            analyticsHashMap.put("email", 0);
        }

        // Shown before enqueueing. Both callbacks hide it, so the dialog closes on success, on an
        // error code and on a network failure.
        showProgress();
        Call<ResponseBody> responseCall = requestInterface.postReachabilityAlert(authHeader, analyticsHashMap);
        responseCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgress();
                // Only 204 counts as success and closes the screen. Any other code, 200 included,
                // shows the retry message and leaves the form as it is.
                if (response.code() == 204) {
                    Toast.makeText(ReachabilityActivity.this, "Alert added successfully", Toast.LENGTH_LONG).show();
                    finish();
                } else {
                    Toast.makeText(ReachabilityActivity.this, "Request failed, Please try again.", Toast.LENGTH_SHORT).show();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                Toast.makeText(ReachabilityActivity.this, "Request failed, Please try again.", Toast.LENGTH_SHORT).show();
                Log.d("TAG", "TAG");
            }
        });
    }

    /**
     * Each opening builds a new dialog and resets the date selection, but keeps startTime from
     * before. Only the start-time picker is shown; the end picker and its label are hidden.
     */
    @OnClick(R.id.txtSelectDateAndTime)
    public void openDateAndTime() {
        isDateSelected = false;
        mSelectedDateRange = new ArrayList<>();
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_date);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        MaterialCalendarView materialCalendarView = dialog.findViewById(R.id.calendarView);
        TimePicker dialogTimePickers = dialog.findViewById(R.id.timePicker_playbackStart);
        TimePicker dialogEndTimePickers = dialog.findViewById(R.id.timePicker_playbackEnd);
        TextView text_startTime = dialog.findViewById(R.id.txtStartTime);
        TextView text_endTime = dialog.findViewById(R.id.txtEndTime);
        text_endTime.setVisibility(View.GONE);
        dialogEndTimePickers.setVisibility(View.GONE);

        text_startTime.setText("Select Time");
        dialogTimePickers.setIs24HourView(true);
        dialogEndTimePickers.setIs24HourView(true);

        // Black text on both pickers, set through a helper, because the dialog window behind them
        // is transparent.
        BoltCommonMethods.setTimePickerTextColor(dialogTimePickers, getResources().getColor(R.color.black));
        BoltCommonMethods.setTimePickerTextColor(dialogEndTimePickers, getResources().getColor(R.color.black));

        // The pickers are set to 00:00 and 23:59 only on API 23 and up, since setHour and
        // setMinute need that level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            dialogTimePickers.setHour(0);
            dialogTimePickers.setMinute(0);

            dialogEndTimePickers.setHour(23);
            dialogEndTimePickers.setMinute(59);
        }


        // Zero-pads hour and minute into HH:mm. For example, 7 and 5 give "07:05". startTime
        // changes only when the user moves the picker.
        dialogTimePickers.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String sMinute = "", sHour = "";
                if (minute < 10) {
                    sMinute = "0" + minute;
                } else {
                    sMinute = String.valueOf(minute);
                }

                if (hourOfDay < 10) {
                    sHour = "0" + hourOfDay;
                } else {
                    sHour = String.valueOf(hourOfDay);
                }

                startTime = sHour + ":" + sMinute;
            }
        });

        dialogEndTimePickers.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                String sMinute = "", sHour = "";
                if (minute < 10) {
                    sMinute = "0" + minute;
                } else {
                    sMinute = String.valueOf(minute);
                }

                if (hourOfDay < 10) {
                    sHour = "0" + hourOfDay;
                } else {
                    sHour = String.valueOf(hourOfDay);
                }
            }
        });

        // Confirm fills in today for both ends when no day was picked, then shows the range and
        // start time on the label.
        dialog.findViewById(R.id.text_confirmDate).setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onClick(View view) {
                if (startTime.isEmpty()) {
                    Toast.makeText(ReachabilityActivity.this, "Please select date & time", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isDateSelected) {
                    dateFrom = BoltCommonMethods.convertDate(System.currentTimeMillis(), "MMMM dd, yyyy", false);
                    sessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy-MM-dd", false));
                    dateTo = BoltCommonMethods.convertDate(System.currentTimeMillis(), "MMMM dd, yyyy", false);
                    sessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy-MM-dd", false));
                }
                txtSelectDateAndTime.setText(dateFrom + " - " + dateTo + " @ " + startTime);
                dialog.dismiss();
            }
        });

        // Selectable days run from today up to the two-months-ahead calendar set in onCreate.
        materialCalendarView.state().edit().setMinimumDate(Calendar.getInstance().getTime()).setMaximumDate(calendar.getTime()).commit();
        materialCalendarView.setSelectionColor(getResources().getColor(R.color.lightGreen));
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        materialCalendarView.addDecorator(new OneDayDecorator());
        // Range mode reports a drag through onRangeSelected and a single tap through
        // onDateSelected.
        materialCalendarView.setOnRangeSelectedListener(this);
        materialCalendarView.setOnDateChangedListener(this);
    }

    /**
     * Both helpers skip a destroyed activity, so a network callback that arrives after the screen
     * is gone does not touch the dialog's window.
     */
    private void showProgress() {
        if (progressDialog == null) return;
        if (!progressDialog.isShowing() && !isDestroyed()) progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog == null) return;
        if (progressDialog.isShowing() && !isDestroyed()) progressDialog.dismiss();
    }

    @OnClick(R.id.toggleNewLocation)
    public void setToggleNewLocation() {
        if (mMap == null) return;
        // The my-location layer is shown only in new-location mode, and only with a location
        // permission. The existing-geofence toggle turns it off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        // Switching modes changes which fields postReachability validates and sends.
        newLocation = true;
        existingGeofence = false;
        toggleNewLocation.setChecked(true);
        toggleExistingGeofence.setChecked(false);
        layoutNewLocation.setVisibility(View.VISIBLE);
        layoutExistingGeofence.setVisibility(View.GONE);
        // Clearing removes any drawn geofence before the radius circle is redrawn.
        mMap.clear();

        // The circle is redrawn around the last camera target at a fixed zoom 12 here, not the
        // fitted zoom getZoomLevel gives.
        if (!radius.isEmpty() && !radius.equals("0")) {
            mMap.clear();
            LatLng latLng = new LatLng(latitude, longitude);
            CircleOptions c = new CircleOptions();
            c.center(latLng);
            c.fillColor(shadeColor);
            c.strokeColor(strokeColor);

            c.radius(Double.parseDouble(radius) * 1000);
            c.strokeWidth(3.0f);
            mMap.addCircle(c);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(12)
                    .build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            mMap.animateCamera(cameraUpdate);
        }
    }

    private void createGeofence() {
        // The geofence is looked up again by id from Realm, and nothing is drawn when it is
        // missing. Its geometry decides the shape; a geometry that is neither a circle nor a
        // polygon draws nothing.
        GeofenceResponse geofenceResponse = RealmManager.getInstance().getParticularGeofence(geofenceId);
        if (geofenceResponse == null) return;
        Geofence geofence = new Geofence(geofenceResponse);
        GeofenceGeometry geometry;
        geometry = geofence.getGeometry();
        if (geometry instanceof GeofenceCircle) {
            GeofenceCircle geofenceCircle = (GeofenceCircle) geometry;

            LatLng latLng = new LatLng(geofenceCircle.getCenterLatitude(), geofenceCircle.getCenterLongitude());

            // The stored circle radius is passed to the map as it is, without the
            // kilometre-to-metre step used for typed radii.
            CircleOptions circleOptions = new CircleOptions()
                    .center(latLng)
                    .radius(geofenceCircle.getRadius())
                    .fillColor(shadeColor)
                    .strokeColor(strokeColor)
                    .strokeWidth(3.0f);
            circle = mMap.addCircle(circleOptions);
            // The shape is tagged with the geofence name and made clickable.
            circle.setTag(geofenceResponse.getName());
            circle.setClickable(true);
            mMap.setOnCircleClickListener(orCircle -> {
            });

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng).zoom(12).build();
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } else if (geometry instanceof GeofencePolygon) {
            GeofencePolygon geofencePolygon = (GeofencePolygon) geometry;

            ArrayList<LatLng> coordinateList = new ArrayList<>();

            // Each stored vertex is turned into a LatLng in order, so the polygon keeps the stored
            // winding.
            for (int i = 0; i < geofencePolygon.getCoordinates().size(); i++) {
                coordinateList.add(new LatLng(geofencePolygon.getCoordinates().get(i).getLat(), geofencePolygon.getCoordinates().get(i).getLon()));
            }
            PolygonOptions rectOptions = new PolygonOptions()
                    .addAll(coordinateList)
                    .fillColor(shadeColor)
                    .strokeColor(strokeColor)
                    .strokeWidth(3f);

            mPolygon = mMap.addPolygon(rectOptions);
            mPolygon.setTag(geofenceResponse.getName());
            mPolygon.setClickable(true);
            mMap.setOnPolygonClickListener(polygon -> {
            });

            // The bounds cover every vertex, so the camera fits the whole polygon.
            // LatLngBounds.Builder needs at least one included point to build.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < geofencePolygon.getCoordinates().size(); i++) {
                builder.include(new LatLng(geofencePolygon.getCoordinates().get(i).getLat(), geofencePolygon.getCoordinates().get(i).getLon()));
            }
            LatLngBounds bounds = builder.build();
            // The padding is 12% of screen width, and the map height is taken as 85% of screen
            // height. For example, on a 1080 x 2340 screen this gives 129 px padding and a 1080 x
            // 1989 area.
            int padding = (int) (getResources().getDisplayMetrics().widthPixels * 0.12);

            int width = getResources().getDisplayMetrics().widthPixels;
            int height = getResources().getDisplayMetrics().heightPixels;
            int heightMap = (int) (height - (height * 0.15));
            CameraUpdate cUpdate = CameraUpdateFactory.newLatLngBounds(bounds, width, heightMap, padding);
            // The bounds fit is animated over 1000 ms.
            mMap.animateCamera(cUpdate, 1000, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    @OnClick(R.id.toggleExistingGeofence)
    public void setToggleExistingGeofence() {
        if (mMap == null) return;
        // Existing-geofence mode hides the my-location dot. Disabling it needs no permission
        // check.
        mMap.setMyLocationEnabled(false);
        newLocation = false;
        existingGeofence = true;
        mMap.clear();
        toggleNewLocation.setChecked(false);
        toggleExistingGeofence.setChecked(true);
        layoutNewLocation.setVisibility(View.GONE);
        layoutExistingGeofence.setVisibility(View.VISIBLE);
        // The map is cleared first, so only the selected geofence shows. The typed radius stays in
        // radius for when the user switches back.
        createGeofence();
    }

    @Override
    public void onCameraIdle() {
        // The settled camera target becomes the alert location. This is why a place search or a
        // last-location fix ends up in latitude and longitude only after the camera rests.
        latitude = mMap.getCameraPosition().target.latitude;
        longitude = mMap.getCameraPosition().target.longitude;
        // Local copies are kept so the background task and the staleness check compare against
        // this idle's target.
        double lat = latitude, lng = longitude;
        // The geocoder task runs on the pool, and its address is set once the lookup finishes,
        // if the camera has not settled elsewhere by then.
        service.submit(() -> {
            // call() runs directly on the pool thread, so the blocking lookup never runs on the UI
            // thread.
            String found = new FindAddress(lat, lng, this).call();
            runOnUiThread(() -> {
                if (lat == latitude && lng == longitude) txtReachabilityGoogleAddress.setText(found);
            });
            return found;
        });
        // Redraws the radius circle around the new centre and zooms to fit it.
        if (!radius.isEmpty() && !radius.equals("0")) {
            mMap.clear();
            LatLng latLng = new LatLng(latitude, longitude);
            CircleOptions c = new CircleOptions();
            c.center(latLng);
            c.fillColor(shadeColor);
            c.strokeColor(strokeColor);
            c.radius(Double.parseDouble(radius) * 1000);
            c.strokeWidth(3.0f);
            Circle cc = mMap.addCircle(c);

            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(latLng)
                    .zoom(getZoomLevel(cc))
                    .build();
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
            mMap.animateCamera(cameraUpdate);
        }
        // Removes itself so the fitting animation just started does not immediately geocode again.
        // The next camera move, place result or location fix re-arms it.
        mMap.setOnCameraIdleListener(null);
    }

    /**
     * Reverse-geocodes one coordinate pair into the first address line of the best match. It keeps
     * the coordinates given at construction, so the result belongs to that pair even if the camera
     * has moved since.
     */
    class FindAddress implements Callable<String> {
        double latitude, longitude;
        List<Address> addresses;
        String address = "";
        Geocoder geocoder;

        public FindAddress(double lat, double lng, Context context) {
            this.latitude = lat;
            this.longitude = lng;
            // Uses the device's default locale, so address lines come back in the user's language
            // where the geocoder supports it.
            this.geocoder = new Geocoder(context, Locale.getDefault());
        }

        @Override
        public String call() throws Exception {
            try {
                // Asks for at most one result.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);

                // No match leaves address as "", which then clears the label on the UI thread.
                if (addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return address;
        }
    }
}
