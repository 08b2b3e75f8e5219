/*
 * Collects camera photos plus a title and description, and saves them as one marker record tied to
 * the selected tracker. onCreate reads device and user coordinates from the launching intent,
 * creates a random marker id, looks up the tracker for the session's selected device and opens the
 * camera at once. Each successful camera result appends a name to imageNameList and a Uri to
 * filePathList, which stay paired by position, and buildTable redraws the grid from filePathList.
 * Tapping a thumbnail toggles its position in selectedIndexes, which the remove dialog uses to
 * filter both lists. A completed save and every confirmed exit end in moveToMainActivity.
 */
package in.talvivio.bolt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.dhaval2404.imagepicker.ImagePicker;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.MarkerImageDataPojo;
import in.talvivio.bolt.boltPojos.MarkerImagePojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.interfaces.MarkerSavedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

public class MarkerActivity extends AppCompatActivity {

    // BindViews
    @BindView(R.id.table_layout)
    TableLayout table_layout;
    @BindView(R.id.text_headerDefault)
    TextView headerText;
    @BindView(R.id.img_headerDefault)
    AppCompatImageView headerImage;
    @BindView(R.id.edt_titleMarker)
    EditText edt_titleMarker;
    @BindView(R.id.edt_descMarker)
    EditText edt_descMarker;

    // Class Members
    private ArrayList<Uri> filePathList;
    /**
     * File name given to each image when it was captured. Entry i belongs to the Uri at the same
     * position in filePathList, and removal filters both lists together.
     */
    private ArrayList<String> imageNameList;
    /**
     * Tracker found in onCreate; its device id is written into the saved marker.
     */
    private TrackerData trackerData;
    private SessionManager mSessionManager;
    private int requestCode = 1001;
    /**
     * Grid positions currently tapped for removal. The thumbnail click handler toggles a position
     * in or out, so each position appears at most once.
     */
    private ArrayList<Integer> selectedIndexes = new ArrayList<>();
    private int index = 0;
    /**
     * imageFileName is the name for the next captured image. It is rebuilt before each camera
     * launch and read when the photo comes back.
     */
    private String imageFileName = "", filePath = "", markerId = "";
    private double userLat = 0.0, userLng = 0.0, deviceLat = 0.0, deviceLng = 0.0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker);
        ButterKnife.bind(this);

        // When the intent lacks one of these extras, that coordinate stays 0.0.
        deviceLat = getIntent().getDoubleExtra("device_latitude", 00.0);
        deviceLng = getIntent().getDoubleExtra("device_longitude", 00.0);
        userLat = getIntent().getDoubleExtra("user_latitude", 00.0);
        userLng = getIntent().getDoubleExtra("user_longitude", 00.0);

        // basic UI
        headerText.setText("Add Photos");
        headerImage.setImageResource(R.drawable.ic_camera_marker);
        // A new id for every visit to this screen. It names the marker, is part of every image
        // file name and links each image record to the marker.
        markerId = UUID.randomUUID().toString();
        filePathList = new ArrayList<>();
        imageNameList = new ArrayList<>();
        selectedIndexes = new ArrayList<>();

        mSessionManager = SessionManager.getInstance(this);
        // The device id comes from the session, so the tracker is whichever device is currently
        // selected.
        trackerData = RealmManager.getInstance().getTrackerByDeviceId(mSessionManager.getSelectedDeviceId());
        // Both lists are still empty here, so this call only clears the table.
        buildTable();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The name is MARKER__, then the marker id, an underscore and a yyyyMMdd_HHmmss timestamp
        // with one-second resolution.
        imageFileName = "MARKER__" + markerId + "_" + timeStamp;
        // open the camera for the first image
        ImagePicker.with(this)
                .cameraOnly()
                .compress(256)
                .maxResultSize(512, 512)
                .start();
    }

    @OnClick(R.id.img_removeImage)
    void onClickRemoveImage() {
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Remove images")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Both lists are rebuilt in one pass, so names and Uris stay aligned after
                        // removal.
                        ArrayList<Uri> mTempFilePathList = new ArrayList<>();
                        ArrayList<String> mTempImageNameList = new ArrayList<>();
                        for (Uri uri : filePathList) {
                            // Example: with filePathList [a, b, c] and selectedIndexes [1], a
                            // (position 0) and c (position 2) are kept and b is dropped.
                            int filePathIndex = filePathList.indexOf(uri);
                            // keep only the images that are not selected
                            if (!selectedIndexes.contains(filePathIndex)) {
                                mTempFilePathList.add(filePathList.get(filePathIndex));
                                mTempImageNameList.add(imageNameList.get(filePathIndex));
                            }
                        }
                        filePathList = mTempFilePathList;
                        imageNameList = mTempImageNameList;
                        // The stored positions refer to the old lists, so they are cleared once
                        // the lists are replaced.
                        selectedIndexes.clear();
                        index = filePathList.size();
                        requestCode = requestCode + index;
                        // Redraws the grid so thumbnails and their click positions match the new
                        // lists. The new views start without the selection tint.
                        buildTable();
                    }
                }).setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @OnClick(R.id.img_addImage)
    void onClickAddImage() {
        // Only this button enforces the five-image limit. Counting names is enough because names
        // and Uris are always added and removed together.
        if (imageNameList.size() == 5) {
            Toast.makeText(this, "Maximum five images are allowed.", Toast.LENGTH_SHORT).show();
            return;
        }
        requestCode = requestCode + 1;
        index = index + 1;
        // A fresh name is prepared before the launch, because onActivityResult stores whatever
        // imageFileName holds when the photo returns.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        imageFileName = "MARKER__" + markerId + "_" + timeStamp;
        ImagePicker.with(this).cameraOnly().compress(256).maxResultSize(512, 512).start();
    }

    @OnClick(R.id.btn_saveMarker)
    void onClickSave() {
        // The title must be non-empty after trimming; the description may be empty.
        final String title = edt_titleMarker.getText().toString().trim();
        final String desc = edt_descMarker.getText().toString().trim();
        if (title.isEmpty()) {
            Toast.makeText(this, "Please enter a title.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (imageNameList == null || imageNameList.size() == 0) {
            Toast.makeText(this, "At-least one image is required to save.", Toast.LENGTH_SHORT).show();
            return;
        }
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Save")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        ArrayList<MarkerImageDataPojo> imageDataPojoList = new ArrayList<>();
                        // Pairs entries by index i. Each image gets its own random id, its capture
                        // name, its Uri as a string and the marker id.
                        for (int i = 0; i < filePathList.size(); i++) {
                            String imageId = UUID.randomUUID().toString();
                            imageDataPojoList.add(new MarkerImageDataPojo(imageId, imageNameList.get(i), filePathList.get(i).toString(), markerId));
                        }
                        // Reads trackerData's device id, so a tracker must have been found in
                        // onCreate.
                        MarkerImagePojo markerImagePojo = new MarkerImagePojo(markerId, imageDataPojoList, userLat, userLng, deviceLat, deviceLng, String.valueOf(trackerData.getDeviceid()), title, desc);
                        RealmManager.getInstance().saveMarkerData(markerImagePojo, new MarkerSavedDelegate() {
                            @Override
                            public void onMarkerSaved(boolean isSaved) {
                                moveToMainActivity();
                            }
                        });
                    }
                }).setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    @OnClick(R.id.btn_cancelMarker)
    void onClickCancel() {
        // Cancel, the header back icon and the system back key all lead to the same confirmation.
        showExitConformation();
    }

    @OnClick(R.id.img_goBackDefault)
    void onClickGoBack() {
        showExitConformation();
    }

    @Override
    public void onBackPressed() {
        // Back asks first instead of closing, so super.onBackPressed is not called.
        showExitConformation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed capture adds nothing. A successful one appends the current
        // imageFileName and the returned Uri at the same position, so both lists grow together.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();
            // add file path list
            imageNameList.add(imageFileName);
            filePathList.add(uri);
            buildTable();
        }
    }

    private void showExitConformation() {
        new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("Exit")
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        moveToMainActivity();
                    }
                }).setNegativeButton(getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Opens the main screen with showProgress false and finishes this one, so any photos and text
     * that were not saved are dropped.
     */
    private void moveToMainActivity() {
        Intent intent = new Intent(this, BoltMainActivity.class);
        intent.putExtra("showProgress", false);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Redraws the thumbnail grid from filePathList, three per row. Each thumbnail is a square one
     * third of the screen width.
     */
    private void buildTable() {
        // Remove previous rows first
        table_layout.removeAllViews();
        int total = filePathList.size(); // total number of items
        int col = 3;    // images per row
        TableRow row = null;
        for (int i = 0; i < total; i++) {
            // Example: five images start rows at i=0 and i=3, giving rows of 3 and 2. Because i=0
            // always starts a row, row is non-null whenever a thumbnail is added.
            if (i % col == 0) {    // Start a new row every three images
                row = new TableRow(this);
                row.setPadding(0, 5, 0, 5);
                table_layout.addView(row);
            }
            // Create ImageView
            final ImageView iv = new ImageView(this);
            Display display = getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            // Example: a display 1080 pixels wide gives 360-pixel squares, before the 5-pixel
            // padding on each side.
            int calculatedWidth = (int) (width / 3.0);
            iv.setLayoutParams(new TableRow.LayoutParams(calculatedWidth, calculatedWidth));
            iv.setPadding(5, 0, 5, 0);
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The loop position is captured so each thumbnail toggles its own entry in
            // selectedIndexes.
            final int index = i;
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndexes.contains(index)) {
                        // Removal goes through the slot found by indexOf because remove(int) on an
                        // Integer list removes by slot, not by value. Passing index directly would
                        // drop the wrong entry.
                        int indexS = selectedIndexes.indexOf(index);
                        selectedIndexes.remove(indexS);
                        iv.clearColorFilter();
                    } else {
                        selectedIndexes.add(index);
                        // The multiply tint marks the thumbnail as selected; a second tap clears
                        // it.
                        iv.setColorFilter(getResources().getColor(R.color.lightGreen), PorterDuff.Mode.MULTIPLY);
                    }
                }
            });
            iv.setImageURI(filePathList.get(i));
            iv.setCropToPadding(true);
            row.addView(iv);
        }
    }

}
