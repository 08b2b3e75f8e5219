package in.talvivio.bolt.fragments;
import android.graphics.Color;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.MarkerAnimations;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.mapCluster.TrackerMarkerCluster;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * Map screen for tracker markers. It handles map, marker and my-location clicks, calendar date and
 * range picks, and watch list clicks, so one instance serves every selection mode.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener,
        GoogleMap.OnMapClickListener,
        OnRangeSelectedListener,
        OnDateSelectedListener,
        WatchItemClickedDelegate {


    @BindView(R.id.bottom_sheet_watch)
    LinearLayout bottom_sheet_watch;
    BottomSheetBehavior sheetBehaviorWatch;
    @BindView(R.id.bottom_sheet)
    LinearLayout bottom_sheet;
    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;
    @BindView(R.id.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;
    TrackerData trackerData;
    InfoWindowPojo pojo;
    private GoogleMap mMap;
    private LatLngBounds.Builder builder;
    private BottomSheetBehavior sheetBehavior;
    private Polyline mPolyline;
    private boolean fitBounds = true;
    private ClusterManager<TrackerMarkerCluster> mClusterManager;
    /**
     * Static, so it is shared by every instance of this fragment. It maps device id to that
     * device's marker when markers are not clustered.
     */
    private static HashMap<Integer, Marker> markerSet;
    final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();
    private SessionManager mSessionManager;
    private boolean isMapSetupComplete;
    private int pathDeviceId = 0;
    private Gson gson;
    int device_id = 0;
    private boolean isDeviceTypeWatch = false;
    private ArrayList<Integer> expiredIdsList;

    private ArrayList<LatLng> latLngArray;
    private boolean isShowPath;
    private boolean isShowPathDaily;
    private GetMarkerIcon getMarkerIcon;

    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private HashMap<Integer, Polyline> trailingPolylineHashMap;
    private boolean isTrailing;

    private HashMap<Integer, Boolean> animationCheckMap;
    private HashMap<Integer, ArrayList<LatLng>> animationMap;
    private Handler animationHandler = new Handler();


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
                    trackerData = RealmManager.getInstance().getTrackerByDeviceId(expiredList.get(i).intValue());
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
}
