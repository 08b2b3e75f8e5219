/*
 * Settings screen: onCreate copies stored SessionManager values into the toggles and labels. Each
 * handler writes one value back and refreshes its label through the matching show method. Toggle
 * handlers read isChecked after the click has already flipped the button, so they store the new
 * state as it is. Dialog choices are stored as list indexes, code strings or colour ints for other
 * screens to read. The notification switch changes its stored choice only after an asynchronous
 * token fetch and a server reply. Leaving by the back arrow or the back button starts
 * BoltMainActivity again.
 */
package in.talvivio.bolt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.messaging.FirebaseMessaging;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.LoginSessionResponse;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.TurnOffNotificationTask;
import in.talvivio.bolt.networks.UserConfigRequestTask;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App settings. Every value is kept in SessionManager, where the map, the vehicle list, the
 * playback and the push service read it; only the notification switch also talks to the server
 * (the login registration is sent again with the push token, or with none to turn pushes off).
 */
public class BoltAppSettingsActivity extends AppCompatActivity {

    /**
     * Lets onActivityResult tell the ringtone picker's result apart from any other result.
     */
    private static final int REQUEST_PICK_TONE = 101;

    @BindView(R.id.languagePopup)
    LinearLayout languagePopup;
    @BindView(R.id.text_selectedTone)
    TextView mSelectedTone;
    @BindView(R.id.text_language)
    TextView text_language;
    @BindView(R.id.text_selectedDuration)
    TextView stopDurationReport;
    @BindView(R.id.img_vehicleColor)
    AppCompatImageView mVehicleColor;
    @BindView(R.id.text_volumeLevel)
    TextView text_volumeLevel;
    @BindView(R.id.text_alertSoundplay)
    TextView text_alertSoundplay;
    @BindView(R.id.text_callCreditLeft)
    TextView callCreditLeftText;
    @BindView(R.id.volumeLevelLayout)
    LinearLayout volumeLevelLayout;
    @BindView(R.id.ic_playSound)
    AppCompatImageView ic_playSound;
    @BindView(R.id.img_credits)
    AppCompatImageView img_credits;
    @BindView(R.id.img_notiSwitch)
    ToggleButton mNotificationSwitch;
    @BindView(R.id.toggle_showMarkerLabel)
    ToggleButton mMarkerLabelToogle;
    @BindView(R.id.toggle_showMarkerCluster)
    ToggleButton mMarkerClusterToogle;
    @BindView(R.id.toggle_enablePassword)
    ToggleButton toggle_enablePassword;
    @BindView(R.id.progress_callCredits)
    ProgressBar progressBar;
    @BindView(R.id.textSelectedFragment)
    TextView textSelectedFragment;
    @BindView(R.id.sendNotifaction)
    TextView sendNotifaction;
    @BindView(R.id.frontFragmentPopup)
    LinearLayout frontFragmentPopup;
    @BindView(R.id.text_sortType)
    TextView text_sortType;
    @BindView(R.id.text_markerType)
    TextView text_markerType;
    @BindView(R.id.layout_appSettingsMain)
    LinearLayout mainLayout;
    @BindView(R.id.layout_defaultFragmentSelect)
    LinearLayout layout_defaultFragmentSelect;
    @BindView(R.id.layout_onlineVehicleColor)
    LinearLayout layout_onlineVehicleColor;
    @BindView(R.id.layout_callCreditLeft)
    LinearLayout layout_callCreditLeft;
    @BindView(R.id.toggle_enableVoice)
    ToggleButton mVoiceNotificationToogle;
    @BindView(R.id.toggle_enableMarkerAnimation)
    ToggleButton toggle_enableMarkerAnimation;

    private SessionManager mSessionManager;
    /**
     * May be null; the volume methods check for that before use.
     */
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        ButterKnife.bind(this);
        mSessionManager = SessionManager.getInstance(this);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // setChecked does not fire the click listeners, so filling in the stored states here
        // writes nothing back.
        mNotificationSwitch.setChecked(mSessionManager.getNotificationChoice());
        mMarkerLabelToogle.setChecked(mSessionManager.isMarkerLabelVisible());
        mMarkerClusterToogle.setChecked(mSessionManager.shouldShowMarkerCluster());
        toggle_enablePassword.setChecked(mSessionManager.isImmobilisePasswordEnabled());
        mVoiceNotificationToogle.setChecked(mSessionManager.shouldShowVoiceNotification());
        toggle_enableMarkerAnimation.setChecked(mSessionManager.isSmoothAnimationEnabled());

        showLanguage();
        showTone();
        showVolumeLevel();
        showVehicleColor();
        showMarkerType();
        showSortType();
        showStopDuration();
        showSelectedFragment();
        showCallCredits();
    }

    // ---------------------------------------------------------------- language

    @OnClick(R.id.languagePopup)
    void onClickLanguageMenu() {
        // The code and name arrays are parallel: the name at index i is shown for the code at
        // index i.
        final String[] codes = getResources().getStringArray(R.array.settings_language_codes);
        String[] names = getResources().getStringArray(R.array.settings_language_names);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_language))
                .setItems(names, (dialog, which) -> {
                    mSessionManager.saveLanguagePreference(codes[which]);
                    // Applied the way SplashActivity applies it at start.
                    Locale locale = new Locale(codes[which]);
                    // The default locale and the resource configuration are both updated before
                    // recreate. Without this, the rebuilt screen would load its strings in the old
                    // language.
                    Locale.setDefault(locale);
                    Configuration config = new Configuration(getResources().getConfiguration());
                    config.setLocale(locale);
                    getResources().updateConfiguration(config, getResources().getDisplayMetrics());
                    recreate();
                })
                .show();
    }

    /**
     * A stored code that matches no entry leaves the first name showing.
     */
    private void showLanguage() {
        String[] codes = getResources().getStringArray(R.array.settings_language_codes);
        String[] names = getResources().getStringArray(R.array.settings_language_names);
        String selected = mSessionManager.getLanguagePreference();
        text_language.setText(names[0]);
        for (int i = 0; i < codes.length; i++) {
            if (codes[i].equals(selected)) {
                text_language.setText(names[i]);
            }
        }
    }

    // ---------------------------------------------------------------- notification tone and volume

    @OnClick(R.id.text_selectedTone)
    void onClickSelectTone() {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
        // Lists Silent and Default entries in the picker as well as the notification sounds. A
        // stored URI preselects the current sound.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        if (!mSessionManager.getNotificationSoundUri().equals("")) {
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(mSessionManager.getNotificationSoundUri()));
        }
        startActivityForResult(intent, REQUEST_PICK_TONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns no OK result, which leaves both stored values unchanged.
        if (requestCode == REQUEST_PICK_TONE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // The picker gives no uri for "Silent"; "" keeps the default sound otherwise.
            mSessionManager.setNotificationToneSilent(uri == null);
            mSessionManager.saveNotificationSoundUri(uri == null ? "" : uri.toString());
            showTone();
        }
    }

    /**
     * The silent flag is checked before the URI. If the ringtone cannot be loaded, the raw URI
     * text is shown in place of a title.
     */
    private void showTone() {
        if (mSessionManager.isNotificationToneSilent()) {
            mSelectedTone.setText(getString(R.string.settings_tone_silent));
        } else if (mSessionManager.getNotificationSoundUri().equals("")) {
            mSelectedTone.setText(getString(R.string.settings_tone_default));
        } else {
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(mSessionManager.getNotificationSoundUri()));
            mSelectedTone.setText(ringtone != null ? ringtone.getTitle(this) : mSessionManager.getNotificationSoundUri());
        }
    }

    @OnClick(R.id.ic_playSound)
    void playSound() {
        if (mSessionManager.isNotificationToneSilent()) {
            Toast.makeText(this, getString(R.string.settings_tone_silent), Toast.LENGTH_SHORT).show();
            return;
        }
        // An empty stored URI plays the system default notification sound.
        Uri uri = mSessionManager.getNotificationSoundUri().equals("")
                ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                : Uri.parse(mSessionManager.getNotificationSoundUri());
        Ringtone ringtone = RingtoneManager.getRingtone(this, uri);
        if (ringtone != null) {
            ringtone.play();
        }
    }

    /**
     * The volume is the media stream's, the one BoltMainActivity warns about when it is low.
     */
    @OnClick(R.id.volumeLevelLayout)
    void onClickVolumeLayout() {
        if (audioManager == null) {
            return;
        }
        SeekBar seekBar = new SeekBar(this);
        // The seek bar runs from 0 to the media stream's maximum and starts at the current level.
        seekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        seekBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        seekBar.setPadding(48, 48, 48, 48);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user change the stream volume. The flags value 0 asks the
                // system to show no volume panel of its own.
                if (fromUser) {
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    showVolumeLevel();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_volume))
                .setView(seekBar)
                .setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Shown as current over maximum, e.g. "7/15".
     */
    private void showVolumeLevel() {
        if (audioManager != null) {
            text_volumeLevel.setText(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + "/"
                    + audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        }
    }

    // ---------------------------------------------------------------- notifications

    @OnClick(R.id.img_notiSwitch)
    void onClickNotificationSwitch() {
        if (!mSessionManager.isInternetAvailable()) {
            // The click has already flipped the switch, so flipping it again restores the state
            // shown before the tap.
            mNotificationSwitch.setChecked(!mNotificationSwitch.isChecked());
            Toast.makeText(this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
            return;
        }
        if (mNotificationSwitch.isChecked()) {
            // The switch stays checked while the token is fetched and registered. The stored
            // choice changes only when sendPushToken gets a server reply.
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(this::sendPushToken)
                    .addOnFailureListener(e -> {
                        // The token callback can arrive after the screen is gone, so views are
                        // touched only while the activity exists.
                        if (!isDestroyed()) {
                            mNotificationSwitch.setChecked(false);
                            Toast.makeText(BoltAppSettingsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            new TurnOffNotificationTask(this).execute();
        }
    }

    /**
     * Registers this device's push token again, as MyFcmListenerService does for a new token; the
     * choice is stored only when the server accepts it.
     */
    private void sendPushToken(String token) {
        // The token is stored before the request, whatever the server answers.
        mSessionManager.saveGCMToken(token);
        // Used when the package lookup fails.
        String versionName = "1";
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> deviceDetails = new HashMap<>();
        deviceDetails.put("manufacturer", Build.MANUFACTURER);
        deviceDetails.put("model", Build.MODEL);
        deviceDetails.put("androidVersion", Build.VERSION.RELEASE);
        deviceDetails.put("sdk", Build.VERSION.SDK_INT);
        deviceDetails.put("app_version", versionName);
        deviceDetails.put("device_type", "ANDROID");

        HashMap<String, Object> params = new HashMap<>();
        params.put("deviceDetails", deviceDetails);
        params.put("userName", mSessionManager.getUsername());
        params.put("password", mSessionManager.getPassword());
        params.put("token", token);
        params.put("deviceType", "ANDROID");
        params.put("appName", getString(R.string.app_name));

        Retrofit2Client.getInstance().getExploreService().sendLoginResponse(params).enqueue(new Callback<ResponseModel<LoginSessionResponse>>() {
            @Override
            public void onResponse(Call<ResponseModel<LoginSessionResponse>> call, Response<ResponseModel<LoginSessionResponse>> response) {
                // Enabled only for a 200 response with a body whose status is "success". The
                // result is stored even when the screen has already closed.
                boolean enabled = response.code() == 200 && response.body() != null
                        && "success".equals(response.body().getStatus());
                mSessionManager.setNotificationChoice(enabled);
                if (!isDestroyed()) {
                    mNotificationSwitch.setChecked(enabled);
                    if (!enabled) {
                        Toast.makeText(BoltAppSettingsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<LoginSessionResponse>> call, Throwable t) {
                if (!isDestroyed()) {
                    // A network failure leaves the stored choice as it was, but unchecks the
                    // visible switch.
                    mNotificationSwitch.setChecked(false);
                    Toast.makeText(BoltAppSettingsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick(R.id.toggle_enableVoice)
    void onClickShowVoiceNotification() {
        // Each toggle's click has already flipped it, so isChecked is the state to store.
        mSessionManager.setShowVoiceNotification(mVoiceNotificationToogle.isChecked());
    }

    @OnClick(R.id.layout_notificationType)
    void onClickNotificationTypes() {
        startActivity(new Intent(this, NotificationFilterActivity.class));
    }

    @OnClick(R.id.layout_alertConfig)
    void onClickReachabilityConfig() {
        startActivity(new Intent(this, ReachabilityActivity.class));
    }

    // ---------------------------------------------------------------- map and list

    @OnClick(R.id.toggle_showMarkerLabel)
    void onClickShowMarkerLabel() {
        mSessionManager.setIsMarkerLabelVisible(mMarkerLabelToogle.isChecked());
    }

    @OnClick(R.id.toggle_showMarkerCluster)
    void onClickShowMarkerCluster() {
        mSessionManager.setShowMarkerCluster(mMarkerClusterToogle.isChecked());
    }

    @OnClick(R.id.toggle_enableMarkerAnimation)
    void onClickEnableAnimation() {
        mSessionManager.setSmoothAnimationEnabled(toggle_enableMarkerAnimation.isChecked());
    }

    /**
     * Vehicle icon size, as GetMarkerIcon reads it: 0 small, 1 medium, 2 large.
     */
    @OnClick(R.id.markerSizePopup)
    void onClickMarkerSizeLayout() {
        // The preselected item is the stored index, and picking an item stores its index and
        // closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_marker_size))
                .setSingleChoiceItems(getResources().getStringArray(R.array.settings_marker_sizes),
                        mSessionManager.getVehicleIconType(), (dialog, which) -> {
                            mSessionManager.saveVehicleIconType(which);
                            showMarkerType();
                            dialog.dismiss();
                        })
                .show();
    }

    private void showMarkerType() {
        String[] sizes = getResources().getStringArray(R.array.settings_marker_sizes);
        int type = mSessionManager.getVehicleIconType();
        // An out-of-range stored value shows index 1; for example, 5 with three sizes shows the
        // middle label.
        text_markerType.setText(sizes[type >= 0 && type < sizes.length ? type : 1]);
    }

    /**
     * Online vehicle colour; 0 keeps the icons' own colour (GetMarkerIcon).
     */
    @OnClick(R.id.img_vehicleColor)
    void onClickVehicleColor() {
        // "default" is stored as 0, the others as ARGB ints.
        final String[] colors = getResources().getStringArray(R.array.settings_vehicle_color_values);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_vehicle_color))
                .setItems(getResources().getStringArray(R.array.settings_vehicle_color_names), (dialog, which) -> {
                    // An empty value string is saved as 0; any other is parsed as colour text into
                    // an ARGB int.
                    mSessionManager.saveOnlineVehicleColorCode(colors[which].isEmpty() ? 0 : Color.parseColor(colors[which]));
                    showVehicleColor();
                })
                .show();
    }

    private void showVehicleColor() {
        int color = mSessionManager.getOnlineVehicleColorCode();
        // With 0 stored, the preview is tinted a fixed colour in place of the vehicle icons' own.
        mVehicleColor.setColorFilter(color == 0 ? Color.parseColor("#FF0FAF84") : color);
    }

    /**
     * Vehicle list order, as VehicleListFragment reads it: 0 latest position, 1 name, 2 last
     * update.
     */
    @OnClick(R.id.sortPopup)
    void onClickSortLayout() {
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_sort))
                .setSingleChoiceItems(getResources().getStringArray(R.array.settings_sort_types),
                        mSessionManager.getVehicleListSortType(), (dialog, which) -> {
                            mSessionManager.saveVehicleListSortType(which);
                            showSortType();
                            dialog.dismiss();
                        })
                .show();
    }

    private void showSortType() {
        String[] types = getResources().getStringArray(R.array.settings_sort_types);
        int type = mSessionManager.getVehicleListSortType();
        // An out-of-range stored value shows the first sort label.
        text_sortType.setText(types[type >= 0 && type < types.length ? type : 0]);
    }

    /**
     * Minutes a vehicle must stand still to count as a stop in the playback.
     */
    @OnClick(R.id.layout_setStopDurationReportLimit)
    void onClickDurationLimit() {
        final String[] minutes = getResources().getStringArray(R.array.settings_stop_durations);
        String[] labels = new String[minutes.length];
        for (int i = 0; i < minutes.length; i++) {
            // Each label adds the unit word to the number, while only the bare number string is
            // stored.
            labels[i] = minutes[i] + " " + getString(R.string.settings_minutes);
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_stop_duration))
                .setItems(labels, (dialog, which) -> {
                    mSessionManager.saveStopDurationReport(minutes[which]);
                    showStopDuration();
                })
                .show();
    }

    private void showStopDuration() {
        stopDurationReport.setText(mSessionManager.getStopDurationReport() + " " + getString(R.string.settings_minutes));
    }

    /**
     * Picks the geofences the map draws (SessionManager's activated geofence ids).
     */
    @OnClick(R.id.layout_showHideGeofences)
    void onClickShowHideGeofences() {
        // Polyline geofences are left out of the list.
        final List<GeofenceResponse> geofences = RealmManager.getInstance().getGeofencesExcludingPolyline();
        if (geofences == null || geofences.isEmpty()) {
            Toast.makeText(this, getString(R.string.settings_no_geofences), Toast.LENGTH_SHORT).show();
            return;
        }
        final ArrayList<Integer> activated = mSessionManager.getActivatedGeofenceIdList();
        String[] names = new String[geofences.size()];
        boolean[] checked = new boolean[geofences.size()];
        for (int i = 0; i < geofences.size(); i++) {
            names[i] = geofences.get(i).getName();
            // Each box starts checked when the geofence id is already in the activated list.
            checked[i] = activated.contains(geofences.get(i).getId());
        }
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_show_geofences))
                .setMultiChoiceItems(names, checked, (dialog, which, isChecked) -> {
                    // The id is boxed as an Integer so that remove drops the element equal to it,
                    // not the element at that index. The list is written back only when OK is
                    // pressed.
                    Integer id = geofences.get(which).getId();
                    if (isChecked) {
                        if (!activated.contains(id)) activated.add(id);
                    } else {
                        activated.remove(id);
                    }
                })
                .setPositiveButton(getString(R.string.alert_btn_ok), (dialog, which) ->
                        mSessionManager.saveActivatedGeofenceIdList(activated))
                .setNegativeButton(getString(R.string.alert_btn_cancel), (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * Screen the app opens on: SplashActivity and BoltMainActivity read these values.
     */
    @OnClick(R.id.frontFragmentPopup)
    void onClickFragmentLayout() {
        // Values and labels are parallel lists: the item picked at index which stores
        // values.get(which).
        final ArrayList<String> values = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        values.add("MAP_SCREEN");
        labels.add(getString(R.string.settings_screen_map));
        values.add("VEHICLE_SCREEN");
        labels.add(getString(R.string.settings_screen_vehicles));
        values.add("DASHBOARD");
        labels.add(getString(R.string.dashboard));
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.settings_default_screen))
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    mSessionManager.setFragmentSelected(values.get(which));
                    showSelectedFragment();
                })
                .show();
    }

    private void showSelectedFragment() {
        // Any stored value other than the two matched here is shown as the map screen.
        String selected = mSessionManager.getFragmentSelected();
        if (selected.equals("VEHICLE_SCREEN")) {
            textSelectedFragment.setText(getString(R.string.settings_screen_vehicles));
        } else if (selected.equals("DASHBOARD")) {
            textSelectedFragment.setText(getString(R.string.dashboard));
        } else {
            textSelectedFragment.setText(getString(R.string.settings_screen_map));
        }
    }

    // ---------------------------------------------------------------- immobilize password

    /**
     * Turning the password off asks for the login password first.
     */
    @OnClick(R.id.toggle_enablePassword)
    void onClickEnablePassword() {
        // Turning the password on takes effect at once and needs no prompt.
        if (toggle_enablePassword.isChecked()) {
            mSessionManager.setImmobilisePasswordEnabled(true);
            return;
        }
        // The switch goes back to on at once. It turns off only after the typed password, with
        // spaces trimmed, equals the stored login password; Cancel leaves it on.
        toggle_enablePassword.setChecked(true);
        Dialog dialog = new Dialog(this);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_prompt);
        dialog.setCanceledOnTouchOutside(false);
        AppCompatEditText edtPassword = dialog.findViewById(R.id.edt_passwordPrompt);
        ((TextView) dialog.findViewById(R.id.text_passwordPromptTitle)).setText(getString(R.string.alert_are_you_sure));
        ((TextView) dialog.findViewById(R.id.text_passwordPromptMessage)).setText(getString(R.string.settings_disable_password));
        dialog.findViewById(R.id.text_cancelPasswordPrompt).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.text_okPasswordPrompt).setOnClickListener(v -> {
            if (mSessionManager.getPassword().equals(edtPassword.getText().toString().trim())) {
                mSessionManager.setImmobilisePasswordEnabled(false);
                toggle_enablePassword.setChecked(false);
                dialog.dismiss();
            } else {
                Toast.makeText(this, "Please enter a valid password.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    // ---------------------------------------------------------------- call credits

    private void showCallCredits() {
        // The stored credit count shows at once, then is refreshed from the server when the
        // internet is available.
        if (!mSessionManager.isCallCreditActive()) {
            layout_callCreditLeft.setVisibility(View.GONE);
            return;
        }
        layout_callCreditLeft.setVisibility(View.VISIBLE);
        callCreditLeftText.setText(mSessionManager.getCallCredits());
        if (mSessionManager.isInternetAvailable()) {
            progressBar.setVisibility(View.VISIBLE);
            // The refresh callback goes through runOnUiThread so the views are updated on the main
            // thread whatever thread the task calls back on. The isDestroyed check skips the
            // update when the screen has closed.
            new UserConfigRequestTask(this, () -> runOnUiThread(() -> {
                if (!isDestroyed()) {
                    progressBar.setVisibility(View.GONE);
                    callCreditLeftText.setText(mSessionManager.getCallCredits());
                }
            })).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.layout_callCreditLeft)
    void getMoreCredits() {
        // BoltCallCreditsActivity returns here by starting this screen again.
        finish();
        Intent intent = new Intent(this, BoltCallCreditsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    // ---------------------------------------------------------------- back

    @OnClick(R.id.img_goBackAppSettings)
    void onClickGoBack() {
        moveToMainActivity();
    }

    @Override
    public void onBackPressed() {
        moveToMainActivity();
    }

    /**
     * Finishes this screen and starts BoltMainActivity with the "bolt_tools" fragment flag and
     * showProgress set to false. The back arrow and the system back button both take this path.
     */
    private void moveToMainActivity() {
        finish();
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.putExtra("fragmentFlag", "bolt_tools");
        intent.putExtra("showProgress", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
