/*
 * Collects a vehicle's insurance and pollution expiry dates and up to three camera photos: one
 * registration certificate and two fit images. Tapping an image view records the slot in imageType
 * and a file name built from the selected device id, then opens a camera-only picker;
 * onActivityResult uses imageType to send the returned Uri to the matching view and field. The add
 * button runs a fixed chain: uploadFile, then uploadFitment1stFile, then uploadFitment2ndFile, and
 * finally updateEditedField, which sends the dates and opens the main screen. Each step skips
 * ahead when its slot is empty and stops the chain on any failure. The slot, file names and Uris
 * survive recreation through the saved-state Bundle.
 */
package in.talvivio.bolt.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.dhaval2404.imagepicker.ImagePicker;

import in.talvivio.bolt.R;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.ServiceGenerator;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every field and handler tagged with BindView or OnClick is wired by the binding class, so those
 * views are null until ButterKnife.bind runs in onCreate.
 */
public class VehicleDocumentsActivity extends AppCompatActivity {

    @BindView(R.id.txt_insurance_renewal_date)
    AppCompatTextView txt_insurance_renewal_date;

    @BindView(R.id.txt_pollution_check_date)
    AppCompatTextView txt_pollution_check_date;

    @BindView(R.id.txt_upload_rc)
    AppCompatTextView txt_upload_rc;

    @BindView(R.id.txt_upload_license)
    AppCompatTextView txt_upload_license;

    @BindView(R.id.img_upload_rc)
    ImageView img_upload_rc;

    @BindView(R.id.img_fit_image_1)
    ImageView img_fit_image_1;

    @BindView(R.id.img_fit_image_2)
    ImageView img_fit_image_2;

    /**
     * Captured once when the activity is built, so both pickers always open on that day rather
     * than on a previously chosen date.
     */
    private Calendar myCalendar = Calendar.getInstance();

    /**
     * Hold the chosen dates in yyyy-MM-dd form; the upload reads the text views, not these fields.
     */
    String insuranceDate = "";
    String pollutionDate = "";

    /**
     * Names the slot that the pending camera result belongs to; the click handlers set it before
     * the picker starts and onActivityResult reads it. While it is empty or holds an unknown
     * value, a returned image goes nowhere.
     */
    private String imageType = "";


    private static final int REQUEST_CODE_CAMERA = 201;
    private static final int REQUEST_CODE_STORAGE = 202;
    private static final int REQUEST_IMAGE_CAPTURE = 1;


    /**
     * Content Uris from the picker; a null Uri means that slot has no photo, and its upload step
     * is skipped.
     */
    private Uri rcUri, fitImageUri1, fitImageUri2;
    private String filePath;
    private SessionManager mSessionManager;

    /**
     * File names sent to the server; an empty name also skips that upload step. They are set on
     * tap, so a name can exist while its Uri is still null if the camera was cancelled.
     */
    private String rcImageFileName = "";
    private String fitImageFileName1 = "";
    private String fitImageFileName2 = "";

    /**
     * Shown when the chain starts and shared by every step; it is dismissed where the chain stops
     * on an error or in the final date-update callback.
     */
    ProgressDialog progressDialog;

    //Date Selection listener events
    DatePickerDialog.OnDateSetListener mInsuranceDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // The picker's numbers are joined into an unpadded string and parsed again so the
            // output pattern can zero-pad them; for a month index of 2 and day 5 the parse input
            // ends in /3/5 and the text shows -03-05.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                // DatePicker months start at 0, hence the +1.
                Date date = inputFormat.parse(year + "/" + (month + 1) + "/" + dayOfMonth);
                insuranceDate = outputFormat.format(date).toUpperCase();
                txt_insurance_renewal_date.setText(insuranceDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Same conversion as the insurance listener, but it writes pollutionDate and the pollution
     * text view.
     */
    DatePickerDialog.OnDateSetListener mPollutionDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy/MM/dd");
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = inputFormat.parse(year + "/" + (month + 1) + "/" + dayOfMonth);
                pollutionDate = outputFormat.format(date).toUpperCase();
                txt_pollution_check_date.setText(pollutionDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_documents);
        ButterKnife.bind(this);

        mSessionManager=new SessionManager(this);

        //Initialize Progress dialog
        progressDialog = new ProgressDialog(this);

        //Never dismiss when user clicks elsewhere
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.alert_msg_data_update_please_wait_));

        // Binding has to happen above this point because restored Uris are drawn straight into the
        // bound image views.
        if (savedInstanceState != null) {
            imageType = savedInstanceState.getString("imageType", "");
            rcImageFileName = savedInstanceState.getString("rcImageFileName", "");
            fitImageFileName1 = savedInstanceState.getString("fitImageFileName1", "");
            fitImageFileName2 = savedInstanceState.getString("fitImageFileName2", "");
            rcUri = savedInstanceState.getParcelable("rcUri");
            fitImageUri1 = savedInstanceState.getParcelable("fitImageUri1");
            fitImageUri2 = savedInstanceState.getParcelable("fitImageUri2");
            if (rcUri != null) img_upload_rc.setImageURI(rcUri);
            if (fitImageUri1 != null) img_fit_image_1.setImageURI(fitImageUri1);
            if (fitImageUri2 != null) img_fit_image_2.setImageURI(fitImageUri2);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("imageType", imageType);
        outState.putString("rcImageFileName", rcImageFileName);
        outState.putString("fitImageFileName1", fitImageFileName1);
        outState.putString("fitImageFileName2", fitImageFileName2);
        outState.putParcelable("rcUri", rcUri);
        outState.putParcelable("fitImageUri1", fitImageUri1);
        outState.putParcelable("fitImageUri2", fitImageUri2);
    }

    @OnClick(R.id.txt_skip_vehicle_documents)
    public void skipVehicleDocumentScreen(){
        moveToMainActivity();
    }

    @OnClick(R.id.img_upload_rc)
    public void uploadRc(){
        imageType = "REGISTRATION_CERTIFICATE";
        rcImageFileName = "RC_" + mSessionManager.getSelectedDeviceId() + ".jpg";
        ImagePicker.with(VehicleDocumentsActivity.this)
                .cameraOnly()
                .compress(256)
                .maxResultSize(512, 512)
                .start();
    }

    @OnClick(R.id.img_fit_image_1)
    public void addFitImage1(){
        imageType = "FIT_CERTIFICATE_1";
        fitImageFileName1 = "FITIMG1_" + mSessionManager.getSelectedDeviceId() + ".jpg";
        ImagePicker.with(VehicleDocumentsActivity.this)
                .cameraOnly()
                .compress(256)
                .maxResultSize(512, 512)
                .start();
    }

    @OnClick(R.id.img_fit_image_2)
    public void addFitImage2(){
        imageType = "FIT_CERTIFICATE_2";
        fitImageFileName2 = "FITIMG2_" + mSessionManager.getSelectedDeviceId() + ".jpg";
        ImagePicker.with(VehicleDocumentsActivity.this)
                .cameraOnly()
                .compress(256)
                .maxResultSize(512, 512)
                .start();
    }

    @OnClick(R.id.txt_insurance_renewal_date)
    public void ClickInsurance_renewal_date(){
        showDatePickerDialog("INSURANCE_DATE");
    }

    @OnClick(R.id.txt_pollution_check_date)
    public void ClickPollutionCheckDate(){
        showDatePickerDialog("POLLUTION_DATE");
    }

    /**
     * Chooses the listener and title by type; any type other than INSURANCE_DATE gets the
     * pollution listener and title.
     */
    private void showDatePickerDialog(String type) {
        DatePickerDialog datePickerDialog;
        if (type.equals("INSURANCE_DATE")) {
            datePickerDialog = new DatePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    mInsuranceDateListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.setTitle(getString(R.string.title_insurance_expiry_date));
        } else {
            datePickerDialog = new DatePickerDialog(
                    this,
                    R.style.DatePickerTheme,
                    mPollutionDateListener,
                    myCalendar.get(Calendar.YEAR),
                    myCalendar.get(Calendar.MONTH),
                    myCalendar.get(Calendar.DAY_OF_MONTH)
            );
            datePickerDialog.setTitle(getString(R.string.title_pollution_expiry_date));
        }
        // The minimum is the current time minus 10 000 ms, so days before today cannot be chosen.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 10000);
        datePickerDialog.show();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            Uri uri = data.getData();

            //Check type of image
            switch (imageType) {
                case "REGISTRATION_CERTIFICATE":
                    img_upload_rc.setImageURI(uri);
                    rcUri = uri;
                    break;
                case "FIT_CERTIFICATE_1":
                    img_fit_image_1.setImageURI(uri);
                    fitImageUri1 = uri;
                    break;
                case "FIT_CERTIFICATE_2":
                    img_fit_image_2.setImageURI(uri);
                    fitImageUri2 = uri;
                    break;
            }
        }
    }

    @OnClick(R.id.btn_addVehicleDocuments)
    public void addDocuments(){
        if (mSessionManager.isInternetAvailable()) {
            progressDialog.show();
            uploadFile();
        } else {
            Toast.makeText(this, "No internet connection. Please connect to internet", Toast.LENGTH_SHORT).show();
        }
    }

    //Update edited parameter to server
    private void updateEditedField() {
        // Final step of the chain. The dates are read from the text views, so the values sent are
        // exactly what the screen shows.
        progressDialog.show();
        String vehicleRegistrationNumber = txt_insurance_renewal_date.getText().toString().trim();
        String lastMaintenanceDate = txt_pollution_check_date.getText().toString().trim();

        HashMap<String, String> details = new HashMap<>();
        details.put("insuranceExpiryDate", vehicleRegistrationNumber);
        details.put("pollutionExpiryDate", lastMaintenanceDate);


        // Uses HTTP Basic credentials from the session and sends the selected device id as a
        // string.
        String credential = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseBody> updateDeviceInfo = Retrofit2Client.getInstance().getExploreService().updateDeviceData(credential, String.valueOf(mSessionManager.getSelectedDeviceId()), "true", details);
        updateDeviceInfo.enqueue(new Callback<ResponseBody>() {
            // Both the response and the failure callbacks open the main screen, so the outcome of
            // this update never keeps the user here.
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                moveToMainActivity();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                moveToMainActivity();
            }
        });
    }

    private void uploadFile() {
        // First step of the chain. A missing name or Uri jumps straight to the next step, so the
        // chain works with any subset of photos; with no photos it reduces to the date update.
        if (rcImageFileName.isEmpty() || rcUri == null) {
            uploadFitment1stFile();
        } else {
            try {
                //Getting the byte array of selected document image
                RequestBody requestFile = RequestBody.create(BoltCommonMethods.getBytes(getContentResolver().openInputStream(rcUri)), MediaType.parse("image/jpg"));
                List<MultipartBody.Part> photos = new ArrayList<>();
                // Every upload step sends one file under the field fileData[] together with the
                // userId form part.
                photos.add(MultipartBody.Part.createFormData("fileData[]", rcImageFileName, requestFile));


                HashMap<String, RequestBody> details = new HashMap<>();
                details.put("userId", createPartFromString(mSessionManager.getUserId()));

                Call<ResponseModel<String>> call = ServiceGenerator.createService().uploadMultipleWithParams(details, photos);
                call.enqueue(new Callback<ResponseModel<String>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                        // Only HTTP 200 with a body status of "success" moves the chain on. A 200
                        // without it, or a 400, shows the upload-failure message; any other code
                        // shows the generic try-again message.
                        if (response.code() == 200) {
                            if (response.body() != null && "success".equals(response.body().getStatus())) {
                                uploadFitment1stFile();
                            } else {
                                // The isDestroyed check stops the code from dismissing the dialog
                                // after the activity has been torn down.
                                if (progressDialog.isShowing() && !isDestroyed()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.code() == 400) {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
                        } else {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (OutOfMemoryError | IOException e) {
                // No toast is shown on this path; the chain simply stops with the dialog
                // dismissed.
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Second step, built the same way as uploadFile; success or an empty slot moves on to
     * uploadFitment2ndFile.
     */
    private void uploadFitment1stFile() {
        if (fitImageFileName1.isEmpty() || fitImageUri1 == null) {
            uploadFitment2ndFile();
        } else {
            try {
                //Getting the byte array of selected document image
                RequestBody requestFile = RequestBody.create(BoltCommonMethods.getBytes(getContentResolver().openInputStream(fitImageUri1)), MediaType.parse("image/jpg"));
                List<MultipartBody.Part> photos = new ArrayList<>();
                photos.add(MultipartBody.Part.createFormData("fileData[]", fitImageFileName1, requestFile));


                HashMap<String, RequestBody> details = new HashMap<>();
                details.put("userId", createPartFromString(mSessionManager.getUserId()));

                Call<ResponseModel<String>> call = ServiceGenerator.createService().uploadMultipleWithParams(details, photos);
                call.enqueue(new Callback<ResponseModel<String>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                        if (response.code() == 200) {
                            if (response.body() != null && "success".equals(response.body().getStatus())) {
                                uploadFitment2ndFile();
                            } else {
                                if (progressDialog.isShowing() && !isDestroyed()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.code() == 400) {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
                        } else {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (OutOfMemoryError | IOException e) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Third step; success or an empty slot ends the uploads and sends the dates through
     * updateEditedField.
     */
    private void uploadFitment2ndFile() {
        if (fitImageFileName2.isEmpty() || fitImageUri2 == null) {
            updateEditedField();
        } else {
            try {
                //Getting the byte array of selected document image
                RequestBody requestFile = RequestBody.create(BoltCommonMethods.getBytes(getContentResolver().openInputStream(fitImageUri2)), MediaType.parse("image/jpg"));
                List<MultipartBody.Part> photos = new ArrayList<>();
                photos.add(MultipartBody.Part.createFormData("fileData[]", fitImageFileName2, requestFile));


                HashMap<String, RequestBody> details = new HashMap<>();
                details.put("userId", createPartFromString(mSessionManager.getUserId()));

                Call<ResponseModel<String>> call = ServiceGenerator.createService().uploadMultipleWithParams(details, photos);
                call.enqueue(new Callback<ResponseModel<String>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                        if (response.code() == 200) {
                            if (response.body() != null && "success".equals(response.body().getStatus())) {
                                updateEditedField();
                            } else {
                                if (progressDialog.isShowing() && !isDestroyed()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
                            }
                        } else if (response.code() == 400) {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
                        } else {
                            if (progressDialog.isShowing() && !isDestroyed()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                        if (progressDialog.isShowing() && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(VehicleDocumentsActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    }
                });
            } catch (OutOfMemoryError | IOException e) {
                if (progressDialog.isShowing() && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps a plain value as a form-encoded body so it can travel as a multipart field beside the
     * file parts.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(MultipartBody.FORM, descriptionString);
    }

    /**
     * Opens the main screen with fragmentFlag set to add_vehicle and showProgress set to false,
     * using FLAG_ACTIVITY_NEW_TASK; this activity is not finished here.
     */
    private void moveToMainActivity() {
        Intent mainActivityIntent = new Intent(this,BoltMainActivity.class);
        mainActivityIntent.putExtra("showProgress", false);
        mainActivityIntent.putExtra("fragmentFlag", "add_vehicle");
        mainActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mainActivityIntent);
    }
}
