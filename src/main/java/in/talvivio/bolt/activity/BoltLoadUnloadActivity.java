/*
 * Collects a vehicle, a type (loading or unloading) and photos, then save writes one record keyed
 * by a random UUID. The vehicle starts as SessionManager's selected device and can be changed
 * through the picker, which sets mDeviceId without touching the stored selection. Photo uris come
 * back through onActivityResult and are kept in the instance-state bundle, because the picker runs
 * as another Activity and this one may be recreated meanwhile.
 */
package in.talvivio.bolt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.dhaval2404.imagepicker.ImagePicker;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltLoadUnloadRequestPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.SendLoadUnloadTask;

import java.util.UUID;

/**
 * Tools "Load/Unload": records a loading or unloading of a vehicle, started now, with a start
 * photo and an optional end photo. The record is stored as unsent in Realm; SendLoadUnloadTask
 * sends it at once when online, and BoltMainActivity sends what is left on its next start.
 */
public class BoltLoadUnloadActivity extends AppCompatActivity {

    /**
     * Request codes tell the two picker results apart in onActivityResult; they must differ from
     * each other.
     */
    private static final int REQUEST_START_IMAGE = 2001;
    private static final int REQUEST_END_IMAGE = 2002;

    private TextView mVehicleText;
    private CheckBox mStartImage, mEndImage;
    /**
     * 0 means no vehicle chosen yet, and save refuses to run while it stays 0.
     */
    private int mDeviceId;
    /**
     * Null until a photo is picked; save requires only the start photo.
     */
    private Uri mStartUri, mEndUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores photos picked before the Activity was recreated, so the boxes below can reflect
        // them.
        if (savedInstanceState != null) {
            mStartUri = savedInstanceState.getParcelable("start_uri");
            mEndUri = savedInstanceState.getParcelable("end_uri");
        }
        setContentView(R.layout.activity_load_unload);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_load_unload);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        mVehicleText = findViewById(R.id.text_selectedVehicle);
        mVehicleText.setOnClickListener(v -> BoltCommonMethods.showSearchVehcleDialog(this, false,
                RealmManager.getInstance().getAllData(), item -> {
                    if (item != null) {
                        showVehicle(item);
                    }
                }));
        // Without a resolvable selected vehicle the line keeps its default text and mDeviceId
        // stays 0 until the user picks one.
        TrackerData tracker = RealmManager.getInstance().getTrackerByDeviceId(SessionManager.getInstance(this).getSelectedDeviceId());
        if (tracker != null) {
            showVehicle(tracker);
        }
        // A tap picks a photo; the box shows whether one is attached.
        mStartImage = findViewById(R.id.cb_startImage);
        mStartImage.setOnClickListener(v -> {
            // A CheckBox toggles itself on click; resetting it here makes the box reflect only
            // whether a photo is attached, and a cancelled picker leaves it that way.
            mStartImage.setChecked(mStartUri != null);
            // compress(512) limits the picked image to about 512 KB; the result comes back in
            // onActivityResult under this request code.
            ImagePicker.with(this).compress(512).start(REQUEST_START_IMAGE);
        });
        mEndImage = findViewById(R.id.cb_endImage);
        mEndImage.setOnClickListener(v -> {
            mEndImage.setChecked(mEndUri != null);
            ImagePicker.with(this).compress(512).start(REQUEST_END_IMAGE);
        });
        findViewById(R.id.btn_saveLoadUnload).setOnClickListener(v -> save());
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("start_uri", mStartUri);
        outState.putParcelable("end_uri", mEndUri);
    }

    private void showVehicle(TrackerData tracker) {
        mDeviceId = tracker.getDeviceid();
        mVehicleText.setText(getString(R.string.text_change_vehicle, tracker.getName()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty pick returns early and keeps any photo chosen before.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        if (requestCode == REQUEST_START_IMAGE) {
            mStartUri = data.getData();
            mStartImage.setChecked(true);
        } else if (requestCode == REQUEST_END_IMAGE) {
            mEndUri = data.getData();
            mEndImage.setChecked(true);
        }
    }

    private void save() {
        if (mDeviceId == 0) {
            Toast.makeText(this, R.string.toast_please_select_vehicle, Toast.LENGTH_SHORT).show();
            return;
        }
        // Reached only with a vehicle chosen; the end photo may still be missing and is then
        // stored as null.
        if (mStartUri == null) {
            Toast.makeText(this, R.string.toast_add_start_image, Toast.LENGTH_SHORT).show();
            return;
        }
        // 1 is loading, 2 unloading; the start time is UTC, as the server keeps times.
        RealmManager.getInstance().saveLoadUnloadData(new BoltLoadUnloadRequestPojo(UUID.randomUUID().toString(),
                ((RadioButton) findViewById(R.id.radio_loading)).isChecked() ? 1 : 2, mDeviceId,
                BoltCommonMethods.convertDate(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss", true),
                mStartUri.toString(), mEndUri == null ? null : mEndUri.toString()));
        // Offline, the record just waits in Realm as unsent; online, the task runs on the thread
        // pool with the application context, so it does not hold this Activity, which finishes
        // right away.
        if (SessionManager.getInstance(this).isInternetAvailable()) {
            new SendLoadUnloadTask(getApplicationContext(), null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        Toast.makeText(this, R.string.toast_load_unload_saved, Toast.LENGTH_SHORT).show();
        finish();
    }
}
