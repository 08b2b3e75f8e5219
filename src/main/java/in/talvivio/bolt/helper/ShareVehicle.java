/*
 * Offers a dialog for sharing one tracker, loaded from Realm by device id in the constructor,
 * either as a one-off text message with its current position or as a time-limited live-tracking
 * link. For a live link, the OK handler picks one of two servers by a check on the app name. The
 * older server returns a unique id that generateLinkOld turns into a link carrying the device id,
 * encoded credentials and name. The newer server returns a token for generateLinkNew. Each path
 * ends by opening the system share chooser, with the progress dialog shown and hidden around the
 * network calls.
 */
package in.talvivio.bolt.helper;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.AuthenticationInterceptor;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ShareVehicle {

    /**
     * Used for dialogs, toasts and starting activities; showProgress and hideProgress cast it to
     * Activity, so it must be one.
     */
    private Context mContext;
    private SessionManager mSessionManager;
    private TrackerData mTrackerData;
    private ProgressDialog mProgressDialog;

    public ShareVehicle(Context context, int deviceId) {
        this.mContext = context;
        this.mSessionManager = SessionManager.getInstance(mContext);
        // The dialog title, share text and both link builders read this record, so it must exist
        // for the given device id.
        this.mTrackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
        initProgress();
    }

    private void initProgress(){
        mProgressDialog = new ProgressDialog(mContext);
        // Not cancelable, so it stays up while a request is pending and is closed from the
        // response callbacks.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(mContext.getString(R.string.progress_please_wait_));
    }

    public void showMultiShareDialog(){
        Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_share_prompt);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);

        TextView textDialogTitle = dialog.findViewById(R.id.text_sharePromptTitle);
        textDialogTitle.setText(("Share " + mTrackerData.getName()));

        final TextView msgTextView = dialog.findViewById(R.id.text_sharePromptMessage);
        final EditText edtText = dialog.findViewById(R.id.edt_sharePrompt);

        final RadioButton liveLocationRadio = dialog.findViewById(R.id.radioBtn_liveLocation);

        final RadioGroup mRadioGroup = dialog.findViewById(R.id.radioGroup_sharePrompt);
        // Current location needs no duration, so the message and hours field are hidden; live
        // location shows them.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId){
                    case R.id.radioBtn_currentLocation:
                        msgTextView.setVisibility(View.GONE);
                        edtText.setVisibility(View.GONE);
                        break;
                    case R.id.radioBtn_liveLocation:
                        msgTextView.setVisibility(View.VISIBLE);
                        edtText.setVisibility(View.VISIBLE);
                        break;
                    default:break;
                }
            }
        });
        edtText.setHint("Enter hours");

        View mTextOk = dialog.findViewById(R.id.text_okSharePrompt);
        mTextOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog closes first, but its views stay readable, so the checked radio
                // button and the hours text are still read below.
                dialog.dismiss();
                if(liveLocationRadio.isChecked()){
                    if(mSessionManager.isInternetAvailable()){
                        // The app name decides the backend: false selects the older server with
                        // basic authentication, true selects the newer one with a bearer token.
                        if(!BoltCommonMethods.isShareURLPython(mContext.getResources().getString(R.string.app_name))){
                            // Sent as entered, trimmed but not parsed, as the "ttl" field.
                            String durationShareCurrentLocation = edtText.getText().toString().trim();
                            // The interceptor adds the stored username and password as a Basic
                            // authorization header to each call through this client; connect and
                            // read each wait up to 30 seconds.
                            AuthenticationInterceptor interceptor = new AuthenticationInterceptor(Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword()));
                            OkHttpClient client = new OkHttpClient.Builder()
                                    .readTimeout(30, TimeUnit.SECONDS)
                                    .connectTimeout(30, TimeUnit.SECONDS)
                                    .addInterceptor(interceptor)
                                    .build();
                            RequestInterface mRequestInterface = new Retrofit.Builder()
                                    .baseUrl( "https://tracker.example/api/v1/index.php/")
                                    .addConverterFactory(GsonConverterFactory.create())
                                    .client(client)
                                    .build().create(RequestInterface.class);

                            HashMap<String, Object> mMap = new HashMap<>();
                            String credentials = mSessionManager.getUsername() + ":" + mSessionManager.getPassword();
                            // These values go into the share link's query string, so they are
                            // encoded by hand: NO_WRAP keeps a line break out of the Base64 text,
                            // and the space after Basic becomes %20. Spaces in the name become %20
                            // too, e.g. "My Car" becomes "My%20Car"; other characters are left as
                            // they are.
                            String encodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                            String basicAuth = "Basic%20" + encodedCredentials;
                            String name = mTrackerData.getName().replaceAll(" ", "%20");
                            mMap.put("ttl", durationShareCurrentLocation);
                            mMap.put("deviceid", mTrackerData.getDeviceid());
                            // Retrofit delivers enqueued callbacks on the Android main thread, so
                            // the callbacks below can touch dialogs and show toasts directly.
                            showProgress();
                            mRequestInterface.getVehicleSharingUniqueId(mMap).enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    hideProgress();
                                    if (response.code() == 200) {
                                        try {
                                            String s = response.body().string();
                                            // The "value" field holds JSON as a string, so it is
                                            // parsed a second time to read "uniqid".
                                            JSONObject mJsonObject = new JSONObject(s).getJSONObject("data");
                                            String uniqueId = new JSONObject(mJsonObject.getString("value")).getString("uniqid");
                                            dialog.dismiss();
                                            generateLinkOld(uniqueId, mTrackerData.getDeviceid(), basicAuth, name);
                                        } catch (IOException | JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext, "Sharing failed, Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    }else if (response.code() == 409){
                                        // An existing share is returned in the error body
                                        try {
                                            String s = response.errorBody().string();
                                            JSONObject mJsonObject = new JSONObject(s).getJSONObject("data");
                                            String uniqueId = new JSONObject(mJsonObject.getString("value")).getString("uniqid");
                                            dialog.dismiss();
                                            generateLinkOld(uniqueId, mTrackerData.getDeviceid(), basicAuth, name);
                                        } catch (IOException | JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(mContext, "Sharing failed, Please try again.", Toast.LENGTH_SHORT).show();
                                        }
                                    }else{
                                        Toast.makeText(mContext, "Sharing failed, Please try again.", Toast.LENGTH_SHORT).show();
                                    }
                                }
                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    hideProgress();
                                    Toast.makeText(mContext, "Sharing failed, Please try again.", Toast.LENGTH_SHORT).show();
                                    Log.d("TAG","TAG");
                                }
                            });
                        }else {
                            // Supplies the category sent with the share request; it must exist for
                            // this device id.
                            DevicesResponse bundleData = RealmManager.getInstance().getParticularDeviceResponse(mTrackerData.getDeviceid());
                            String durationShareCurrentLocation = edtText.getText().toString().trim();
                            long expiryTime;
                            try {
                                // Hours become an absolute expiry: "2" gives now plus 2 ×
                                // 3,600,000 = 7,200,000 ms. An empty or non-numeric entry throws
                                // NumberFormatException, which shows a toast and returns before
                                // any request is made.
                                expiryTime= System.currentTimeMillis() + TimeUnit.HOURS.toMillis(Long.parseLong(durationShareCurrentLocation));
                            } catch (NumberFormatException e) {
                                Toast.makeText(mContext, "Please enter valid hours.", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The pattern quotes the Z, so it is written as a literal letter after
                            // the milliseconds.
                            String expiryTimeText = BoltCommonMethods.convertDate(expiryTime, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", false);
                            Retrofit retrofit = new Retrofit.Builder().baseUrl("https://api-tracker.example/api/v1/auth/").
                                    addConverterFactory(GsonConverterFactory.create()).build();
                                    RequestInterface mRequestInterface = retrofit.create(RequestInterface.class);
                                     // Sends the bearer token, device id, expiry text, name and
                                     // category; on 200 the share token comes back as the response
                                     // model's data.
                                     mRequestInterface.getMultipleShare(mSessionManager.getBearerToken(), mTrackerData.getDeviceid(), expiryTimeText,mTrackerData.getName(),bundleData.getCategory()).enqueue(new Callback<ResponseModel<String>>() {
                                        @Override
                                        public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                                            if(response.code() == 200) {
                                                mProgressDialog.dismiss();
                                                String data = response.body().getData();
                                                dialog.dismiss();
                                                generateLinkNew(data);
                                            }else {
                                                mProgressDialog.dismiss();
                                                Toast.makeText(mContext, "Multiple Sharing failed ", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        @Override
                                        public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                                            mProgressDialog.dismiss();
                                            Toast.makeText(mContext, "Multiple Sharing failed .", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }

                    }else{
                        Toast.makeText(mContext, "Please connect to internet.", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // Builds plain text with the name, address, formatted timestamp and a map
                    // search URL from latitude and longitude, then lets the user pick an app; this
                    // path makes no network call.
                    String data = "Vehicle Name - " + mTrackerData.getName() + "\n"
                            + "Location - " + mTrackerData.getAddress() + "\n"
                            + "Date - " + BoltCommonMethods.convertDate(mTrackerData.getTimeUnix(), "dd MMM yyyy hh:mm a", false)
                            + "\nMap - " + "https://www.google.com/maps/search/?api=1&query="+mTrackerData.getLatitude()+","+mTrackerData.getLongitude()
                            + "\n" + mContext.getString(R.string.dialog_sent_via_mosfet_findme);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                    sendIntent.setType("text/plain");
                    mContext.startActivity(Intent.createChooser(sendIntent, mContext.getString(R.string.choose_app_intent_text_please_choose_app)));
                }
            }
        });
        dialog.findViewById(R.id.text_cancelSharePrompt).setOnClickListener(view -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Appends the unique id as key, the device id as value, the encoded Basic credentials as au
     * and the space-encoded name to the app's configured base URL.
     */
    private void generateLinkOld(String uniqueID, int deviceId, String basicAuth, String name) {
        String baseURL =  mContext.getResources().getString(R.string.whitelabel_url) + "track/device_share.php?key=" + uniqueID + "&value=" + deviceId + "&au=" + basicAuth + "&name=" + name;
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, baseURL);
        sendIntent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(sendIntent, mContext.getString(R.string.choose_app_intent_text_please_choose_app)));
    }

    private void generateLinkNew(String data) {
        // The token is appended unencoded to the configured base URL; one particular app name
        // drops the "v1/" level from the path.
        String baseURL =  mContext.getResources().getString(R.string.whitelabel_url)+ "v1/auth/live?token=" + data;
        if(mContext.getResources().getString(R.string.app_name).equals("Sample Live")){
            baseURL =  mContext.getResources().getString(R.string.whitelabel_url)+ "auth/live?token=" + data;
        }
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, baseURL);
        sendIntent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(sendIntent, mContext.getString(R.string.choose_app_intent_text_please_choose_app)));
    }

    /**
     * Shows the dialog only when it exists, is not already showing and the host activity is not
     * destroyed, so repeated calls do nothing.
     */
    private void showProgress() {
        if(mProgressDialog != null){
            if(!mProgressDialog.isShowing()){
                if( !((Activity)mContext).isDestroyed()) {
                    mProgressDialog.show();
                }
            }
        }
    }

    /**
     * Dismisses only a showing dialog of a live activity, so both response callbacks can call it
     * whether or not the dialog is up.
     */
    private void hideProgress() {
        if(mProgressDialog != null){
            if(mProgressDialog.isShowing()){
                if( !((Activity)mContext).isDestroyed()) {
                    mProgressDialog.dismiss();
                }
            }
        }
    }
}
