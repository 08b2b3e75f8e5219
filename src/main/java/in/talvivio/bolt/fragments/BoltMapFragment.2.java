package in.talvivio.bolt.fragments;

import android.animation.Animator;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.MarkerAnimations;
import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltWatchBottomSheetAdapter;
import in.talvivio.bolt.boltPojos.MobileNumberPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.CallDriver;
import in.talvivio.bolt.helper.ShareVehicle;
import in.talvivio.bolt.interfaces.FragmentSwitchInterface;
import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.MarkerAnimationDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.aflak.bluetooth.utils.ThreadHelper;
import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
                                                         GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener, WatchItemClickedDelegate {

    private Handler animationHandler = new Handler();
    private boolean fitBounds = true;
    private FragmentSwitchInterface switchInterface;
    private ArrayList<Integer> expiredIdsList;
    private SessionManager mSessionManager;
    private GoogleMap mMap;
    private static HashMap<Integer, Marker> markerSet;
    private Context mContext;
    private BottomSheetBehavior sheetBehavior;
    TrackerData trackerData;
    private ArrayList<Marker> imageMarkerList;
    private GetMarkerIcon getMarkerIcon;
    private Gson gson;
    private HashMap<Integer, ArrayList<LatLng>> animationMap;
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private HashMap<Integer, Boolean> animationCheckMap;
    private ArrayList<LatLng> latLngArray;
    private LatLngBounds.Builder builder;

    private LocationManager mlocManager;
    private Calendar calendar;
    private boolean isShowPath, isTrailing, isShowPathDaily;
    private boolean isMapSetupComplete;
    private boolean isLocked;
    /**
     * Interpolates along the great circle between the two positions.
     */
    final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
    private CallDriver callDriver;
    @BindView(R.id.imgLockScreen)
    AppCompatImageView imgLockScreen;
    @BindView(R.id.layout_sheetCall)
    LinearLayout layout_sheetCall;
    @BindView(R.id.layout_live_share)
    LinearLayout layout_live_share;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottom_sheet;
    @BindView(R.id.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;
    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    boolean fuel_click;
    //Watch
    LatLngBounds.Builder playbackBuilder;
    @BindView(R.id.bottom_sheet_watch)
    LinearLayout bottom_sheet_watch;
    BottomSheetBehavior sheetBehaviorWatch;

    /**
     * This array runs in parallel with events_type_watch, and index i in each describes the same
     * event. Reordering one array without the other mismatches the rows.
     */
    String[] events_name_watch = {"Calories", "Steps","Sleep", "Geofence", "Network","Battery"};

    String[] events_type_watch = {"00", "00","0", "OUT" , "Connected","80"};

    @BindView(R.id.bottom_sheet_top_recycler_watch)
    RecyclerView bottom_sheet_top_recycler_watch;
    BoltWatchBottomSheetAdapter  boltBottomSheetAdapterWatch;
    int device_id=0;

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
        callDriver = new CallDriver();
    }
    private int deviceCount = 0;

    private boolean isDeviceTypeWatch=false;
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

}
