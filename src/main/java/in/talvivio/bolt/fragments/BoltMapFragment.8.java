package in.talvivio.bolt.fragments;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.Circle;
import com.google.android.libraries.maps.model.CircleOptions;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polygon;
import com.google.android.libraries.maps.model.PolygonOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.geofence.Geofence;
import in.talvivio.bolt.geofence.GeofenceCircle;
import in.talvivio.bolt.geofence.GeofenceGeometry;
import in.talvivio.bolt.geofence.GeofencePolygon;
import in.talvivio.bolt.geofence.GeofencePolyline;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.mapCluster.TrackerMarkerCluster;
import in.talvivio.bolt.networks.TaskCheckGeoFenceTrackerActivity;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen for tracked devices: draws the selected tracker's marker and its geofences, positions
 * the camera, and picks an info window layout for each kind of marker.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        OnRangeSelectedListener,
        OnDateSelectedListener,
        WatchItemClickedDelegate {

	
    private GoogleMap mMap;
    private LatLngBounds.Builder builder;
    private Circle mCircle;
    private Polygon mPolygon;
    private Polyline geofenceLine;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    private GetMarkerIcon getMarkerIcon;
    private boolean isShowPoi;
    /**
     * Trail points keyed by device id.
     */
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private Gson gson;
    private SessionManager mSessionManager;
    private Geofence geofence;
    /**
     * Static, so all instances share it. Keyed by device id.
     */
    private static HashMap<Integer, Marker> markerSet;
    private boolean isTrailing;
    private ArrayList<TrackerData> allTrackerList;
    private boolean isMapSetupComplete;

    private FloatingActionButton fabTrailing;

    private Context mContext;

    InfoWindowPojo pojo;
    TrackerData trackerData;

    //For Bottom Sheet
    private BottomSheetBehavior sheetBehavior;
    BottomSheetBehavior sheetBehaviorWatch;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottom_sheet;
    @BindView(R.id.bottom_sheet_watch)
    LinearLayout bottom_sheet_watch;
    @BindView(R.id.imgLockScreen)
    AppCompatImageView imgLockScreen;

    
    /**
     * Holds the first selected device id once setUpMap runs.
     */
    int device_id = 0;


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
}
