package in.talvivio.bolt.fragments;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.activity.NearbyPlacesActivity;
import in.talvivio.bolt.activity.ReachabilityActivity;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

/**
 * Map screen fragment. setUpFloatingMenu builds two floating action menus, one for a single
 * vehicle and one for several, and wires each mini button to the shared map or to another screen.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener,
        WatchItemClickedDelegate {

    private GoogleMap mMap;

    private boolean isShowPoi;

    private Context mContext;

    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;

    @BindView(R.id.multiple_actionsMainMapMultipleVehicle)
    FloatingActionsMenu menuMultipleActionMultipleVehicle;

    /**
     * While either path mode is on, both trail buttons refuse to toggle and show a toast instead.
     */
    private boolean isShowPath = false;
    private boolean isShowPathDaily = false;


    private FloatingActionButton fabWatchFinder;

    TrackerData trackerData;
    private FloatingActionButton fabTrailing;
    private FloatingActionButton fabLBSWatch;
    private FloatingActionButton fabTraffic;
    private FloatingActionButton fabReachability;

    private FloatingActionButton fabSatellite;
    private FloatingActionButton fabShowPoi;
    private FloatingActionButton fabLbsLocations;


    private FloatingActionButton fabTrafficMultiple;
    private FloatingActionButton fabTrailingMultiple;
    private FloatingActionButton fabSatelliteMultiple;
    private FloatingActionButton fabShowPoiMultiple;
    private FloatingActionButton fabNearbyVehicle;
    private FloatingActionButton fabNearbyPlaces;
    private FloatingActionButton fabNearbyVehicleMultiple;
    private FloatingActionButton fabCarFinder;
    private FloatingActionButton fabReachabilityMultiple;

    private SessionManager mSessionManager;

    private boolean isTrailing = false;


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

}
