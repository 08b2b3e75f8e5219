package in.talvivio.bolt.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Base64;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.MarkerAnimations;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltDevicePathPojo;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.NetworkPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * A simple {@link Fragment} subclass.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener, WatchItemClickedDelegate {

    /**
     * Spherical interpolation is used when animating markers along paths.
     */
    final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

    int device_id = 0;
    private Context mContext;
    private FloatingActionButton fabTrailing;
    private FloatingActionButton fabTrailingMultiple;

    private SessionManager mSessionManager;
    private LocationManager mlocManager;

    private boolean isTrailing;

    //Path polyline
    private ArrayList<LatLng> latLngArray;
    private Polyline mPolyline;

    //Trailing polyline
    private HashMap<Integer, Polyline> trailingPolylineHashMap;
    private HashMap<Integer, ArrayList<LatLng>> trailingLatlngHashMap;
    private LatLngBounds.Builder builder;

    //mapset to store all markers
    private static HashMap<Integer, Marker> markerSet;
    private GoogleMap mMap;

    private ArrayList<TrackerData> allTrackerList;

    private List<BoltReportPathPojo> data;

    private boolean isShowPath;
    private boolean isShowPathDaily;

    @BindView(R.id.img_satelliteMap)
    AppCompatImageView satelliteMapImage;

    private int pathDeviceId = 0;

    @BindView(R.id.layout_sheetTripPath)
    LinearLayout layout_sheetTripPath;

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

}
