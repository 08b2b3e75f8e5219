/*
 * Shows vehicle reports on one screen. The user picks a report type, one vehicle or all vehicles,
 * and a date or date range, and then one of several REST calls fills the matching RecyclerView.
 * The choices live in fields such as reportType, deviceId, isSelectAll and isKmReport. The chosen
 * dates are stored through SessionManager, and each report request reads its from and to values
 * there. When trip or daily summary results arrive, a timed walk fetches marker details for each
 * selected day (and, in all-vehicles mode, for each device) through BoltMarkerFirebaseHandler,
 * adds them to markerList, and then rebuilds the adapter. Branch selection, report-type selection
 * and connectivity changes arrive through dialogs and EventBus events that update the same fields.
 */
package in.talvivio.bolt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import com.unnamed.b.atv.model.TreeNode;
import com.unnamed.b.atv.view.AndroidTreeView;

import in.talvivio.bolt.OneDayDecorator;
import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.BoltReachabilityReportAdapter;
import in.talvivio.bolt.adapters.BoltStopReportAdapter;
import in.talvivio.bolt.adapters.BoltSummaryReportAdapter;
import in.talvivio.bolt.adapters.BoltTripReportAdapter;
import in.talvivio.bolt.adapters.SelectReportAdapter;
import in.talvivio.bolt.boltPojos.BoltDistanceReportPojo;
import in.talvivio.bolt.boltPojos.BoltStopReportPojo;
import in.talvivio.bolt.boltPojos.BoltSummaryReportPojo;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;
import in.talvivio.bolt.boltPojos.DistancePojo;
import in.talvivio.bolt.boltPojos.DistanceReportPojo;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.boltPojos.ReachabilityReport;
import in.talvivio.bolt.boltPojos.SubUserPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.branchView.MyHolder;
import in.talvivio.bolt.branchView.SelectableHeaderHolder;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.eventBus.ReportAddressUpdateEvent;
import in.talvivio.bolt.eventBus.ShowVehicleListEvent;
import in.talvivio.bolt.eventBus.UpdateDeviceListEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.BoltMarkerFirebaseHandler;
import in.talvivio.bolt.helper.CountDownTimer;
import in.talvivio.bolt.interfaces.GetAddressReverseDelegate;
import in.talvivio.bolt.interfaces.MarkerFetchedDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.SearchItemSelectedDelegate;
import in.talvivio.bolt.interfaces.SummaryHandlingDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.receivers.NetworkReceiver;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The activity implements four callbacks. SearchItemSelectedDelegate delivers the vehicle picked
 * in the search dialog, and the two calendar listeners deliver single-day and range picks.
 * GetAddressReverseDelegate.onResult receives the report type label chosen in the type dialog, not
 * an address.
 */
public class BoltReportsActivity extends AppCompatActivity implements SearchItemSelectedDelegate, OnDateSelectedListener, OnRangeSelectedListener, GetAddressReverseDelegate {

    /**
     * This handler is tied to the looper of the thread that builds the activity.
     * setCurrentFragment posts the panel switch to it, so the switch runs after the current
     * callback returns.
     */
    private final Handler handler = new Handler();
    /**
     * The root layout. showSnackbar anchors the marker-progress Snackbar to it.
     */
    @BindView(R.id.layout_mainReports)
    LinearLayout layout_mainReports;
    /**
     * The arrow's rotation, 0 or -90 degrees, is the only record of which panel is open.
     * onClickUserListReport reads it to decide which way to toggle.
     */
    @BindView(R.id.img_userListReport)
    ImageView mViewVehicleImage;
    @BindView(R.id.text_selectedUserReport)
    TextView mViewUserList;
    /**
     * Shown only while the session holds at least one selected branch (see
     * showHideDeselectAllButton).
     */
    @BindView(R.id.text_deselectAllUsersReports)
    TextView mDeselectAllUsers;
    @BindView(R.id.text_reportTrips)
    TextView mTripText;
    @BindView(R.id.text_reportStops)
    TextView mStoptext;
    @BindView(R.id.text_reportSummary)
    TextView mSummaryText;
    /**
     * Four report lists share one scroll area. The tab and type handlers set the visibility of all
     * four together, so one list is meant to be visible at a time.
     */
    @BindView(R.id.list_tripReportList)
    RecyclerView mTripReportList;
    @BindView(R.id.list_stopReportList)
    RecyclerView mStopReportList;
    @BindView(R.id.list_summaryReportList)
    RecyclerView mSummaryReportRecycler;
    @BindView(R.id.listReachabilityReport)
    RecyclerView listReachabilityReportRecycler;
    /**
     * Most new results replace the adapter instead of notifying it, so these fields hold whichever
     * adapter is attached at the moment. sortStopReport and the trip failure paths notify that
     * current one.
     */
    BoltTripReportAdapter boltTripReportAdapter;
    BoltStopReportAdapter boltStopReportAdapter;
    BoltSummaryReportAdapter boltSummaryReportAdapter;
    BoltReachabilityReportAdapter boltReachabilityReportAdapter;
    @BindView(R.id.viewpager_userReport)
    LinearLayout mUserPager;
    @BindView(R.id.layout_otherReports)
    LinearLayout layout_otherReports;
    @BindView(R.id.layout_userSelectionLayoutReport)
    LinearLayout mUserSelectionLayout;
    @BindView(R.id.layout_branchesReport)
    LinearLayout branchLayout;
    @BindView(R.id.layout_restReport)
    LinearLayout reportRest;
    /**
     * This extras row is shown by the daily tab and hidden again by the stop and trip tabs.
     */
    @BindView(R.id.layout_dailyReportExtras)
    LinearLayout layout_dailyReportExtras;
    ArrayList<String> trackerNameList;
    @BindView(R.id.layout_scrollViewReport)
    NestedScrollView scrollView;
    /**
     * The date label doubles as state. onClickGetReports compares its text with the select-date
     * string resource to tell whether a date has been confirmed.
     */
    @BindView(R.id.text_pickDate)
    TextView mSelectedDate;
    /**
     * onItemSelected ticks this box when the search dialog returns no tracker, which means all
     * vehicles.
     */
    @BindView(R.id.cb_selectAllVehicles)
    CheckBox cb_selectAllVehicles;
    @BindView(R.id.text_searchedItemReports)
    TextView searchedVehicle;
    @BindView(R.id.cb_kmReport)
    CheckBox cb_kmReport;
    private NetworkReceiver networkReceiver;
    /**
     * The trackers offered in the vehicle search, either filtered by the selected branches or all
     * stored ones. Entry 0 becomes the default vehicle, and the list order sets the device order
     * in all-vehicles mode.
     */
    private ArrayList<TrackerData> allTrackerDetails;
    /**
     * The result lists are created once in onCreate and then cleared and refilled in place, so
     * adapters built on them keep seeing the same instances. distanceReportPojoList is the
     * exception: updateDistanceList and handleDistanceSummaryReport assign it a new list.
     */
    List<BoltTripReportPojo> tripReportPojoList;
    List<BoltStopReportPojo> boltStopReportPojoList;
    List<BoltSummaryReportPojo> summaryReportPojoList;
    /**
     * Holds the days chosen in the calendar, one entry per day, in calendar order. The marker walk
     * and the zero-filling loops iterate over it. showDatePickerDialog empties it, and the confirm
     * button and the calendar listeners replace it.
     */
    private List<CalendarDay> mSelectedDateRange;
    /**
     * isSelectAll turns on all-vehicles mode, which getReportsByType honours only for the daily
     * type. isKmReport makes the daily type request distance data instead of summaries.
     */
    boolean isSelectAll, isKmReport;
    List<ReachabilityReport> reachabilityReportList;
    List<DistanceReportPojo> distanceReportPojoList;
    private Runnable runPager;
    private SessionManager mSessionManager;
    private ProgressDialog progressDialog;
    private Dialog dialog;
    /**
     * The value "0" means no vehicle is chosen, and onClickGetReports refuses to send a request
     * with it.
     */
    private String deviceId = "0";
    /**
     * Report type codes: 0 is stops, 1 is trips, 2 is daily (summary or distance) and 3 is
     * reachability. It starts at 1, so the trip tab is styled as selected when the screen opens.
     */
    private int reportType = 1;
    ArrayAdapter<String> vehicleAdapter;
    /**
     * Taken when the activity is constructed and moved back two months in onCreate.
     * showDatePickerDialog uses it as the earliest day the calendar allows.
     */
    private Calendar calendar = Calendar.getInstance();
    private String selectedVehicleName = "";
    private String dateFrom = "", dateTo = "";
    /**
     * True once the calendar has reported a pick since the dialog opened. When it is false, the
     * confirm button selects today instead.
     */
    private boolean isDateSelected = false;
    /**
     * Collects the marker details gathered by the walk. getFetchedMarkerDetails swaps in a new
     * list for each walk, and adapters receive whatever instance this field holds when they are
     * built.
     */
    private ArrayList<MarkerFirebasePojo> markerList;
    /**
     * Steps through deviceIdList in all-vehicles mode, one device per run of allDeviceRunnable.
     */
    private Handler allDeviceHandler;

    @BindView(R.id.txtReportType)
    TextView txtReportType;

    /**
     * The labels shown in the report type dialog. onResult matches these exact strings, so a label
     * changed here without changing it there would select nothing.
     */
    private List<String> models;
    private String selectedModel = "";

    /**
     * Runs markerRunnable. Each run handles one date and schedules the next date only after a
     * three-second timer finishes.
     */
    Handler markerHandler = new Handler();
    /**
     * One step of the marker walk. While dates remain, it fetches markers for selectedDeviceId on
     * the next date and schedules itself again after the timer. When the dates run out, it either
     * shows the single-device results or hands control back to the device loop.
     */
    Runnable markerRunnable = new Runnable() {
        @Override
        public void run() {
            // dateCounter indexes mSelectedDateRange. For example, a three-day range gives runs
            // for indexes 0, 1 and 2, and the fourth run takes the else branch.
            if (dateCounter < mSelectedDateRange.size()) {
                CalendarDay calendarDay = mSelectedDateRange.get(dateCounter);
                dateCounter++;
                // The fetch key is the day formatted as dd-MM-yyyy, not the yyyy-MM-dd form that
                // the REST calls use.
                String date = BoltCommonMethods.convertDate(calendarDay.getDate().getTime(), "dd-MM-yyyy", false);
                // Each marker the callback delivers is appended to markerList. The step does not
                // wait for these callbacks, only for the timer below.
                BoltMarkerFirebaseHandler.getInstance(BoltReportsActivity.this).getMarkerDetails(selectedDeviceId, date, new MarkerFetchedDelegate() {
                    @Override
                    public void onMarkerFetched(MarkerFirebasePojo markerFirebasePojo) {
                        markerList.add(markerFirebasePojo);
                    }
                });
                // Each date gets a three-second window, ticking once a second with nothing done on
                // a tick. A two-day range over three devices therefore takes at least eighteen
                // seconds.
                long endTime = TimeUnit.SECONDS.toMillis(3);
                // Captures the current walk number. handleMarkerHandlerStop and
                // getFetchedMarkerDetails both raise markerWalkGeneration, so a timer that belongs
                // to an older walk sees a mismatch in onFinish and stops there.
                final int generation = markerWalkGeneration;
                CountDownTimer countDownTimer = new CountDownTimer(endTime, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                    }

                    @Override
                    public void onFinish() {
                        // A walk that was stopped or replaced meanwhile does not continue.
                        if (generation != markerWalkGeneration) {
                            return;
                        }
                        // The listener for the finished date is removed before the next date's
                        // fetch is posted.
                        clearFirebaseListeners();
                        markerHandler.postDelayed(markerRunnable, 0);
                    }
                };
                countDownTimer.start();
            } else {
                //all dates done: a single device shows its results, with all devices selected continue with the next device
                if (!isSelectAll) {
                    // Stop results (0) and reachability results are not touched here. The trip and
                    // daily types rebuild their adapters so they are given the markerList this
                    // walk filled.
                    switch (reportType) {
                        case 0:
                            break;
                        case 1:
                            if (tripReportPojoList == null) {
                                tripReportPojoList = new ArrayList<>();
                            }
                            boltTripReportAdapter = new BoltTripReportAdapter(BoltReportsActivity.this, tripReportPojoList, markerList);
                            mTripReportList.setAdapter(boltTripReportAdapter);
                            break;
                        case 2:
                            if (summaryReportPojoList == null) {
                                summaryReportPojoList = new ArrayList<>();
                            }
                            boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this, summaryReportPojoList, isSelectAll, distanceReportPojoList, isKmReport, markerList);
                            mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                            break;
                    }

                    // Ends a single-device walk: hides the snackbar, raises the walk number,
                    // clears the listener and drops pending runs.
                    handleMarkerHandlerStop();
                } else {
                    // In all-vehicles mode, this device's dates are done. Control passes back to
                    // allDeviceRunnable, which resets dateCounter for the next device.
                    markerHandler.removeCallbacks(markerRunnable);
                    allDeviceHandler.postDelayed(allDeviceRunnable, 0);
                }

            }
        }
    };
    /**
     * Holds the indefinite Snackbar from showSnackbar so that hideSnackbar and its X action can
     * dismiss it.
     */
    private Snackbar snackbar;

    /**
     * The device whose markers the current date pass fetches. It is set from deviceId for one
     * vehicle, or from deviceIdList for each device in all-vehicles mode.
     */
    private String selectedDeviceId = "0";
    private int dateCounter = 0;
    /**
     * The next index into deviceIdList. getReportsByType resets it to 0 whenever it rebuilds that
     * list.
     */
    private int deviceCounter = 0;
    /**
     * Identifies the current marker walk. See the check in the timer's onFinish.
     */
    private int markerWalkGeneration = 0;

    /**
     * The outer loop of an all-vehicles walk. Each run starts the date pass for one device, and
     * markerRunnable posts back here when that pass ends.
     */
    private Runnable allDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            // Example: with deviceIdList ["11","12"], run one selects 11 and starts its dates. Run
            // two, posted after 11's last date, selects 12. Run three finds no device left and
            // shows the summary with every device's markers in one list.
            if (deviceCounter < deviceIdList.size()) {
                selectedDeviceId = deviceIdList.get(deviceCounter);
                deviceCounter++;
                dateCounter = 0;
                markerHandler.postDelayed(markerRunnable, 0);
            } else {
                //all devices marker handling completed.
                allDeviceHandler.removeCallbacks(allDeviceRunnable);
                // Unlike the single-device branch, the all-vehicles walk can only come from the
                // daily report, so only the summary adapter is rebuilt here.
                if (summaryReportPojoList == null) {
                    summaryReportPojoList = new ArrayList<>();
                }
                //after all devices data is available, show data on UI.
                boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this, summaryReportPojoList, isSelectAll, distanceReportPojoList, isKmReport, markerList);
                mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                hideSnackbar();
            }
        }
    };
    private ArrayList<String> deviceIdList;

    /**
     * Setup order matters here. Views must be bound before use, the result lists must exist before
     * the adapters are built on them, and the default vehicle is loaded before branch handling may
     * overwrite the user label. It also prepares the shared progress dialog and decides whether
     * the other-reports entry is shown.
     */
    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_reports);
        // ButterKnife fills the @BindView fields here, and every view access below depends on this
        // call coming right after setContentView.
        ButterKnife.bind(this);

        allDeviceHandler = new Handler();

        mSessionManager = SessionManager.getInstance(this);

        markerList = new ArrayList<>();
        deviceIdList = new ArrayList<>();

        // The label order sets the order of the report type dialog.
        models = new ArrayList<>();
        models.add("STOPS");
        models.add("TRIPS");
        models.add("DAILY");
        models.add("DAILY KM");
        models.add("REACHABILITY");

        // TRIPS matches the starting reportType of 1.
        selectedModel = "TRIPS";
        txtReportType.setText("TRIPS");


        // Each list gets a vertical LinearLayoutManager and has nested scrolling turned off, so
        // the lists move with the outer NestedScrollView instead of scrolling on their own.
        mStopReportList.setLayoutManager(new LinearLayoutManager(this));
        mTripReportList.setLayoutManager(new LinearLayoutManager(this));
        mSummaryReportRecycler.setLayoutManager(new LinearLayoutManager(this));
        listReachabilityReportRecycler.setLayoutManager(new LinearLayoutManager(this));

        mTripReportList.setNestedScrollingEnabled(false);
        mStopReportList.setNestedScrollingEnabled(false);
        mSummaryReportRecycler.setNestedScrollingEnabled(false);
        listReachabilityReportRecycler.setNestedScrollingEnabled(false);


        // One progress dialog, which cannot be cancelled, is shared by all requests. The callbacks
        // dismiss it only while it is showing and the activity is not destroyed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        // These lists are created before the adapters below so that the adapters are constructed
        // on the same instances the results are later copied into.
        distanceReportPojoList = new ArrayList<>();
        summaryReportPojoList = new ArrayList<>();
        tripReportPojoList = new ArrayList<>();
        boltStopReportPojoList = new ArrayList<>();
        reachabilityReportList = new ArrayList<>();

        boltSummaryReportAdapter = new BoltSummaryReportAdapter(this, summaryReportPojoList, isSelectAll, distanceReportPojoList, isKmReport, markerList);
        mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
        boltTripReportAdapter = new BoltTripReportAdapter(this, tripReportPojoList, markerList);
        mTripReportList.setAdapter(boltTripReportAdapter);
        boltStopReportAdapter = new BoltStopReportAdapter(this, boltStopReportPojoList);
        mStopReportList.setAdapter(boltStopReportAdapter);


        // Chooses the vehicle list and the default device from the branch selection saved in the
        // session.
        updatevehicleSpinner();

        mStopReportList.setNestedScrollingEnabled(false);
        // Moves the shared calendar two months back. showDatePickerDialog later uses it as the
        // minimum date.
        calendar.add(Calendar.MONTH, -2);

        // Because reportType starts at 1, this always applies on creation and gives the trip tab
        // the same styling that onClickTrip sets.
        if (reportType == 1) {
            scrollView.smoothScrollTo(0, 0);
            mSummaryText.setBackgroundResource(R.drawable.rounded_right_corner_white_bg);
            mSummaryText.setTextColor(getResources().getColor(R.color.lightGreen));
            mTripText.setBackgroundColor(getResources().getColor(R.color.lightGreen));
            mTripText.setTextColor(Color.parseColor("#FFFFFF"));
            mStoptext.setBackgroundResource(R.drawable.rounded_left_corner_white_bg);
            mStoptext.setTextColor(getResources().getColor(R.color.lightGreen));
            mStopReportList.setVisibility(View.GONE);
            mTripReportList.setVisibility(View.VISIBLE);
            mSummaryReportRecycler.setVisibility(View.GONE);
            listReachabilityReportRecycler.setVisibility(View.GONE);
        }

        uiHandlingForBranches();
        runPager = new Runnable() {
            @Override
            public void run() {
                setCurrentFragment("add_Vehicle_Main");
            }
        };

        // The other-reports entry appears only when BoltCommonMethods.shouldShowOtherReports
        // accepts the app name resource.
        if (BoltCommonMethods.shouldShowOtherReports(getResources().getString(R.string.app_name))) {
            layout_otherReports.setVisibility(View.VISIBLE);
        } else {
            layout_otherReports.setVisibility(View.GONE);
        }
    }

    /**
     * Logs in to the auth API with the stored credentials through its own Retrofit client, using
     * 45-second timeouts and BASIC logging. It then takes the returned token and opens
     * OtherReportActivity on a URL built from it.
     */
    @OnClick(R.id.layout_otherReports)
    void onClickOtherReports() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker-service.example/api/v1/auth/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();


        // The login body is a map of the session username and password, which the Gson converter
        // serialises as JSON.
        HashMap<String, Object> userMap = new HashMap<>();
        userMap.put("username", mSessionManager.getUsername());
        userMap.put("password", mSessionManager.getPassword());


        showProgress();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseBody> call = requestInterface.login(userMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Retrofit on Android delivers callbacks on the main thread, so the progress
                // dialog and toasts can be touched directly here.
                hideProgress();
                if (response.code() == 200) {
                    try {
                        // Any failure while reading or parsing the body, including a missing body,
                        // lands in the catch below and shows the contact-admin toast.
                        JSONObject jObjError = new JSONObject(response.body().string());
                        String token = jObjError.optString("token", "");
                        // A token shorter than seven characters makes the substring call throw,
                        // which the catch also turns into the contact-admin toast.
                        if (!token.isEmpty()) {
                            //Reports Url Building
                            String tokenSubstring = token.substring(7);// bearer key would be removed.
                            String whitelabelUrl = getResources().getString(R.string.whitelabel_url);

                            // The report URL is the whitelabel_url resource followed by a login
                            // path whose url and token query parameters carry the target page and
                            // the shortened token.
                            String reportUrl = whitelabelUrl + "v1/auth/login?url=/app/report&token=" + tokenSubstring;

                            Intent intent = new Intent(BoltReportsActivity.this, OtherReportActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("other_report_url", reportUrl);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BoltReportsActivity.this, "Unable to process request, Please contact admin.", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BoltReportsActivity.this, "Unable to process request, Please contact admin.", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(BoltReportsActivity.this, "Unable to process request, Please try later.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                Toast.makeText(BoltReportsActivity.this, "Unable to process request, Please try later.", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Reloads allTrackerDetails from RealmManager, limited to the devices of the selected branches
     * when any are saved, and makes the first tracker the current vehicle. With no trackers, the
     * vehicle label is cleared and deviceId goes back to "0".
     */
    private void updatevehicleSpinner() {
        trackerNameList = new ArrayList<>();
        allTrackerDetails = new ArrayList<>();
        if (mSessionManager.getSelectedBranchList().size() != 0) {
            mViewUserList.setText(mSessionManager.getSelectedBranchesUserNameString());
            ArrayList<String> deviceIdArrayList = mSessionManager.getDeviceIdListAgainstUsernameList();
            allTrackerDetails = RealmManager.getInstance().getBranchFilteredTrackerList(deviceIdArrayList);
        } else {
            mViewUserList.setText(getString(R.string.text_users));
            allTrackerDetails = RealmManager.getInstance().getAllData();
        }

        if (allTrackerDetails.size() > 0) {
            searchedVehicle.setText(allTrackerDetails.get(0).getName());
            deviceId = String.valueOf(allTrackerDetails.get(0).getDeviceid());
        } else {
            searchedVehicle.setText("");
            deviceId = "0";
        }
    }

    /**
     * When the session has no ids against super users, the branch section and arrow are hidden and
     * the user label is disabled with a fixed text. Otherwise the label is enabled and the branch
     * tree is built.
     */
    private void uiHandlingForBranches() {
        if (mSessionManager.getIdsAgainstSuperUsers().size() <= 0) {
            branchLayout.setVisibility(View.GONE);
            mViewVehicleImage.setVisibility(View.GONE);
            mViewUserList.setEnabled(false);
            mViewUserList.setText(getString(R.string.text_add_view_vehicle));
        } else {
            mViewUserList.setEnabled(true);
            mViewVehicleImage.setVisibility(View.VISIBLE);
            updateBranchUI();
        }
    }

    /**
     * Rebuilds the branch tree in mUserPager. The root gets one child, made from the first
     * sub-user listed for id "0", and that child starts checked when its user name is in the saved
     * branch selection. An empty sub-user list leaves the container empty.
     */
    private void updateBranchUI() {
        mUserPager.removeAllViewsInLayout();
        TreeNode root = TreeNode.root();

        ArrayList<SubUserPojo> assignedBranchList = mSessionManager.getSubUserListFromId("0");
        if (!assignedBranchList.isEmpty()) {
            ArrayList<String> selectedBranchList = mSessionManager.getSelectedBranchList();
            TreeNode parent = new TreeNode(new MyHolder.IconTreeItem(R.drawable.ic_back, assignedBranchList.get(0).getUserName(), assignedBranchList.get(0).getSubUserId(), selectedBranchList.contains(assignedBranchList.get(0).getUserName()))).setViewHolder(new SelectableHeaderHolder(BoltReportsActivity.this));
            if (root.getChildren().size() > 0) {
                for (int i = root.getChildren().size() - 1; i >= 0; i--) {
                    root.deleteChild(root.getChildren().get(i));
                }
            }
            root.addChild(parent);
            AndroidTreeView tView = new AndroidTreeView(this, root);
            tView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
            View view = tView.getView();
            mUserPager.addView(view);
        }
    }

    /**
     * Asks for confirmation first. On yes, it saves an empty branch list as JSON, resets the
     * label, reloads vehicles from all stored trackers, toggles the panel and rebuilds the tree.
     */
    @OnClick(R.id.text_deselectAllUsersReports)
    void onClickDeselectAllUsers() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setCancelable(true)
                .setTitle("Deselect all branches")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Gson gson = new Gson();
                        // The selection is stored as a Gson-serialised list, so an empty JSON
                        // array is what clears it.
                        mSessionManager.saveSelectedBranchList(gson.toJson(new ArrayList<String>()));
                        mViewUserList.setText(getString(R.string.text_users));
                        updatevehicleSpinner();
                        onClickUserListReport();
                        updateBranchUI();
                    }
                }).setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Does nothing when there are no trackers. It passes true to the search dialog only for the
     * daily type (reportType 2), and the pick returns through onItemSelected.
     */
    @OnClick({R.id.text_searchedItemReports})
    void onClickSelectVehicle() {

        if (allTrackerDetails.size() > 0) {
            if (reportType == 2) {
                BoltCommonMethods.showSearchVehcleDialog(this, true, allTrackerDetails, this);
            } else {
                BoltCommonMethods.showSearchVehcleDialog(this, false, allTrackerDetails, this);
            }
        }
    }

    @OnClick(R.id.layout_goBackFromReport)
    void onClickGoBack() {
        onBackPressed();
    }

    @OnClick(R.id.text_pickDate)
    void onClickPickDate() {
        showDatePickerDialog();
    }

    /**
     * Selects the stop tab: styles it, shows only the stop list and hides the daily extras.
     */
    @OnClick({R.id.text_reportStops})
    void onClickStop() {
        searchedVehicle.setEnabled(true);
        searchedVehicle.setAlpha(1);
        layout_dailyReportExtras.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0, 0);
        mStoptext.setBackgroundResource(R.drawable.rounded_left_corner_green_bg);
        mStoptext.setTextColor(Color.parseColor("#FFFFFF"));
        mTripText.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mTripText.setTextColor(getResources().getColor(R.color.lightGreen));
        mSummaryText.setBackgroundResource(R.drawable.rounded_right_corner_white_bg);
        mSummaryText.setTextColor(getResources().getColor(R.color.lightGreen));
        mStopReportList.setVisibility(View.VISIBLE);
        mTripReportList.setVisibility(View.GONE);
        mSummaryReportRecycler.setVisibility(View.GONE);
        listReachabilityReportRecycler.setVisibility(View.GONE);
        // Leaves all-vehicles mode, since only the daily branch of getReportsByType reads
        // isSelectAll.
        isSelectAll = false;
        reportType = 0;
    }

    /**
     * Selects the trip tab with the same styling onCreate applies, and leaves all-vehicles mode.
     */
    @OnClick(R.id.text_reportTrips)
    void onClickTrip() {
        searchedVehicle.setEnabled(true);
        searchedVehicle.setAlpha(1);
        layout_dailyReportExtras.setVisibility(View.GONE);
        scrollView.smoothScrollTo(0, 0);
        mSummaryText.setBackgroundResource(R.drawable.rounded_right_corner_white_bg);
        mSummaryText.setTextColor(getResources().getColor(R.color.lightGreen));
        mTripText.setBackgroundColor(getResources().getColor(R.color.lightGreen));
        mTripText.setTextColor(Color.parseColor("#FFFFFF"));
        mStoptext.setBackgroundResource(R.drawable.rounded_left_corner_white_bg);
        mStoptext.setTextColor(getResources().getColor(R.color.lightGreen));
        mStopReportList.setVisibility(View.GONE);
        mTripReportList.setVisibility(View.VISIBLE);
        mSummaryReportRecycler.setVisibility(View.GONE);
        listReachabilityReportRecycler.setVisibility(View.GONE);
        isSelectAll = false;
        reportType = 1;
    }

    /**
     * Changes only the list visibility, the scroll position and reportType. The tab styling, the
     * extras row and isSelectAll keep their previous state.
     */
    @OnClick(R.id.text_reportReachability)
    public void onClickReachability() {
        mStopReportList.setVisibility(View.GONE);
        mTripReportList.setVisibility(View.GONE);
        mSummaryReportRecycler.setVisibility(View.GONE);
        listReachabilityReportRecycler.setVisibility(View.VISIBLE);
        scrollView.smoothScrollTo(0, 0);
        reportType = 3;
    }

    /**
     * Selects the daily tab and shows its extras row. isSelectAll is left as it was, so an
     * all-vehicles choice survives switching back to daily.
     */
    @OnClick(R.id.text_reportSummary)
    void onClickSummary() {
        layout_dailyReportExtras.setVisibility(View.VISIBLE);
        scrollView.smoothScrollTo(0, 0);
        mSummaryText.setBackgroundResource(R.drawable.rounded_right_corner_green_bg);
        mSummaryText.setTextColor(Color.parseColor("#FFFFFF"));
        mTripText.setBackgroundColor(Color.parseColor("#FFFFFF"));
        mTripText.setTextColor(getResources().getColor(R.color.lightGreen));
        mStoptext.setBackgroundResource(R.drawable.rounded_left_corner_white_bg);
        mStoptext.setTextColor(getResources().getColor(R.color.lightGreen));
        mStopReportList.setVisibility(View.GONE);
        mTripReportList.setVisibility(View.GONE);
        mSummaryReportRecycler.setVisibility(View.VISIBLE);
        listReachabilityReportRecycler.setVisibility(View.GONE);
        reportType = 2;
    }

    /**
     * Checks in order that trackers exist, that a date was confirmed, that a vehicle id is set,
     * and that the session's internet flag is on. Only then does it dispatch by reportType.
     */
    @OnClick(R.id.text_getReports)
    void onClickGetReports() {

        if (allTrackerDetails.size() == 0) {
            Toast.makeText(this, getString(R.string.toast_please_select_vehicle), Toast.LENGTH_SHORT).show();
            return;
        }

        // The label keeps the placeholder text until a date is confirmed in the picker.
        if (mSelectedDate.getText().toString().trim().equals(getString(R.string.text_select_date))) {
            Toast.makeText(this, getString(R.string.toast_please_select_date), Toast.LENGTH_SHORT).show();
            return;
        }


        if (deviceId == null || deviceId.isEmpty() || deviceId.equals("0")) {
            Toast.makeText(this, getString(R.string.toast_please_select_vehicle), Toast.LENGTH_SHORT).show();
            return;
        }

        // The flag is kept current by the InternetStatus events received while the screen is
        // started.
        if (mSessionManager.isInternetAvailable()) {
            getReportsByType();
        } else {
            Toast.makeText(this, getString(R.string.toast_please_check_internet_conn), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A rotation of 0 means the vehicle panel is open, so the click opens the user list. Any other
     * rotation returns to the vehicle panel.
     */
    @OnClick(R.id.img_userListReport)
    void onClickUserListReport() {
        if (mViewVehicleImage.getRotation() == 0) {
            updateUiForUserList();
            setCurrentFragment("user_List");
        } else {
            updateUiForVehicleList();
            setCurrentFragment("add_Vehicle_Main");
        }
    }

    @OnClick(R.id.text_selectedUserReport)
    void onClickSelectedUserReport() {
        updateUiForUserList();
        setCurrentFragment("user_List");
    }

    /**
     * Resets the range and dateCounter, builds the calendar dialog and hides its time picker. The
     * calendar is limited to days from two months back up to now and set to range selection. Picks
     * arrive in onDateSelected and onRangeSelected, and the confirm button closes the dialog.
     */
    private void showDatePickerDialog() {
        isDateSelected = false;
        mSelectedDateRange = new ArrayList<>();
        dateCounter = 0;
        dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_select_date);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();

        MaterialCalendarView materialCalendarView = dialog.findViewById(R.id.calendarView);
        View timePickerLayout = dialog.findViewById(R.id.layout_timePicker);
        timePickerLayout.setVisibility(View.GONE);
        // The dialog is shown before its views are looked up, so findViewById can reach the
        // inflated content.
        dialog.findViewById(R.id.text_confirmDate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming without touching the calendar selects today for both ends.
                // mSelectedDateRange then holds only today.
                if (!isDateSelected) {
                    mSelectedDateRange = new ArrayList<>();
                    mSelectedDateRange.add(CalendarDay.today());
                    dateFrom = BoltCommonMethods.convertDate(System.currentTimeMillis(), "MMMM dd, yyyy", false);
                    mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy-MM-dd", false));
                    dateTo = BoltCommonMethods.convertDate(System.currentTimeMillis(), "MMMM dd, yyyy", false);
                    mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy-MM-dd", false));
                    mSelectedDate.setText(dateFrom + " - " + dateTo);
                }

                dialog.dismiss();
            }
        });

        // The minimum is the shared calendar moved back in onCreate and the maximum is the current
        // moment, so future days cannot be picked.
        materialCalendarView.state().edit()
                .setMinimumDate(calendar.getTime())
                .setMaximumDate(Calendar.getInstance().getTime())
                .commit();
        materialCalendarView.setSelectionColor(getResources().getColor(R.color.lightGreen));
        // In range mode, a multi-day pick reaches onRangeSelected with the list of days, while a
        // single tap reaches onDateSelected.
        materialCalendarView.setSelectionMode(MaterialCalendarView.SELECTION_MODE_RANGE);
        OneDayDecorator oneDayDecorator = new OneDayDecorator();
        materialCalendarView.addDecorator(oneDayDecorator);
        materialCalendarView.setOnRangeSelectedListener(this);
        materialCalendarView.setOnDateChangedListener(this);
    }


    /**
     * Maps reportType to a request. Type 2 branches further on isSelectAll and isKmReport, and any
     * unknown value falls back to the stop report.
     */
    private void getReportsByType() {
        switch (reportType) {
            case 0:
                getStopReports();
                break;
            case 1:
                getTripReports();
                break;
            case 2:


                StringBuilder stringBuilder = new StringBuilder();

                // An all-vehicles daily report is refused when the from-date is today. Both dates
                // are formatted as yyyy/MM/dd text so they can be compared.
                if (isSelectAll) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");

                    try {
                        Date date = sdf1.parse(mSessionManager.getSelectedDateFrom());
                        String dateString = sdf.format(date);
                        Date currentDate = Calendar.getInstance().getTime();
                        String currentDateString = sdf.format(currentDate);
                        // Example: a saved from-date equal to today formats to the same text as
                        // today's date, so the alert appears and no request is sent. The pattern
                        // holds only digits and slashes, so matches behaves like equals here.
                        if (dateString.matches(currentDateString)) {

                            //dismiss progress dialog.
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(BoltReportsActivity.this);
                            alertDialogBuilder.setCancelable(false)
                                    .setMessage("Reports for All devices not available for live reports.")
                                    .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                        }
                                    });


                            androidx.appcompat.app.AlertDialog alert = alertDialogBuilder.create();
                            alert.show();
                            return;
                        }
                    } catch (ParseException e) {
                        // A from-date that fails to parse skips the today check, and the request
                        // still goes out.
                        e.printStackTrace();
                    }

                    // Example: trackers with ids 11, 12 and 13 give deviceIdList ["11","12","13"]
                    // and the query "11,12,13". No comma follows the last id.
                    deviceIdList.clear();
                    deviceCounter = 0;
                    for (int i = 0; i < allTrackerDetails.size(); i++) {
                        deviceIdList.add(String.valueOf(allTrackerDetails.get(i).getDeviceid()));
                        stringBuilder.append(allTrackerDetails.get(i).getDeviceid());
                        if (i != allTrackerDetails.size() - 1) {
                            stringBuilder.append(",");
                        }
                    }
                }  else {
                    isSelectAll = false;
                }
                // Distance data is requested when isKmReport is on and summaries otherwise. Both
                // get either the joined id list or the single deviceId.
                if (isKmReport) {
                    if(isSelectAll) {
                        getDistanceReports(stringBuilder.toString());
                    }else{
                        getDistanceReports(deviceId);
                    }
                }
                else {
                    if (isSelectAll) {
                        getSummaryReports(stringBuilder.toString());
                    } else {
                        getSummaryReports(deviceId);
                    }
                }
                break;
            case 3:
                getReachabilityReports();
                break;
            default:
                getStopReports();
                break;
        }
    }

    /**
     * Builds its own client for the reports API and sends the basic-auth header, deviceId and the
     * saved dates. A 200 response replaces the list and attaches a new adapter, with a toast when
     * the list is empty. Other codes and failures only show a toast.
     */
    private void getReachabilityReports() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        // Credentials.basic builds an HTTP Basic Authorization value from the stored username and
        // password. Each report request in this activity sends one.
        String authToken = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);

        okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://reports.tracker-service.example/api/v1/index.php/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        // The from and to dates are the yyyy-MM-dd values saved by the calendar listeners.
        Call<ResponseModel<List<ReachabilityReport>>> call = requestInterface.getReachabilityReports(authToken, deviceId, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());
        call.enqueue(new Callback<ResponseModel<List<ReachabilityReport>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<ReachabilityReport>>> call, Response<ResponseModel<List<ReachabilityReport>>> response) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (response.code() == 200) {
                    reachabilityReportList.clear();
                    reachabilityReportList.addAll(response.body().getData());

                    boltReachabilityReportAdapter = new BoltReachabilityReportAdapter(BoltReportsActivity.this, reachabilityReportList);
                    listReachabilityReportRecycler.setAdapter(boltReachabilityReportAdapter);

                    if (reachabilityReportList.size() == 0) {
                        Toast.makeText(BoltReportsActivity.this, "No report for selected date", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(BoltReportsActivity.this, "Request failed. Please try again", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<ReachabilityReport>>> call, Throwable t) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(BoltReportsActivity.this, "Request failed. Please try again", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Uses the shared Retrofit2Client service. A 200 response with non-empty data is copied,
     * sorted and shown in a new adapter. An empty 200, a 204, other codes and failures clear the
     * list, notify the current adapter and show a toast.
     */
    private void getStopReports() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        String authToken = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseModel<List<BoltStopReportPojo>>> call = Retrofit2Client.getInstance().getExploreService().getStopReports(authToken, deviceId, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());
        call.enqueue(new Callback<ResponseModel<List<BoltStopReportPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltStopReportPojo>>> call, Response<ResponseModel<List<BoltStopReportPojo>>> response) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (response.code() == 200) {
                    // Body and data are both checked before use, so an empty or missing payload
                    // takes the no-report branch.
                    if (response.body() != null && response.body().getData() != null && response.body().getData().size() > 0) {
                        boltStopReportPojoList.clear();
                        boltStopReportPojoList.addAll(response.body().getData());
                        sortStopReport(boltStopReportPojoList);

                        boltStopReportAdapter = new BoltStopReportAdapter(BoltReportsActivity.this, boltStopReportPojoList);
                        mStopReportList.setAdapter(boltStopReportAdapter);
                    } else {
                        boltStopReportPojoList.clear();
                        sortStopReport(boltStopReportPojoList);
                        Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                    }
                } else if (response.code() == 204) {
                    boltStopReportPojoList.clear();
                    sortStopReport(boltStopReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                } else {
                    boltStopReportPojoList.clear();
                    sortStopReport(boltStopReportPojoList);
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltStopReportPojo>>> call, Throwable t) {
                boltStopReportPojoList.clear();
                sortStopReport(boltStopReportPojoList);
                Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();

                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sorts the given list in place and then notifies whichever adapter boltStopReportAdapter
     * holds at that moment. Address update events also call it with the list they carry.
     */
    private void sortStopReport(List<BoltStopReportPojo> boltStopReportPojoList) {
        Collections.sort(boltStopReportPojoList, new Comparator<BoltStopReportPojo>() {
            @Override
            public int compare(BoltStopReportPojo boltStopReportPojo, BoltStopReportPojo boltStopReportPojo1) {
                // The arguments are compared in reverse, so higher position ids come first. For
                // example, ids 5, 9 and 7 end up as 9, 7, 5.
                return Long.valueOf(boltStopReportPojo1.getPositionId()).compareTo(Long.valueOf(boltStopReportPojo.getPositionId()));
            }
        });

        boltStopReportAdapter.notifyDataSetChanged();
    }

    /**
     * On a 200 response with data, it copies the trips, starts the marker walk and attaches a new
     * adapter. A 204, other codes and failures clear trips and markers, stop any walk, notify the
     * adapter and show a toast. A 200 with an empty list changes nothing besides dismissing the
     * progress dialog.
     */
    private void getTripReports() {
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        String authToken = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseModel<List<BoltTripReportPojo>>> call = Retrofit2Client.getInstance().getExploreService().getTripReports(authToken, deviceId, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());
        call.enqueue(new Callback<ResponseModel<List<BoltTripReportPojo>>>() {
            @Override
            public void onResponse(final Call<ResponseModel<List<BoltTripReportPojo>>> call,
                                   final Response<ResponseModel<List<BoltTripReportPojo>>> response) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (response.code() == 200) {
                    // Only body nullness is checked before the size is read.
                    if (response.body() != null && response.body().getData().size() > 0) {
                        tripReportPojoList.clear();
                        tripReportPojoList.addAll(response.body().getData());

                        // This call must come before the adapter is built. It replaces markerList,
                        // and the adapter below is given that new list while the walk fills it.
                        // When the walk ends, markerRunnable attaches another trip adapter built
                        // on the same list.
                        getFetchedMarkerDetails();

                        boltTripReportAdapter = new BoltTripReportAdapter(BoltReportsActivity.this, tripReportPojoList, markerList);
                        mTripReportList.setAdapter(boltTripReportAdapter);
                    }
                } else if (response.code() == 204) {
                    tripReportPojoList.clear();
                    markerList.clear();
                    sortTripReport(tripReportPojoList);
                    boltTripReportAdapter.notifyDataSetChanged();
                    handleMarkerHandlerStop();
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                } else {
                    tripReportPojoList.clear();
                    markerList.clear();
                    sortTripReport(tripReportPojoList);
                    boltTripReportAdapter.notifyDataSetChanged();
                    handleMarkerHandlerStop();
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltTripReportPojo>>> call, Throwable t) {
                tripReportPojoList.clear();
                markerList.clear();
                sortTripReport(tripReportPojoList);
                boltTripReportAdapter.notifyDataSetChanged();
                Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                handleMarkerHandlerStop();

                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Sorts in place so the highest start position id comes first. It notifies no adapter; the
     * trip failure branches call notifyDataSetChanged themselves.
     */
    private void sortTripReport(List<BoltTripReportPojo> tripReportPojoList) {
        Collections.sort(tripReportPojoList, (boltStopReportPojo, boltStopReportPojo1) ->
                Long.valueOf(boltStopReportPojo1.getStartPositionId()).compareTo(Long.valueOf(boltStopReportPojo.getStartPositionId())));

    }


    /**
     * deviceIds is either one id or the comma-joined ids from getReportsByType. A 200 response
     * with data clears the distance list, replaces the summaries, attaches a new adapter and
     * starts the marker walk. Every other outcome goes through summaryRequestFailureHandling.
     */
    private void getSummaryReports(String deviceIds) {

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }

        String authToken = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseModel<List<BoltSummaryReportPojo>>> call = Retrofit2Client.getInstance().getExploreService().
                getSummaryReports(authToken, deviceIds, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());

        call.enqueue(new Callback<ResponseModel<List<BoltSummaryReportPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltSummaryReportPojo>>> call,
                                   Response<ResponseModel<List<BoltSummaryReportPojo>>> response) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getData().size() > 0) {
                        distanceReportPojoList.clear();
                        summaryReportPojoList.clear();
                        summaryReportPojoList.addAll(response.body().getData());

                        // This adapter is built before getFetchedMarkerDetails swaps markerList.
                        // When the walk finishes, markerRunnable (one vehicle) or
                        // allDeviceRunnable (all vehicles) attaches a new summary adapter with the
                        // filled list.
                        boltSummaryReportAdapter = new BoltSummaryReportAdapter(BoltReportsActivity.this, summaryReportPojoList, isSelectAll, distanceReportPojoList, isKmReport, markerList);
                        mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                        getFetchedMarkerDetails();
                    }
                } else if (response.code() == 204) {
                    summaryRequestFailureHandling();
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_no_report_for_selected_date), Toast.LENGTH_SHORT).show();
                } else {
                    summaryRequestFailureHandling();
                    Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltSummaryReportPojo>>> call, Throwable t) {
                summaryRequestFailureHandling();
                Toast.makeText(BoltReportsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();

                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        });


    }

    /**
     * Builds one summary per selected day by matching the day of each record's end time, then
     * hands the list to the delegate. Days without a record get a zero-value placeholder flagged
     * as manually generated. Example: a three-day range with records for the first and last day
     * gives record, placeholder, record.
     */
    private void handleSummaryReportList(List<BoltSummaryReportPojo> summaryReportPojoList, SummaryHandlingDelegate summaryHandlingDelegate) {

        int orgDeviceId = 0;
        String orgDeviceName = "";
        List<BoltSummaryReportPojo> updatedList = new ArrayList<>();

        for (CalendarDay calendarDay : mSelectedDateRange) {
            long timestamp = calendarDay.getDate().getTime();

            BoltSummaryReportPojo boltSummaryReportPojo = null;
            boolean isSummaryRecordFound = false;
            // innermost loop summary <-> calendar date
            for (BoltSummaryReportPojo summaryReportPojo : summaryReportPojoList) {
                long unix;
                // End times come in two forms. Text that fails the plain "yyyy-MM-dd HH:mm:ss"
                // check is parsed with the second pattern instead.
                if (!BoltCommonMethods.isValidFormat(summaryReportPojo.getEndTime(), "yyyy-MM-dd HH:mm:ss")) {
                    unix = BoltCommonMethods.getUnix(summaryReportPojo.getEndTime(), "yyyy-MM-dd'T'HH:mm:ss.SSS'+'SSSS");
                } else {
                    unix = BoltCommonMethods.getUnix(summaryReportPojo.getEndTime(), "yyyy-MM-dd HH:mm:ss");
                }
                if (BoltCommonMethods.isSameDay(timestamp, unix)) {
                    // Summary item for date of calendar found in summary list
                    isSummaryRecordFound = true;
                    boltSummaryReportPojo = summaryReportPojo;
                    break;
                } else {
                    // The placeholder's device id and name come from the last record that did not
                    // match. Because these variables live outside the day loop, values seen on
                    // earlier days carry over, and with nothing compared yet they keep their
                    // initial values.
                    orgDeviceId = summaryReportPojo.getDeviceId();
                    orgDeviceName = summaryReportPojo.getDeviceName();
                }
            }

            // if flag of isSummaryRecordFound is false for this calendar date
            // it means summary record not found for this calendar date
            // we create new summary record with 00.00 values
            if (!isSummaryRecordFound) {
                // The placeholder has zero coordinates, "N/A" addresses and zero speed, distance,
                // fuel and engine hours.
                boltSummaryReportPojo = new BoltSummaryReportPojo();
                boltSummaryReportPojo.setDeviceId(orgDeviceId);
                boltSummaryReportPojo.setDeviceName(orgDeviceName);
                boltSummaryReportPojo.setManuallyGenerated(true);
                boltSummaryReportPojo.setStartLat("0");
                boltSummaryReportPojo.setStartLon("0");
                boltSummaryReportPojo.setEndLat("0");
                boltSummaryReportPojo.setEndLon("0");
                boltSummaryReportPojo.setStartAddress("N/A");
                boltSummaryReportPojo.setEndAddress("N/A");
                boltSummaryReportPojo.setAverageSpeed(0.0);
                boltSummaryReportPojo.setDistance(0.0);
                boltSummaryReportPojo.setMaxSpeed(0.0);
                boltSummaryReportPojo.setSpentFuel(0.0);
                boltSummaryReportPojo.setEngineHours(0);
                // The placeholder spans the whole day, from 00:00:00 to 23:59:59 of the calendar
                // date.
                boltSummaryReportPojo.setStartTime(BoltCommonMethods.convertDate(timestamp, "yyyy-MM-dd", false) + " 00:00:00");
                boltSummaryReportPojo.setEndTime(BoltCommonMethods.convertDate(timestamp, "yyyy-MM-dd", false) + " 23:59:59");
            }
            updatedList.add(boltSummaryReportPojo);
        }
        summaryHandlingDelegate.deviceSummaryUpdated(updatedList);
    }

    /**
     * Shared by the summary and distance failure paths. It empties all three lists, stops any
     * marker walk and attaches a fresh empty summary adapter, so no earlier results stay on
     * screen.
     */
    private void summaryRequestFailureHandling() {
        distanceReportPojoList.clear();
        summaryReportPojoList.clear();
        markerList.clear();
        handleMarkerHandlerStop();
        boltSummaryReportAdapter = new BoltSummaryReportAdapter(this, summaryReportPojoList, isSelectAll, distanceReportPojoList, isKmReport, markerList);
        mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
    }

    /**
     * Uses its own client with 60-second timeouts. A 200 response with data goes to
     * updateDistanceList, and every other outcome calls summaryRequestFailureHandling with a
     * toast.
     */
    private void getDistanceReports(String deviceIds) {

        String authToken = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);

        okhttp3.OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://reports.tracker-service.example/api/v1/index.php/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        // No marker walk is started for distance data.
        Call<ResponseModel<List<BoltDistanceReportPojo>>> call = retrofit.create(RequestInterface.class)
                .getDistanceReport(authToken, deviceIds, mSessionManager.getSelectedDateFrom(), mSessionManager.getSelectedDateTo());
        call.enqueue(new Callback<ResponseModel<List<BoltDistanceReportPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltDistanceReportPojo>>> call, Response<ResponseModel<List<BoltDistanceReportPojo>>> response) {
                if (response.code() == 200) {
                    if (response.body() != null && response.body().getData().size() > 0) {
                        updateDistanceList(response.body().getData());

                    } else {
                        Toast.makeText(BoltReportsActivity.this, "No data found for distance report.", Toast.LENGTH_SHORT).show();
                        summaryRequestFailureHandling();
                    }
                } else if (response.code() == 204) {
                    summaryRequestFailureHandling();
                    Toast.makeText(BoltReportsActivity.this, "No data found for distance report.", Toast.LENGTH_SHORT).show();
                } else {
                    summaryRequestFailureHandling();
                    Toast.makeText(BoltReportsActivity.this, "Unable to fetch distance report data.", Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is dismissed only after the branches, so it stays up while
                // updateDistanceList builds the new adapter.
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltDistanceReportPojo>>> call, Throwable t) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                summaryRequestFailureHandling();
                Toast.makeText(BoltReportsActivity.this, "Unable to fetch distance report data.", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Clears the summaries so the daily adapter shows distance data alone. It then turns the rows
     * into one DistanceReportPojo per run of equal device ids before expanding them to the
     * selected days.
     */
    private void updateDistanceList(List<BoltDistanceReportPojo> distanceReportList) {
        summaryReportPojoList.clear();
        // The field is reassigned here instead of cleared, so adapters built earlier keep the old
        // list.
        distanceReportPojoList = new ArrayList<>();
        ArrayList<DistancePojo> deviceDistanceList = new ArrayList<>();
        DistanceReportPojo distanceReportPojo = new DistanceReportPojo("", "", deviceDistanceList);

        for (int i = 0; i < distanceReportList.size(); i++) {

            BoltDistanceReportPojo pojo = distanceReportList.get(i);
            DistancePojo distancePojo = new DistancePojo();
            if (pojo.getDistance() == null || pojo.getDistance().isEmpty()) {
                distancePojo.setDistance("0");
            } else {
                // The value is divided by 1000 and formatted with up to two decimals. "15250"
                // becomes "15.25", and "3000" becomes "3" because "#.##" drops trailing zeros. A
                // missing or empty value becomes "0".
                double distanceInKm = (Double.parseDouble(pojo.getDistance())) / 1000;
                DecimalFormat precision = new DecimalFormat("#.##");
                distancePojo.setDistance(precision.format(distanceInKm));
            }
            // The row's start time is reformatted to "MMM dd, yyyy", the same pattern that
            // handleDistanceSummaryReport parses back.
            distancePojo.setDate(BoltCommonMethods.convertDate(pojo.getStartTime(), "yyyy-MM-dd HH:mm:ss", "MMM dd, yyyy"));


            // Example: rows for devices A, A, B. Row one opens group A (the group made before the
            // loop has a blank id and is not stored), row two joins it, row three stores A and
            // opens B, and the last-row check stores B. Only consecutive rows merge, so A, B, A
            // gives three groups.
            if (!distanceReportPojo.getDeviceId().equals(pojo.getDeviceId())) {
                if (!distanceReportPojo.getDeviceId().equals("")) {
                    distanceReportPojo.setDeviceDistanceList(deviceDistanceList);
                    distanceReportPojoList.add(distanceReportPojo);
                }
                distanceReportPojo = new DistanceReportPojo();
                deviceDistanceList = new ArrayList<>();
                distanceReportPojo.setDeviceId(pojo.getDeviceId());
                distanceReportPojo.setDeviceName(pojo.getDeviceName());
            }
            deviceDistanceList.add(distancePojo);

            // The last group is added after the final row.
            if (i == distanceReportList.size() - 1) {
                distanceReportPojo.setDeviceId(pojo.getDeviceId());
                distanceReportPojo.setDeviceName(pojo.getDeviceName());
                distanceReportPojo.setDeviceDistanceList(deviceDistanceList);
                distanceReportPojoList.add(distanceReportPojo);
            }
        }
        handleDistanceSummaryReport();
    }

    /**
     * Expands each device's list to one entry per selected day, in calendar order, filling "0" for
     * days without data. It then replaces distanceReportPojoList and attaches a new adapter.
     * Example: three selected days with data only for the middle one give "0", value, "0".
     */
    private void handleDistanceSummaryReport() {

        List<DistanceReportPojo> updatedList = new ArrayList<>();

        for (DistanceReportPojo distanceReportPojo : distanceReportPojoList) {
            ArrayList<DistancePojo> updatedDeviceDistanceList = new ArrayList<>();
            ArrayList<DistancePojo> deviceDistanceList = distanceReportPojo.getDeviceDistanceList();

            for (CalendarDay calendarDay : mSelectedDateRange) {
                long timestamp = calendarDay.getDate().getTime();

                DistancePojo distancePojo = null;
                boolean isDistanceRecordFound = false;
                // innermost loop distance <-> calendar date
                for (DistancePojo reportPojo : deviceDistanceList) {
                    // The date text is parsed back with the same pattern and compared by day, so
                    // the time of day plays no part.
                    long unix = BoltCommonMethods.getUnix(reportPojo.getDate(), "MMM dd, yyyy");
                    if (BoltCommonMethods.isSameDay(timestamp, unix)) {
                        // Distance item for date of calendar found in distance list
                        isDistanceRecordFound = true;
                        distancePojo = reportPojo;
                        break;
                    }
                }

                // if flag of isDistanceRecordFound is false for this calendar date
                // it means distance record not found for this calendar date
                // we create new distance record with 0 values
                if (!isDistanceRecordFound) {
                    distancePojo = new DistancePojo();
                    distancePojo.setDate(BoltCommonMethods.convertDate(timestamp, "MMM dd, yyyy", false));
                    distancePojo.setDistance("0");
                }
                updatedDeviceDistanceList.add(distancePojo);
            }
            distanceReportPojo.setDeviceDistanceList(updatedDeviceDistanceList);
            updatedList.add(distanceReportPojo);
        }
        // The groups are reused objects whose day lists were replaced, so the new list holds the
        // same device entries.
        distanceReportPojoList = updatedList;
        boltSummaryReportAdapter = new BoltSummaryReportAdapter(this, summaryReportPojoList, isSelectAll, updatedList, isKmReport, markerList);
        mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
    }


    /**
     * Starts BoltMainActivity with extras that ask for the tools fragment without progress. super
     * is not called, so pressing back does not by itself finish this activity.
     */
    @Override
    public void onBackPressed() {
        Intent myIntent = new Intent(this, BoltMainActivity.class);
        myIntent.putExtra("fragmentFlag", "bolt_tools");
        myIntent.putExtra("showProgress", false);
        myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(myIntent);
    }

    /**
     * Registers for EventBus events and connectivity broadcasts. onStop undoes both, so events
     * arrive only between onStart and onStop.
     */
    @Override
    protected void onStart() {
        super.onStart();
        scrollView.smoothScrollTo(0, 0);
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, intentFilter);
    }


    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
        // Also removes the marker listener when the screen stops.
        clearFirebaseListeners();
    }

    /**
     * Copies the connectivity status into the session flag that onClickGetReports checks.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus internetStatus) {
        if (internetStatus.getStatus()) {
            mSessionManager.setInternetAvailable(true);
        } else {
            mSessionManager.setInternetAvailable(false);
        }
    }

    /**
     * Called when the branch selection changes. It updates the label, reloads the vehicles and
     * refreshes the deselect-all button, and is skipped once the activity is destroyed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceListEvent(UpdateDeviceListEvent updateDeviceListEvent) {
        if (!isDestroyed()) {
            mViewUserList.setText(updateDeviceListEvent.getUserName());
            updatevehicleSpinner();
            showHideDeselectAllButton();
        }
    }

    /**
     * Only event code 100022 is handled; it switches back to the vehicle panel. Other codes are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showVehicleList(ShowVehicleListEvent showVehicleListEvent) {
        switch (showVehicleListEvent.getEvent()) {
            case 100022:
                setCurrentFragment("add_Vehicle_Main");
                break;
        }
    }

    /**
     * Code 100037 re-sorts the stop list the event carries, and 100038 re-sorts its trip list.
     * Code 100039 clears the distance data and shows the event's summary list in a new adapter.
     * Other codes are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressUpdatedEvent(final ReportAddressUpdateEvent updateEvent) {
        switch (updateEvent.getEvent()) {
            case 100037:
                sortStopReport(updateEvent.getStopReportList());
                break;
            case 100038:
                sortTripReport(updateEvent.getTripReportList());
                break;
            case 100039:
                distanceReportPojoList.clear();
                boltSummaryReportAdapter = new BoltSummaryReportAdapter(this, updateEvent.getSummaryReportList(), isSelectAll, distanceReportPojoList, isKmReport, markerList);
                mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
                break;
        }
    }

    /**
     * Switches between two layouts, not fragments. "add_Vehicle_Main" shows the report area and
     * straightens the arrow. Any other value shows the user selection area, turns the arrow and
     * refreshes the deselect-all button.
     */
    private void setCurrentFragment(final String show) {
        runPager = new Runnable() {
            @Override
            public void run() {
                if (show.equals("add_Vehicle_Main")) {
                    reportRest.setVisibility(View.VISIBLE);
                    mUserSelectionLayout.setVisibility(View.GONE);
                    updateUiForVehicleList();
                } else {
                    reportRest.setVisibility(View.GONE);
                    mUserSelectionLayout.setVisibility(View.VISIBLE);
                    updateUiForUserList();
                    showHideDeselectAllButton();
                }
            }
        };
        // Each call creates and posts a new Runnable, replacing the one stored in runPager.
        handler.post(runPager);
    }

    private void updateUiForVehicleList() {
        // The arrow rotates over 150 ms, and onClickUserListReport reads the rotation value that
        // results.
        mViewVehicleImage.animate().rotation(0).setDuration(150);
    }

    private void updateUiForUserList() {
        mViewVehicleImage.animate().rotation(-90).setDuration(150);
    }


    /**
     * A null tracker means all vehicles: isSelectAll is set and deviceId keeps the last single
     * vehicle. A non-null tracker selects that vehicle and leaves all-vehicles mode.
     */
    @Override
    public void onItemSelected(TrackerData trackerData) {
        if (trackerData != null) {
            isSelectAll = false;
            deviceId = String.valueOf(trackerData.getDeviceid());
            selectedVehicleName = trackerData.getName();
            searchedVehicle.setText(selectedVehicleName);
        } else {
            isSelectAll = true;
            searchedVehicle.setText("All Vehicles Selected");
            cb_selectAllVehicles.setChecked(true);
        }

        // Every result list and the marker list are cleared and all four adapters rebuilt, so
        // results for the previous choice do not stay visible.
        distanceReportPojoList.clear();
        summaryReportPojoList.clear();
        tripReportPojoList.clear();
        boltStopReportPojoList.clear();
        reachabilityReportList.clear();
        markerList.clear();
        boltSummaryReportAdapter = new BoltSummaryReportAdapter(this, summaryReportPojoList, isSelectAll, distanceReportPojoList, isKmReport, markerList);
        mSummaryReportRecycler.setAdapter(boltSummaryReportAdapter);
        boltStopReportAdapter = new BoltStopReportAdapter(this, boltStopReportPojoList);
        mStopReportList.setAdapter(boltStopReportAdapter);
        boltTripReportAdapter = new BoltTripReportAdapter(this, tripReportPojoList, markerList);
        mTripReportList.setAdapter(boltTripReportAdapter);
        boltReachabilityReportAdapter=new BoltReachabilityReportAdapter(this,reachabilityReportList);
        listReachabilityReportRecycler.setAdapter(boltReachabilityReportAdapter);
    }

    /**
     * A single-day tap sets both ends to that day, in the display format on the label and as
     * yyyy-MM-dd in the session. The range becomes just that day, and dateCounter is reset.
     */
    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        if (selected) {
            isDateSelected = true;

            dateFrom = BoltCommonMethods.convertDate(date.getDate().getTime(), "MMMM dd, yyyy", false);
            mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(date.getDate().getTime(), "yyyy-MM-dd", false));
            dateTo = BoltCommonMethods.convertDate(date.getDate().getTime(), "MMMM dd, yyyy", false);
            mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(date.getDate().getTime(), "yyyy-MM-dd", false));
            mSelectedDate.setText(dateFrom + " - " + dateTo);
            mSelectedDateRange = new ArrayList<>();
            dateCounter = 0;
            mSelectedDateRange.add(date);
        } else {
            // Unselecting clears the flag, so confirming then falls back to today.
            isDateSelected = false;
        }
    }

    /**
     * Keeps the calendar's list as the range and takes its first and last entries as the from and
     * to dates. dateCounter was already reset when the dialog opened.
     */
    @Override
    public void onRangeSelected(@NonNull MaterialCalendarView widget, @NonNull List<CalendarDay> dates) {
        mSelectedDateRange = dates;
        isDateSelected = true;

        dateFrom = BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "MMMM dd, yyyy", false);
        mSessionManager.saveSelectedDateFrom(BoltCommonMethods.convertDate(dates.get(0).getDate().getTime(), "yyyy-MM-dd", false));
        dateTo = BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "MMMM dd, yyyy", false);
        mSessionManager.saveSelectedDateTo(BoltCommonMethods.convertDate(dates.get(dates.size() - 1).getDate().getTime(), "yyyy-MM-dd", false));
        mSelectedDate.setText(dateFrom + " - " + dateTo);
    }

    /**
     * The deselect-all button is shown exactly when the session holds a non-empty branch
     * selection.
     */
    private void showHideDeselectAllButton() {
        if (mSessionManager.getSelectedBranchList().size() > 0) {
            mDeselectAllUsers.setVisibility(View.VISIBLE);
        } else {
            mDeselectAllUsers.setVisibility(View.GONE);
        }
    }

    /**
     * Starts a marker walk. In order, it swaps in a new marker list, resets the date counter,
     * raises the walk number so timers from an earlier walk stop, removes the listener and shows
     * the snackbar. Only then does it post either the device loop or the single-device date loop.
     */
    private void getFetchedMarkerDetails() {
        markerList = new ArrayList<>();
        dateCounter = 0;
        markerWalkGeneration++;
        clearFirebaseListeners();
        showSnackbar();


        if (isSelectAll) {
            allDeviceHandler.postDelayed(allDeviceRunnable, 0);
        } else {
            selectedDeviceId = String.valueOf(deviceId);
            markerHandler.postDelayed(markerRunnable, 0);
        }
    }

    /**
     * Asks BoltMarkerFirebaseHandler to remove its listener and clear its instance. It runs
     * between dates, when a walk starts or stops, and in onStop.
     */
    private void clearFirebaseListeners() {
        BoltMarkerFirebaseHandler.getInstance(this).removeListener();
        BoltMarkerFirebaseHandler.getInstance(this).clearInstance();
    }

    /**
     * Cancels pending marker runs and removes the marker listener. A date already in its 3-second
     * window still finishes its timer but does not continue the walk.
     */
    private void handleMarkerHandlerStop() {
        hideSnackbar();
        // Raising the number is what stops a walk whose timer is already running; removeCallbacks
        // only drops runs that have not started.
        markerWalkGeneration++;
        clearFirebaseListeners();
        markerHandler.removeCallbacks(markerRunnable);
    }

    /**
     * Each walk creates a new indefinite snackbar with an X action that dismisses it, and the
     * field keeps the latest one.
     */
    private void showSnackbar() {
        snackbar = Snackbar.make(layout_mainReports, "Fetching media info in background.", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("X", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });
        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
        snackbar.show();
    }

    private void hideSnackbar() {
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }


    /**
     * Opens the report type dialog with the labels in models, and the pick arrives in onResult.
     */
    @OnClick(R.id.text_reportType)
    public void selectReportType() {
        showSearchVehicleModelDialog(BoltReportsActivity.this, models, BoltReportsActivity.this::onResult);
    }

    /**
     * A static builder for the type dialog. It fills the select_report_type_dialog list through
     * updateModelListAdapter with an empty query, so every label is shown.
     */
    public static void showSearchVehicleModelDialog(Context context, List<String> ModelList, GetAddressReverseDelegate delegate) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.select_report_type_dialog);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        RecyclerView rv = (RecyclerView) dialog.findViewById(R.id.list_searchDialog);

        rv.setLayoutManager(new LinearLayoutManager(context));
        updateModelListAdapter(context, rv, "", ModelList, delegate, dialog);

        dialog.show();
    }

    /**
     * Filters with a case-insensitive contains on the trimmed query, and a blank query uses the
     * models list itself. Example: " da " keeps "DAILY" and "DAILY KM".
     */
    private static void updateModelListAdapter(Context context, RecyclerView rv, String query, List<String> models, GetAddressReverseDelegate delegate, Dialog dialog) {
        List<String> filteredList = new ArrayList<>();
        if (!query.trim().equals("")) {
            for (String item : models) {
                if (item.toLowerCase().contains(query.trim().toLowerCase())) {
                    filteredList.add(item);
                }
            }
        } else {
            filteredList = models;
        }

        // A pick is forwarded to the caller's delegate first and the dialog is dismissed after.
        rv.setAdapter(new SelectReportAdapter(context, filteredList, new GetAddressReverseDelegate() {
            @Override
            public void onResult(String address) {
                delegate.onResult(address);
                dialog.dismiss();
            }
        }));
    }

    /**
     * Maps the chosen label to the visible list and reportType, and leaves all-vehicles mode.
     * DAILY and DAILY KM set isKmReport to false and true; other labels leave it unchanged. A
     * label matching none of the names only changes the text.
     */
    @Override
    public void onResult(String address) {
        selectedModel = address;
        txtReportType.setText(address);

        // matches needs the whole string to fit, and the labels hold only letters and a space. So
        // "DAILY" does not match "DAILY KM", and the order of the checks does not matter.
        if (selectedModel.matches("STOPS")) {
            mStopReportList.setVisibility(View.VISIBLE);
            mTripReportList.setVisibility(View.GONE);
            mSummaryReportRecycler.setVisibility(View.GONE);
            listReachabilityReportRecycler.setVisibility(View.GONE);
            isSelectAll = false;
            reportType = 0;
        } else if (selectedModel.matches("TRIPS"))

        {
            mStopReportList.setVisibility(View.GONE);
            mTripReportList.setVisibility(View.VISIBLE);
            mSummaryReportRecycler.setVisibility(View.GONE);
            listReachabilityReportRecycler.setVisibility(View.GONE);
            isSelectAll = false;
            reportType = 1;
        } else if (selectedModel.matches("DAILY")) {
            mStopReportList.setVisibility(View.GONE);
            mTripReportList.setVisibility(View.GONE);
            mSummaryReportRecycler.setVisibility(View.VISIBLE);
            listReachabilityReportRecycler.setVisibility(View.GONE);
            isSelectAll = false;
            reportType = 2;
            isKmReport = false;
        } else if (selectedModel.matches("DAILY KM")) {
            mStopReportList.setVisibility(View.GONE);
            mTripReportList.setVisibility(View.GONE);
            mSummaryReportRecycler.setVisibility(View.VISIBLE);
            listReachabilityReportRecycler.setVisibility(View.GONE);
            isSelectAll = false;
            reportType = 2;
            isKmReport = true;
        } else if (selectedModel.matches("REACHABILITY")) {
            mStopReportList.setVisibility(View.GONE);
            mTripReportList.setVisibility(View.GONE);
            mSummaryReportRecycler.setVisibility(View.GONE);
            listReachabilityReportRecycler.setVisibility(View.VISIBLE);
            isSelectAll = false;
            reportType = 3;
        }
    }

    /**
     * showProgress and hideProgress are used by the other-reports login. They act only when the
     * dialog exists and the activity is not destroyed, and they skip a show or dismiss that would
     * change nothing.
     */
    private void showProgress() {
        if (progressDialog != null) {
            if (!progressDialog.isShowing() && !isDestroyed()) {
                progressDialog.show();
            }
        }
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }


}
