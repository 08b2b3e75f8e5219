/*
 * Records one fuel fill for a device. It opens with values from the latest locally stored fill
 * entry and shows the litres bought, amount divided by price, as the user types. On submit it
 * posts the entry to the server and then stores it locally and closes the screen. When an image
 * has been picked, the local store and close wait until the image upload reports success. State is
 * shared through fields: fuelFilledNow comes from calculateFuelFilled, mileageChanged from the
 * mileage watcher, new_mileage from onCreate or submit, and imageFileName and fileUri from the
 * attach click and onActivityResult.
 */
package in.talvivio.bolt.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.dhaval2404.imagepicker.ImagePicker;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltFuelPojo;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.ServiceGenerator;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BoltFuelActivity extends AppCompatActivity {

    /**
     * Supplies the user id used to look up and tag entries, and the username and password for the
     * basic auth header.
     */
    SessionManager sessionManager;
    /**
     * Stays 0 when the activity is started without extras.
     */
    int deviceId=0;
    /**
     * Raw distance from the launching intent. It is divided by 1000 wherever it is compared with
     * or stored as an entry's total distance.
     */
    double totalDistance=0;
    /**
     * Mileage estimated from the last entry. It is sent when the user has not edited the mileage
     * field.
     */
    double new_mileage =0;
    String fuelType="Diesel";
    /**
     * Day-only pattern, so formattedDate holds the date the screen was opened, not the submit
     * time.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Litres bought in this fill, rewritten by calculateFuelFilled on every price or amount edit.
     */
    private double fuelFilledNow=0;
    private PopupWindow mDropdown=null;
    /**
     * Sent with the entry. It starts as "Cash" and changes only through updatePaymentType.
     */
    private String selectedPaymentType = "Cash";

    @BindView(R.id.toggle_petrol) ToggleButton toggle_petrol;
    @BindView(R.id.toggle_diesel) ToggleButton toggle_diesel;

    @BindView(R.id.txt_lastFilledDate) TextView txt_lastFilledDate;
    @BindView(R.id.txt_lastFilledPrice) TextView txt_lastFilledPrice;
    @BindView(R.id.txt_lastFilledFuel) TextView txt_lastFilledFuel;
    @BindView(R.id.txt_totalFilled) TextView txt_totalFilled;

    @BindView(R.id.edt_vehicleMileage) EditText edt_vehicleMileage;
    @BindView(R.id.edt_pricePerLitre) EditText edt_pricePerLitre;
    @BindView(R.id.edt_totalAmountFuel) EditText edt_totalAmountFuel;
    @BindView(R.id.img_addFuelSubmit) AppCompatImageView img_addFuelSubmit;

    @BindView(R.id.text_fuelPaymentMethodLabel) TextView text_fuelPaymentMethodLabel;
    @BindView(R.id.layout_fuelPaymentMethod) LinearLayout layout_fuelPaymentMethod;

    LayoutInflater mInflater;
    /**
     * True once the mileage field has been edited since the last submit. It decides whether the
     * typed mileage or new_mileage is sent.
     */
    boolean mileageChanged;

    Date currentDate;
    String formattedDate;

    private String imageAccessType = "";
    private String imageFileName = "";
    /**
     * Entry timestamp. It is set when the activity is created and reset on each image pick, so an
     * entry with an image carries the pick time.
     */
    private long timeStamp = System.currentTimeMillis();
    private ProgressDialog pd;

    private Uri fileUri;
    private static final int REQUEST_CODE_CAMERA = 201;
    private static final int REQUEST_CODE_STORAGE = 202;
    /**
     * Request code constants that this class does not use.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bolt_fuel);

        ButterKnife.bind(this);

        sessionManager = SessionManager.getInstance(this);
        pd=new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setMessage(getString(R.string.progress_please_wait));

        // Captured once, so an entry submitted after midnight still carries the opening day.
        currentDate = Calendar.getInstance().getTime();
        formattedDate = dateFormat.format(currentDate);

        // Without extras, deviceId and totalDistance keep their zero defaults and the last-entry
        // lookup runs for device 0.
        if (getIntent().getExtras() != null) {
            deviceId = getIntent().getIntExtra("deviceId", 0);
            totalDistance = getIntent().getDoubleExtra("totalDistance", 0);
        }

        // The prefill below runs before any watcher is attached, so the setText calls on the
        // mileage field do not mark it as edited.
        mileageChanged=false;
        BoltFuelPojo lastEntry = RealmManager.getInstance().getLastFuelEntry(deviceId, sessionManager.getUserId());
        if (lastEntry != null) {
            double lastTotalDistance = 0;

            // matches is a whole-string regex match here, so only exactly "Diesel" selects diesel.
            // A null or any other value selects petrol.
            if (lastEntry.getFuelType() != null && lastEntry.getFuelType().matches("Diesel")) {
                toggle_diesel.setChecked(true);
                toggle_petrol.setChecked(false);
            } else {
                toggle_diesel.setChecked(false);
                toggle_petrol.setChecked(true);
            }

            if(lastEntry.getMileage()!=null) {
                edt_vehicleMileage.setText(lastEntry.getMileage());
            }
            edt_totalAmountFuel.setText("");//reset amount field

            if (lastEntry.getPricePerLitre() != null && !lastEntry.getPricePerLitre().isEmpty()) {
                // The stored price is rounded to at most two decimals for display. For example,
                // "101.456" shows as "101.46".
                edt_pricePerLitre.setText(new DecimalFormat("##.##").format(Double.parseDouble(lastEntry.getPricePerLitre())));
            }

            if (lastEntry.getLastFilled() != null && !lastEntry.getLastFilled().isEmpty()) {
                txt_lastFilledPrice.setText("INR " + new DecimalFormat("##.#").format(Double.parseDouble(lastEntry.getLastFilled())));
            }

            if (lastEntry.getLastFuelFilled() != null && !lastEntry.getLastFuelFilled().isEmpty()) {
                txt_lastFilledFuel.setText(new DecimalFormat("##.#").format(Double.parseDouble(lastEntry.getLastFuelFilled())) + " L");
            }

            // Shown as stored, with no reformatting of the date string.
            txt_lastFilledDate.setText(lastEntry.getLastFillDate());

            if(lastEntry.getPaymentType()!=null && !lastEntry.getPaymentType().isEmpty()){
                updatePaymentType(lastEntry.getPaymentType());
            }else{
                text_fuelPaymentMethodLabel.setText("Cash");
            }

            // A missing or empty stored distance counts as 0, so the whole current distance is
            // treated as driven since the last fill.
            lastTotalDistance = (lastEntry.getTotalDistance() != null && !lastEntry.getTotalDistance().equals("")) ? Double.parseDouble(lastEntry.getTotalDistance()) : 0;

            // Distance since the last fill, in the unit entries store. For example, an extra of
            // 125000 with a stored 100 gives 25.
            double totaldistance = ((totalDistance / 1000)-lastTotalDistance);

            // new_mileage is only computed when the last entry recorded a fill. Otherwise it stays
            // 0 until submit.
            if (lastEntry.getFuelFilled() != null && !lastEntry.getFuelFilled().equals("")) {
                double fuelfiled = Double.parseDouble(lastEntry.getFuelFilled());

                double mileage = (Double.parseDouble(lastEntry.getMileage()));
                // Fuel burned at the last known mileage. For example, 25 / 12.5 gives 2.0.
                double totalFuelUsed = totaldistance / mileage;

                // Dividing distance by distance/mileage returns the stored mileage, for example 25
                // / 2.0 = 12.5. A stored mileage of 0 makes totalFuelUsed infinite and the result
                // 0.
                new_mileage = totaldistance/(totalFuelUsed);
                // With no distance driven the ratio is undefined, so the last mileage is kept.
                if (Double.isNaN(new_mileage)) {
                    new_mileage = mileage;
                }
                // Clamps a negative result to 0, which submit then treats as no usable mileage.
                if (new_mileage <= 0) {
                    new_mileage = 0;
                }
            }
        }

        // Price edits recompute the litres shown and fuelFilledNow.
        edt_pricePerLitre.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateFuelFilled();
            }
        });

        // Any edit, even one restoring the same text, switches submit to sending the typed
        // mileage.
        edt_vehicleMileage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mileageChanged=true;
            }
        });

        // Amount edits recompute the litres the same way as price edits.
        edt_totalAmountFuel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                calculateFuelFilled();
            }
        });
    }

    /**
     * Litres bought equal amount divided by price. For example, 500 at 100 per litre gives 5.0,
     * shown as "5 L". An empty, zero or unparsable field makes the result 0, which also avoids
     * dividing by zero.
     */
    private void calculateFuelFilled(){
        double fuelFilledValue = 0;
        String totalAmountFuel = edt_totalAmountFuel.getText().toString().trim();
        String pricePerLitre = edt_pricePerLitre.getText().toString().trim();

        double totalAmountFuelValue = !totalAmountFuel.isEmpty() ? parseOrZero(totalAmountFuel) : 0;
        double petrolPriceValue = !pricePerLitre.isEmpty() ? parseOrZero(pricePerLitre) : 0;

        if(totalAmountFuelValue != 0 && petrolPriceValue != 0){
            fuelFilledValue = totalAmountFuelValue/petrolPriceValue;
        }

        fuelFilledNow = fuelFilledValue;
        txt_totalFilled.setText(new DecimalFormat("##.#").format(fuelFilledValue) + " L");
    }

    /**
     * Partial input such as "." counts as 0.
     */
    private double parseOrZero(String value) {
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Makes the two toggles act as a pair: a tap always leaves petrol checked, even if it was
     * already checked.
     */
    @OnClick(R.id.toggle_petrol)
    public void petrolToggleClick(){
        toggle_petrol.setChecked(true);
        toggle_diesel.setChecked(false);
    }

    @OnClick(R.id.toggle_diesel)
    public void dieselToggleClick(){
        toggle_diesel.setChecked(true);
        toggle_petrol.setChecked(false);
    }

    /**
     * Opens the history for the same device this screen was started with.
     */
    @OnClick(R.id.txt_fuelHistoryBack)
    void onCLickFuelHistory() {
        Intent intent = new Intent(this, BoltFuelHistoryActivity.class);
        intent.putExtra("deviceId",deviceId);
        startActivity(intent);
    }

    @OnClick(R.id.img_addFuelSubmit)
    public void addFuelImageClick(){
        // Each of the three inputs is required. The first empty one stops the submit with a toast.
        if(edt_totalAmountFuel.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "Please enter all the required fields", Toast.LENGTH_SHORT).show();
            return;
        }
        if(edt_pricePerLitre.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "Please enter all the required fields", Toast.LENGTH_SHORT).show();
            return;
        }
        if(edt_vehicleMileage.getText().toString().trim().isEmpty()){
            Toast.makeText(this, "Please enter all the required fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // The fuel type comes from the toggle state at submit time, not from the value prefilled
        // in onCreate.
        if(toggle_diesel.isChecked()){
            fuelType="Diesel";
        }else{
            fuelType="Petrol";
        }

        // estimate the fuel still left from the previous fill
        double fuelleft;
        // With no previous entry there is nothing to carry over, so the typed mileage is the one
        // used and the leftover fuel is 0.
        if (RealmManager.getInstance().getLastFuelEntry(deviceId,sessionManager.getUserId()) == null) {
            new_mileage = Double.parseDouble(edt_vehicleMileage.getText().toString().trim());
            fuelleft = 0;
        } else {
            BoltFuelPojo lastEntry = RealmManager.getInstance().getLastFuelEntry(deviceId,sessionManager.getUserId());
            double lastTotalDistance = Double.parseDouble(lastEntry.getTotalDistance());
            double totaldistance = ((totalDistance / 1000)-lastTotalDistance);
            double fuelfiled = Double.parseDouble(lastEntry.getFuelFilled());

            double mileage = (Double.parseDouble(lastEntry.getMileage()));
            double totalFuelUsed = totaldistance/(mileage);

            // Leftover equals the last entry's fuel minus the fuel burned since. For example, 10
            // litres minus 25 / 12.5 = 2 gives 8. A result below zero counts as an empty tank.
            fuelleft = fuelfiled - totalFuelUsed;
            if (fuelleft < 0) {
                fuelleft = 0;
            }
        }

        // Total fuel after this fill includes the estimated leftover. For example, 5 bought with 8
        // left gives "13.0".
        double totalFuelValue = fuelFilledNow + fuelleft;
        String totalFuel = String.valueOf(totalFuelValue);
        String pricePerlitre=edt_pricePerLitre.getText().toString().trim();

        String lastfilled=edt_totalAmountFuel.getText().toString().trim();

        double totalDistanceValue  = (totalDistance/1000);
        // Stored distance is the intent value divided by 1000 and rounded to one decimal, which is
        // the value onCreate later subtracts from.
        String totalDistanceFormat = new DecimalFormat("##.#").format(totalDistanceValue);

        String mileageFormat = "";
        // Both branches clear the flag, so a second submit without edits falls back to
        // new_mileage.
        if(mileageChanged){
            mileageFormat=edt_vehicleMileage.getText().toString().trim();
            mileageChanged = false;
        }else{
            mileageFormat=new DecimalFormat("##.##").format(new_mileage);
            mileageChanged = false;
        }

        BoltFuelPojo fuel=new BoltFuelPojo(sessionManager.getUserId(), timeStamp, deviceId,totalDistanceFormat,mileageFormat,totalFuel,pricePerlitre,fuelType,lastfilled,formattedDate,String.valueOf(fuelFilledNow),selectedPaymentType,imageFileName);
        // When the mileage is 0, for example from a clamped estimate or a typed "0", the entry is
        // silently not sent.
        double mileage = mileageFormat.equals("") ? 0 : Double.parseDouble(mileageFormat);
        if(mileage > 0 && !totalFuel.isEmpty() && !pricePerlitre.isEmpty() && !lastfilled.isEmpty()){
            saveFuelDetailsRequest(fuel);
        }
    }

    @OnClick(R.id.layout_fuelPaymentMethod)
    void onCLickPaymentType() {
        initiatePopupWindow();
    }

    /**
     * For example, device 42 at time 1000 gives "FUEL_42_1000.jpg".
     */
    @OnClick(R.id.layout_addFuelImage)
    void onClickAttachImage() {
        // Every pick creates a new name. The name is dropped if no image has been picked at all.
        timeStamp = System.currentTimeMillis();
        imageFileName = "FUEL_" + deviceId + "_" + timeStamp + ".jpg";
        // The picker result arrives in onActivityResult. The picker is asked to compress the image
        // and cap it at 512 by 512.
        ImagePicker.Companion.with(this).compress(256).maxResultSize(512,512).start();
    }

    /**
     * Builds a dropdown of the four payment options under the payment row. Each option sets the
     * type and dismisses the popup. Any exception while building it is printed and the popup is
     * not shown.
     */
    private void initiatePopupWindow() {
        try {
            mInflater = (LayoutInflater) getApplicationContext().getSystemService(LAYOUT_INFLATER_SERVICE);

            View layout = mInflater.inflate(R.layout.fuel_payment_popup, null);

            TextView cash = (TextView) layout.findViewById(R.id.cash);
            TextView creditcard = (TextView) layout.findViewById(R.id.credit_card);
            TextView debitcard = (TextView) layout.findViewById(R.id.debit_card);
            TextView onlinewallet = (TextView) layout.findViewById(R.id.online_wallet);

            cash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updatePaymentType("Cash");
                    mDropdown.dismiss();
                }
            });

            creditcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updatePaymentType("Credit Card");
                    mDropdown.dismiss();
                }
            });

            debitcard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updatePaymentType("Debit Card");
                    mDropdown.dismiss();
                }
            });

            onlinewallet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    updatePaymentType("Online Wallet");
                    mDropdown.dismiss();
                }
            });

            layout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            // Passing true makes the popup focusable, so it takes touches and can be dismissed by
            // touching outside it.
            mDropdown = new PopupWindow(
                    layout,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);

            Drawable bg = getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
            mDropdown.setBackgroundDrawable(bg);
            mDropdown.showAsDropDown(layout_fuelPaymentMethod, 5, 5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps the field sent to the server and the visible label in step.
     */
    private void updatePaymentType(String paymentType){
        selectedPaymentType = paymentType;
        text_fuelPaymentMethodLabel.setText(selectedPaymentType);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A successful pick with data replaces fileUri. A pick without data keeps the previous
        // image and shows a toast.
        if(resultCode == Activity.RESULT_OK){
            Uri uri = intent.getData();
            if(uri != null){
                fileUri = uri;
            }else{
                Toast.makeText(this, "Unable to select image, Please contact admin.", Toast.LENGTH_SHORT).show();
            }
        }
        // If no image has ever been picked, the name made in onClickAttachImage is cleared, so the
        // save step skips the upload.
        if(fileUri == null){
            imageFileName = "";
        }
    }

    /**
     * Runs only after the fuel details were saved on the server. The progress dialog is already
     * showing at that point, so showProgress does nothing, and only an upload reported as
     * successful stores the entry locally and closes the screen.
     */
    private void uploadFile(Uri fileUri, BoltFuelPojo boltFuelPojo) {
        showProgress();
        try {
            RequestInterface uploadService = ServiceGenerator.createService();

            InputStream imageStream = getContentResolver().openInputStream(fileUri);
            // The whole image is read into memory, which is why OutOfMemoryError is caught below.
            byte[] fileData = BoltCommonMethods.getBytes(imageStream);
            RequestBody requestFile = RequestBody.create(fileData, MediaType.parse("image/jpg"));

            List<MultipartBody.Part> partList = new ArrayList<>();
            // The image is sent under the same name that was saved with the entry, which links the
            // two requests.
            partList.add(MultipartBody.Part.createFormData("fileData[]", imageFileName, requestFile));

            HashMap<String, RequestBody> map = new HashMap<>();
            map.put("userId", createPartFromString(sessionManager.getUserId()));

            uploadService.uploadMultipleWithParams(map, partList).
                    enqueue(new Callback<ResponseModel<String>>() {
                        @Override
                        public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                            hideProgress();
                            if (response.code() == 200) {
                                // A 200 response with no body ends here, with the entry neither
                                // stored locally nor the screen closed.
                                if(response.body() == null){
                                    return;
                                }
                                // Any status other than "success" leaves the screen open with no
                                // message.
                                if(response.body().getStatus().equals("success")){
                                    Toast.makeText(BoltFuelActivity.this, "Fuel data successfully uploaded", Toast.LENGTH_SHORT).show();
                                    RealmManager.getInstance().addFuel(boltFuelPojo);
                                    onBackPressed();
                                }
                            } else if (response.code() == 400) {
                                Toast.makeText(BoltFuelActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(BoltFuelActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                            hideProgress();
                            Toast.makeText(BoltFuelActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (OutOfMemoryError | FileNotFoundException e) {
            hideProgress();
            e.printStackTrace();
            Toast.makeText(BoltFuelActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
        }catch (IOException e) {
            hideProgress();
            e.printStackTrace();
            Toast.makeText(BoltFuelActivity.this, getString(R.string.toast_image_upload_failure), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the entry fields with a basic auth header built from the session credentials. A new
     * HTTP client and Retrofit instance are built on every call. On a 200 response, an entry with
     * an image name continues to uploadFile, and one without is stored locally and closes the
     * screen.
     */
    private void saveFuelDetailsRequest(BoltFuelPojo boltFuelPojo) {
        showProgress();
        String authToken = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor()
                .setLevel(HttpLoggingInterceptor.Level.BODY);
        // Body-level logging prints request contents, so the Authorization header is redacted in
        // the log output.
        loggingInterceptor.redactHeader("Authorization");
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example/api/v1/index.php/")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface service = retrofit.create(RequestInterface.class);


        HashMap<String, Object> fuelMap = new HashMap<>();
        fuelMap.put("device_id", boltFuelPojo.getDeviceId());
        // The millisecond timestamp is sent as a formatted date-time string, not as a number.
        fuelMap.put("timestamp", BoltCommonMethods.convertDate(boltFuelPojo.getTimestamp(), "yyyy-MM-dd HH:mm:ss", true));
        fuelMap.put("total_distance", boltFuelPojo.getTotalDistance());
        fuelMap.put("mileage", boltFuelPojo.getMileage());
        fuelMap.put("fuel_filled", boltFuelPojo.getFuelFilled());
        fuelMap.put("price_per_litre", boltFuelPojo.getPricePerLitre());
        fuelMap.put("fuel_type", boltFuelPojo.getFuelType());
        fuelMap.put("payment_type", boltFuelPojo.getPaymentType());
        // Empty when no image was picked, which is also the condition used to skip the upload
        // below.
        fuelMap.put("image_name", boltFuelPojo.getFilePath());
        fuelMap.put("amount", boltFuelPojo.getLastFilled());

        service.saveDeviceFuelRequest(authToken, fuelMap).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    // The progress dialog is kept open here because uploadFile hides it when the
                    // upload finishes.
                    if(boltFuelPojo.getFilePath() != null && !boltFuelPojo.getFilePath().isEmpty()){
                        uploadFile(fileUri, boltFuelPojo);
                    }else{
                        RealmManager.getInstance().addFuel(boltFuelPojo);
                        hideProgress();
                        onBackPressed();
                    }
                } else {
                    hideProgress();
                    Toast.makeText(BoltFuelActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                Toast.makeText(BoltFuelActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The isDestroyed checks stop network callbacks that arrive after the activity is gone from
     * touching the dialog.
     */
    private void showProgress() {
        if (pd != null && !pd.isShowing() && !isDestroyed()) {
            pd.show();
        }
    }

    private void hideProgress() {
        if (pd != null && pd.isShowing() && !isDestroyed()) {
            pd.dismiss();
        }
    }

    /**
     * Wraps a plain value as a form-data text part for the multipart upload.
     */
    private RequestBody createPartFromString(String descriptionString) {
        return RequestBody.create(
                MultipartBody.FORM, descriptionString);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
