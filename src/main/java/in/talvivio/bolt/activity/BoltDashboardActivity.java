/*
 * Shows a fleet dashboard built from the local Realm store. It fills vehicle counts by ignition
 * and inactivity state, three two-slice pie charts, a total distance, inside and outside geofence
 * counts and a horizontally paged list of per-vehicle distances. On each start it requests the
 * device list; above 100 devices it polls positions every two minutes through a Handler, otherwise
 * it opens the shared socket, and socket events arriving over EventBus recompute the counts.
 * Without the FIRST_TIME extra the distance report is fetched at once; with it, loading waits for
 * the first position-update event. Tapping a tile stores a vehicle-state filter in the session and
 * opens BoltMainActivity.
 */
package in.talvivio.bolt.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.razerdp.widget.animatedpieview.AnimatedPieView;
import com.razerdp.widget.animatedpieview.AnimatedPieViewConfig;
import com.razerdp.widget.animatedpieview.data.SimplePieInfo;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltShowGeofenceVehicleAdapter;
import in.talvivio.bolt.adapters.DashboardDistanceAdapter;
import in.talvivio.bolt.boltPojos.BoltDistanceReportPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.SocketToTracker;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.SearchItemSelectedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.GetDevicePositionCombinedTask;
import in.talvivio.bolt.networks.GetDevicesTask;
import in.talvivio.bolt.networks.SocketConnection;
import in.talvivio.bolt.networks.TurnOffNotificationTask;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import me.aflak.bluetooth.utils.ThreadHelper;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BoltDashboardActivity extends AppCompatActivity {

    @BindView(R.id.img_prevVehicle)
    AppCompatImageView img_prevVehicle;

    @BindView(R.id.img_nextVehicle)
    AppCompatImageView img_nextVehicle;

    @BindView(R.id.ic_close_dashboard)
    AppCompatImageView ic_close_dashboard;

    @BindView(R.id.list_distanceDashboard)
    RecyclerView distanceRecycler;

    @BindView(R.id.txt_total_vehicles)
    TextView txt_total_vehicles;

    @BindView(R.id.txt_inactive_vehicles_24_hrs)
    TextView txt_inactive_vehicles_24_hrs;

    @BindView(R.id.txt_total_idle_vehicles)
    TextView txt_total_idle_vehicles;

    @BindView(R.id.txt_inactive_vehicles_10_mins)
    TextView txt_inactive_vehicles_10_mins;

    @BindView(R.id.txt_ignition_on)
    TextView txt_ignition_on;

    @BindView(R.id.txt_ignition_off)
    TextView txt_ignition_off;

    @BindView(R.id.pieView_ignitionOn)
    AnimatedPieView pieView_ignitionOn;

    @BindView(R.id.pieView_ignitionOff)
    AnimatedPieView pieView_ignitionOff;

    @BindView(R.id.pieView_inactive10Mins)
    AnimatedPieView pieView_inactive10Mins;

    @BindView(R.id.txt_total_distance)
    TextView txt_total_distance;

    @BindView(R.id.txt_inside_geofence)
    TextView txt_inside_geofence;

    @BindView(R.id.txt_outside_geofence)
    TextView txt_outside_geofence;

    @BindView(R.id.text_searchVehicleDashboard)
    TextView text_searchVehicleDashboard;

    /**
     * Session singleton, assigned in onCreate after the pager setup; the click handlers, onStart
     * and onStop all read it and rely on onCreate having run first.
     */
    SessionManager mSessionManager;
    /**
     * Vehicles read from Realm in onCreate and again on the first position update; they feed the
     * distance pager, the search dialog and the comma-joined device id string sent with the report
     * request.
     */
    private ArrayList<TrackerData> trackerList;
    /**
     * Value of the SOURCE extra, handed back as fragmentFlag when onBackPressed reopens
     * BoltMainActivity.
     */
    private String source;

    /**
     * Counts last used to draw the charts; isCountChanged compares fresh counts against these so
     * the pies are rebuilt only when one of the four values moves. Because they start at zero, a
     * first reading where all four counts are zero draws no chart.
     */
    private int prevTotalCount = 0;
    private int prevInactiveCount = 0;
    private int prevIgnitionOnCount = 0;
    private int prevIgnitionOffCount = 0;
    /**
     * Both fields take the FIRST_TIME extra; isFirstTime is cleared in onEvent once positions
     * arrive and gates deferred loading, while isMainFirstTime keeps the launch value to pass back
     * in onBackPressed.
     */
    boolean isFirstTime = false;
    private boolean isMainFirstTime = false;

    /**
     * Non-cancelable wait dialog, shown only while the distance report request is in flight.
     */
    private ProgressDialog progressDialog;

    /**
     * Every tile first empties the saved device selection (stored as an empty JSON array) and
     * turns off multi-select, so BoltMainActivity opens with one state filter. The tapped view
     * then sets the state code: total 1, ignition on 2, ignition off 3, offline 24 hours 4,
     * inactive 10 minutes 5. Each view listed in the annotation has its own branch.
     */
    @OnClick({R.id.layout_offline24Hrs, R.id.layout_totalVehicles, R.id.layout_ignitionOffDash, R.id.layout_ignitionOnDash,
            R.id.txt_ignition_on, R.id.txt_ignition_off, R.id.layout_inactive_10_mins, R.id.txt_inactive_vehicles_10_mins})
    void onClickInactiveVehicles(View v) {
        BoltMainActivity.shouldClearMap = true;
        mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(new ArrayList<String>()));
        mSessionManager.setIsMultipleSelectionAllowed(false);

        if (v.getId() == R.id.layout_offline24Hrs) {
            mSessionManager.setVehicleStateSelected(4);
        } else if (v.getId() == R.id.layout_ignitionOnDash || v.getId() == R.id.txt_ignition_on) {
            mSessionManager.setVehicleStateSelected(2);
        } else if (v.getId() == R.id.layout_ignitionOffDash || v.getId() == R.id.txt_ignition_off) {
            mSessionManager.setVehicleStateSelected(3);
        } else if (v.getId() == R.id.layout_inactive_10_mins || v.getId() == R.id.txt_inactive_vehicles_10_mins) {
            mSessionManager.setVehicleStateSelected(5);
        } else if (v.getId() == R.id.layout_totalVehicles) {
            mSessionManager.setVehicleStateSelected(1);
        }

        moveToMainActivity();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_dashboard);
        ButterKnife.bind(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait));

        // Loaded before any network call so the pager can be filled offline and the device id list
        // exists for the report request.
        trackerList = RealmManager.getInstance().getAllData();
        isFirstTime = getIntent().getBooleanExtra("FIRST_TIME", false);
        source = getIntent().getStringExtra("SOURCE");
        isMainFirstTime = getIntent().getBooleanExtra("FIRST_TIME", false);

        // Horizontal layout paired with PagerSnapHelper below, so the list moves one vehicle page
        // at a time; getCurrentItem casts back to LinearLayoutManager and depends on this choice.
        LinearLayoutManager layoutManager = new LinearLayoutManager
                (this, LinearLayoutManager.HORIZONTAL, false);

        distanceRecycler.setLayoutManager(layoutManager);
        distanceRecycler.setHasFixedSize(true);
        distanceRecycler.setItemViewCacheSize(20);
        distanceRecycler.setDrawingCacheEnabled(true);
        distanceRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

// Attach SnapHelper to the RecyclerView
        new PagerSnapHelper().attachToRecyclerView(distanceRecycler);

        // Arrow visibility is recomputed only once scrolling settles, because
        // smoothScrollToPosition started by the arrow buttons is still moving when their click
        // handler returns.
        distanceRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Scrolling has stopped, handle icon visibility
                    handleIconVisibility();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        mSessionManager = SessionManager.getInstance(this);
        // With FIRST_TIME set, distance and counts both wait for onEvent. Otherwise, when online
        // the adapter is filled inside the report callback after distances are saved, when offline
        // the cached list is shown directly, and counts are computed from Realm right away in
        // either case.
        if (!isFirstTime) {
            if (mSessionManager.isInternetAvailable())
                getDistance();
            else {
                updateAdapter(trackerList);
            }
            getNoOfVehicles();
        }
    }

    /**
     * Opens BoltMainActivity in its add_vehicle fragment with showDashboard set, after
     * onClickInactiveVehicles has stored the filter it should apply.
     */
    private void moveToMainActivity() {
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.putExtra("showProgress", false);
        intent.putExtra("fragmentFlag", "add_vehicle");
        intent.putExtra("showDashboard", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * The first visible position stands in for the current page. It is -1 (NO_POSITION) when
     * nothing is laid out, which also yields false here.
     */
    public boolean hasPreview() {
        int current = getCurrentItem();
        return current > 0;
    }

    /**
     * Example with 5 pages: current 3 gives 3 < 4, true; current 4 gives false. A missing adapter
     * gives false.
     */
    public boolean hasNext() {
        RecyclerView.Adapter adapter = distanceRecycler.getAdapter();
        return adapter != null && getCurrentItem() < adapter.getItemCount() - 1;
    }

    /**
     * Steps back one page with a smooth scroll; page 0 is left as is.
     */
    public void preview() {
        int current = getCurrentItem();
        if (current > 0) {
            setCurrentItem(current - 1, true);
        }
    }

    /**
     * Steps forward one page unless already on the last one; with no adapter set it does nothing.
     */
    public void next() {
        final RecyclerView.Adapter adapter = distanceRecycler.getAdapter();
        if (adapter == null) {
            return;
        }
        int current = getCurrentItem();
        if (current < adapter.getItemCount() - 1) {
            setCurrentItem(current + 1, true);
        }
    }

    /**
     * Returns RecyclerView.NO_POSITION (-1) before the first layout pass or when the adapter is
     * empty; requireNonNull throws if the layout manager was never set.
     */
    private int getCurrentItem() {
        return ((LinearLayoutManager) Objects.requireNonNull
                (distanceRecycler.getLayoutManager())).findFirstVisibleItemPosition();
    }

    private void setCurrentItem(int position, boolean smooth) {
        if (smooth) {
            distanceRecycler.smoothScrollToPosition(position);
        } else {
            distanceRecycler.scrollToPosition(position);
        }
    }

    /**
     * Builds a "yyyy-MM-dd" range ending today. From the 7th onward it starts on the 1st of the
     * month, e.g. the 15th gives 1st to 15th. Before the 7th the month-to-date span would be
     * short, so it covers the last seven days instead, e.g. on the 4th it starts seven days before
     * today, in the previous month.
     */
    private void getDistance() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        Calendar calendar1 = Calendar.getInstance();
        String startDateMonth = BoltCommonMethods.convertDate(calendar.getTime().getTime(),
                "yyyy-MM-dd", false);
        String endDateMonth = BoltCommonMethods.convertDate(calendar1.getTime().getTime(),
                "yyyy-MM-dd", false);

        int currentDay = calendar1.get(Calendar.DAY_OF_MONTH);
        //if now day is less than 7, get weekly distance data
        if (currentDay < 7){
            String startDateWeek = BoltCommonMethods.convertDate(System.currentTimeMillis() -
                    TimeUnit.DAYS.toMillis(7), "yyyy-MM-dd", false);

            getDistanceAllVehicles(startDateWeek, endDateMonth);
        } else {
            getDistanceAllVehicles(startDateMonth, endDateMonth);
        }
    }

    /**
     * The picked vehicle narrows the pager to a single page and its name fills the search field;
     * trackerList itself is unchanged, so clearing restores the full list.
     */
    @OnClick(R.id.text_searchVehicleDashboard)
    void onClickSearch() {
        BoltCommonMethods.showSearchVehcleDialog(this, false, trackerList, new SearchItemSelectedDelegate() {
            @Override
            public void onItemSelected(TrackerData item) {
                text_searchVehicleDashboard.setText(item.getName());
                ArrayList<TrackerData> singleItemList = new ArrayList<>();
                singleItemList.add(item);
                updateAdapter(singleItemList);
            }
        });
    }

    /**
     * Resets the field to its hint and rebuilds the pager from the full vehicle list.
     */
    @OnClick(R.id.ic_clear_selected_vehicle)
    void onClickClearSearch() {
        text_searchVehicleDashboard.setText("");
        text_searchVehicleDashboard.setHint(getString(R.string.xml_hint_search_vehicle));

        updateAdapter(trackerList);
    }

    /**
     * A fresh adapter is set on every call, which returns the pager to its first page; the arrows
     * are then recomputed against the new item count.
     */
    private void updateAdapter(ArrayList<TrackerData> trackerList) {
        distanceRecycler.setAdapter(new DashboardDistanceAdapter(this, trackerList));
        handleIconVisibility();
    }

    /**
     * Visibility is recomputed at once and again by the scroll listener when the smooth scroll
     * stops.
     */
    @OnClick(R.id.img_prevVehicle)
    void onClickPrevVehicle() {
        if (hasPreview()) {
            preview();
        }
        handleIconVisibility();
    }

    /**
     * Same pattern as the previous arrow: move if a later page exists, then refresh both arrows.
     */
    @OnClick(R.id.img_nextVehicle)
    void onClickNextVehicle() {
        if (hasNext()) {
            next();
        }
        handleIconVisibility();
    }

    /**
     * Previous is shown only past the first page, next only before the last; GONE removes the
     * arrow from layout rather than just hiding it.
     */
    private void handleIconVisibility() {

        if (hasPreview()) {
            img_prevVehicle.setVisibility(View.VISIBLE);
        } else {
            img_prevVehicle.setVisibility(View.GONE);
        }

        if (hasNext()) {
            img_nextVehicle.setVisibility(View.VISIBLE);
        } else {
            img_nextVehicle.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.ic_close_dashboard)
    public void closeDashboard() {
        onBackPressed();
    }

    /**
     * Instead of the default back behaviour, starts BoltMainActivity with the launch-time
     * FIRST_TIME value and the original SOURCE as its fragment flag.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.putExtra("showProgress", false);
        intent.putExtra("FIRST_TIME", isMainFirstTime);
        intent.putExtra("fragmentFlag", source);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Realm returns five counts under the selected branch and per-user device filters, read here
     * as index 0 inactive 10 minutes, 1 ignition on, 2 ignition off, 3 offline 24 hours, 4 idle.
     * The total adds indices 0 to 3 only. Example: 3, 12, 5, 2, 7 gives a total of 22 with 7 idle
     * shown separately.
     */
    private void getNoOfVehicles() {
        ArrayList<String> selectedBranchList = mSessionManager.getSelectedBranchList();
        ArrayList<String> deviceIdListAgainstUsernameList = mSessionManager.getDeviceIdListAgainstUsernameList();
        ArrayList<Integer> counts = RealmManager.getInstance()
                .getDashboardData(selectedBranchList, deviceIdListAgainstUsernameList,true);

        int ignitionOnCount = counts.get(1);
        int ignitionOffCount = counts.get(2);
        int inactiveOffline24Hrs = counts.get(3);
        int inactiveIdleCount = counts.get(4);
        int inactiveOffline10Mins = counts.get(0);
        int totalVehiclesCount = ignitionOnCount + ignitionOffCount + inactiveOffline24Hrs + inactiveOffline10Mins;

        txt_total_vehicles.setText(String.valueOf(totalVehiclesCount));
        txt_inactive_vehicles_24_hrs.setText(String.valueOf(inactiveOffline24Hrs));
        txt_total_idle_vehicles.setText(String.valueOf(inactiveIdleCount));
        // Counts below ten are padded to two digits, e.g. 7 shows as "07" and 12 as "12"; the
        // 24-hour, idle and total fields are not padded.
        if (inactiveOffline10Mins < 10) {
            txt_inactive_vehicles_10_mins.setText("0" + inactiveOffline10Mins);
        } else {
            txt_inactive_vehicles_10_mins.setText(String.valueOf(inactiveOffline10Mins));
        }
        if (ignitionOnCount < 10) {
            txt_ignition_on.setText("0" + ignitionOnCount);
        } else {
            txt_ignition_on.setText(String.valueOf(ignitionOnCount));
        }
        if (ignitionOffCount < 10) {
            txt_ignition_off.setText("0" + ignitionOffCount);
        } else {
            txt_ignition_off.setText(String.valueOf(ignitionOffCount));
        }

        double totalDistanceAway = RealmManager.getInstance().getTotalDistance(selectedBranchList, deviceIdListAgainstUsernameList);
        // Pattern keeps at most one fraction digit with HALF_EVEN rounding and appends a literal "
        // km"; 1234.56 becomes "1234.6 km", 5.0 becomes "5 km" and 0.5 becomes ".5 km", since no
        // integer digit is required.
        DecimalFormat decimalFormat = new DecimalFormat("##.# km");
        txt_total_distance.setText(decimalFormat.format(totalDistanceAway));


        int insideGeofenceCount = RealmManager.getInstance()
                .getVehiclesInsideGeofence(selectedBranchList, deviceIdListAgainstUsernameList);
        txt_inside_geofence.setText(String.valueOf(insideGeofenceCount));

        // Outside is derived rather than queried, e.g. 22 total with 9 inside shows 13.
        txt_outside_geofence.setText(String.valueOf(totalVehiclesCount - insideGeofenceCount));

        // The previous values are stored before drawing, so the next call compares against what is
        // now on screen.
        if (isCountChanged(totalVehiclesCount, ignitionOnCount, ignitionOffCount, inactiveOffline10Mins)) {
            prevTotalCount = totalVehiclesCount;
            prevIgnitionOnCount = ignitionOnCount;
            prevIgnitionOffCount = ignitionOffCount;
            prevInactiveCount = inactiveOffline10Mins;
            createChart(totalVehiclesCount, inactiveOffline10Mins, ignitionOnCount, ignitionOffCount);
        }
    }

    /**
     * True when any of the four counts differs from the values last drawn; the idle count is not
     * compared, so a change in idle vehicles alone does not redraw the charts.
     */
    private boolean isCountChanged(int totalCount, int ignitionOnCount, int ignitionOffCount, int inactiveCount) {
        boolean isChanged = false;
        if (prevTotalCount != totalCount)
            isChanged = true;
        if (prevIgnitionOnCount != ignitionOnCount)
            isChanged = true;
        if (prevIgnitionOffCount != ignitionOffCount)
            isChanged = true;
        if (prevInactiveCount != inactiveCount)
            isChanged = true;

        return isChanged;
    }

    /**
     * Each pie has two slices: one state's count and the rest of the total. Example: total 22 with
     * 12 ignition on gives slices 12 and 10 on that ring. The three configs differ only in their
     * data, and each view gets its own config object.
     */
    private void createChart(int totalVehiclesCount, int inactiveOffline10Mins, int ignitionOnCount, int ignitionOffCount) {
        AnimatedPieViewConfig config = new AnimatedPieViewConfig();
        AnimatedPieViewConfig config1 = new AnimatedPieViewConfig();
        AnimatedPieViewConfig config2 = new AnimatedPieViewConfig();

        SimplePieInfo pieInfo1 = new SimplePieInfo();
        pieInfo1.setColor(getResources().getColor(R.color.color_inactive));
        pieInfo1.setValue(inactiveOffline10Mins);
        SimplePieInfo pieInfo2 = new SimplePieInfo();
        pieInfo2.setColor(Color.parseColor("#5b5b5b"));
        pieInfo2.setValue(totalVehiclesCount - inactiveOffline10Mins);

        SimplePieInfo pieInfo3 = new SimplePieInfo();
        pieInfo3.setColor(Color.parseColor("#30AE9F"));
        pieInfo3.setValue(ignitionOnCount);
        SimplePieInfo pieInfo4 = new SimplePieInfo();
        pieInfo4.setColor(Color.parseColor("#5b5b5b"));
        pieInfo4.setValue(totalVehiclesCount - ignitionOnCount);

        SimplePieInfo pieInfo5 = new SimplePieInfo();
        pieInfo5.setColor(getResources().getColor(R.color.default_red));
        pieInfo5.setValue(ignitionOffCount);
        SimplePieInfo pieInfo6 = new SimplePieInfo();
        pieInfo6.setColor(Color.parseColor("#5b5b5b"));
        pieInfo6.setValue(totalVehiclesCount - ignitionOffCount);

        // Labels and pie animation are turned off, so each ring shows only its colored
        // proportions.
        config.startAngle(0.9224089f).addData(pieInfo1)
                .addData(pieInfo2)
                .drawText(false)
                .duration(1200)
                .textSize(26)
                .strokeWidth(30)
                .animaPie(false)
                .focusAlphaType(16)
                .textGravity(32);

        pieView_inactive10Mins.applyConfig(config);
        pieView_inactive10Mins.start();

        config1.startAngle(0.9224089f).addData(pieInfo3)
                .addData(pieInfo4)
                .drawText(false)
                .duration(1200)
                .textSize(26)
                .strokeWidth(30)
                .animaPie(false)
                .focusAlphaType(16)
                .textGravity(32);

        pieView_ignitionOn.applyConfig(config1);
        pieView_ignitionOn.start();

        config2.startAngle(0.9224089f).addData(pieInfo5)
                .addData(pieInfo6)
                .drawText(false)
                .duration(1200)
                .textSize(26)
                .strokeWidth(30)
                .animaPie(false)
                .focusAlphaType(16)
                .textGravity(32);

        pieView_ignitionOff.applyConfig(config2);
        pieView_ignitionOff.start();
    }

    /**
     * Delivered on the main thread. On a first-time launch the first position update reloads the
     * vehicle list from Realm and starts the distance fetch exactly once, since the flag is then
     * cleared. Counts are recomputed on every event, position update or not.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SocketToTracker event) {
        if (isFirstTime) {
            if (event.isPositionUpdate()) {
                trackerList = RealmManager.getInstance().getAllData();
                isFirstTime = false;
                getDistance();
            }
        }
        getNoOfVehicles();
    }

    /**
     * Registration is guarded because EventBus rejects registering the same subscriber twice; the
     * device list is requested on every start, including returns from the background.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        getDeviceDataRequest();
    }

    /**
     * Unregistering and removing the timer stop all updates while hidden; the socket is closed
     * only in socket mode (100 devices or fewer), matching the choice made in
     * getDeviceDataRequest.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        timerHandler.removeCallbacks(timerRunnable);

        if (mSessionManager.getDeviceCount() <= 100) {
            SocketConnection.getInstance().disconnectSocket();
        }
    }

    /**
     * Nothing is started when offline. The device task's result is not read here; the callback
     * only picks the update mode from the device count. The lifecycle check drops a response that
     * arrives after onStop, so no polling or socket is started for a stopped screen. Removing
     * pending callbacks before posting keeps a single polling chain when onStart runs again.
     */
    private void getDeviceDataRequest() {
        if (mSessionManager.isInternetAvailable()) {
            GetDevicesTask getDevicesTask = new GetDevicesTask(this, result -> {
                ThreadHelper.run(true, this, new Runnable() {
                    @Override
                    public void run() {
                        //IF DEVICELIST SIZE IS GREATER THAN 100 THEN POLL POSITIONS PERIODICALLY
                        //ELSE SOCKET IT.
                        if (mSessionManager.getDeviceCount() > 100) {
                            timerHandler.removeCallbacks(timerRunnable);
                            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                                timerHandler.postDelayed(timerRunnable, 0);
                            }
                            // In polling mode a first-time launch also runs
                            // TurnOffNotificationTask; socket mode does not.
                            if (isFirstTime) {
                                new TurnOffNotificationTask(BoltDashboardActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        } else if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                            SocketConnection.getInstance().connectSocket(BoltDashboardActivity.this);
                        }
                    }
                });

            }, false, false);
            getDevicesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Created with the no-argument constructor during field initialization, so it posts to the
     * looper of the thread that builds the activity.
     */
    Handler timerHandler = new Handler();
    /**
     * Each run starts one combined position fetch and reposts itself 120000 ms (two minutes) later
     * from finally, so an exception from starting the task does not end the cycle; only
     * removeCallbacks stops it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                new GetDevicePositionCombinedTask(BoltDashboardActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                //also call the same runnable to call it at regular interval
                timerHandler.postDelayed(timerRunnable, 120000);
            }
        }
    };

    /**
     * Skips showing when already visible or when the activity is destroyed.
     */
    private void showProgress() {
        if (progressDialog != null  && !progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.show();
        }
    }

    /**
     * Mirror of showProgress: dismisses only a visible dialog on a live activity.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }


    /**
     * An empty vehicle list yields an empty id string, and the method returns before showing the
     * dialog or making a request. Requests carry an HTTP Basic header built from the saved
     * username and password, with 60 second read and connect timeouts. A new Retrofit client is
     * built on each call.
     */
    private void getDistanceAllVehicles(String startDate, String endDate) {
        String deviceId = getDeviceIdString();
        if (deviceId.isEmpty()) return;

        showProgress();
        String authToken = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://tracking.example/api/v1/index.php/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface client = retrofit.create(RequestInterface.class);
        Call<ResponseModel<List<BoltDistanceReportPojo>>> reportData =
                client.getDistanceReport(authToken, deviceId, startDate, endDate);

        reportData.enqueue(new Callback<ResponseModel<List<BoltDistanceReportPojo>>>() {
            @Override
            public void onResponse(@NonNull Call<ResponseModel<List<BoltDistanceReportPojo>>> call, @NonNull Response<ResponseModel<List<BoltDistanceReportPojo>>> response) {


                // 200 saves the report rows to Realm and then rebuilds the pager from trackerList
                // so the pages read the stored distances; 204 and other codes only dismiss the
                // dialog and show a toast. A 200 with no body makes requireNonNull throw.
                int status = response.code();
                if (status == 200) {
                    RealmManager.getInstance().saveDistanceData(Objects.requireNonNull(response.body()).getData());
                    hideProgress();

                    updateAdapter(trackerList);
                } else if (status == 204) {
                    hideProgress();
                    Toast.makeText(BoltDashboardActivity.this, "No data for monthly & weekly distance.", Toast.LENGTH_SHORT).show();
                }
                else {
                    hideProgress();
                    Toast.makeText(BoltDashboardActivity.this, "Unable to fetch monthly & weekly distance.", Toast.LENGTH_SHORT).show();
                }
            }

            // Network or parse failure ends the same way as a non-200 code: dialog dismissed,
            // error toast shown.
            @Override
            public void onFailure(@NonNull Call<ResponseModel<List<BoltDistanceReportPojo>>> call, @NonNull Throwable t) {
                hideProgress();
                Toast.makeText(BoltDashboardActivity.this, "Unable to fetch monthly & weekly distance.", Toast.LENGTH_SHORT).show();

            }
        });

    }

    /**
     * Joins device ids with commas and no trailing separator, e.g. 11, 12, 15 gives "11,12,15"; an
     * empty list gives an empty string, which stops the report request.
     */
    private String getDeviceIdString() {
        StringBuilder deviceId = new StringBuilder();
        for (int i = 0; i < trackerList.size(); i++) {
            if (i == 0) {
                deviceId.append(trackerList.get(i).getDeviceid());
            } else {
                deviceId.append(",").append(trackerList.get(i).getDeviceid());
            }
        }
        return deviceId.toString();
    }

    /**
     * One handler for both geofence tiles; only the inside tile passes true.
     */
    @OnClick({R.id.layout_insideGeofence, R.id.layout_outsideGeofence})
    void onClickGeofence(View v) {
        showGeofenceVehicles(v.getId() == R.id.layout_insideGeofence);
    }

    /**
     * Lists vehicle names from Realm under the same branch and per-user filters as the geofence
     * counts. The dialog closes on an outside touch, back or its dismiss button.
     */
    private void showGeofenceVehicles(boolean isInsideVehicles) {
        final Dialog dialog = new Dialog(this);
        // Transparent window background lets the layout's own background show; the title feature
        // must be requested before setContentView, as Android rejects feature requests after
        // content is added.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_vehicle_list);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView textTitle = dialog.findViewById(R.id.text_titleVehicleList);
        if (isInsideVehicles) {
            textTitle.setText("Inside geofence");
        } else {
            textTitle.setText("Outside geofence");
        }
        RecyclerView list_vehicleName = dialog.findViewById(R.id.list_vehicleList);
        list_vehicleName.setLayoutManager(new LinearLayoutManager(this));
        ArrayList<String> selectedBranchList = mSessionManager.getSelectedBranchList();
        ArrayList<String> deviceIdListAgainstUsernameList = mSessionManager.getDeviceIdListAgainstUsernameList();
        ArrayList<String> vehicleNames;
        if (isInsideVehicles) {
            vehicleNames = RealmManager.getInstance()
                    .getInsideGeofenceVehicleNames(selectedBranchList, deviceIdListAgainstUsernameList);
        } else {
            vehicleNames = RealmManager.getInstance()
                    .getOutsideGeofenceVehicleNames(selectedBranchList, deviceIdListAgainstUsernameList);
        }

        BoltShowGeofenceVehicleAdapter adapter = new BoltShowGeofenceVehicleAdapter(this, vehicleNames);
        list_vehicleName.setAdapter(adapter);

        dialog.findViewById(R.id.btn_dismissGeofenceVehicles).setOnClickListener(v1 -> dialog.dismiss());
        dialog.show();
    }
}
