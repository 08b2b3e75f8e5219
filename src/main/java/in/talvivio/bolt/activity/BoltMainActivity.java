/*
 * Runs the app's home screen after login. onCreate builds the tab fragments, picks the opening tab
 * from a session value or the fragmentFlag extra, and, when online, starts login, session, upload,
 * configuration and version requests. SessionManager and RealmManager hold the shared state that
 * the network tasks, dialogs and EventBus handlers read and write. onStart and onStop pair
 * EventBus and broadcast registration with socket connect and disconnect, while onResume loads
 * devices and onPause stops the two polling Handlers. EventBus subscribers act on integer event
 * codes to switch tabs, refresh the parking icon, hide the tab bar or raise subscription dialogs,
 * and the FIRST_TIME extra gates first-launch work.
 */
package in.talvivio.bolt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.NotificationCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.freshchat.consumer.sdk.exception.MethodNotAllowedException;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.common.reflect.TypeToken;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import in.talvivio.bolt.ExpiredVehiclesFunctions;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.eventBus.ParkinModeBadgeEvent;
import in.talvivio.bolt.eventBus.ParkingModeEvent;
import in.talvivio.bolt.eventBus.SetUpMapEvent;
import in.talvivio.bolt.eventBus.SyncImmobilizeAndParkingVehicles;
import in.talvivio.bolt.eventBus.UpdateExtraFieldEvent;
import in.talvivio.bolt.eventBus.UpdatePlaybackEvent;
import in.talvivio.bolt.fragments.BoltImmobilizeFragment;
import in.talvivio.bolt.fragments.BoltMapFragment;
import in.talvivio.bolt.fragments.BoltNotificationFragment;
import in.talvivio.bolt.fragments.BoltParkingModeFragment;
import in.talvivio.bolt.fragments.BoltToolsFragment;
import in.talvivio.bolt.fragments.MaxxLinkToolFragment;
import in.talvivio.bolt.fragments.POIFunctions;
import in.talvivio.bolt.fragments.VehicleListFragment;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.BoltMarkerFirebaseHandler;
import in.talvivio.bolt.helper.CountDownTimer;
import in.talvivio.bolt.helper.MediaPlayerVibrator;
import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.interfaces.CheckAppVesionDelegate;
import in.talvivio.bolt.interfaces.DeviceTaskDelegate;
import in.talvivio.bolt.interfaces.FragmentSwitchInterface;
import in.talvivio.bolt.interfaces.RealmDataUpdatedDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.CheckAppVersionTask;
import in.talvivio.bolt.networks.GetDevicePositionCombinedTask;
import in.talvivio.bolt.networks.GetDevicesTask;
import in.talvivio.bolt.networks.GetParkingModeAdditionalSettingsTask;
import in.talvivio.bolt.networks.GetSingleDevPosCombinedTask;
import in.talvivio.bolt.networks.SendLoadUnloadTask;
import in.talvivio.bolt.networks.SendMarkerToServer;
import in.talvivio.bolt.networks.SocketConnection;
import in.talvivio.bolt.networks.TurnOffNotificationTask;
import in.talvivio.bolt.networks.UserConfigRequestTask;
import in.talvivio.bolt.networks.UserListDataExtractTask;
import in.talvivio.bolt.receivers.NetworkReceiver;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import me.aflak.bluetooth.utils.ThreadHelper;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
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
 * Main screen. It hosts five tab fragments, added once in onCreate and swapped by attach and
 * detach, and colours the bottom bar. It drives device sync by socket under 100 devices and by
 * polling from 100 up.
 */
public class BoltMainActivity extends AppCompatActivity implements FragmentSwitchInterface {
    /**
     * These tags are the only link between the fragments added in onCreate and every later lookup
     * in setCurrentFragment, onBackPressed and the parking icon code, so add and findFragmentByTag
     * must use the same strings. The fragmentFlag extra is matched against these values; any other
     * string falls into the default branch of the onCreate switch and opens the map.
     */
    private static final String TAG_MAP = "map", TAG_ADD_VIEW_VEHICLE = "add_vehicle", TAG_NOTIFICATIONS = "notification"
            , TAG_BOLT_TOOLS = "bolt_tools", TAG_PARKING_MODE = "parking_mode";

    /**
     * The bottom-bar icons are filled by ButterKnife.bind in onCreate and are null before that
     * call; each updateUi and updateTab method swaps their drawables to mark the selected tab.
     */
    @BindView(R.id.img_mapPage)
    AppCompatImageView mapImage;
    @BindView(R.id.img_addOrViewVehiclePage)
    AppCompatImageView addVehicleImage;
    @BindView(R.id.img_boltToolsPage)
    AppCompatImageView boltToolsImage;
    @BindView(R.id.img_notificationPage)
    AppCompatImageView notificationImage;
    @BindView(R.id.img_parkingModeMain)
    AppCompatImageView parkingImage;

    /**
     * The tab labels get the selected or unselected text colour from the same update methods as
     * the icons.
     */
    @BindView(R.id.text_tracking)
    TextView textTracking;
    @BindView(R.id.text_vehicles)
    TextView textVehicles;
    @BindView(R.id.text_notifications)
    TextView textNotifications;
    @BindView(R.id.text_parkingModeMain)
    TextView textParking;
    @BindView(R.id.text_boltTools)
    TextView textBoltTools;
    /**
     * It is reset to true on every onCreate. Because it is static, all instances of this activity
     * share one value.
     */
    public static boolean shouldClearMap = true;
    /**
     * This is the shared spinner used by showProgress, hideProgress and startTimerForProgress;
     * onCreate makes it non-cancelable so only code can close it.
     */
    private ProgressDialog progressDialog;
    /**
     * The field is kept so that showPromotionAlertDialog can dismiss a showing promotion before
     * building a new one, which stops dialogs from stacking.
     */
    private Dialog promotionDialog;

    /**
     * The support FragmentManager is assigned in onCreate. All tab switches and visibility checks
     * go through it.
     */
    private FragmentManager fragmentManager;


    /**
     * Hidden when the playback event arrives; nothing in this class makes it visible again.
     */
    @BindView(R.id.layout_mainTapBar)
    LinearLayout tapBarLayout;
    @BindView(R.id.layout_notifications)
    LinearLayout notificationsLayout;
    @BindView(R.id.layout_parkingMode)
    LinearLayout parkingLayout;
    @BindView(R.id.layout_boltTools)
    LinearLayout toolsLayout;
    @BindView(R.id.layout_vehicles)
    LinearLayout vehicleLayout;
    @BindView(R.id.layout_tracking)
    LinearLayout trackingLayout;

    /**
     * It is bound to the same id that the fragments are added into, so it serves both as the
     * fragment container and as the anchor for every Snackbar.
     */
    @BindView(R.id.layout_mainLinear)
    LinearLayout layout_mainFrame;

    private SessionManager mSessionManager;
    /**
     * Read from the FIRST_TIME extra in onCreate. It is cleared only when the first-run progress
     * dialog in getImmobilizedAndParkingModeDevices is dismissed. While true it skips the
     * subscription dialog on going offline and lets SyncImmobilizeAndParkingVehicles trigger the
     * parking-device fetch.
     */
    private boolean isFirstTime;
    /**
     * A direct reference is kept so that location results and bottom-sheet checks can reach the
     * map without a tag lookup.
     */
    private BoltMapFragment mapFragment;
    /**
     * Only results that come back with this request code are forwarded to the map fragment in
     * onActivityResult.
     */
    private static final int REQUEST_LOCATION = 1000;
    private Snackbar snackbar;
    /**
     * Set when the offline snackbar is shown, so that on reconnect the "connection established"
     * snackbar appears only after an offline notice.
     */
    private boolean snackBarCheck = false;
    private NetworkReceiver networkReceiver;
    /**
     * Holds the current alert dialog so that a newer alert replaces it instead of stacking.
     */
    private Dialog priorityDialog;
    /**
     * showProgress comes from an intent extra and is cleared by startTimerForProgress, so only the
     * first device load shows the spinner. When shouldShowDash is true, back presses open the
     * dashboard.
     */
    private boolean showProgress, shouldShowDash;
    private Dialog aboutToExpireDialog;
    /**
     * Callers dismiss a previous instance before showSubscriptionExpiredDialog replaces this
     * reference.
     */
    private Dialog expiredDialog;
    /**
     * Holds the offline dialog so that tracknowInternetUnavailableDialog can return early while
     * one is showing.
     */
    private AlertDialog alertDialog;
    /**
     * Defaults to the map. onCreate may replace it from the session value and then from the
     * fragmentFlag extra, in that order.
     */
    private String selectedFragmentTag = TAG_MAP;
    /**
     * Holds the last animation started on the parking icon, so a later update can stop it when the
     * immobilized list is empty.
     */
    private AnimationDrawable animationDrawable;
    ImageView parkingModeIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_main);
        // ButterKnife.bind has to follow setContentView because it looks up the @BindView fields
        // in the inflated layout. Every view access below depends on this.
        ButterKnife.bind(this);
        // One app_name flavour renames the parking tab label. The tab's behaviour stays the same.
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            textParking.setText("Watch Mode");
        }

        BoltMarkerFirebaseHandler.getInstance(this).autheriseUser();
        BoltMarkerFirebaseHandler.getInstance(this).clearInstance();

        shouldClearMap = true;
        // SessionManager is a process-wide singleton that holds credentials, flags and cached
        // values. Nearly every method below reads it.
        mSessionManager = SessionManager.getInstance(this);
        audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);


        // Maps the stored screen name onto a tab tag; any other stored value leaves the map
        // default. matches takes a regex, but these literals have no special characters, so it
        // acts like equals.
        if (mSessionManager.getFragmentSelected().matches("VEHICLE_SCREEN")) {
            selectedFragmentTag = TAG_ADD_VIEW_VEHICLE;
        } else if (mSessionManager.getFragmentSelected().matches("MAP_SCREEN")) {
            selectedFragmentTag = TAG_MAP;
        }

        // At music volume 5 or lower, for example 3, the dialog is built, but it is shown only if
        // the low-volume flag has not been saved yet. The flag is saved before show, so the dialog
        // appears at most once while that flag stays true. At volume 6 nothing is built.
        if(audioManager != null){
            music_volume_level=audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if(music_volume_level <= 5) {
                final Dialog dialog = new Dialog(this);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_alert_volume_low_popup);
                dialog.setCanceledOnTouchOutside(true);
                dialog.findViewById(R.id.btn_dismissVolumeAlert).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                if(!mSessionManager.getLowVolumeVisibility()) {
                    mSessionManager.saveLowVolumeAlertShown(true);
                    dialog.show();
                }
            }

        }

        // Both extras default to false when the launching intent lacks them.
        showProgress = getIntent().getBooleanExtra("showProgress", false);
        shouldShowDash = getIntent().getBooleanExtra("showDashboard", false);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait));
        // When not in dashboard mode and the selected device list has any size other than one, for
        // example 0 or 3, the vehicle state is set to 1.
        if (!shouldShowDash && mSessionManager.getSelectedDeviceIdList().size() != 1) {
            mSessionManager.setVehicleStateSelected(1);
        }
        // The indefinite snackbar is created once and reused. The offline branch of the
        // InternetStatus handler shows it, and the reconnect branch dismisses it.
        snackbar = Snackbar
                .make(layout_mainFrame, getString(R.string.snackbar_msg_no_internet), Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("X", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                snackbar.dismiss();
            }
        });

        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));

        // An explicit fragmentFlag extra takes precedence over the session-derived tab chosen
        // above.
        if (getIntent().getStringExtra("fragmentFlag") != null) {
            selectedFragmentTag = getIntent().getStringExtra("fragmentFlag");
        }

        fragmentManager = getSupportFragmentManager();
        // All five tab fragments are created fresh here. A flavour check swaps the parking-tab
        // fragment for the immobilize screen, and another swaps the tools fragment, but both keep
        // the same tags.
        mapFragment = new BoltMapFragment();
        Fragment addVehicleFragment = new VehicleListFragment();
        Fragment boltToolsFragment = new BoltToolsFragment();
        MaxxLinkToolFragment maxxLinkToolFragment = new MaxxLinkToolFragment();
        Fragment notificationFragment = new BoltNotificationFragment();
        Fragment parkingFragment = new BoltParkingModeFragment();
        if (getResources().getString(R.string.app_name).equals("findMe Plus")) {
            parkingFragment = new BoltImmobilizeFragment();
        }
        // All five fragments go into one transaction, and the detaches in the switch below join
        // that same transaction, so only the selected tab's view gets created.
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(R.id.layout_mainFrame, mapFragment, TAG_MAP);
        fragmentTransaction.add(R.id.layout_mainFrame, addVehicleFragment, TAG_ADD_VIEW_VEHICLE);

        // The flavour check decides which tools fragment is registered under TAG_BOLT_TOOLS. The
        // switch below repeats the same check so it detaches or attaches the instance that was
        // actually added.
        if (getString(R.string.app_name).equals("MAXXTRAK")) {
            fragmentTransaction.add(R.id.layout_mainFrame, maxxLinkToolFragment, TAG_BOLT_TOOLS);
        } else {
            fragmentTransaction.add(R.id.layout_mainFrame, boltToolsFragment, TAG_BOLT_TOOLS);
        }

        fragmentTransaction.add(R.id.layout_mainFrame, notificationFragment, TAG_NOTIFICATIONS);
        fragmentTransaction.add(R.id.layout_mainFrame, parkingFragment, TAG_PARKING_MODE);

        // This switch attaches the opening tab, detaches the other four and colours the bar to
        // match. An unknown tag takes the default map branch.
        switch (selectedFragmentTag) {
            case TAG_PARKING_MODE:
                if (getString(R.string.app_name).equals("MAXXTRAK"))
                    fragmentTransaction.detach(maxxLinkToolFragment);
                else fragmentTransaction.detach(boltToolsFragment);
                fragmentTransaction.detach(addVehicleFragment);
                fragmentTransaction.detach(mapFragment);
                fragmentTransaction.detach(notificationFragment);
                fragmentTransaction.attach(parkingFragment);
                addVehicleFragment.setMenuVisibility(true);
                updateUiForParkingMode();
                break;
            case TAG_BOLT_TOOLS:
                if (getString(R.string.app_name).equals("MAXXTRAK"))
                    fragmentTransaction.attach(maxxLinkToolFragment);
                else fragmentTransaction.attach(boltToolsFragment);
                fragmentTransaction.detach(mapFragment);
                fragmentTransaction.detach(addVehicleFragment);
                fragmentTransaction.detach(notificationFragment);
                fragmentTransaction.detach(parkingFragment);
                boltToolsFragment.setMenuVisibility(true);
                updateUiForBoltTools();
                break;
            case TAG_ADD_VIEW_VEHICLE:
                if (getString(R.string.app_name).equals("MAXXTRAK"))
                    fragmentTransaction.detach(maxxLinkToolFragment);
                else fragmentTransaction.detach(boltToolsFragment);
                fragmentTransaction.attach(addVehicleFragment);
                fragmentTransaction.detach(mapFragment);
                fragmentTransaction.detach(notificationFragment);
                fragmentTransaction.detach(parkingFragment);
                addVehicleFragment.setMenuVisibility(true);
                updateUiForAddViewVehicle();
                break;
            case TAG_MAP:
            default:
                if (getString(R.string.app_name).equals("MAXXTRAK"))
                    fragmentTransaction.detach(maxxLinkToolFragment);
                else fragmentTransaction.detach(boltToolsFragment);
                fragmentTransaction.attach(mapFragment);
                fragmentTransaction.detach(addVehicleFragment);
                fragmentTransaction.detach(notificationFragment);
                fragmentTransaction.detach(parkingFragment);
                updateTabForMapView();
                break;

        }
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // at the cost of possibly losing this transaction on restore.
        fragmentTransaction.commitAllowingStateLoss();
        isFirstTime = getIntent().getBooleanExtra("FIRST_TIME", false);

        // The user-list task runs only on a first launch; its completion callback is empty.
        if (isFirstTime) {
            userHierarchyRequest();
        }

        // Registered here and unregistered in onDestroy. The pair must stay in these two callbacks
        // to keep the registration balanced.
        registerInternetReceiver();

        // The current push token is passed to Freshchat only when the token lookup succeeds; no
        // failure listener is attached.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
            @Override
            public void onSuccess(String token) {
                Freshchat.getInstance(BoltMainActivity.this).setPushRegistrationToken(token);
            }
        });

        // All startup network work is skipped when the session marks the device offline.
        if (mSessionManager.isInternetAvailable()) {
            loginRequest();

            // On a first launch this fetch is skipped here, because the
            // SyncImmobilizeAndParkingVehicles handler runs it when its event arrives while
            // isFirstTime is true.
            if (!isFirstTime) {
                getImmobilizedAndParkingModeDevices();
            }
            sessionRequest();

            // Pending load/unload records and markers are uploaded only when the local store has
            // unsent items.
            if (RealmManager.getInstance().getUnsentLoadUnloadCount() > 0) {
                new SendLoadUnloadTask(this, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            POIFunctions.fetchPoiListFromServer(this, new RealmDataUpdatedDelegate() {
                @Override
                public void realmDataUpdated() {
                }
            });

            if (RealmManager.getInstance().getUnsentMarkerCount() > 0) {
                new SendMarkerToServer(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            checkAppVersion();

            // If the last config request was more than 24 hours ago, for example 25 hours, the
            // config is fetched and its callback decides on the credits dialog. Otherwise the
            // stored credits are checked now. getCallCredits must hold a decimal integer string,
            // or parseLong throws NumberFormatException.
            if (System.currentTimeMillis() - mSessionManager.getLastConfigRequestTime() > TimeUnit.HOURS.toMillis(24)) {
                getUserConfig();
            } else if (Long.parseLong(mSessionManager.getCallCredits()) == 0 && mSessionManager.shouldShowLowCallCreditPopup()) {
                showBuyCreditsDialog();
            }

            new GetParkingModeAdditionalSettingsTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        // The cleanup runs whether or not the device is online.
        RealmManager.getInstance().deleteOldLoadUnloadData();

        // Settings.canDrawOverlays exists only from API 23, so the check is limited to those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission();
        }
    }


    /**
     * When overlay permission is missing, this opens the system overlay settings page for this
     * package. The request code 0 has no case in onActivityResult, so the result is not acted on.
     * Any exception is caught and printed.
     */
    private void checkOverlayPermission() {
        try {
            if (!Settings.canDrawOverlays(this)) {
                Intent myIntent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getApplicationContext().getPackageName()));
                startActivityForResult(myIntent, 0);
            } else {
                Log.e("App", "We already have permission for it.");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * It sends the stored credentials both as a JSON body and as an HTTP Basic header. A 401 logs
     * the user out, and a 400 whose error body contains "disabled" in any letter case logs them
     * out as disabled. Both logouts are skipped once the activity is destroyed; other codes and
     * failures only log.
     */
    private void sessionRequest() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", mSessionManager.getUsername());
        params.put("password", mSessionManager.getPassword());

        String base64 = Credentials.basic(mSessionManager.getUsername(),mSessionManager.getPassword());

        TraccarRetrofitClient.getInstance().getExploreService().sessionRequest(base64,params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if(response.code()==401){
                    if(!isDestroyed()) {
                        BoltCommonMethods.logoutUnauthorizedUser(BoltMainActivity.this);
                    }
                }else if(response.code()==400){
                    try {
                        // The error body is read once here, and an IOException while reading it is
                        // caught and printed.
                        if(response.errorBody().string().toLowerCase().contains("disabled")){
                            if(!isDestroyed()) {
                                BoltCommonMethods.logoutDisabledUser(BoltMainActivity.this);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("error","request failure");
            }
        });
    }

    /**
     * A local progress dialog, separate from the field, is shown only on a first launch. Both
     * callbacks switch to the UI thread before touching views, and isFirstTime is cleared only if
     * that dialog was actually showing.
     */
    private void getImmobilizedAndParkingModeDevices() {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        if (isFirstTime) {
            progressDialog.show();
        }

        new GetParkingDevicesDataAsync(BoltMainActivity.this, new APIRequestDelegate() {
            @Override
            public void success() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                            isFirstTime = false;
                        }
                        // After the fetch the parking icon is refreshed by flavour. One flavour
                        // uses the animated icon, one is left alone, and the rest choose between
                        // active, inactive and inactive-selected drawables.
                        if (getResources().getString(R.string.app_name).equals("findMe Plus")) {
                            // A missing fragment or a visible one both take the else branch and
                            // get the selected-style icon.
                            if (fragmentManager.findFragmentByTag(TAG_PARKING_MODE) != null && !fragmentManager.findFragmentByTag(TAG_PARKING_MODE).isVisible()) {
                                updateOwlModeIconForOtherFrags();
                            } else {
                                updateOwlModeIconForOwlFrag();
                            }
                        } else if (!getResources().getString(R.string.app_name).equals("myTVS Disha")) {
                            if (RealmManager.getInstance().isParkingModeActive()) {
                                parkingImage.setImageResource(R.drawable.ic_parking_mode_active);
                            } else {
                                if (fragmentManager.findFragmentByTag(TAG_PARKING_MODE) != null && !fragmentManager.findFragmentByTag(TAG_PARKING_MODE).isVisible()) {
                                    parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive);
                                } else {
                                    parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive_selected);
                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void failure() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                            isFirstTime = false;
                        }
                    }
                });
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * It builds its own OkHttp client with 45-second read and connect timeouts and BASIC logging,
     * which logs request and response lines but not bodies. On 200 it parses the token JSON, and
     * on 401 it logs the user out. Network failures are ignored.
     */
    private void loginRequest() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.fleet-tracker.example/api/v1/auth/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface request = retrofit.create(RequestInterface.class);
        HashMap<String, Object> params = new HashMap<>();
        params.put("username", mSessionManager.getUsername());
        params.put("password", mSessionManager.getPassword());

        request.login(params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // The bearer token is saved only when present. The refresh token is saved
                        // even when absent, because optString then returns the default.
                        String bearerToken = jsonObject.optString("token", "");
                        if (!bearerToken.isEmpty()) {

                            mSessionManager.saveBearerToken(bearerToken);
                        }

                        String refreshToken = jsonObject.optString("refresh_token", "");
                        mSessionManager.saveBearerRefreshToken(refreshToken);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(BoltMainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void RefeshToken() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient okHttpClient = new OkHttpClient
                .Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.fleet-tracker.example/api/v1/auth/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface request = retrofit.create(RequestInterface.class);

        request.refreshToken(mSessionManager.getRefreshBearerToken()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {

                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        String bearerToken = jsonObject.optString("token", "");

                        if (!bearerToken.isEmpty()) {
                            mSessionManager.saveBearerToken(bearerToken);
                        }
                        String refreshToken = jsonObject.optString("refresh_token", "");
                        mSessionManager.saveBearerRefreshToken(refreshToken);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(BoltMainActivity.this);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    /**
     * The task's completion callback is empty, so no UI reacts to its result here.
     */
    private void userHierarchyRequest() {
        UserListDataExtractTask task = new UserListDataExtractTask(BoltMainActivity.this, new AsyncDeligate() {
            @Override
            public void getResult() {

            }
        });
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Only REQUEST_LOCATION results with RESULT_OK or RESULT_CANCELED are forwarded to the map
     * fragment; every other request or result code stops after super.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_LOCATION:
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        mapFragment.onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        mapFragment.onActivityResult(requestCode, resultCode, data);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }


    /**
     * switchFragment toggles this between "map_view" and "vehicle_view", and the tracking tab
     * button reads it to decide which fragment to show.
     */
    private String firstTab = "map_view";

    @OnClick(2131362682)
    void onClickMapPage() {
        // The tracking tab is always highlighted, but the vehicle list is shown instead of the map
        // when switchFragment last set firstTab to "vehicle_view".
        updateTabForMapView();
        if (firstTab.matches("map_view")) {
            setCurrentFragment(TAG_MAP, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);
        } else {
            setCurrentFragment(TAG_ADD_VIEW_VEHICLE, TAG_MAP, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);
        }
    }

    @OnClick(2131362691)
    void onClickAddViewVehicle() {
        updateUiForAddViewVehicle();
        // setCurrentFragment takes the tag to show first and then the four tags to detach.
        setCurrentFragment(TAG_ADD_VIEW_VEHICLE, TAG_MAP, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);
    }

    @OnClick(2131362621)
    void onClickNotifications() {
        updateUiForNotifications();
        setCurrentFragment(TAG_NOTIFICATIONS, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_MAP, TAG_PARKING_MODE);
    }

    @OnClick(2131362633)
    void onClickParkingMode() {
        updateUiForParkingMode();
        setCurrentFragment(TAG_PARKING_MODE, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_MAP);
    }

    @OnClick(2131362558)
    void onClickBoltTools() {
        updateUiForBoltTools();
        setCurrentFragment(TAG_BOLT_TOOLS, TAG_ADD_VIEW_VEHICLE, TAG_NOTIFICATIONS, TAG_MAP, TAG_PARKING_MODE);
    }

    /**
     * EventBus registration is guarded because onStart runs again after every onStop, and register
     * throws if the subscriber is already registered.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // This receiver is unregistered in onStop, which keeps the pair balanced across every
        // start and stop cycle.
        registerReceiver(myReceiver, new IntentFilter("INTENT_FILTER"));
        // With fewer than 100 devices the socket connects here, except on a first launch, where
        // getDeviceDataRequest connects it after devices load. For example, 50 devices and not
        // first launch connects now; 50 on first launch waits; 150 never connects, since polling
        // is used.
        if (getIntent().getBooleanExtra("FIRST_TIME", false) && mSessionManager.getDeviceCount() < 100) {
        } else {
            if (mSessionManager.getDeviceCount() < 100) {
                SocketConnection.getInstance().connectSocket(this);
            }
        }

        // The comparison uses version values already stored in the session, so it runs on every
        // start, and checkAppVersion in onCreate runs it again once its task finishes.
        verifyLatestAppVersion();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // hideProgress runs here so the spinner is not left attached to a window that is going
        // away.
        unregisterReceiver(myReceiver);
        hideProgress();
        // This is the same under-100 check as onStart. It uses the device count stored at stop
        // time.
        if (mSessionManager.getDeviceCount() < 100) {
            SocketConnection.getInstance().disconnectSocket();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A pending priority alert takes precedence over a promotion, as in myReceiver.
        if (!mSessionManager.getNewNotificationType().equals("")) {
            showPowerCutAlert();
        } else if (mSessionManager.isPromotionTypeNotificationReceived()) {
            showPromotionAlertDialog();
        }
        // This local reads the launch extra, which does not change, so it stays true on every
        // resume of a first-launch activity, even after the field has been cleared.
        boolean isFirstTime = getIntent().getBooleanExtra("FIRST_TIME", false);
        getDeviceDataRequest(isFirstTime);

        // The expired-vehicle list is refreshed on every resume; the completion callback is empty.
        ExpiredVehiclesFunctions.fetchExpiredListFromServer(this, new RealmDataUpdatedDelegate() {
            @Override
            public void realmDataUpdated() {

            }
        });

        // One flavour resets the stored branch filter to an empty JSON array on every resume.
        if(getResources().getString(R.string.app_name).equals("myTVS Disha")){
            mSessionManager.saveSelectedBranchList(new Gson().toJson(new ArrayList<>()));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both polling chains stop while the activity is not in the foreground.
        // getDeviceDataRequest in onResume restarts them after the next load.
        timerHandler.removeCallbacks(timerRunnable);
        singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SetUpMapEvent event) {
        // Event code 100011 brings the map tab forward and highlights it.
        if (event.getEvent() == 100011) {
            setCurrentFragment(TAG_MAP, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);
            updateTabForMapView();
            // The helper timer is built with 200 and 100. Its tick is empty, and at finish it
            // shows the map's socket status text if the device is offline and fewer than 100
            // devices are tracked.
            CountDownTimer countDownTimer = new CountDownTimer(200, 100) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (!mSessionManager.isInternetAvailable() && mSessionManager.getDeviceCount() < 100) {
                        mapFragment.setSocketTextVisibility(true);
                    }
                }
            };
            countDownTimer.start();
            // At 100 or more devices with exactly one selected, the single-device poll restarts at
            // once. removeCallbacks first prevents a second posting chain.
            if (mSessionManager.getDeviceCount() >= 100 && mSessionManager.getSelectedDeviceIdList().size() == 1) {
                singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
                singleDeviceHandler.postDelayed(singleDeviceRunnable, 0);
            }

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final InternetStatus event) {
        // A message containing this text only gets a short snackbar; connectivity state is left
        // untouched.
        if (event.getMsg().contains("Unable to refresh tracker data")) {
            final Snackbar snackbar = Snackbar.make(layout_mainFrame, event.getMsg(), Snackbar.LENGTH_SHORT);
            snackbar.setAction("X", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    snackbar.dismiss();
                }
            });
            snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
            snackbar.show();
        } else {
            if (event.getStatus()) {
                // Reconnection is handled only when the session still marks the device offline, so
                // repeated online events do nothing.
                if (!mSessionManager.isInternetAvailable()) {
                    mSessionManager.setInternetAvailable(true);
                    if (snackBarCheck) {
                        snackBarCheck = false;
                        if (snackbar != null && snackbar.isShownOrQueued()) {
                            snackbar.dismiss();
                        }
                        final Snackbar snackbar = Snackbar
                                .make(layout_mainFrame, getString(R.string.snackbar_msg_connection_established), Snackbar.LENGTH_SHORT);
                        snackbar.setAction("X", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                snackbar.dismiss();
                            }
                        });

                        snackbar.setActionTextColor(Color.parseColor("#FFFFFF"));
                        snackbar.show();
                    }
                    // The socket reconnect follows the same first-launch and under-100 rule as
                    // onStart.
                    if (getIntent().getBooleanExtra("FIRST_TIME", false) && mSessionManager.getDeviceCount() < 100) {
                    } else {
                        if (mSessionManager.getDeviceCount() < 100) {
                            SocketConnection.getInstance().connectSocket(this);
                        }
                    }
                }
            } else {
                // Each offline event marks the session offline and re-shows the indefinite
                // snackbar. It also rebuilds the subscription dialogs unless this is a first
                // launch.
                mSessionManager.setInternetAvailable(false);
                snackBarCheck = true;
                snackbar.show();

                if (!isFirstTime) {
                    checkSubscriptionAndShowDialog();
                }
                if (getResources().getString(R.string.app_name).matches("TrackNow Live")) {
                    tracknowInternetUnavailableDialog();
                }
            }
        }
    }


    /**
     * It reacts to the custom "INTENT_FILTER" action with the same priority-then-promotion choice
     * as onResume.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mSessionManager.getNewNotificationType().equals("")) {
                showPowerCutAlert();
            } else if (mSessionManager.isPromotionTypeNotificationReceived()) {
                showPromotionAlertDialog();
            }
        }
    };

    /**
     * Any open alert is dismissed first so only one is on screen. The stored type, "SpyMode",
     * "PowerCut", "Tow Alert" or "SOS", picks the layout and fills its message with the last
     * notified device name.
     */
    private void showPowerCutAlert() {
        if (priorityDialog != null && priorityDialog.isShowing()) {
            priorityDialog.dismiss();
        }
        priorityDialog = new Dialog(this);
        priorityDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        priorityDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (mSessionManager.getNewNotificationType().equals("SpyMode")) {
            priorityDialog.setContentView(R.layout.dialog_spymode_alert_popup);
            ((TextView) priorityDialog.findViewById(R.id.text_spymodeAlertMsg)).setText(getString(R.string.text_your_vehicle) + " " + mSessionManager.getLastNotificationDeviceName() + " " + getString(R.string.text_is_in_danger));
        } else if (mSessionManager.getNewNotificationType().equals("PowerCut")) {
            priorityDialog.setContentView(R.layout.dialog_powercut_popup);
            ((TextView) priorityDialog.findViewById(R.id.text_powercutAlertMsg)).setText(getString(R.string.text_removed_your_vehicle) + mSessionManager.getLastNotificationDeviceName() + getString(R.string.text_unplugged_your_device));
        } else if(mSessionManager.getNewNotificationType().equals("Tow Alert")){
            priorityDialog.setContentView(R.layout.dialog_tow_alert);
            ((TextView) priorityDialog.findViewById(R.id.text_towAlertVehicles)).setText("(" + mSessionManager.getLastNotificationDeviceName() + ")");
        }else if(mSessionManager.getNewNotificationType().equals("SOS")){
            priorityDialog.setContentView(R.layout.dialog_sos_alert_info_popup);
            ((TextView) priorityDialog.findViewById(R.id.text_sosAlertMsg)).setText(getString(R.string.text_sos_alert_message_one) + " (" + mSessionManager.getLastNotificationDeviceName() + ") " + getString(R.string.text_sos_alert_message_two));
        }

        // The dismiss button is looked up by the same id whichever layout was chosen.
        priorityDialog.setCanceledOnTouchOutside(false);
        priorityDialog.findViewById(R.id.btn_dismissPowercut).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priorityDialog.dismiss();
                // Dismissing resets the stored notification sound to the package's spymode_sound
                // raw resource. It then clears the type so that onResume and myReceiver stop
                // re-showing the alert, and stops playback and vibration.
                Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + BoltCommonMethods.checkAppandReturnPackageName(BoltMainActivity.this) + "/raw/spymode_sound");
                mSessionManager.setCurrentNotificationSound(uri.toString());
                mSessionManager.setNewNotificationType("");
                MediaPlayerVibrator.getInstance(BoltMainActivity.this).stop();
            }
        });
        priorityDialog.show();
    }

    /**
     * It shows a promotion built from the stored image path, title and message. Dismissing clears
     * all four stored promotion values, so the promotion is not shown again.
     */
    private void showPromotionAlertDialog() {
        if (promotionDialog != null && promotionDialog.isShowing()) {
            promotionDialog.dismiss();
        }

        promotionDialog = new Dialog(this);
        promotionDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        promotionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        promotionDialog.setContentView(R.layout.dialog_promotion_new);
        promotionDialog.setCancelable(false);

        promotionDialog.setCanceledOnTouchOutside(false);
        TextView message = promotionDialog.findViewById(R.id.text_promotionInfoMessage);
        TextView title = promotionDialog.findViewById(R.id.text_promotionInfoTitle);
        ImageView image = promotionDialog.findViewById(R.id.img_promotionInfoImage);

        // The image path is appended to a fixed host. The memory cache is skipped for this load,
        // and an empty path hides the image view.
        if (!mSessionManager.getPromotionImagePath().equals("")) {
            Glide.with(this)
                    .setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).fitCenter())
                    .load("https://fleet-tracker.example/" + mSessionManager.getPromotionImagePath())
                    .into(image)
                    .onLoadFailed(getResources().getDrawable(R.drawable.ic_image_placeholder));
        } else {
            image.setVisibility(View.GONE);
        }

        // An empty stored title leaves the layout's default title text.
        if (!mSessionManager.getPromotionInfoTitle().equals("")) {
            title.setText(mSessionManager.getPromotionInfoTitle());
        }

        if (mSessionManager.getPromotionInfoMessage().equals("")) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(mSessionManager.getPromotionInfoMessage());
        }

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSessionManager.saveSelectedImageString(mSessionManager.getPromotionImagePath());

                // Glide's clearDiskCache must run off the main thread, hence the separate Thread.
                // The activity starts without waiting for it to finish.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Glide.get(BoltMainActivity.this).clearDiskCache();
                    }
                }).start();

                Intent intent = new Intent(BoltMainActivity.this, BoltFullScreenImageActivity.class);
                intent.putExtra("isMainActivity", true);
                startActivity(intent);
            }
        });

        promotionDialog.findViewById(R.id.btn_dismissPromotionInfo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promotionDialog.dismiss();
                mSessionManager.savePromotionInfoMessage("");
                mSessionManager.savePromotionInfoTitle("");
                mSessionManager.savePromotionImagePath("");
                mSessionManager.setIsPromotionTypeNotificationReceived(false);
            }
        });

        promotionDialog.show();
    }


    /**
     * Marks the tracking tab as selected. For the default flavour, the parking icon shows whether
     * parking mode is active anywhere in the local store.
     */
    private void updateTabForMapView() {
        mapImage.setImageResource(R.drawable.ic_map_icon_selected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            parkingImage.setImageResource(R.drawable.ic_watchdog_mode_unselected);
        } else if (getString(R.string.app_name).equals("myTVS Disha")) {
            parkingImage.setImageResource(R.drawable.ic_my_tvs_parking_unselected);
        } else if (getString(R.string.app_name).equals("findMe Plus")) {
            updateOwlModeIconForOtherFrags();
        } else {
            if (RealmManager.getInstance().isParkingModeActive()) {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_active);
            } else {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive);
            }
        }

        trackingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        vehicleLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        toolsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        notificationsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        parkingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        textTracking.setTextColor(getResources().getColor(R.color.bottom_nav_text_selected_color));
        textVehicles.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textNotifications.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textParking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textBoltTools.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
    }


    /**
     * Marks the vehicle tab as selected. The icon choice follows updateTabForMapView, with the
     * parking icon in its unselected form.
     */
    private void updateUiForAddViewVehicle() {
        mapImage.setImageResource(R.drawable.ic_map_icon_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_selected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            parkingImage.setImageResource(R.drawable.ic_watchdog_mode_unselected);
        } else if (getString(R.string.app_name).equals("myTVS Disha")) {
            parkingImage.setImageResource(R.drawable.ic_my_tvs_parking_unselected);
        } else if (getString(R.string.app_name).equals("findMe Plus")) {
            updateOwlModeIconForOtherFrags();
        } else {
            if (RealmManager.getInstance().isParkingModeActive()) {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_active);
            } else {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive);
            }
        }

        // The later assignments win, so the tracking layout ends in the unselected colour and the
        // vehicle layout in the selected colour for every flavour.
        trackingLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            vehicleLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        } else {
            trackingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        }
        vehicleLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        toolsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        notificationsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        parkingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        textVehicles.setTextColor(getResources().getColor(R.color.bottom_nav_text_selected_color));
        textTracking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textParking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textNotifications.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textBoltTools.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
    }

    /**
     * Marks the tools tab as selected. The parking icon follows the same flavour rules as the
     * other non-parking tabs.
     */
    private void updateUiForBoltTools() {
        mapImage.setImageResource(R.drawable.ic_map_icon_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_selected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            parkingImage.setImageResource(R.drawable.ic_watchdog_mode_unselected);
        } else if (getString(R.string.app_name).equals("myTVS Disha")) {
            parkingImage.setImageResource(R.drawable.ic_my_tvs_parking_unselected);
        } else if (getString(R.string.app_name).equals("findMe Plus")) {
            updateOwlModeIconForOtherFrags();
        } else {
            if (RealmManager.getInstance().isParkingModeActive()) {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_active);
            } else {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive);
            }
        }

        trackingLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        vehicleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            toolsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        } else {
            toolsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        }
        vehicleLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        notificationsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        parkingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));

        textNotifications.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textParking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textTracking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textVehicles.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textBoltTools.setTextColor(getResources().getColor(R.color.bottom_nav_text_selected_color));
    }


    /**
     * Marks the notifications tab as selected. The notifications layout ends in the selected
     * colour whichever flavour branch runs.
     */
    private void updateUiForNotifications() {
        mapImage.setImageResource(R.drawable.ic_map_icon_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_selected);
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            parkingImage.setImageResource(R.drawable.ic_watchdog_mode_unselected);
        } else if (getString(R.string.app_name).equals("myTVS Disha")) {
            parkingImage.setImageResource(R.drawable.ic_my_tvs_parking_unselected);
        } else if (getString(R.string.app_name).equals("findMe Plus")) {
            updateOwlModeIconForOtherFrags();
        } else {
            if (RealmManager.getInstance().isParkingModeActive()) {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_active);
            } else {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive);
            }
        }

        trackingLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        vehicleLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        toolsLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            notificationsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        } else {
            trackingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        }
        notificationsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        vehicleLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        parkingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));

        textNotifications.setTextColor(getResources().getColor(R.color.bottom_nav_text_selected_color));
        textParking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textTracking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textVehicles.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textBoltTools.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
    }


    /**
     * Marks the parking tab as selected. The default flavour keeps the active icon while parking
     * mode is on, and otherwise uses the inactive-selected icon.
     */
    private void updateUiForParkingMode() {
        mapImage.setImageResource(R.drawable.ic_map_icon_unselected);
        addVehicleImage.setImageResource(R.drawable.ic_steering_unselected);
        boltToolsImage.setImageResource(R.drawable.ic_bolt_tools_unselected);
        notificationImage.setImageResource(R.drawable.ic_notification_unselected);
        if (getString(R.string.app_name).equals("Watchdog GPS")) {
            parkingImage.setImageResource(R.drawable.ic_watchdog_mode_selected);
        } else if (getString(R.string.app_name).equals("myTVS Disha")) {
            parkingImage.setImageResource(R.drawable.ic_my_tvs_parking_selected);
        } else if (getString(R.string.app_name).equals("findMe Plus")) {
            updateOwlModeIconForOwlFrag();
        } else {
            if (RealmManager.getInstance().isParkingModeActive()) {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_active);
            } else {
                parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive_selected);
            }
        }
        trackingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        vehicleLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        toolsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        notificationsLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            parkingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        } else {
            trackingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));
        }
        parkingLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_selected_color));
        vehicleLayout.setBackgroundColor(getResources().getColor(R.color.bottom_nav_unselected_color));

        textParking.setTextColor(getResources().getColor(R.color.bottom_nav_text_selected_color));
        textVehicles.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textTracking.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textNotifications.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
        textBoltTools.setTextColor(getResources().getColor(R.color.bottom_nav_text_unselected_color));
    }


    /**
     * Read once in onCreate from the music stream; nothing later updates it.
     */
    int music_volume_level;
    AudioManager audioManager;

    /**
     * Does nothing when the target fragment is already visible, so repeated taps create no
     * transactions. For example, with the map visible, tapping tools attaches tools and detaches
     * the other four. All five tags must resolve to added fragments, because the lookups here are
     * not null-checked.
     */
    private void setCurrentFragment(String selectedFragment, String otherFragment1, String otherFragment2, String otherFragment3, String otherFragment4) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (!fragmentManager.findFragmentByTag(selectedFragment).isVisible()) {
            ft.attach(fragmentManager.findFragmentByTag(selectedFragment));
            ft.detach(fragmentManager.findFragmentByTag(otherFragment1));
            ft.detach(fragmentManager.findFragmentByTag(otherFragment2));
            ft.detach(fragmentManager.findFragmentByTag(otherFragment3));
            ft.detach(fragmentManager.findFragmentByTag(otherFragment4));
            ft.commitAllowingStateLoss();
        }

    }

    @Override
    public void onBackPressed() {
        // In dashboard mode, back opens the dashboard as a new task; this activity is not
        // finished.
        if (shouldShowDash) {
            Intent intent = new Intent(BoltMainActivity.this, BoltDashboardActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (fragmentManager.findFragmentByTag(TAG_MAP) != null && fragmentManager.findFragmentByTag(TAG_MAP).isVisible()) {
            // On the map, back first collapses an expanded bottom sheet, then the watch sheet.
            // Only when neither is open does it ask whether to leave.
            if (mapFragment != null && mapFragment.isBottomSheetExpanded()) {
                mapFragment.collapseBottomSheet();
            } else if(mapFragment != null && mapFragment.isWatchBottomSheetExpanded()) {
                mapFragment.collapseWatchBottomSheet();
            } else {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setMessage(getString(R.string.alert_sure_exit_app));
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                // Confirming sends the user to the home screen; the activity stays
                                // in its task.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        }
                );
                alertDialogBuilder.setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                AlertDialog alertDialog1 = alertDialogBuilder.create();
                alertDialog1.show();
            }
        } else {
            // From any other tab, back always returns to the map fragment, whatever firstTab
            // holds.
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.attach(fragmentManager.findFragmentByTag(TAG_MAP));
            ft.detach(fragmentManager.findFragmentByTag(TAG_ADD_VIEW_VEHICLE));
            ft.detach(fragmentManager.findFragmentByTag(TAG_BOLT_TOOLS));
            ft.detach(fragmentManager.findFragmentByTag(TAG_NOTIFICATIONS));
            ft.detach(fragmentManager.findFragmentByTag(TAG_PARKING_MODE));
            ft.commitAllowingStateLoss();
            updateTabForMapView();
        }
    }

    /**
     * It listens for the platform connectivity broadcast. onDestroy unregisters the receiver.
     */
    private void registerInternetReceiver() {
        final IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        registerReceiver(networkReceiver, filter);
    }

    Handler timerHandler = new Handler();
    /**
     * The next run is posted in finally, so an exception while starting the task does not end the
     * one-minute chain. Only removeCallbacks stops it.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                new GetDevicePositionCombinedTask(BoltMainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                timerHandler.postDelayed(this, TimeUnit.MINUTES.toMillis(1));
            }
        }
    };

    Handler singleDeviceHandler = new Handler();
    /**
     * It polls the first selected device every 10 seconds. The chain continues only while exactly
     * one device is selected, so selecting a second device ends it on the next run. An empty list
     * makes get(0) throw; the exception is caught and the chain stops.
     */
    Runnable singleDeviceRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                new GetSingleDevPosCombinedTask(BoltMainActivity.this, mSessionManager.getSelectedDeviceIdList().get(0)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                    singleDeviceHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(10));
                } else {
                    singleDeviceHandler.removeCallbacks(this);
                }
            }
        }
    };

    /**
     * Fetches the device list only when online. After the load, isFirstTime decides whether
     * notifications are turned off (100 or more devices) or the socket is opened (otherwise). When
     * offline, only one app_name flavour shows a blocking retry dialog; the others do nothing
     * here.
     */
    private void getDeviceDataRequest(final boolean isFirstTime) {
        if (mSessionManager.isInternetAvailable()) {
            // The running flag is set before the task starts, so the progress timer keeps waiting
            // until it is cleared.
            mSessionManager.setIsDeviceTaskRunning(true);
            // Passes the current showProgress value, which the timer then clears for later loads.
            startTimerForProgress(showProgress);
            new GetDevicesTask(BoltMainActivity.this, new DeviceTaskDelegate() {
                @Override
                public void shouldShowLoader(boolean showProgress) {
                    ThreadHelper.run(true, BoltMainActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            // From 100 devices up, positions come from timerRunnable every minute
                            // instead of the socket. A delay of 0 runs the first fetch at once.
                            if (mSessionManager.getDeviceCount() >= 100) {
                                timerHandler.postDelayed(timerRunnable, 0);
                                if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                                    singleDeviceHandler.postDelayed(singleDeviceRunnable, 0);
                                } else {
                                    singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
                                }
                                if (isFirstTime) {
                                    new TurnOffNotificationTask(BoltMainActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }
                            } else {
                                if (isFirstTime) {
                                    SocketConnection.getInstance().connectSocket(BoltMainActivity.this);
                                }
                            }
                            // This runs whatever the device count, so with fewer than 100 devices
                            // a single selected device is still polled every 10 seconds alongside
                            // the socket.
                            if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
                                singleDeviceHandler.postDelayed(singleDeviceRunnable, 0);
                            } else {
                                singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
                            }
                            // A load that ends after onPause starts no polling while the screen is hidden.
                            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                                timerHandler.removeCallbacks(timerRunnable);
                                singleDeviceHandler.removeCallbacks(singleDeviceRunnable);
                            }

                        }
                    });
                }
            }, showProgress, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            if (getResources().getString(R.string.app_name).matches("TrackNow Live")) {
                tracknowInternetUnavailableDialog();
            }
        }
    }

    /**
     * While a dialog is showing, further calls return early. Retry reruns the device load with the
     * field isFirstTime, which reopens this dialog if the device is still offline.
     */
    private void tracknowInternetUnavailableDialog() {
        if (alertDialog != null && alertDialog.isShowing()) {
            return;
        }

        alertDialog = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle("Weak/NO Internet Connection")
                .setMessage("Please check your Internet connection  and try reopening your app.")
                .setPositiveButton(getResources().getText(R.string.retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getDeviceDataRequest(isFirstTime);
                    }
                })
                .create();
        alertDialog.show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkingEvent(final ParkingModeEvent event) {
        // Event code 100027 redraws the parking icon by flavour and by whether the parking tab is
        // visible. Code 100030 picks the animated variant.
        if (event.getEvent() == 100027) {
            if (getString(R.string.app_name).equals("Watchdog GPS")) {
                if (fragmentManager.findFragmentByTag(TAG_PARKING_MODE) != null && !fragmentManager.findFragmentByTag(TAG_PARKING_MODE).isVisible()) {
                    parkingImage.setImageResource(R.drawable.ic_watchdog_mode_unselected);
                } else {
                    parkingImage.setImageResource(R.drawable.ic_watchdog_mode_selected);
                }
            } else if (getString(R.string.app_name).equals("myTVS Disha")) {
                if (fragmentManager.findFragmentByTag(TAG_PARKING_MODE) != null && !fragmentManager.findFragmentByTag(TAG_PARKING_MODE).isVisible()) {
                    parkingImage.setImageResource(R.drawable.ic_my_tvs_parking_unselected);
                } else {
                    parkingImage.setImageResource(R.drawable.ic_my_tvs_parking_selected);
                }
            } else {
                if (RealmManager.getInstance().isParkingModeActive()) {
                    parkingImage.setImageResource(R.drawable.ic_parking_mode_active);
                } else {
                    if (fragmentManager.findFragmentByTag(TAG_PARKING_MODE) != null && !fragmentManager.findFragmentByTag(TAG_PARKING_MODE).isVisible()) {
                        parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive);
                    } else {
                        parkingImage.setImageResource(R.drawable.ic_parking_mode_inactive_selected);
                    }
                }
            }
        } else if (event.getEvent() == 100030) {
            if (fragmentManager.findFragmentByTag(TAG_PARKING_MODE) != null && !fragmentManager.findFragmentByTag(TAG_PARKING_MODE).isVisible()) {
                updateOwlModeIconForOtherFrags();
            } else {
                updateOwlModeIconForOwlFrag();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onParkingBadgeEvent(final ParkinModeBadgeEvent event) {
        // Event code 100028 marks parking mode as opened in the session; no UI changes here.
        if (event.getEvent() == 100028) {
            mSessionManager.setParkingModeOpen(true);
        }
    }


    @Override
    protected void onDestroy() {
        // This unregisters the receiver registered in onCreate and must run before
        // super.onDestroy.
        unregisterReceiver(networkReceiver);
        super.onDestroy();

    }

    /**
     * Without a threadMode, EventBus delivers this on the posting thread. The fetch runs only for
     * code 100042 during a first launch.
     */
    @Subscribe
    public void onEvent(SyncImmobilizeAndParkingVehicles event) {
        if (isFirstTime && event.getEvent() == 100042) {
            getImmobilizedAndParkingModeDevices();
        }
    }

    /**
     * Device ids are compared as strings against the map keys, and the list used includes expired
     * devices. For example, keys "12" and "40" with devices 12 and 13 give only device 12's name.
     */
    private ArrayList<String> getSubscriptionExpiredVehicleNames(HashMap<String, Long> expiredList) {
        ArrayList<String> expiredVehicleNames = new ArrayList<>();
        ArrayList<DevicesResponse> deviceArrayList = RealmManager.getInstance().getDeviceArrayListWithExpired();
        for (DevicesResponse devicesResponse : deviceArrayList) {
            if (expiredList.containsKey(String.valueOf(devicesResponse.getId()))) {
                expiredVehicleNames.add(devicesResponse.getName());
            }
        }
        return expiredVehicleNames;
    }

    /**
     * This applies the same id-key filter as the names method but collects ids. Both walk the list
     * in the same order, so positions line up.
     */
    private ArrayList<Integer> getSubscriptionExpiredVehicleIds(HashMap<String, Long> expiredList) {
        ArrayList<Integer> expiredVehicleIds = new ArrayList<>();
        ArrayList<DevicesResponse> deviceArrayList = RealmManager.getInstance().getDeviceArrayListWithExpired();
        for (DevicesResponse devicesResponse : deviceArrayList) {
            if (expiredList.containsKey(String.valueOf(devicesResponse.getId()))) {
                expiredVehicleIds.add(devicesResponse.getId());
            }
        }
        return expiredVehicleIds;
    }

    private void showSubscriptionExpiredDialog(ArrayList<String> vehicleNames, ArrayList<Integer> expiredDeviceIds) {
        expiredDialog = new Dialog(this);
        expiredDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        expiredDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        expiredDialog.setContentView(R.layout.dialog_subscription_expired_popup);
        // When every device, counting expired ones, appears in the expired names, for example 3 of
        // 3, the dialog cannot be dismissed. With 2 of 3 it can be cancelled.
        if (vehicleNames.size() == RealmManager.getInstance().getDeviceArrayListWithExpired().size()) {
            expiredDialog.setCanceledOnTouchOutside(false);
            expiredDialog.setCancelable(false);
        } else {
            expiredDialog.setCanceledOnTouchOutside(true);
            expiredDialog.setCancelable(true);
        }
        if (BoltCommonMethods.shouldUseFreshChat(this)) {
            initFreshChat();
        }
        // Names are joined with ", ", so "Car A" and "Bike B" become "Car A, Bike B".
        String names = "";
        for (int i = 0; i < vehicleNames.size(); i++) {
            if (i == 0) {
                names = vehicleNames.get(i);
            } else {
                names += ", " + vehicleNames.get(i);
            }
        }
        ((TextView) expiredDialog.findViewById(R.id.text_subscriptionAlertMsg)).setText(getString(R.string.text_your_subscription_has_expired) + "\n( " + names + " ).");
        // The joined names are copied into an effectively final local so the click listener can
        // capture them.
        String finalNames = names;
        expiredDialog.findViewById(R.id.txt_renewSubscription).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, only a toast is shown and the dialog stays open.
                if (mSessionManager.isInternetAvailable()) {
                    expiredDialog.dismiss();
                    startFreshChatAndSendMessage(finalNames, expiredDeviceIds);
                } else {
                    Toast.makeText(BoltMainActivity.this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        expiredDialog.show();
    }

    private void showAboutToExpire(HashMap<String, Long> expiredList) {
        HashMap<String, Long> aboutToExpireList = RealmManager.getInstance().getVehicleSubscriptionAboutToExpire();
        ArrayList<String> subscriptionExpiredVehicleNames = getSubscriptionExpiredVehicleNames(expiredList);
        ArrayList<String> aboutToExpireVehicleNames = new ArrayList<>();
        ArrayList<Integer> aboutToExpireVehicleIds = new ArrayList<>();
        ArrayList<DevicesResponse> deviceArrayList = RealmManager.getInstance().getDeviceArrayList();
        for (DevicesResponse devicesResponse : deviceArrayList) {
            if (aboutToExpireList.containsKey(String.valueOf(devicesResponse.getId()))) {
                if (!subscriptionExpiredVehicleNames.contains(devicesResponse.getName())) {
                    aboutToExpireVehicleNames.add(devicesResponse.getName());
                }

                if (!subscriptionExpiredVehicleNames.contains(devicesResponse.getName())) {
                    aboutToExpireVehicleIds.add(devicesResponse.getId());
                }
            }
        }
    }

    /**
     * It configures Freshchat from string resources, with the domain chosen by flavour. It then
     * sets the user's name and phone from the country code and username. A
     * MethodNotAllowedException from setUser is caught and printed, and setup carries on.
     */
    private void initFreshChat() {

        FreshchatConfig freshchatConfig =
                new FreshchatConfig(getString(R.string.fresh_chat_app_id),
                        getString(R.string.fresh_chat_app_key));

        if (getResources().getString(R.string.app_name).matches("TrackNow Live")) {
            freshchatConfig.setDomain("msdk.freshchat.com");
        } else {
            freshchatConfig.setDomain("msdk.in.freshchat.com");
        }

        Freshchat.getInstance(getApplicationContext()).init(freshchatConfig);

        FreshchatUser user = Freshchat.getInstance(getApplicationContext()).
                getUser();
        user.setFirstName(mSessionManager.getName())
                .setPhone(mSessionManager.getCountryCode(), mSessionManager.getUsername());

        try {
            Freshchat.getInstance(getApplicationContext()).
                    setUser(user);
        } catch (MethodNotAllowedException e) {
            e.printStackTrace();
        }

        FreshchatNotificationConfig freshchatNotificationConfig =
                new FreshchatNotificationConfig()
                        .setNotificationSoundEnabled(true)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setLargeIcon(R.mipmap.ic_launcher)
                        .launchActivityOnFinish(BoltToolsFragment.class.getName())
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

        Freshchat.getInstance(getApplicationContext())
                .setNotificationConfig(freshchatNotificationConfig);
    }


    /**
     * Three routes, in priority order: open the subscriptions screen after saving the ids; send a
     * "premium"-tagged renewal message in Freshchat and open conversations; or open the help
     * screen.
     */
    private void startFreshChatAndSendMessage(String vehicleNames, ArrayList<Integer> expiredVehicleList) {
        if (BoltCommonMethods.shouldShowPaymentOption(getResources().getString(R.string.app_name))) {
            mSessionManager.saveSubscriptionVehicleList(expiredVehicleList);
            moveToSubscriptionActivity();
        } else {
            if (BoltCommonMethods.shouldUseFreshChat(this)) {
                String message = "I want to renew the subscription for " + vehicleNames;
                FreshchatMessage freshchatMessage = new FreshchatMessage()
                        .setTag("premium")
                        .setMessage(message);
                Freshchat.sendMessage(getApplicationContext(), freshchatMessage);
                Freshchat.showConversations(getApplicationContext());
            } else {
                Intent intent = new Intent(BoltMainActivity.this, BoltHelpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }

    private void moveToSubscriptionActivity() {
        Intent intent = new Intent(this, BoltSubscriptionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The flag is true because the expired ids were saved to the session just before this
        // call.
        intent.putExtra("isDeviceAlreadySelected", true);
        startActivity(intent);
    }

    /**
     * Open subscription dialogs are dismissed before rebuilding. The expired dialog appears only
     * when at least one device is expired.
     */
    private void checkSubscriptionAndShowDialog() {
        if (expiredDialog != null && expiredDialog.isShowing() && !isDestroyed()) {
            expiredDialog.dismiss();
        }
        if (aboutToExpireDialog != null && aboutToExpireDialog.isShowing() && !isDestroyed()) {
            aboutToExpireDialog.dismiss();
        }

        HashMap<String, Long> expiredList = RealmManager.getInstance().getVehicleSubscriptionExpiryDetails();
        if (expiredList.size() > 0) {
            ArrayList<String> subscriptionExpiredVehicleNames = getSubscriptionExpiredVehicleNames(expiredList);
            ArrayList<Integer> expiredDeviceIds = getSubscriptionExpiredVehicleIds(expiredList);
            showSubscriptionExpiredDialog(subscriptionExpiredVehicleNames, expiredDeviceIds);
        }
        showAboutToExpire(expiredList);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onExtraFieldEvent(UpdateExtraFieldEvent event) {
        // Event code 100044 rebuilds the subscription dialogs.
        if (event.getEvent() == 100044) {
            checkSubscriptionAndShowDialog();
        }
    }

    private void checkAppVersion() {
        new CheckAppVersionTask(this, new CheckAppVesionDelegate() {
            @Override
            public void checkAppVersion() {
                verifyLatestAppVersion();
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * If the package lookup fails, versionCode stays 0. The forced threshold is checked first, so
     * it wins. For example, installed 41 with forced 40 and store 43 shows the optional dialog,
     * while forced 42 shows the blocking one.
     */
    private void verifyLatestAppVersion() {
        int versionCode = 0;
        try {
            versionCode = BoltMainActivity.this.getPackageManager().getPackageInfo(BoltMainActivity.this.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (versionCode < mSessionManager.getForcedUpdateVersion()) {
            showForceUpdateDialog();
        } else if (versionCode < mSessionManager.getCurrentAppVersionOnAppStore()) {
            showAppUpdateDialog();
        }
    }

    private void getUserConfig() {
        UserConfigRequestTask task = new UserConfigRequestTask(this, new AsyncDeligate() {
            @Override
            public void getResult() {
                // The credits check is the same as the one in onCreate and needs the same numeric
                // credits string.
                if (Long.parseLong(mSessionManager.getCallCredits()) == 0 && mSessionManager.shouldShowLowCallCreditPopup()) {
                    showBuyCreditsDialog();
                }
            }
        });

        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showBuyCreditsDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(R.layout.dialog_low_call_count_alert);
        // Whichever button is pressed, the do-not-show-again box is honoured; dismissing by
        // touching outside saves nothing.
        final CheckBox checkBox = dialog.findViewById(R.id.cb_doNotShowAgain);
        dialog.findViewById(R.id.btn_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    mSessionManager.setShowLowCallCreditPopUp(false);
                }
                dialog.dismiss();
            }
        });

        dialog.findViewById(R.id.btn_buyNow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkBox.isChecked()) {
                    mSessionManager.setShowLowCallCreditPopUp(false);
                }
                dialog.dismiss();
                Intent intent = new Intent(BoltMainActivity.this, BoltCallCreditsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        dialog.show();
    }

    /**
     * This is the optional update prompt. Update opens the store page for the package name from
     * BoltCommonMethods.
     */
    private void showAppUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle(getString(R.string.text_update_app))
                .setMessage(getString(R.string.text_app_version_old) + "\n" + getString(R.string.text_update_your_app))
                .setPositiveButton(getString(R.string.text_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + BoltCommonMethods.checkAppandReturnPackageName(BoltMainActivity.this)));
                        startActivity(intent);
                    }
                })
                .setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        builder.create().show();
    }

    /**
     * This dialog has no cancel path. It is shown again on the next onStart while the version
     * stays below the forced threshold.
     */
    private void showForceUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getString(R.string.text_update_app))
                .setMessage(getString(R.string.text_app_version_old) + "\n" + getString(R.string.text_force_update_your_app))
                .setPositiveButton(getString(R.string.text_update), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + BoltCommonMethods.checkAppandReturnPackageName(BoltMainActivity.this)));
                        startActivity(intent);
                    }
                });
        builder.create().show();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdatePlaybackEvent(UpdatePlaybackEvent event) {
        // Event code 100047 hides the whole tab bar.
        if (event.getEvent() == 100047) {
            tapBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both progress helpers skip work once the activity is destroyed, because showing or
     * dismissing a dialog then can fail.
     */
    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.show();
        }
    }

    /**
     * The helper timer is built with a 20-second total and a 100 ms interval. A tick that finds
     * the device task finished hides the spinner and cancels the timer. If the task is still
     * running at the end, the not-updated dialog appears. The field reset makes retries and
     * resumes load without the spinner.
     */
    private void startTimerForProgress(boolean showProgress) {
        if (showProgress) {
            showProgress();
        }
        this.showProgress = false;
        long millis = TimeUnit.SECONDS.toMillis(20);
        CountDownTimer countDownTimer = new CountDownTimer(millis, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (!mSessionManager.isDeviceTaskRunning()) {
                    hideProgress();
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                hideProgress();
                if (mSessionManager.isDeviceTaskRunning()) {
                    showDataNotUpdatedDialog();
                }
            }
        };
        countDownTimer.start();
    }

    private void showDataNotUpdatedDialog() {
        try {
            // Retry reloads devices with the field isFirstTime, and "Offline mode" only closes the
            // dialog. Any exception while building or showing it is caught and printed.
            new AlertDialog.Builder(this)
                    .setCancelable(true)
                    .setTitle("Data update")
                    .setMessage("Due to weak or no internet connection, it is taking longer than usual to update tracker info")
                    .setPositiveButton(getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getDeviceDataRequest(isFirstTime);
                        }
                    })
                    .setNegativeButton("Offline mode", (dialog, which) -> dialog.dismiss())
                    .create()
                    .show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The white animation is set as background and started when the stored immobilized-id list,
     * parsed from JSON, is non-null and non-empty. Otherwise a running animation is stopped. The
     * TypeToken is Guava's; Gson only needs its getType.
     */
    private void updateOwlModeIconForOtherFrags() {
        parkingImage.setBackgroundResource(R.drawable.owl_animation_white);
        ArrayList<Integer> immobilizedDevIds = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), new TypeToken<Collection<Integer>>() {
        }.getType());
        if (immobilizedDevIds != null && immobilizedDevIds.size() > 0) {
            animationDrawable = (AnimationDrawable) parkingImage.getBackground();
            animationDrawable.start();
        } else {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * This matches the method above but uses the red animation, for when the parking tab itself is
     * visible.
     */
    private void updateOwlModeIconForOwlFrag() {
        parkingImage.setBackgroundResource(R.drawable.owl_animation_red);
        ArrayList<Integer> immobilizedDevIds = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), new TypeToken<Collection<Integer>>() {
        }.getType());
        if (immobilizedDevIds != null && immobilizedDevIds.size() > 0) {
            animationDrawable = (AnimationDrawable) parkingImage.getBackground();
            animationDrawable.start();
        } else {
            if (animationDrawable != null && animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * It flips firstTab and shows the matching fragment. The bar colours are not updated, so the
     * highlighted tab stays as it was.
     */
    @Override
    public void switchFragment() {
        if (firstTab.matches("map_view")) {
            firstTab = "vehicle_view";
            setCurrentFragment(TAG_ADD_VIEW_VEHICLE, TAG_MAP, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);
        } else {
            firstTab = "map_view";
            setCurrentFragment(TAG_MAP, TAG_ADD_VIEW_VEHICLE, TAG_BOLT_TOOLS, TAG_NOTIFICATIONS, TAG_PARKING_MODE);
        }
    }

}
