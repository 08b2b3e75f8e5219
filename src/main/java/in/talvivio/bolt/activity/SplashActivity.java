/*
 * Shows a splash screen while preparing saved settings, then sends the user to the dashboard, the
 * main screen or login. onCreate runs its steps in order: permission request, locale override,
 * position reset, push-token fetch, and last a request to clear each vehicle's idle time whose
 * callback picks the next screen. Logged-in users are sent on as soon as that callback runs;
 * otherwise a delay comes first, either a one-shot CountDownTimer or a Handler runnable that swaps
 * the splash image once. onDestroy cancels both delays.
 */
package in.talvivio.bolt.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import in.talvivio.bolt.R;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.BoltGeofenceDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends Activity {

    @BindView(R.id.img_splashScreen)
    ImageView img_splashScreen;

    SessionManager sessionManager;
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private static final String TAG = "MainActivity";

    private int counter = 0;
    Handler handler = new Handler();
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splashscreen);
        ButterKnife.bind(this);

        sessionManager = SessionManager.getInstance(this);

        // For one build, identified by its app name, the saved device selection is reset to an
        // empty JSON list and multiple selection is turned off on every launch.
        if (getResources().getString(R.string.app_name).equals("TrackNow Live")) {
            sessionManager.saveSelectedDeviceIdList(new Gson().toJson(new ArrayList<>()));
            sessionManager.setIsMultipleSelectionAllowed(false);
        }

        askPermissions();

        Log.d("Screen Density: ", BoltCommonMethods.getDeviceDensity(this));

        // The saved language is applied only when it differs from English; both the process
        // default locale and this activity's resource configuration are replaced.
        if (!sessionManager.getLanguagePreference().equals(Locale.ENGLISH.getLanguage())) {
            Locale locale2 = new Locale(sessionManager.getLanguagePreference());
            Locale.setDefault(locale2);
            Configuration config2 = new Configuration(getResources().getConfiguration());
            config2.setLocale(locale2);
            getResources().updateConfiguration(config2, getResources().getDisplayMetrics());
        }

        if (sessionManager.getTraceable().equals("")) {
            sessionManager.savePosition(-1);
        }

        // Because of the short-circuit, Play Services is checked, and any error dialog shown, only
        // when no token has been saved yet.
        if (sessionManager.getGCMToken().equals("") && checkPlayServices()) {
            String token = FirebaseInstanceId.getInstance().getToken();
            sessionManager.saveGCMToken(token);
        }

        // Navigation waits for this callback, so the next screen opens only after the idle-time
        // clearing reports back through updateGeofenceList.
        RealmManager.getInstance().clearIdleTimeForEveryVehicle(new BoltGeofenceDelegate() {
            @Override
            public void updateGeofenceList() {

                if (sessionManager.isCompleteLogin()) {

                    Intent intent;
                    if (BoltCommonMethods.shouldShowDashBoard(SplashActivity.this)) {
                        intent = new Intent(SplashActivity.this, BoltDashboardActivity.class);
                    } else {
                        // matches takes a regular expression that must cover the whole string, so
                        // only the exact value DASHBOARD leads to the dashboard with SOURCE set to
                        // map.
                        if (sessionManager.getFragmentSelected().matches("DASHBOARD")) {
                            intent = new Intent(SplashActivity.this, BoltDashboardActivity.class);
                            intent.putExtra("SOURCE", "map");
                        } else {
                            intent = new Intent(SplashActivity.this, BoltMainActivity.class);
                        }
                    }
                    intent.putExtra("showProgress", true);
                    // CLEAR_TOP together with NEW_TASK starts the target as a new task and removes
                    // any activities above an existing instance of it.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                } else {

                    // Two builds, identified by app name, wait 5000 ms before the runnable first
                    // runs; every other build opens login when a 1500 ms countdown finishes, and
                    // its 500 ms ticks do nothing.
                    if (getString(R.string.app_name).equals("On Star") || getString(R.string.app_name).equals("2genie VTS")) {
                        handler.postDelayed(runnable, 5000);
                    } else {
                        countDownTimer = new CountDownTimer(1500, 500) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                            }

                            @Override
                            public void onFinish() {
                                Intent intent = new Intent(SplashActivity.this, BoltLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }.start();
                    }
                }
            }
        });


    }

    /**
     * Returns true only on SUCCESS; for a resolvable error it also shows the Play Services fix
     * dialog with request code 9000, otherwise it just logs that the device is unsupported.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    // Shows the second splash image once, then opens the login screen
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Trace: the first run, at 5000 ms, sees counter 0, raises it to 1, swaps the image
            // and reposts; the second, at 6500 ms, sees 1 and opens login.
            if (counter == 1) {
                handler.removeCallbacks(this);
                Intent intent = new Intent(SplashActivity.this, BoltLoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                counter++;
                img_splashScreen.setImageResource(R.drawable.ic_splash_screen_another);
                handler.postDelayed(this, 1500);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Both delayed paths are cancelled here; either one left pending would start login after
        // this activity is gone.
        handler.removeCallbacks(runnable);
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Requests the two Bluetooth permissions and coarse location through Dexter; a full grant or
     * any permanent denial ends without further action.
     */
    void askPermissions() {
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                ).withListener(new MultiplePermissionsListener() {
            @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                // A denial that is not permanent shows a toast and asks again.
                if (!report.areAllPermissionsGranted() && !report.isAnyPermissionPermanentlyDenied()) {
                    Toast.makeText(SplashActivity.this, "We need these permissions...", Toast.LENGTH_SHORT).show();
                    askPermissions();
                }
            }
            @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                // Continuing the request at once means no rationale is shown before the system
                // dialog appears again.
                token.continuePermissionRequest();
            }
        }).check();
    }

}
