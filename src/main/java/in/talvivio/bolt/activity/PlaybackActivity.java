/*
 * Replays a tracker's recorded path for a chosen date range on a Google map. onCreate reads the
 * device and time window from the intent and fetches path points over Retrofit: one request for a
 * single day, or a chain of per-day requests driven by handler and runnable, with every response
 * appended to data. When the last request returns and the map is ready, updateUiForPlayback turns
 * the points into parallel coordinate, timestamp and speed lists, cumulative distances and
 * detected stops, then draws the stop clusters and the path. The play button starts
 * animationRunnable, which moves pathIndex forward one point per marker animation and reposts
 * itself until playback is paused, seeked or finished; stopAnimation then resets the shared state.
 */
package in.talvivio.bolt.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.libraries.maps.CameraUpdate;
import com.google.android.libraries.maps.CameraUpdateFactory;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.SupportMapFragment;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.CameraPosition;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.android.libraries.maps.model.Polyline;
import com.google.android.libraries.maps.model.PolylineOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.prolificinteractive.materialcalendarview.CalendarDay;

import in.talvivio.bolt.CommonMethods;
import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.MarkerAnimations;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.BoltReportStopsMarkerPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.MarkerCluster;
import in.talvivio.bolt.helper.MarkerClusterRenderer;
import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.AuthenticationInterceptor;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class PlaybackActivity extends AppCompatActivity implements OnMapReadyCallback {

    private ProgressDialog pd;
    /**
     * Set when the path data arrives before the map is ready, so onMapReady can draw it later
     * instead of losing it.
     */
    private boolean pendingPlaybackDraw = false;
    private ArrayList<CalendarDay> mSelectedDateRange;
    private SessionManager mSessionManager;
    /**
     * Accumulates the path points from every fetch request in response order, so a multi-day range
     * ends up as one continuous list.
     */
    private List<BoltReportPathPojo> data;
    /**
     * Index of the point the playback marker sits on or is moving to. It is shared by the seek
     * bar, the play button and the animation runnable.
     */
    private int pathIndex = 0;
    private int deviceId;
    /**
     * Playback speed step from 0 to 3, shown as 1x to 4x. It selects the duration multipliers in
     * updateTimerSpeed.
     */
    private int forwardSpeed = 0;
    /**
     * timeStampArray, speedArray and mPlaybackPathCoordinates are rebuilt together in
     * updateUiForPlayback, so the same index refers to the same path point in all three.
     */
    ArrayList<String> timeStampArray;
    ArrayList<String> speedArray;
    ArrayList<LatLng> mPlaybackPathCoordinates;
    private Polyline mPlaybackPolyline;

    private ClusterManager<MarkerCluster> clusterManager;
    /**
     * True once the play button has started a playback session; stopAnimation clears it.
     * drawPlaybackPath only creates the marker and starts animating while it is true.
     */
    boolean start = false;
    final LatLngInterpolator latLngInterpolator = new LatLngInterpolator.Spherical();

    /**
     * Collects every path point so the camera can fit the whole route; stopAnimation reuses it to
     * zoom back out.
     */
    LatLngBounds.Builder playbackBuilder;


    @BindView(R.id.text_playbackTotalDistance)
    TextView playbackTotalDistance;
    @BindView(R.id.text_playbackCurentDistance)
    TextView playbackCurrentDistance;

    @BindView(R.id.text_playbackVehicleName)
    TextView playbackName;

    @BindView(R.id.text_playbackCurrentDate)
    TextView playbackDate;

    @BindView(R.id.seekbar_report)
    SeekBar seekBar;

    @BindView(R.id.text_reportForwardSpeed)
    TextView forwardSpeedText;

    @BindView(R.id.img_reportPauseReplay)
    AppCompatImageView pauseReplay;

    @BindView(R.id.text_reportSpeedText)
    TextView speedText;

    @BindView(R.id.layout_playbackMain)
    LinearLayout playbackLayout;

    @BindView(R.id.text_playbackStopCount)
    TextView playbackStopCount;

    @BindView(R.id.text_playbackCurrentTime)
    TextView playbackTime;

    @BindView(R.id.playBackAddress)
    TextView playBackAddress;

    GoogleMap mMap;
    Marker playbackMarker;

    private String playbackStartAddress = "";
    private String playbackEndAddress = "";
    double distanceTravelled = 0.0;

    private ArrayList<BoltReportStopsMarkerPojo> reportStopsMarkerPojoArrayList;

    private MarkerCluster clusterMarker;
    /**
     * Defaults that are replaced in onCreate by the intent's startTime and endTime extras, in
     * HH:mm form, because ":00" is appended to make full timestamps.
     */
    private String startTime = "00:00";
    private String endTime = "23:59";
    private Bitmap arrowBitmap;
    TrackerData trackerData;
    ExecutorService service;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback);
        // Created before anything else because both the seek listener and the animation runnable
        // read cumulative distances from it.
        distanceMap = new HashMap<>();
        ButterKnife.bind(this);

        mSessionManager = SessionManager.getInstance(this);

        mSelectedDateRange = new ArrayList<>();
        // deviceId selects both the tracker record loaded from Realm and the path that is
        // requested from the server.
        deviceId = getIntent().getIntExtra("deviceId", 0);
        startTime = getIntent().getStringExtra("startTime");
        endTime = getIntent().getStringExtra("endTime");
        // The selected calendar days; checkPlaybackDates makes a single request when there is one
        // day and a chained per-day request otherwise.
        mSelectedDateRange = getIntent().getParcelableArrayListExtra("dates");

        //init map view
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map1);

        // getMapAsync calls onMapReady later, so mMap stays null until then and
        // updateUiForPlayback has to check it.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
        // Worker pool for the reverse-geocoding FindAddress tasks submitted by the play button;
        // onDestroy shuts it down.
        service = Executors.newFixedThreadPool(6);
        arrowBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(PlaybackActivity.this, R.drawable.ic_map_report_arrow));

        trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
        pd = new ProgressDialog(this);
        timeStampArray = new ArrayList<>();
        speedArray = new ArrayList<>();
        playbackBuilder = new LatLngBounds.Builder();
        data = new ArrayList<>();

        // Starts the network fetch at once, possibly before the map is ready; pendingPlaybackDraw
        // covers that case.
        checkPlaybackDates();


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {


            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Jumping happens only when the user releases the thumb. The marker moves to the
            // chosen point, distance, date, time and speed are refreshed, and animation pauses so
            // the play button resumes from here.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mPlaybackPathCoordinates == null || mPlaybackPathCoordinates.size() == 0) {
                    return;
                }

                pathIndex = seekBar.getProgress();

                // Index 0 is ignored, and so is an index equal to the size, which the seek bar can
                // reach because its max is set to the point count.
                if (pathIndex > 0 && pathIndex < mPlaybackPathCoordinates.size()) {
                    if (playbackMarker == null) {
                        addTrackerMarker(mPlaybackPathCoordinates.get(pathIndex));
                    }

                    // distanceMap holds the cumulative distance for each index from 1 upward, so a
                    // hit gives the distance at once. Otherwise the segment lengths up to
                    // pathIndex are added to the current value.
                    if (distanceMap.containsKey(pathIndex)) {
                        distanceTravelled = distanceMap.get(pathIndex);
                    } else {
                        for (int i = 0; i < pathIndex; i++) {
                            if (i > 0) {
                                distanceTravelled = distanceTravelled + BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(i - 1), mPlaybackPathCoordinates.get(i));
                            }
                        }
                    }
                    // Here the tag holds the raw fix time. The info window adapter shows any tag
                    // as the time and adds the distance line.
                    playbackMarker.setTag(timeStampArray.get(pathIndex));
                    playbackDate.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(pathIndex), "yyyy-MM-dd HH:mm:ss", "MMM dd,yyyy"));
                    playbackTime.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(pathIndex), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
                    playbackCurrentDistance.setText(new DecimalFormat("#.##").format(distanceTravelled) + " Km");
                    // Calling showInfoWindow again on an open window redraws it with the new tag
                    // and distance.
                    if (playbackMarker.isInfoWindowShown()) {
                        playbackMarker.showInfoWindow();
                    }

                    // Bearing is measured from the marker's old position to the new point, so it
                    // has to be taken before setPosition. A zero bearing leaves rotation and
                    // anchor as they are.
                    float bearing = BoltCommonMethods.getAzimuthBearing(playbackMarker.getPosition(), mPlaybackPathCoordinates.get(pathIndex));
                    if (bearing != 0) {
                        if (shouldRotateMarker(trackerData)) {
                            playbackMarker.setRotation(bearing);
                        } else {
                            playbackMarker.setAnchor(0.5f, 1f);
                        }
                    }
                    playbackMarker.setPosition(mPlaybackPathCoordinates.get(pathIndex));
                    // Center the camera on the selected position, keeping the current zoom level
                    final CameraPosition.Builder builder = new CameraPosition.Builder().target(mPlaybackPathCoordinates.get(pathIndex)).zoom(mMap.getCameraPosition().zoom);
                    try {
                        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), 200, new GoogleMap.CancelableCallback() {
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
                    // The speed list stores km/h as strings; the value is truncated for display,
                    // so "42.7" shows as 42.
                    speedText.setText(String.valueOf((int) Double.parseDouble(speedArray.get(pathIndex))));
                    // Removing the pending runnable and setting isPaused stops playback at the
                    // seeked point. The next play press reposts the runnable, which first moves on
                    // to pathIndex + 1.
                    animationHandler.removeCallbacks(animationRunnable);
                    pauseReplay.setImageResource(R.drawable.ic_play_button);
                    isPaused = true;
                }
            }
        });


    }

    /**
     * Returns false, meaning the marker stays unrotated and is anchored at its bottom centre, for
     * vehicle types 3, 4, 6, 10 and 11 and for the "watch" protocol. All other trackers are turned
     * to face their heading.
     */
    final boolean shouldRotateMarker(TrackerData trackerData) {
        return trackerData.getVehicleType() != 3 && trackerData.getVehicleType() != 4 && trackerData.getVehicleType() != 6 && trackerData.getVehicleType() != 10 && trackerData.getVehicleType() != 11 && !trackerData.getProtocol().equals("watch");
    }

    /**
     * Creates the moving playback marker from the tracker's icon. It is flat and anchored at its
     * centre so rotation turns it in place, and its z-index keeps it above the other markers.
     */
    private void addTrackerMarker(LatLng trackerPosition) {
        if (trackerData == null) return;
        GetMarkerIcon getMarkerIcon = new GetMarkerIcon(PlaybackActivity.this);
        Bitmap bitmap = getMarkerIcon.getMarkerIcon(trackerData, false);
        MarkerOptions options = new MarkerOptions().position(trackerPosition).icon(BitmapDescriptorFactory.fromBitmap(bitmap)).rotation(90).title(trackerData.getName()).anchor(0.5f, 0.5f).zIndex(1.0f).flat(true);
        playbackMarker = mMap.addMarker(options);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        mMap.setMyLocationEnabled(true);
        // Draws any path that finished loading while the map was not ready yet.
        if (pendingPlaybackDraw) {
            pendingPlaybackDraw = false;
            updateUiForPlayback(data);
        }
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is dismissed before the activity goes away, and the executor is shut
        // down so no further geocoding tasks are taken.
        hideProgress();
        service.shutdown();
        super.onDestroy();
    }

    /**
     * A single day uses the session's from and to dates with the chosen times and makes one
     * request. Several days go through the runnable chain, one day per request.
     */
    private void checkPlaybackDates() {

        if (mSelectedDateRange.size() == 1) {
            String mDateFrom = mSessionManager.getSelectedDateFrom();
            String mDateTo = mSessionManager.getSelectedDateTo();
            // Builds a full timestamp, for example date plus " 08:30" plus ":00" gives "...
            // 08:30:00". It is then converted from IST to UTC for the server.
            mDateFrom = mDateFrom + " " + startTime + ":00";
            mDateTo = mDateTo + " " + endTime + ":00";
            mDateFrom = BoltCommonMethods.convertDateISTToUTC(mDateFrom, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            mDateTo = BoltCommonMethods.convertDateISTToUTC(mDateTo, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
            showProgress("Fetching playback path data, It may take a few minutes.");
            getPlaybackPath(mDateFrom, mDateTo, true);
        } else {
            showProgress("Fetching playback path data, It may take a few minutes.");
            handler.postDelayed(runnable, 0);
        }

    }

    /**
     * The dialog is shown only if it is not already visible and cannot be dismissed by the user.
     * hideProgress or updateUiForPlayback closes it.
     */
    private void showProgress(String message) {
        if (pd != null && !pd.isShowing()) {
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(message);
            pd.show();
        }
    }

    /**
     * Index of the next day in mSelectedDateRange for the per-day request chain.
     */
    private int counter = 0;
    private Handler handler = new Handler();
    /**
     * Each run sends one day's request and increments counter. The response callback posts the
     * runnable again for the next day, so requests run one after another. With startTime 08:30,
     * endTime 18:00 and days D1, D2, D3, the windows are D1 08:30:00–23:59:00, D2
     * 00:00:00–23:59:00 and D3 00:00:00–18:00:00.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (counter < mSelectedDateRange.size()) {


                String from;
                String to;

                CalendarDay day = mSelectedDateRange.get(counter);

                String date = BoltCommonMethods.convertDate(day.getDate().getTime(), "yyyy-MM-dd", false);
                String dateNow = BoltCommonMethods.convertDate(day.getDate().getTime(), "yyyy-MM-dd", false);

                if (counter == 0) {
                    from = date + " " + startTime + ":00";
                } else {
                    from = date + " 00:00:00";
                }

                boolean shouldHideProgress = false;

                // Only the last day's request carries shouldHideProgress, and that flag makes its
                // callback draw the collected data instead of continuing the chain.
                if (counter == mSelectedDateRange.size() - 1) {
                    to = dateNow + " " + endTime + ":00";
                    shouldHideProgress = true;
                } else {
                    to = dateNow + " 23:59:00";
                }

                from = BoltCommonMethods.convertDateISTToUTC(from, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                to = BoltCommonMethods.convertDateISTToUTC(to, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
                // Incremented before the request so the next posted run takes the following day
                // whether this request succeeds or fails.
                counter++;
                getPlaybackPath(from, to, shouldHideProgress);
            } else {
                // Runs when counter has passed the last day and removes any pending copy so the
                // chain ends.
                handler.removeCallbacks(runnable);
            }
        }
    };

    private void hideProgress() {
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
    }

    /**
     * Sends one authenticated path request for the given UTC window. On a non-final call, the
     * success and failure callbacks both continue the day chain; on the final call they end it,
     * then draw the data or show a toast.
     */
    private void getPlaybackPath(String mDateFrom, final String mDateTo, final boolean shouldHideProgress) {
        AuthenticationInterceptor authenticationInterceptor = new AuthenticationInterceptor(Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword()));
        // Long read and connect timeouts allow for large path responses.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).addInterceptor(authenticationInterceptor).connectTimeout(120, TimeUnit.SECONDS).build();
        Retrofit retrofit1 = new Retrofit.Builder().baseUrl("https://tracking.example/api/v1/index.php/").client(client).addConverterFactory(GsonConverterFactory.create()).build();
        RequestInterface requestInterface = retrofit1.create(RequestInterface.class);
        Call<ResponseModel<List<BoltReportPathPojo>>> reportPath = requestInterface.getPlaybackPath(deviceId, mDateFrom, mDateTo, "1");

        reportPath.enqueue(new Callback<ResponseModel<List<BoltReportPathPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltReportPathPojo>>> call, Response<ResponseModel<List<BoltReportPathPojo>>> response) {


                if (response.code() == 200) {
                    // Each successful response is appended, so data grows in request order across
                    // days.
                    data.addAll(response.body().getData());
                    if (shouldHideProgress) {
                        handler.removeCallbacks(runnable);
                        updateUiForPlayback(data);
                    } else {
                        handler.postDelayed(runnable, 0);
                    }
                } else {
                    // A failed intermediate day is skipped. A failed final day still draws
                    // whatever the earlier days returned, or shows "path not available" if nothing
                    // came back.
                    if (shouldHideProgress) {
                        handler.removeCallbacks(runnable);
                        hideProgress();
                        if (data.size() <= 0) {
                            Toast.makeText(PlaybackActivity.this, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                        } else {
                            updateUiForPlayback(data);
                        }
                    } else {
                        handler.postDelayed(runnable, 0);
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltReportPathPojo>>> call, Throwable t) {
                if (shouldHideProgress) {
                    handler.removeCallbacks(runnable);
                    hideProgress();
                    if (data.size() <= 0) {
                        Toast.makeText(PlaybackActivity.this, getString(R.string.toast_path_not_available), Toast.LENGTH_SHORT).show();
                    } else {
                        updateUiForPlayback(data);
                    }
                } else {
                    handler.postDelayed(runnable, 0);
                }
            }
        });
    }

    /**
     * Rebuilds all playback state from the fetched points. It clears the map, fills the
     * coordinate, time and speed lists and cumulative distances, places start and end markers,
     * detects stops, and then draws the stop clusters and the path. If the map is not ready it
     * only sets pendingPlaybackDraw.
     */
    private void updateUiForPlayback(List<BoltReportPathPojo> history) {
        if (mMap == null) {
            pendingPlaybackDraw = true;
            return;
        }

        // Resets the controls to a stopped, 1x state, because a redraw cancels any earlier
        // playback position.
        seekBar.setProgress(0);
        forwardSpeed = 0;
        forwardSpeedText.setText("1x");
        pauseReplay.setImageResource(R.drawable.ic_play_button);
        playbackLayout.setVisibility(View.VISIBLE);
        playbackStopCount.setVisibility(View.VISIBLE);
        mMap.clear();
        speedText.setText("0");
        mPlaybackPathCoordinates = new ArrayList<>();
        TrackerData currentTracker = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
        playbackName.setText(currentTracker.getName());

        start = false;
        pathIndex = 0;
        forwardSpeed = 0;
        timeStampArray = new ArrayList<>();
        speedArray = new ArrayList<>();
        playbackBuilder = new LatLngBounds.Builder();
        reportStopsMarkerPojoArrayList = new ArrayList<>();
        // The stop threshold in seconds is the session's stop-duration value times 60, so a value
        // of 5 gives 300 seconds.
        long stopsTimeMillis = Long.parseLong(mSessionManager.getStopDurationReport());
        long stopDurationInSeconds = stopsTimeMillis * 60;

        Location lastLocation = null;
        LatLng lastLtngLng = null;
        // Holds the fix time at which the tracker reached its current position; it is the start of
        // any stop that is later detected.
        long timeOfIgnitionOFF = 0;
        double sumOfAllDistance = 0.0;
        for (int i = 0; i < history.size(); i++) {

            Location currentLocation = new Location(LocationManager.GPS_PROVIDER);

            BoltReportPathPojo pathLocation = history.get(i);

            LatLng currentLtngLng = new LatLng(Double.parseDouble(pathLocation.getLatitude()), Double.parseDouble(pathLocation.getLongitude()));

            currentLocation.setLatitude(currentLtngLng.latitude);
            currentLocation.setLongitude(currentLtngLng.longitude);

            // Adds the length of each segment to the previous total and stores it under the
            // point's index. For segments of 0.4 and 0.6, indexes 1 and 2 map to 0.4 and 1.0.
            // Index 0 has no entry.
            if (i > 0) {
                sumOfAllDistance = sumOfAllDistance + BoltCommonMethods.getDistanceBtwLatLng(new LatLng(Double.parseDouble(history.get(i - 1).getLatitude()), Double.parseDouble(history.get(i - 1).getLongitude())), currentLtngLng);
                distanceMap.put(i, sumOfAllDistance);
            }

            mPlaybackPathCoordinates.add(currentLtngLng);
            boolean ignition = false;

            if (pathLocation.getIgnition() != null)
                ignition = pathLocation.getIgnition().equals("true");


            // The server's speed is converted from knots to km/h before it is stored as a string
            // for the speed display.
            double speed = BoltCommonMethods.convertKnotsToKmph(Double.parseDouble(pathLocation.getSpeed()));
            speedArray.add(String.valueOf(speed));


            playbackBuilder.include(currentLtngLng);


            // date is the formatted time shown in the start and end marker snippets; the raw fix
            // time goes into timeStampArray.
            String date = BoltCommonMethods.convertChinaTime(pathLocation.getFixtime(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss a");
            timeStampArray.add(pathLocation.getFixtime());

            // The first point gets a green start marker and the last a red end marker. With a
            // single point both are placed at the same spot. Their reverse-geocoded addresses are
            // kept for the info window.
            if (i == 0) {


                mMap.addMarker(new MarkerOptions()
                        .draggable(false)
                        .position(currentLtngLng)
                        .title(getString(R.string.marker_start_location))
                        .snippet(date)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));

                playbackStartAddress = BoltCommonMethods.getAddressFromPosition(currentLtngLng, this);
            }

            if (i == history.size() - 1) {

                mMap.addMarker(new MarkerOptions()
                        .draggable(false)
                        .position(currentLtngLng)
                        .title(getString(R.string.marker_end_location))
                        .snippet(date)
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                playbackEndAddress = BoltCommonMethods.getAddressFromPosition(currentLtngLng, this);
            }


            // On the first point the stop clock starts at that point's time, and its position
            // becomes the previous one, so the distance below is 0.
            if (lastLocation == null) {
                timeOfIgnitionOFF = BoltCommonMethods.getUnix(pathLocation.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                lastLocation = currentLocation;
                lastLtngLng = currentLtngLng;
            }
            // Stop detection: a stop is a run of identical positions. When the tracker moves
            // again, the time since it arrived is measured. With a 300-second threshold, arriving
            // at 10:00:00 and next moving at 10:07:00 gives 420 seconds, which records a stop at
            // the previous position. A stay that lasts to the last point is not counted, because
            // no later movement closes it.
            double distanceBwLocations = currentLocation.distanceTo(lastLocation);
            if (distanceBwLocations > 0) {
                long timeOfIgnitionOn = BoltCommonMethods.getUnix(pathLocation.getFixtime(), "yyyy-MM-dd HH:mm:ss");
                // The difference of the two getUnix values is divided by 1000 to give seconds for
                // comparison with the threshold.
                long timeGapInMillis = timeOfIgnitionOn - timeOfIgnitionOFF;
                long timeGapInSeconds = timeGapInMillis / 1000;
                String dateIgOFF = BoltCommonMethods.convertDate(timeOfIgnitionOn, "MMM dd, yyyy '@' hh:mm a", false);
                String range = BoltCommonMethods.convertDate(timeOfIgnitionOFF, "MMM dd, yyyy '@' hh:mm a", false) + " - " + dateIgOFF;
                if (timeGapInSeconds > stopDurationInSeconds) {
                    BoltReportStopsMarkerPojo reportStopsMarkerPojo = new BoltReportStopsMarkerPojo(lastLtngLng, timeGapInSeconds, 0, range);
                    reportStopsMarkerPojoArrayList.add(reportStopsMarkerPojo);
                }
                // Moving restarts the stop clock at this fix, so the next stop is measured from
                // here.
                timeOfIgnitionOFF = BoltCommonMethods.getUnix(pathLocation.getFixtime(), "yyyy-MM-dd HH:mm:ss");

            }
            lastLocation = currentLocation;
            lastLtngLng = currentLtngLng;
        }

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        playbackTotalDistance.setText(decimalFormat.format(sumOfAllDistance) + " Km");
        playbackStopCount.setText("No. of stops : " + reportStopsMarkerPojoArrayList.size());

        // Stop clusters are drawn before the path. drawPlaybackPath then sets its own info window
        // adapter over the cluster manager's one.
        drawIdleTimeMarkerOnMap(reportStopsMarkerPojoArrayList);
        hideProgress();

        drawPlaybackPath(playbackBuilder.build(), timeStampArray, speedArray);


    }

    /**
     * Puts one clustered marker on the map for each detected stop, labelled with its duration, and
     * sends map camera, marker and info window events to the cluster manager so clusters regroup
     * as the user zooms.
     */
    private void drawIdleTimeMarkerOnMap(ArrayList<BoltReportStopsMarkerPojo> reportStopsMarkerPojoArrayList) {
        if (mMap == null) {
            return;
        }

        clusterManager = new ClusterManager<>(PlaybackActivity.this, mMap);

        for (BoltReportStopsMarkerPojo reportStopsMarkerPojo : reportStopsMarkerPojoArrayList) {


            // Label rule: 60 seconds or less stays in seconds. Above that it becomes hours plus
            // the minutes left over. 45 gives "45 secs", 90 gives "1 min", and 3720 gives 1 hour
            // and 62 − 60 = 2 minutes, "1 hr 2 mins".
            String title = reportStopsMarkerPojo.getTimeGapInSeconds() + " secs";
            long timeGap = 0;
            if (reportStopsMarkerPojo.getTimeGapInSeconds() > 60) {
                timeGap = TimeUnit.SECONDS.toMinutes(reportStopsMarkerPojo.getTimeGapInSeconds());
                long getTimeGapInHours = TimeUnit.SECONDS.toHours(reportStopsMarkerPojo.getTimeGapInSeconds());
                long getTimeGapInMinutes = TimeUnit.SECONDS.toMinutes(reportStopsMarkerPojo.getTimeGapInSeconds()) - TimeUnit.HOURS.toMinutes(getTimeGapInHours);

                if (getTimeGapInMinutes == 1) {
                    title = getTimeGapInMinutes + " min";

                } else {
                    title = getTimeGapInMinutes + " mins";

                }

                if (getTimeGapInHours > 0) {
                    if (getTimeGapInHours == 1) {

                        title = getTimeGapInHours + " hr " + title;

                    } else {
                        title = getTimeGapInHours + " hrs " + title;
                    }
                }
            }


            Bitmap bitmapMarker = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(this, R.drawable.ic_idle_marker_report));
            Bitmap bitmap = BoltCommonMethods.makeBitmap(this, title, bitmapMarker);
            // timeGap passed to the cluster item is the total duration in whole minutes (62 for
            // 3720 seconds), or 0 when the stop is 60 seconds or shorter.
            MarkerCluster offsetItem = new MarkerCluster(reportStopsMarkerPojo.getLatLng(), bitmap, timeGap, reportStopsMarkerPojo.getTitle());
            clusterManager.addItem(offsetItem);

        }
        mMap.setOnCameraIdleListener(clusterManager);
        mMap.setOnMarkerClickListener(clusterManager);
        mMap.setInfoWindowAdapter(clusterManager.getMarkerManager());
        mMap.setOnInfoWindowClickListener(clusterManager);

        // Tapping a cluster zooms the camera to fit all of its items, using the same 85%-height
        // and 12%-padding box as the path view, and returning true skips the default behaviour.
        clusterManager.setOnClusterClickListener(cluster -> {
            LatLngBounds.Builder builder = LatLngBounds.builder();
            for (MarkerCluster item : cluster.getItems()) {
                builder.include(item.getPosition());
            }


            try {
                LatLngBounds bounds = builder.build();
                int width = getResources().getDisplayMetrics().widthPixels;
                // The box is the full screen width and 85% of the screen height with padding of
                // 12% of the width; on a 1080×2340 screen that is h = 1989 and padding = 129.
                double height = (getResources().getDisplayMetrics().heightPixels - ((getResources().getDisplayMetrics().heightPixels) * (0.15)));
                int h = (int) height;
                int padding = (int) (width * 0.12); // offset from edges of the map in pixels
                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, width, h, padding));
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        });

        clusterManager.setOnClusterInfoWindowClickListener(cluster -> {

        });

        // Tapping a stop marker fills its snippet with the reverse-geocoded address and remembers
        // the item for the info window adapter. Returning false lets the default click handling
        // open the info window.
        clusterManager.setOnClusterItemClickListener(clusterMarker -> {
            this.clusterMarker = clusterMarker;
            clusterMarker.setSnippet(BoltCommonMethods.getAddressFromPosition(clusterMarker.getPosition(), this));
            return false;
        });

        clusterManager.setOnClusterItemInfoWindowClickListener(clusterMarker -> {

        });


        final MarkerClusterRenderer markerClusterRenderer = new MarkerClusterRenderer(PlaybackActivity.this, mMap, clusterManager);
        clusterManager.setRenderer(markerClusterRenderer);
        clusterManager.cluster();

    }

    /**
     * Redraws the route line and direction arrows and fits the camera to bounds. When start is set
     * it also creates the playback marker and starts the animation loop. It also installs the info
     * window adapter used by every marker.
     */
    private void drawPlaybackPath(LatLngBounds bounds, ArrayList<String> timeStampArray, ArrayList<String> speedArray) {

        // The old polyline is removed so pressing play, which calls this again, does not draw a
        // second line.
        if (mPlaybackPolyline != null) {
            mPlaybackPolyline.remove();
        }

        // The seek bar range is the number of points, so each thumb position maps to a point
        // index.
        if (mPlaybackPathCoordinates.size() > 0) {
            seekBar.setMax(mPlaybackPathCoordinates.size());
        }


        // newLatLngBounds with explicit width and height works before the map view is laid out.
        // The try keeps a camera failure from stopping the drawing below.
        try {
            int width = getResources().getDisplayMetrics().widthPixels;
            double height = (getResources().getDisplayMetrics().heightPixels - ((getResources().getDisplayMetrics().heightPixels) * (0.15)));
            int h = (int) height;
            int padding = (int) (width * 0.12); // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, h, padding);
            mMap.animateCamera(cu, 2000, new GoogleMap.CancelableCallback() {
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

        mPlaybackPolyline = mMap.addPolyline(new PolylineOptions()
                .addAll(mPlaybackPathCoordinates)
                .color(Color.parseColor("#2929EF"))
                .visible(true)
                .geodesic(true)
                .width(6));


        BoltCommonMethods.addDirectionMarker(mPlaybackPathCoordinates, arrowBitmap, mMap);

        // Only a play press sets start, so the first call from updateUiForPlayback draws without
        // animating.
        if (start) {
            TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
            if (trackerData == null) return;

            if (mPlaybackPathCoordinates.size() != 0 && pathIndex < mPlaybackPathCoordinates.size()) {
                if (playbackMarker == null) {
                    addTrackerMarker(mPlaybackPathCoordinates.get(pathIndex));
                }
                animationHandler.postDelayed(animationRunnable, 0);
            }
        }


        // Only one info window adapter is active, so this one also replaces the cluster manager's
        // adapter. "Direction" markers get null contents and the map toolbar is turned off for
        // them. Other markers get a custom view that the map toolbar accompanies.
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {


            @Override
            public View getInfoContents(Marker marker) {
                View infoView = null;
                View v = getLayoutInflater().inflate(R.layout.custom_info_window, null);

                TextView title = (TextView) v.findViewById(R.id.title);
                TextView snippet = (TextView) v.findViewById(R.id.snippet1);
                TextView snippet2 = (TextView) v.findViewById(R.id.snippet2);

                if (marker.getTitle() != null) {
                    if (marker.getTitle().equals("Direction")) {
                        snippet.setVisibility(View.GONE);
                        snippet2.setVisibility(View.GONE);
                        title.setVisibility(View.GONE);
                    } else {
                        title.setText(marker.getTitle());

                        snippet2.setVisibility(View.GONE);

                        // The start and end markers show their formatted time as the snippet and
                        // their stored address on the second line.
                        if (marker.getSnippet() != null) {
                            snippet.setGravity(Gravity.CENTER_HORIZONTAL);
                            snippet.setText(marker.getSnippet());
                            if (marker.getTitle().equals(getString(R.string.marker_end_location))) {
                                snippet2.setVisibility(View.VISIBLE);
                                snippet2.setText(playbackEndAddress);
                            }
                            if (marker.getTitle().equals(getString(R.string.marker_start_location))) {
                                snippet2.setVisibility(View.VISIBLE);
                                snippet2.setText(playbackStartAddress);
                            }

                        } else {
                            // A marker without a snippet shows the address of the last stop marker
                            // that was tapped, or "N/A" if none has been tapped.
                            if (clusterMarker != null) {
                                snippet.setText(clusterMarker.getSnippet());
                                snippet.setGravity(Gravity.CENTER_HORIZONTAL);
                            } else {
                                snippet.setText("N/A");
                            }
                        }
                        // Only the playback marker has a tag. Its window shows the tagged time and
                        // the distance covered so far, and this overrides the snippet text set
                        // above.
                        if (marker.getTag() != null) {
                            snippet2.setVisibility(View.VISIBLE);
                            snippet.setText(getString(R.string.time) + ": " + marker.getTag().toString());
                            snippet2.setText("Distance: " +new DecimalFormat("####.## km").format(distanceTravelled));
                        }
                        infoView = v;
                    }
                }

                if (infoView == null) {
                    mMap.getUiSettings().setMapToolbarEnabled(false);
                } else {
                    mMap.getUiSettings().setMapToolbarEnabled(true);
                }

                return infoView;
            }

            @Override
            public View getInfoWindow(Marker marker) {
                return null;
            }
        });
    }


    //------------------- animation---------------------------

    Handler animationHandler = new Handler();
    /**
     * One playback step. It moves pathIndex to the next point, refreshes rotation, distance, date,
     * time and speed, then animates the marker there. When the animation ends it reposts itself
     * unless paused, stopped or at the last point.
     */
    Runnable animationRunnable = new Runnable() {
        @Override
        public void run() {
            // The index is incremented first, so playback from index 0 starts by moving to point
            // 1.
            pathIndex++;
            if (pathIndex < mPlaybackPathCoordinates.size()) {
                seekBar.setProgress(pathIndex);
                float bearing = 0;
                // Distance comes from distanceMap when present. Otherwise the last segment is
                // added to the running total.
                if (pathIndex > 0) {
                    if (distanceMap.containsKey(pathIndex)) {
                        distanceTravelled = distanceMap.get(pathIndex);
                    } else {
                        distanceTravelled = distanceTravelled + BoltCommonMethods.getDistanceBtwLatLng(mPlaybackPathCoordinates.get(pathIndex - 1), mPlaybackPathCoordinates.get(pathIndex));
                    }

                    bearing = BoltCommonMethods.getAzimuthBearing(playbackMarker.getPosition(), mPlaybackPathCoordinates.get(pathIndex));
                }


                // A zero bearing, for example when the point has not moved, turns the marker to
                // match the camera's bearing. Non-rotating vehicles are kept upright with a
                // bottom-centre anchor.
                if (shouldRotateMarker(trackerData)) {
                    if (bearing == 0) {
                        playbackMarker.setRotation(mMap.getCameraPosition().bearing);
                    } else {
                        playbackMarker.setRotation(bearing);
                    }
                } else {
                    playbackMarker.setRotation(0f);
                    playbackMarker.setAnchor(0.5f, 1f);
                }
                // Here the tag holds the formatted time, and the info window shows it after
                // "Time:".
                playbackMarker.setTag(BoltCommonMethods.convertChinaTime(timeStampArray.get(pathIndex), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd hh:mm:ss a"));
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                playbackCurrentDistance.setText(decimalFormat.format(distanceTravelled)+" Km");
                playbackDate.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(pathIndex), "yyyy-MM-dd HH:mm:ss", "MMM dd,yyyy"));
                playbackTime.setText(BoltCommonMethods.convertChinaTime(timeStampArray.get(pathIndex), "yyyy-MM-dd HH:mm:ss", "hh:mm a"));
                if (playbackMarker.isInfoWindowShown()) {
                    playbackMarker.showInfoWindow();
                }
                speedText.setText(String.valueOf((int) Double.parseDouble(speedArray.get(pathIndex))));

                // The marker animation time grows with the segment length and the current speed
                // multipliers, as worked out in getAnimationDuration.
                long duration = getAnimationDuration(playbackMarker.getPosition(), mPlaybackPathCoordinates.get(pathIndex));
                // The callback's state tells the animation phase: on start the camera follows the
                // marker over the same duration; on finish the loop continues or stops.
                MarkerAnimations.animateMarkerToICS(playbackMarker, mPlaybackPathCoordinates.get(pathIndex), latLngInterpolator, duration, (animator, state, value) -> {

                    // state 0: animation started; 1 and 2: animation finished
                    if (state == 0) {

                        // A zero duration, for a zero-length segment, still gets a one-second
                        // camera move.
                        int stateDuration = (int) duration;
                        if (stateDuration <= 0) {
                            stateDuration = 1000;
                        }
                        try {
                            final CameraPosition.Builder builder = new CameraPosition.Builder().target(mPlaybackPathCoordinates.get(pathIndex)).zoom(mMap.getCameraPosition().zoom);
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(builder.build()), stateDuration, new GoogleMap.CancelableCallback() {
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
                    } else if (state == 1 || state == 2) {
                        // Pausing does not cut off the segment in flight. It finishes, sees
                        // isPaused and only shows the play icon, and the loop stays stopped until
                        // play reposts the runnable.
                        if (pathIndex < mPlaybackPathCoordinates.size() && start) {
                            if (!isPaused) {
                                animationHandler.postDelayed(animationRunnable, 0);
                            } else {
                                pauseReplay.setImageResource(R.drawable.ic_play_button);
                            }
                        } else {
                            stopAnimation();
                        }
                    }
                });

            } else {
                stopAnimation();
            }

        }
    };

    /**
     * Ends playback and resets the state: the runnable is cancelled, the marker is removed, the
     * index, distance, labels and speed return to their starting values, and the camera fits the
     * whole route again.
     */
    final void stopAnimation() {
        animationHandler.removeCallbacks(animationRunnable);
        seekBar.setProgress(0);
        if (playbackMarker != null) {
            // The marker is removed and set to null so the next play press creates a new one at
            // the start point.
            playbackMarker.remove();
            playbackMarker = null;
        }
        start = false;
        pathIndex = 0;
        isPaused = true;
        distanceTravelled = 0.0;
        playbackCurrentDistance.setText("0 Km");
        playbackTime.setText("");
        playbackDate.setText("");
        speedText.setText("00");
        pauseReplay.setImageResource(R.drawable.ic_play_button);
        forwardSpeed = 0;
        forwardSpeedText.setText("1x");
        // LatLngBounds.Builder.build throws when no point has been included, so the camera fit is
        // wrapped in a try.
        try {
            LatLngBounds bounds = playbackBuilder.build();
            int width = getResources().getDisplayMetrics().widthPixels;
            double height = (getResources().getDisplayMetrics().heightPixels - ((getResources().getDisplayMetrics().heightPixels) * (0.15)));
            int h = (int) height;
            int padding = (int) (width * 0.12); // offset from edges of the map in pixels
            CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, width, h, padding);
            mMap.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cumulative distance by point index, filled in updateUiForPlayback and read by the seek bar
     * and the animation.
     */
    HashMap<Integer, Double> distanceMap;
    /**
     * Read by the animation's finish callback to decide whether to continue; set by play, pause,
     * seek and stopAnimation.
     */
    boolean isPaused = false;
    /**
     * Milliseconds per metre for segments under 100, 300, 500 and 1000 metres. These starting
     * values apply until the forward button first calls updateTimerSpeed.
     */
    int multiply1 = 40;
    int multiply2 = 20;
    int multiply3 = 8;
    int multiply4 = 2;

    /**
     * Sets the per-metre multipliers for the speed step. Smaller values at higher steps give
     * shorter animations: at step 0 a 250-metre segment takes 250 × 25 = 6250 ms, and at step 3 it
     * takes 250 × 6 = 1500 ms.
     */
    private void updateTimerSpeed() {
        if (forwardSpeed == 0) {
            multiply1 = 50;
            multiply2 = 25;
            multiply3 = 10;
            multiply4 = 2;
        } else if (forwardSpeed == 1) {
            multiply1 = 30;
            multiply2 = 16;
            multiply3 = 8;
            multiply4 = 2;
        } else if (forwardSpeed == 2) {
            multiply1 = 20;
            multiply2 = 10;
            multiply3 = 6;
            multiply4 = 1;
        } else if (forwardSpeed == 3) {
            multiply1 = 10;
            multiply2 = 6;
            multiply3 = 3;
            multiply4 = 1;


        }

    }


    /**
     * Returns the marker animation time in milliseconds. The straight-line distance in metres is
     * truncated to a whole number and multiplied by the band's factor, and any segment of 1000
     * metres or more takes a fixed 3000 ms. With the starting multipliers, 80.6 metres gives 80 ×
     * 40 = 3200 ms and zero distance gives 0.
     */
    final long getAnimationDuration(LatLng startPosition, LatLng newPosition) {
        Location mLastLocation = new Location(LocationManager.GPS_PROVIDER);
        mLastLocation.setLatitude(startPosition.latitude);
        mLastLocation.setLongitude(startPosition.longitude);
        Location mNewLocation = new Location(LocationManager.GPS_PROVIDER);
        mNewLocation.setLatitude(newPosition.latitude);
        mNewLocation.setLongitude(newPosition.longitude);
        double distance = mLastLocation.distanceTo(mNewLocation);

        long duration = 0;

        // Each distance band uses its own multiplier, so longer segments take more time but at a
        // lower rate per metre.
        if (distance < 100.0f) {
            duration = (long) distance * multiply1;

        } else if (distance < 300.0f) {
            duration = (long) distance * multiply2;

        } else if (distance < 500.0f) {

            duration = (long) distance * multiply3;

        } else if (distance < 1000.0f) {
            duration = (long) distance * multiply4;

        } else {
            duration = 3000;


        }
        return duration;

    }


    //--------------------------------Click events--------------------------------------------------------------------

    @OnClick(R.id.img_reportForward)
    void onClickForward() {


        // Each press steps the speed round 1x, 2x, 3x, 4x and back to 1x. The multipliers change
        // at once, but only segments that start later use them.
        if (forwardSpeed == 0) {
            forwardSpeed = 1;
            forwardSpeedText.setText("2x");
        } else if (forwardSpeed == 1) {
            forwardSpeed = 2;
            forwardSpeedText.setText("3x");
        } else if (forwardSpeed == 2) {
            forwardSpeed = 3;
            forwardSpeedText.setText("4x");
        } else if (forwardSpeed == 3) {
            forwardSpeed = 0;
            forwardSpeedText.setText("1x");
        }
        updateTimerSpeed();
    }


    /**
     * Handles play and pause. The first press starts a session through drawPlaybackPath; later
     * presses pause or resume the runnable. Each press also submits a reverse-geocoding task for
     * the current point.
     */
    @OnClick(R.id.img_reportPauseReplay)
    public void onClickPlayReport() {
        if (mPlaybackPathCoordinates == null || mPlaybackPathCoordinates.size() == 0) {
            Toast.makeText(this, "No path available.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Geocoding runs on the executor because Geocoder.getFromLocation blocks.
        if (pathIndex < mPlaybackPathCoordinates.size()) {
            LatLng latLng = mPlaybackPathCoordinates.get(pathIndex);
            service.submit(new PlaybackActivity.FindAddress(latLng.latitude, latLng.longitude, this));
        }

        // If no session has started, start is set before drawPlaybackPath, because that method
        // only creates the marker and posts the runnable when start is true.
        if (!start) {
            if (mPlaybackPathCoordinates.size() > 0) {
                start = true;
                isPaused = false;
                pauseReplay.setImageResource(R.drawable.ic_pause_button);
                drawPlaybackPath(playbackBuilder.build(), timeStampArray, speedArray);
            }
        } else {
            // Resuming hides the address text and posts the runnable, which continues from
            // pathIndex + 1.
            if (isPaused) {
                playBackAddress.setVisibility(View.GONE);
                pauseReplay.setImageResource(R.drawable.ic_pause_button);
                animationHandler.postDelayed(animationRunnable, 0);
                isPaused = false;

            } else {
                // Removing the callback stops a step that has not started yet. A segment already
                // animating finishes first.
                pauseReplay.setImageResource(R.drawable.ic_play_button);
                animationHandler.removeCallbacks(animationRunnable);
                isPaused = true;

            }
        }

    }

    /**
     * A task for the executor that reverse-geocodes one coordinate into the first address line of
     * the first match, using the device's default locale.
     */
    class FindAddress implements Callable<String> {

        Geocoder geocoder;
        double latitude, longitude;
        List<Address> addresses;

        /**
         * Stays empty when the geocoder finds nothing or throws IOException, so the caller gets ""
         * instead of an exception in those cases.
         */
        String address = "";

        public FindAddress(double latitude, double longitude, Context context) {
            this.latitude = latitude;
            this.longitude = longitude;
            geocoder = new Geocoder(context, Locale.getDefault());
        }

        @Override
        public String call() throws Exception {

            try {
                // Asking for one result is enough, since only the first address line is used.
                addresses = geocoder.getFromLocation(latitude, longitude, 1); // at most one result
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
