package in.talvivio.bolt.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltAddWatchContactActivity;
import in.talvivio.bolt.activity.BoltWatchImagesListActivity;
import in.talvivio.bolt.activity.PlaybackActivity;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.BoltWatchDataPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.SendCommandDelegate;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.SendWatchCommandTask;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * Map screen for one tracker, with a bottom sheet of watch controls. Each control sends a custom
 * text command to the server, and the reply updates both the saved watch data and the sheet.
 */
public class BoltMapFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, OnRangeSelectedListener, OnDateSelectedListener,
        WatchItemClickedDelegate {

    private Context mContext;
    TrackerData trackerData;
    int device_id = 0;

    private List<BoltReportPathPojo> data;

    private SessionManager mSessionManager;

    /**
     * Static, so every instance of this fragment shares one dialog.
     */
    private static ProgressDialog pd;

    private ArrayList<CalendarDay> mSelectedDateRange;
    /**
     * The defaults span the whole day, so playback covers full dates unless the times are changed.
     */
    private String startTime = "00:00";
    private String endTime = "23:59";

    /*Alarm time picker variable*/
    private int alarmHour, alarmMinute;
    /**
     * Sleep window defaults, 22:00 to 06:00. A successful SLEEPTIME command with a comma saves
     * these four values.
     */
    private int sleepStartHour = 22;
    private int sleepStartMin = 0;
    private int sleepEndHour = 6;
    private int sleepEndMin = 0;

    @BindView(R.id.toggle_alarmTimeBottomSheet)
    ToggleButton alarmToggleBottomSheet;

    /*Alarm time text view*/
    @BindView(R.id.text_alarmTimeBottomSheet)
    TextView text_alarmTimeBottomSheet;

    //Bottom sheet
    BottomSheetBehavior sheetBehaviorWatch;

    @BindView(R.id.toggle_realTimeStatusBottomSheet)
    ToggleButton realTimeToggleBottomSheet;
    @BindView(R.id.text_realTimeStatusBottomSheet)
    TextView text_realTimeStatusBottomSheet;

    //Open playback for the selected dates
    private void getPlaybackPathForAllDates() {
        // Any path loaded earlier is discarded before each playback request.
        data = new ArrayList<>();

        // An empty selection only shows a message and starts nothing. The list must not be null
        // here.
        if (mSelectedDateRange.size() == 0) {
            Toast.makeText(mContext, "Please select a valid date to get playback path.", Toast.LENGTH_SHORT).show();
        } else {
            collapseBottomSheet();

            Intent mIntent = new Intent(mContext, PlaybackActivity.class);
            mIntent.putParcelableArrayListExtra("dates", mSelectedDateRange);
            mIntent.putExtra("startTime", startTime);
            mIntent.putExtra("endTime", endTime);
            mIntent.putExtra("deviceId", device_id);
            startActivity(mIntent);
        }
    }

    //check if provided vehicle is movable or fixed type vehicle
    private boolean shouldRotateMarker(TrackerData trackerData) {
        // Watch-protocol trackers and the listed vehicle types keep a fixed marker. Everything
        // else rotates. The protocol must not be null.
        if (trackerData.getVehicleType() == 3 || trackerData.getVehicleType() == 4 || trackerData.getVehicleType() == 6 || trackerData.getVehicleType() == 10 || trackerData.getVehicleType() == 11 || trackerData.getVehicleType() == 12 || trackerData.getVehicleType() == 13 || trackerData.getProtocol().equals("watch")) {
            return false;
        } else {
            return true;
        }
    }

    @OnClick(R.id.image_callWatch)
    void onClickCallWatch() {
        if (trackerData == null) {
            Toast.makeText(mContext, "Please try again.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Numbers longer than 10 characters are refused before any call attempt. The mobile value
        // must not be null.
        if (trackerData.getMobile().length() > 10) {
            Toast.makeText(mContext, "Call option not available for the sim installed on device. Please contact admin.", Toast.LENGTH_SHORT).show();
            return;
        }

        int ret = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
        // Without CALL_PHONE, ACTION_CALL cannot place the call. This path only asks for the
        // permission, so the user has to tap again once it is granted.
        if (ret != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(mContext, "Please allow call permission to use this feature.", Toast.LENGTH_SHORT).show();
            loadPermissions();
        } else {
            sheetBehaviorWatch.setState(BottomSheetBehavior.STATE_COLLAPSED);
            startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + trackerData.getMobile())));
        }
    }

    @OnClick(R.id.toggle_alarmTimeBottomSheet)
    void onClickToggleAlarm() {
        // The toggle has already flipped by the time this runs. Checked means the user is turning
        // the alarm on.
        if (mSessionManager.isInternetAvailable()) {
            if (alarmToggleBottomSheet.isChecked()) {
                showAlarmTimePicker();
            } else {
                showAlarmOffConformationDialog();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    @OnClick(R.id.image_addEmergencyContact)
    void onClickAddContacts() {
        Intent intent = new Intent(mContext, BoltAddWatchContactActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("deviceId", trackerData.getDeviceid());
        startActivity(intent);
    }

    @OnClick(R.id.toggle_realTimeStatusBottomSheet)
    void onClickToggleCareMode() {
        if (realTimeToggleBottomSheet.isChecked()) {
            // The success and failure handlers compare these two exact strings. Changing either
            // one here means changing them there too.
            sendCustomCommandToServer("UPLOAD,60");
        } else {
            sendCustomCommandToServer("UPLOAD,600");
        }
    }

    @OnClick(R.id.image_clickImage)
    void onClickUserImage() {
        showClickUserImageConformationDialog();
    }

    @OnClick(R.id.image_viewImageGallery)
    void onClickImageGallery() {
        Intent intent = new Intent(mContext, BoltWatchImagesListActivity.class);
        intent.putExtra("uniqueId", trackerData.getImei());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @OnClick(R.id.image_updateTime)
    void onClickUpdatetIme() {
        showUpdateTimeConformationDialog();
    }

    private void showClickUserImageConformationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Click user image")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, id) -> {
                    dialog.dismiss();
                    sendCustomCommandToServer("rcapture");
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, id) -> {
                    dialog.dismiss();
                }).create();
        alertDialog.show();
    }

    //Show time picker and set alarm with picked time
    private void showAlarmTimePicker() {
        final Calendar c = Calendar.getInstance();
        int mHour = c.get(Calendar.HOUR_OF_DAY);
        int mMinute = c.get(Calendar.MINUTE);

        TimePickerDialog mTimePicker;

        mTimePicker = new TimePickerDialog(mContext, (timePicker, selectedHour, selectedMinute) -> {
            // picked time is in 24h format; the label below shows it in 12h format
            String minutes = ((selectedMinute < 10) ? "0" + selectedMinute : "" + selectedMinute);
            String hours = ((selectedHour < 10) ? "0" + selectedHour : "" + selectedHour);

            // Kept so the success handler can save the hour and minute that were sent.
            alarmHour = selectedHour;
            alarmMinute = selectedMinute;

            // The 24h zero-padded time is what goes to the device. The AM/PM text is only for
            // display.
            String alarmTime = hours + ":" + minutes;

            if (selectedHour == 12) {
                text_alarmTimeBottomSheet.setText(hours + ":" + minutes + " PM");
            } else if (selectedHour == 24) {
                text_alarmTimeBottomSheet.setText("00:00 AM");
            } else if (selectedHour > 12) {
                selectedHour = selectedHour - 12;
                if (selectedHour < 10) {
                    text_alarmTimeBottomSheet.setText("0" + selectedHour + ":" + minutes + " PM");
                } else {
                    text_alarmTimeBottomSheet.setText(selectedHour + ":" + minutes + " PM");
                }
            } else {
                if (selectedHour < 10) {
                    text_alarmTimeBottomSheet.setText("0" + selectedHour + ":" + minutes + " AM");
                } else {
                    text_alarmTimeBottomSheet.setText(selectedHour + ":" + minutes + " AM");
                }
            }

            showAlarmOnConformationDialog(alarmTime);
        }, mHour, mMinute, false);
        // Cancelling the picker unchecks the toggle, because no alarm was set.
        mTimePicker.setOnCancelListener(dialog -> {
            alarmToggleBottomSheet.setChecked(false);
        });
        mTimePicker.setTitle("Select Time");
        mTimePicker.show();
    }

    //Show alert dialog
    private void showAlarmOffConformationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Alarm Off")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, id) -> {
                    dialog.dismiss();

                    // Turning the alarm off sends back the saved alarm time, with the "-0-0"
                    // suffix in place of "-1-1".
                    BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());

                    String minutes = boltWatchDataPojo.getAlarmMinute() < 10 ? "0" + boltWatchDataPojo.getAlarmMinute() : ("" + boltWatchDataPojo.getAlarmMinute());
                    String hours = boltWatchDataPojo.getAlarmHour() < 10 ? "0" + boltWatchDataPojo.getAlarmHour() : ("" + boltWatchDataPojo.getAlarmHour());

                    String alarmTime = hours + ":" + minutes;

                    sendCustomCommandToServer("REMIND," + alarmTime + "-0-0");
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, id) -> {
                    dialog.dismiss();
                    // Puts the toggle back on, since the user flipped it before this dialog
                    // appeared.
                    alarmToggleBottomSheet.setChecked(true);
                }).create();
        alertDialog.show();
    }

    private void showAlarmOnConformationDialog(String alarmTime) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(false)
                .setTitle("Alarm On")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, id) -> {
                    dialog.dismiss();
                    sendCustomCommandToServer("REMIND," + alarmTime + "-1-1");
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, id) -> {
                    dialog.dismiss();
                    // Puts the toggle back off, because the alarm was not confirmed.
                    alarmToggleBottomSheet.setChecked(false);
                }).create();
        alertDialog.show();
    }

    //Show update date and time dialog
    private void showUpdateTimeConformationDialog() {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle(getString(R.string.text_update_time))
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                    dialog.dismiss();
                    // The time and date use dotted formats. That keeps this command from
                    // containing "-1-1" or "-0-0", which the success handler treats as alarm
                    // commands. The timestamp comes from the phone's current clock.
                    sendCustomCommandToServer("TIME," + BoltCommonMethods.convertDate(System.currentTimeMillis(), "HH.mm.ss", false) + ",DATE," + BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy.MM.dd", false));
                }).setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> dialog.dismiss()).create();
        alertDialog.show();
    }

    //Check and request user permission
    private void loadPermissions() {
        try {
            ArrayList<String> permissionsList = new ArrayList<>();
            int ret = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CALL_PHONE);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                permissionsList.add(Manifest.permission.CALL_PHONE);
            }

            // Only permissions still missing are requested. If all are granted, no request is
            // made.
            if (permissionsList.size() > 0) {
                String[] permissions = new String[permissionsList.size()];
                permissionsList.toArray(permissions);
                ActivityCompat.requestPermissions(getActivity(), permissions, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendCustomCommandToServer(final String commandString) {
        // The command text goes in attributes.data. It is sent as type "custom" for the current
        // tracker's device id.
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("data", commandString);

        HashMap<String, Object> parameters = new HashMap<>();
        parameters.put("deviceId", trackerData.getDeviceid());
        parameters.put("type", "custom");
        parameters.put("textChannel", false);
        parameters.put("id", "0");

        parameters.put("attributes", attributes);
        parameters.put("description", "New…");

        new SendWatchCommandTask(mContext, parameters, new SendCommandDelegate() {
            @Override
            public void requestSuccess() {
                // This chain is matched against the command text. "find#" must be tested first
                // because it gets its own message. The contains() checks below depend on no other
                // command holding these substrings.
                if (commandString.equals("find#")) {
                    Toast.makeText(mContext, "Car finder command sent successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    if (commandString.contains("-1-1")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setAlarmOn(true);
                        boltWatchDataPojo.setAlarmHour(alarmHour);
                        boltWatchDataPojo.setAlarmMinute(alarmMinute);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Alarm on command sent successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.contains("-0-0")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setAlarmOn(false);
                        boltWatchDataPojo.setAlarmHour(alarmHour);
                        boltWatchDataPojo.setAlarmMinute(alarmMinute);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Alarm off command sent successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.contains("rcapture")) {
                        Toast.makeText(mContext, "Image captured successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.equals("UPLOAD,60")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setRealTimeUpdate(true);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Real time care mode enabled.", Toast.LENGTH_SHORT).show();

                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_enabled));
                    } else if (commandString.equals("UPLOAD,600")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setRealTimeUpdate(false);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Real time care mode disabled.", Toast.LENGTH_SHORT).show();

                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_disabled));
                    } else if (commandString.contains("DATE")) {
                        Toast.makeText(mContext, "Date time successfully updated.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.equals("FIND")) {
                        showFinderCommandSuccessDialog();
                    } else if (commandString.equals("PEDO,1")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setPedoOn(true);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Step counter enabled successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.equals("PEDO,0")) {
                        BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                        boltWatchDataPojo.setPedoOn(false);
                        boltWatchDataPojo.setCaloriesOn(false);
                        mSessionManager.saveWatchData(boltWatchDataPojo);

                        Toast.makeText(mContext, "Step counter disabled successfully.", Toast.LENGTH_SHORT).show();
                    } else if (commandString.contains("SLEEPTIME")) {
                        // A SLEEPTIME command with a comma carries times and means enable. Without
                        // one it means disable.
                        if (commandString.contains(",")) {
                            BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                            boltWatchDataPojo.setSleepSwitch(true);
                            boltWatchDataPojo.setSleepStartHour(sleepStartHour);
                            boltWatchDataPojo.setSleepStartMinute(sleepStartMin);
                            boltWatchDataPojo.setSleepEndHour(sleepEndHour);
                            boltWatchDataPojo.setSleepEndMinute(sleepEndMin);
                            mSessionManager.saveWatchData(boltWatchDataPojo);

                            Toast.makeText(mContext, "Sleep timer enabled successfully.", Toast.LENGTH_SHORT).show();

                            updateBottomSheetWatch();
                        } else {
                            BoltWatchDataPojo boltWatchDataPojo = mSessionManager.getParticularWatchData(trackerData.getDeviceid());
                            boltWatchDataPojo.setSleepSwitch(false);
                            mSessionManager.saveWatchData(boltWatchDataPojo);

                            Toast.makeText(mContext, "Sleep timer disabled successfully.", Toast.LENGTH_SHORT).show();

                            updateBottomSheetWatch();
                        }
                    }

                    // Runs after every command except "find#", so the sheet always reflects the
                    // saved watch data.
                    updateBottomSheetWatch();
                }
            }

            @Override
            public void requestFailure(int status_code) {
                // A 401 logs the user out. No command-specific rollback is needed after that.
                if (status_code == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else if (status_code == 204 || status_code == 202) {
                    if (commandString.equals("find#")) {
                        Toast.makeText(mContext, "Unable to get response from device.", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "Unable to get response from watch.", Toast.LENGTH_SHORT).show();
                    }
                } else if (status_code == 400) {
                    Toast.makeText(mContext, "Device is not online", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }

                // Toggles flip before the command is sent. On failure they are set back to their
                // previous state so the sheet matches the device.
                if (!commandString.equals("find#")) {
                    if (commandString.equals("UPLOAD,60")) {
                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_disabled));
                        realTimeToggleBottomSheet.setChecked(false);
                    } else if (commandString.equals("UPLOAD,600")) {
                        realTimeToggleBottomSheet.setChecked(true);
                        text_realTimeStatusBottomSheet.setText(getString(R.string.text_enabled));
                    } else if (commandString.contains("-1-1")) {
                        alarmToggleBottomSheet.setChecked(false);
                    } else if (commandString.contains("-0-0")) {
                        alarmToggleBottomSheet.setChecked(true);
                    }

                    updateBottomSheetWatch();
                }
            }
        }, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void showFinderCommandSuccessDialog() {
        AlertDialog finderAlertDialog = new AlertDialog.Builder(mContext).setCancelable(true)
                .setTitle(getString(R.string.text_watch_find_command))
                .setMessage(getString(R.string.text_watch_find_command_success_msg))
                .setPositiveButton(getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        finderAlertDialog.show();
    }

    //Show car finder conformation dialog
    private void showCarFinderConformation() {
        AlertDialog carFinderAlertDialog = new AlertDialog.Builder(mContext).setCancelable(false).setTitle(getString(R.string.text_car_finder)).setMessage(getString(R.string.alert_are_you_sure) + "\n\nNote:- This feature will work only on specific devices.").setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

                sendCustomCommandToServer("find#");
            }
        }).create();
        carFinderAlertDialog.show();
    }

    private void showProgress(String message) {
        // Shows only while the fragment is visible and the dialog is not already up, so repeated
        // calls never stack dialogs.
        if (pd != null && !pd.isShowing() && isVisible()) {
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);
            pd.setMessage(message);
            pd.show();
        }
    }

    private void hideProgress() {
        // Dismisses only while visible. A dialog left showing after the fragment is hidden stays
        // up.
        if (pd != null && pd.isShowing() && isVisible()) {
            pd.dismiss();
        }
    }
}
