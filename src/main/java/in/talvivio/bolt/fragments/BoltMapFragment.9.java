package in.talvivio.bolt.fragments;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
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
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.adapters.BoltBottomSheetDataAdapter;
import in.talvivio.bolt.boltPojos.BoltBottomSheetPojo;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.mapCluster.TrackerMarkerCluster;
import in.talvivio.bolt.mapCluster.TrackerMarkerClusterRenderer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener,
        WatchItemClickedDelegate {
    @BindView(R.id_2.bottom_sheet)
    LinearLayout bottom_sheet;

    @BindView(R.id_2.bottom_sheet_watch)
    LinearLayout bottom_sheet_watch;

    @BindView(R.id_2.loadingDetailsLayout)
    LinearLayout loadingDetails;

    @BindView(R.id_2.imgLockScreen)
    AppCompatImageView imgLockScreen;

    TrackerData trackerData;
    InfoWindowPojo pojo;
    int device_id = 0;
    BottomSheetBehavior sheetBehaviorWatch;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    /**
     * Static, so every instance of this fragment shares one device-id-to-Marker map. It holds
     * exactly one marker per device id, for plain (unclustered) markers only.
     */
    private static HashMap<Integer, Marker> markerSet;
    private ArrayList<TrackerData> allTrackerList;
    private BoltBottomSheetDataAdapter bottomSheetDataAdapter;
    private GetMarkerIcon getMarkerIcon;
    private GoogleMap mMap;
    private BottomSheetBehavior sheetBehavior;
    private Gson gson;
    private Context mContext;
    private LatLngBounds.Builder builder;
    private SessionManager mSessionManager;
    private boolean isShowPoi;
    private boolean isMapSetupComplete;
    private boolean isDeviceTypeWatch = false;
    private BoltBottomSheetPojo bottomSheetPojo = null;
    private int sheetFragPosition = 0;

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
                        final TextView tvMarkerTitle = v.findViewById(R.id_2.tv_markerTitle);
                        final TextView tvImageCount = v.findViewById(R.id_2.tv_imageCount);
                        new TypeToken<ArrayList<String>>() {
                        }.getType();
                        final ArrayList<String> imgPaths = markerFirebasePojo.getImagePathList();
                        tvMarkerTitle.setText(markerFirebasePojo.getTitle());
                        tvImageCount.setText(imgPaths.size() + " photos");
                        return v;
                    } else if (arg0.getTitle() != null && arg0.getTitle().toLowerCase().contains("poi")) {
                        final POIModel poiModel = new Gson().fromJson(arg0.getSnippet(), POIModel.class);
                        final View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                        final TextView title = v.findViewById(R.id_2.title);
                        final TextView snippet1 = v.findViewById(R.id_2.snippet1);
                        final TextView snippet2 = v.findViewById(R.id_2.snippet2);
                        title.setText(poiModel.getTitle());
                        snippet1.setText("Address: " + poiModel.getAddress());
                        snippet2.setText("Description: " + poiModel.getDescription());
                        return v;
                    } else if (arg0.getTitle() != null && arg0.getTitle().equals("LBS Location")) {
                        return null;
                    } else {
                        final View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                        final TextView tvMarkerTitle = v.findViewById(R.id_2.tv_lat);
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
                    final TextView tvMarkerTitle = v.findViewById(R.id_2.tv_markerTitle);
                    final TextView tvImageCount = v.findViewById(R.id_2.tv_imageCount);
                    new TypeToken<ArrayList<String>>() {
                    }.getType();
                    final ArrayList<String> imgPaths = markerFirebasePojo.getImagePathList();
                    tvMarkerTitle.setText(markerFirebasePojo.getTitle());
                    tvImageCount.setText(imgPaths.size() + " photos");
                    return v;
                } else if (arg0.getTitle() != null && arg0.getTitle().toLowerCase().contains("poi")) {
                    final POIModel poiModel = new Gson().fromJson(arg0.getSnippet(), POIModel.class);
                    final View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);
                    final TextView title = v.findViewById(R.id_2.title);
                    final TextView snippet1 = v.findViewById(R.id_2.snippet1);
                    final TextView snippet2 = v.findViewById(R.id_2.snippet2);
                    title.setText(poiModel.getTitle());
                    snippet1.setText("Address: " + poiModel.getAddress());
                    snippet2.setText("Description: " + poiModel.getDescription());
                    return v;
                } else if (arg0.getTitle() != null && arg0.getTitle().equals("LBS Location")) {
                    return null;
                } else {
                    final View v = getLayoutInflater().inflate(R.layout.info_window_layout, null);
                    final TextView tvMarkerTitle = v.findViewById(R.id_2.tv_lat);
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

}
