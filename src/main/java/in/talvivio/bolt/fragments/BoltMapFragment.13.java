package in.talvivio.bolt.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.MarkerActivity;
import in.talvivio.bolt.adapters.BoltBottomSheetDataAdapter;
import in.talvivio.bolt.boltPojos.BoltBottomSheetPojo;
import in.talvivio.bolt.boltPojos.BoltWatchDataPojo;
import in.talvivio.bolt.boltPojos.InfoWindowPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
    GoogleMap.OnMyLocationButtonClickListener,
    GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener,
    OnDateSelectedListener, WatchItemClickedDelegate {

    private Context mContext;

    private SessionManager mSessionManager;

    @BindView(R.id.layout_sheetTripPath)
    LinearLayout layout_sheetTripPath;

    @BindView(R.id.layout_sheetDailyPath)
    LinearLayout layout_sheetDailyPath;

    @BindView(R.id.multiple_actionsMainMapSingleVehicle)
    FloatingActionsMenu menuMultipleActionSingleVehicle;

    private GoogleMap mMap;

    private LocationManager mlocManager;

    /**
     * The HH:mm strings are what gets sent. The hour and minute fields are kept beside them by the
     * picker listeners. The 22:00 to 06:00 default spans midnight.
     */
    private String sleepStart = "22:00";
    private String sleepEnd = "06:00";
    private int sleepStartHour = 22;
    private int sleepStartMin = 0;
    private int sleepEndHour = 6;
    private int sleepEndMin = 0;

    /**
     * This is set once when the fragment is constructed and reused by every bottom sheet request.
     * It does not advance while the fragment lives.
     */
    String formattedDate = (df = new SimpleDateFormat("yyyy-MM-dd")).format(c);

    //Bottom Sheet
    private BottomSheetBehavior sheetBehavior;
    private BoltBottomSheetDataAdapter bottomSheetDataAdapter;
    private BoltBottomSheetPojo bottomSheetPojo = null;

    /**
     * Markers drawn for whichever path mode is active are removed through this list before it is
     * replaced.
     */
    private ArrayList<Marker> imageMarkerList;
    private boolean isShowPath;
    private boolean isShowPathDaily;

    @OnClick({R.id.btn_tripPathBottomSheet, R.id.btn_tripPath})
    void onClickTripPath() {
        if (mMap == null) {
            return;
        }

        // The trailing line is cleared with the single or the multiple variant depending on how
        // many devices are selected.
        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            clearTrailingPolyLine();
        } else {
            clearTrailingPolyLineMultiple();
        }
        menuMultipleActionSingleVehicle.collapse();

        // Both path modes share imageMarkerList and one polyline, so the daily path is torn down
        // before the ignition path toggles. After this handler at most one of isShowPath and
        // isShowPathDaily is true.
        if (isShowPathDaily) {
            isShowPathDaily = false;
            layout_sheetDailyPath.setAlpha(1f);
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
            clearPolyLine();
        }

        if (isShowPath) {
            isShowPath = false;
            layout_sheetTripPath.setAlpha(1f);
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
            clearPolyLine();
        } else {
            isShowPath = true;
            showPath();

            collapseBottomSheet();
            collapseWatchBottomSheet();
        }

    }

    @OnClick({R.id.btn_dailyPathBottomSheet, R.id.btn_dailyPath})
    void onCLickDailyPath() {
        if (mMap == null) {
            return;
        }

        if (mSessionManager.getSelectedDeviceIdList().size() == 1) {
            clearTrailingPolyLine();
        } else {
            clearTrailingPolyLineMultiple();
        }
        menuMultipleActionSingleVehicle.collapse();

        // Mirror of onClickTripPath: the ignition path is torn down first so the two modes never
        // show together.
        if (isShowPath) {
            isShowPath = false;
            layout_sheetTripPath.setAlpha(1f);
            clearPolyLine();
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
        }

        if (isShowPathDaily) {
            layout_sheetDailyPath.setAlpha(1f);
            isShowPathDaily = false;
            clearPolyLine();
            for (Marker marker : imageMarkerList) {
                marker.remove();
            }
            imageMarkerList = new ArrayList<>();
        } else {
            isShowPathDaily = true;
            showPathDaily();

            collapseBottomSheet();
            collapseWatchBottomSheet();
        }
    }

    @OnClick({R.id.btn_playbackBottomSheet, R.id.btn_playback})
    void onClickPlayback() {
        if (mMap == null) {
            return;
        }
        showPathDialog();
    }

    private void showPathDialog() {
        final CharSequence[] options = {"Ignition Path", "Daily Path", "Path Replay", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Path");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The cases match the option labels above, so a renamed label needs its case
                // renamed too.
                switch (options[item].toString()) {
                    case "Ignition Path":
                        onClickTripPath();
                        break;
                    case "Daily Path":
                        onCLickDailyPath();
                        break;
                    case "Path Replay":
                        // Playback starts with a fresh marker list.
                        imageMarkerList = new ArrayList<>();
                        startPlayback();
                        break;
                    case "Cancel":
                        dialog.dismiss();
                        break;

                }
            }
        });
        builder.show();
    }

    @OnClick(R.id.btn_uploadImgBottomSheet)
    void onClickDropMarker() {
        // trackerData is set only while an info window is open.
        if (trackerData == null) {
            Toast.makeText(mContext, "Please close info by tapping on map & then open info again" +
                    " to use this feature.", Toast.LENGTH_SHORT).show();
            return;
        }
        // getTimeUnix() is compared with System.currentTimeMillis(), so it must be in
        // milliseconds. The cutoff is 5 × 60 × 1000 = 300000 ms, and an older fix blocks the
        // feature.
        if ((System.currentTimeMillis() - trackerData.getTimeUnix()) > TimeUnit.MINUTES.toMillis(5)) {
            showLastUpdateOlderDialog();
            return;
        }

        showImageCaptureConformation();
    }

    private void showLastUpdateOlderDialog() {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("Feature Unavailable")
                .setMessage("This feature is not available for devices with " +
                        "last update time older than 5 minutes.")
                .setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();
        alertDialog.show();
    }

    private void showImageCaptureConformation() {

        // The method returns silently when neither location permission is granted. No prompt is
        // shown here.
        if (ActivityCompat.checkSelfPermission(mContext,
           Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(mContext,
                    Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
           return;
       }

        // The GPS provider must be enabled even though the fix below is read from the passive
        // provider.
        if (!mlocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){

            Toast.makeText(mContext, "Please turn on GPS to use this feature.", Toast.LENGTH_SHORT).show();
            showDialogToSettings();
            return;
        }

        // The passive provider returns the last fix any provider obtained, and it is null when
        // there has been none. GPS only has to be enabled, not the source of this fix.
        final Location location = mlocManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        if (location == null){
            Toast.makeText(mContext, "Please turn on GPS to use this feature.", Toast.LENGTH_SHORT).show();
            return;
        }

        // The provider name only labels this Location. distanceTo works from the latitude and
        // longitude alone.
        Location deviceLocation = new Location(LocationManager.GPS_PROVIDER);
        deviceLocation.setLatitude(trackerData.getLatitude());
        deviceLocation.setLongitude(trackerData.getLongitude());

        // distanceTo returns metres. This 300 must match the limit stated in showDistanceDialog.
        if (deviceLocation.distanceTo(location) > 300) {
            showDistanceDialog();
           return;
       }

           AlertDialog dialogConfirmation = new AlertDialog.Builder(mContext)
                   .setCancelable(true)
                   .setTitle("Add Photos")
                   .setMessage(getString(R.string.alert_are_you_sure))
                   .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                       dialog.dismiss();
                       // The vehicle coordinates from trackerData are passed along with the user's
                       // fix captured above.
                       moveToMarkerActivity(trackerData.getLatitude(), trackerData.getLongitude(), location);
                   })
                   .setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> {
                       dialog.dismiss();
                   })
                   .create();

           dialogConfirmation.show();
    }

    private void showDistanceDialog() {

        AlertDialog sheetDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("You're too far from the vehicle")
                .setMessage("You need to be within a distance of 300 meters from the vehicle to use this feature.")
                .setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();

        sheetDialog.show();
    }

    private void moveToMarkerActivity(double latitude, double longitude, Location location) {

        // The selected device is stored before MarkerActivity starts. The extra keys must match
        // what that activity reads.
        mSessionManager.setSelectedDeviceId(trackerData.getDeviceid());
        Intent intent = new Intent(mContext, MarkerActivity.class);
        intent.putExtra("device_latitude",latitude);
        intent.putExtra("device_longitude",longitude);
        intent.putExtra("user_latitude",location.getLatitude());
        intent.putExtra("user_longitude",location.getLongitude());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    InfoWindowPojo pojo;
    TrackerData trackerData;

    @Override
    public void itemClicked(int position, String command) {
        // trackerData must already be set by an opened info window, or this line fails.
        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());

        // An empty command means the calories item and "SLEEP" means the sleep item. Any other
        // command toggles the pedometer. Calories can be configured only while the pedometer is
        // on.
        if (command.equals("")) {
            if (boltWatchDataPojo.isPedoOn())
                showCaloriesConfigurationDialog(boltWatchDataPojo);
             else
                showTurnOnPedometerDialog(boltWatchDataPojo);

        } else if (command.equals("SLEEP")) {
            showSleepTimerDialog(boltWatchDataPojo);

        } else {
            showSwitchPedoDialog(boltWatchDataPojo.isPedoOn(), boltWatchDataPojo.isCaloriesOn());
        }
    }

    private void showSleepTimerDialog(BoltWatchDataPojo boltWatchDataPojo) {

        final Dialog sleepTimerDialog = new Dialog(mContext);
        sleepTimerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sleepTimerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        sleepTimerDialog.setContentView(R.layout.dialog_sleep_timer);
        sleepTimerDialog.setCancelable(true);
        sleepTimerDialog.setCanceledOnTouchOutside(true);

        final ToggleButton sleepToggle = sleepTimerDialog.findViewById(R.id.toggle_sleep);
        final TimePicker timePickerSleepStart = sleepTimerDialog.findViewById(R.id.timePicker_sleepStart);
        final TimePicker timePickerSleepEnd = sleepTimerDialog.findViewById(R.id.timePicker_sleepEnd);

        timePickerSleepStart.setIs24HourView(true);
        timePickerSleepEnd.setIs24HourView(true);

        // for text color
        BoltCommonMethods.setTimePickerTextColor(timePickerSleepStart,
                getResources().getColor(R.color.black));
        BoltCommonMethods.setTimePickerTextColor(timePickerSleepEnd,
                getResources().getColor(R.color.black));

        sleepToggle.setChecked(boltWatchDataPojo.isSleepSwitch());
        // The strings are reseeded only when the watch has sleep enabled. Otherwise they keep the
        // defaults or the last picked values until a picker is moved. The hour and minute fields
        // are not reseeded here.
        if (boltWatchDataPojo.isSleepSwitch()) {
            // same zero-padded HH:mm form as the time pickers produce
            sleepStart = String.format(Locale.US, "%02d:%02d",
                    boltWatchDataPojo.getSleepStartHour(), boltWatchDataPojo.getSleepStartMinute());
            sleepEnd = String.format(Locale.US, "%02d:%02d",
                    boltWatchDataPojo.getSleepEndHour(), boltWatchDataPojo.getSleepEndMinute());

            // TimePicker.setHour and setMinute exist only from API 23. Below that the pickers keep
            // their own initial time, while the strings above still hold the stored values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePickerSleepStart.setHour(boltWatchDataPojo.getSleepStartHour());
                timePickerSleepStart.setMinute(boltWatchDataPojo.getSleepStartMinute());
                timePickerSleepEnd.setHour(boltWatchDataPojo.getSleepEndHour());
                timePickerSleepEnd.setMinute(boltWatchDataPojo.getSleepEndMinute());
            }
        }

        timePickerSleepStart.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                String mIndexMinusOn, mIndexMinusOff;
                if (minute < 10) {
                    mIndexMinusOn = "0" + minute;
                } else {
                    mIndexMinusOn = String.valueOf(minute);
                }
                if (hour < 10) {
                    mIndexMinusOff = "0" + hour;
                } else {
                    mIndexMinusOff = String.valueOf(hour);
                }

                // The value is zero-padded into HH:mm, e.g. hour 7, minute 5 becomes "07:05".
                sleepStart = mIndexMinusOff + ":" + mIndexMinusOn;
                sleepStartMin = minute;
                sleepStartHour = hour;
            }
        });

        timePickerSleepEnd.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hour, int minute) {
                String mIndexMinusOn, mIndexMinusOff;
                if (minute < 10) {
                    mIndexMinusOn = "0" + minute;
                } else {
                    mIndexMinusOn = String.valueOf(minute);
                }
                if (hour < 10) {
                    mIndexMinusOff = "0" + hour;
                } else {
                    mIndexMinusOff = String.valueOf(hour);
                }

                sleepEnd = mIndexMinusOff + ":" + mIndexMinusOn;
                sleepEndMin = minute;
                sleepEndHour = hour;
            }
        });

        sleepTimerDialog.findViewById(R.id.btn_submitSleepConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (sleepToggle.isChecked()) {
                    // This gives, for example, "SLEEPTIME,22:00-06:00". The end may be earlier
                    // than the start for an overnight window. A bare "SLEEPTIME" is sent when the
                    // toggle is off.
                    String commandString = "SLEEPTIME," + sleepStart + "-" + sleepEnd;
                    sendCustomCommandToServer(commandString);
                    sleepTimerDialog.dismiss();
                } else {
                    sendCustomCommandToServer("SLEEPTIME");
                    sleepTimerDialog.dismiss();
                }
            }
        });

        sleepTimerDialog.show();
    }

    private void showTurnOnPedometerDialog(BoltWatchDataPojo boltWatchDataPojo) {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(getString(R.string.text_calories))
                .setMessage("Please turn on steps counter first to use this feature.")
                .setPositiveButton("Turn On Steps", (dialog, which) -> {
                    dialog.dismiss();
                    // The pedometer is off on this path, so the dialog it opens sends PEDO,1.
                    showSwitchPedoDialog(boltWatchDataPojo.isPedoOn(), boltWatchDataPojo.isCaloriesOn());
                })
                .setNegativeButton(getString(R.string.alert_btn_cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create();

        alertDialog.show();
    }

    private void showSwitchPedoDialog(boolean isStepsOn, boolean isCaloriesOn) {

        // The three messages cover steps on with calories on, steps on only, and steps off.
        String message = isStepsOn ? isCaloriesOn ?
                "Are you sure, you want to switch off steps counter ?\n\n" +
                        "\nNote:- Disabling steps counter will also disable calories counter too."
                : "Are you sure, you want to switch off steps counter ?" :
                "Are you sure, you want to switch on steps counter ?";

        AlertDialog alertDialogSteps = new AlertDialog.Builder(mContext)
            .setCancelable(true)
                .setTitle("Step counter")
            .setMessage(message)
            .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                dialog.dismiss();
            // The command is the inverse of the current state: PEDO,0 switches off and PEDO,1
            // switches on.
            if (isStepsOn) {
                sendCustomCommandToServer("PEDO,0");
            } else {
                sendCustomCommandToServer("PEDO,1");
            }
            })
            .setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> {
                dialog.dismiss();
            })
            .create();

    alertDialogSteps.show();
    }

    private void showCaloriesConfigurationDialog(BoltWatchDataPojo boltWatchDataPojo) {

        Dialog caloriesDialog = new Dialog(mContext);
        caloriesDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        caloriesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        caloriesDialog.setContentView(R.layout.dialog_calories_configuration);
        caloriesDialog.setCancelable(true);
        caloriesDialog.setCanceledOnTouchOutside(true);

        AppCompatEditText heightCalories = caloriesDialog.findViewById(R.id.edt_heightCalories);
        AppCompatEditText weightCalories = caloriesDialog.findViewById(R.id.edt_weightCalories);
        ToggleButton caloriesToggle = caloriesDialog.findViewById(R.id.toggle_calories);

        // The fields are prefilled only when calories are already on. Otherwise they start empty.
        if (boltWatchDataPojo.isCaloriesOn()) {
            caloriesToggle.setChecked(true);
            heightCalories.setText(String.valueOf(boltWatchDataPojo.getHeight()));
            weightCalories.setText(String.valueOf(boltWatchDataPojo.getWeight()));
        }

        caloriesDialog.findViewById(R.id.btn_submitCaloriesConfig).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This is the same object passed in, not a copy, so its fields change even before
                // saveWatchData stores them.
                BoltWatchDataPojo boltWatchDataPojo1 = boltWatchDataPojo;
                if (caloriesToggle.isChecked()) {
                    // Only emptiness is checked before parsing.
                    if (heightCalories.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, "Please enter a valid height in cms.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (weightCalories.getText().toString().trim().isEmpty()) {
                        Toast.makeText(mContext, "Please enter a valid weight in kgs.", Toast.LENGTH_SHORT).show();
                        return;
                    }

                    boltWatchDataPojo1.setCaloriesOn(true);
                    boltWatchDataPojo1.setHeight(Double.parseDouble(heightCalories.getText().toString().trim()));
                    boltWatchDataPojo1.setWeight(Double.parseDouble(weightCalories.getText().toString().trim()));

                    mSessionManager.saveWatchData(boltWatchDataPojo1);
                    updateBottomSheetWatch();
                    caloriesDialog.dismiss();

                } else {

                    // Switching calories off keeps the stored height and weight, so they prefill
                    // the form if calories are turned on again.
                    boltWatchDataPojo1.setCaloriesOn(false);
                    mSessionManager.saveWatchData(boltWatchDataPojo1);
                    updateBottomSheetWatch();
                    caloriesDialog.dismiss();
                }
            }
        });

        caloriesDialog.show();
    }

    public void showDialogToSettings() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.title_dialog_loc_service_inactive));
        builder.setMessage(getString(R.string.msg_dialog_enable_loc_service_gps));

        builder.setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) -> {
            // Request code 1 identifies the return from the location settings screen.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            dialog.dismiss();
        });

        builder.setNegativeButton(getString(R.string.alert_btn_cancel), (dialog, which) -> dialog.dismiss());

        Dialog alertDialog = builder.create();
        // Only outside taps are blocked. The back key still cancels because the builder is left
        // cancelable.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
    }

    private void getBottomSheetData() {
        String userCreds = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        // This uses Basic auth from the stored username and password. It needs pojo to be set and
        // always queries formattedDate.
        Retrofit2Client.getInstance().getExploreService().getBottomSheetItems(userCreds, String.valueOf(pojo.getDeviceId()), formattedDate)
                .enqueue(new Callback<ResponseModel<BoltBottomSheetPojo>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<BoltBottomSheetPojo>> call, Response<ResponseModel<BoltBottomSheetPojo>> response) {

                        // Non-200 responses are dropped without a message.
                        if (response.code() == 200) {
                            // The response is applied only if the sheet is still expanded when it
                            // arrives. A sheet collapsed during the request ignores the data.
                            if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {

                                bottomSheetPojo = response.body().getData();
                                bottomSheetDataAdapter = null;
                                // The callback can arrive after the fragment has left its
                                // activity, so the UI is touched only while it is still added.
                                if (!isDetached() && isAdded()) {
                                    updateSheetUiForPosition();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<BoltBottomSheetPojo>> call, Throwable t) {

                        Log.d("TAG", "bottom sheet data request failure.");
                    }

                });
    }
}
