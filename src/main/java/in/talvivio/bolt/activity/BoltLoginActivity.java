/*
 * Signs a user in and fills local storage before opening the main screen. The submit handler
 * validates the fields and checks the connectivity flag that onEvent keeps current. loginRequest
 * then gets the push token, wipes stored preferences and the Realm database, and posts the
 * credentials. Each later step starts the next from its callback: token login, session request,
 * user info, fuel details, geofences, sub-users, notification filters and payment details, ending
 * in completeLogin. From the fuel-details step onward each step moves on even when its request
 * fails, and SessionManager carries credentials, tokens and the cookie between steps.
 */
package in.talvivio.bolt.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltNotificationStatus;
import in.talvivio.bolt.boltPojos.BoltUserPaymentData;
import in.talvivio.bolt.boltPojos.FuelDetailsResponsePojo;
import in.talvivio.bolt.boltPojos.LoginCallCreditResponse;
import in.talvivio.bolt.boltPojos.LoginSessionResponse;
import in.talvivio.bolt.boltPojos.SubuserDetails;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.interfaces.GeofenceResponseDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.networks.GetGeofenceTask;
import in.talvivio.bolt.networks.LoginInfoAsync;
import in.talvivio.bolt.receivers.NetworkReceiver;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Everything the next screens need is written to SessionManager and RealmManager during the
 * request chain, before completeLogin starts the destination activity with the task cleared.
 */
public class BoltLoginActivity extends AppCompatActivity {

    /**
     * Attributes
     */
    private SessionManager mSessionManager;
    /**
     * A new receiver is created in every onStart and unregistered in onStop, so those two calls
     * must stay paired or registerReceiver and unregisterReceiver get out of step.
     */
    private NetworkReceiver networkReceiver;
    /**
     * The bound views are assigned by ButterKnife.bind in onCreate, so they are null until that
     * call has run.
     */
    @BindView(R.id.edt_username)
    EditText edt_username;

    @BindView(R.id.edt_loginPassword)
    EditText edt_loginPassword;

    @BindView(R.id.text_forgotPassword)
    TextView text_forgotPassword;

    @BindView(R.id.text_newUserSignUp)
    TextView text_newUserSignUp;

    @BindView(R.id.img_togglePassword)
    AppCompatImageView img_togglePassword;

    /**
     * One dialog is shared by the whole request chain: loginRequest shows it, and it is dismissed
     * on an early failure or in getUserPaymentDetails, with each dismissal guarded by isDestroyed.
     */
    private ProgressDialog progressDialog;

    /**
     * Tracks whether the password field shows plain text; password_toggle_method flips it, and the
     * icon chosen in onCreate depends on it.
     */
    private boolean showPassword;


    /**
     * Activity Methods
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_login);
        // Binding must come before any use of the annotated views, including the icon update at
        // the end of this method.
        ButterKnife.bind(BoltLoginActivity.this);
        mSessionManager = SessionManager.getInstance(BoltLoginActivity.this);
        // Permissions are requested on every creation, but only those not yet granted are asked
        // for.
        loadPermissions();
        progressDialog = new ProgressDialog(BoltLoginActivity.this);
        // Not cancelable, so the user cannot dismiss the dialog while requests are still running;
        // only the chain's callbacks close it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait_));

        // A fresh instance starts with showPassword false, so this branch sets the hidden icon
        // unless the field was changed before this point.
        if (showPassword) {
            img_togglePassword.setImageResource(R.drawable.psvisible);
        } else {
            img_togglePassword.setImageResource(R.drawable.psinvisible);
        }
    }

    /**
     * On Login Submit
     */
    @OnClick(R.id.login_submit)
    void login_Submit() {
        // Checks run in a fixed order and stop at the first failure: empty username, then username
        // length, then empty password, then password length, then the connectivity flag, with a
        // toast for each failure.
        String username, password;
        /**
         * Validating Fields
         */
        if (edt_username.getText().toString().trim().isEmpty()) {
            // Whitespace-only input counts as empty, because the text is trimmed before the check.
            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_username_cannot_be_empty), Toast.LENGTH_SHORT).show();
        } else if (edt_username.getText().toString().trim().length() <= 3 || edt_username.getText().toString().trim().length() >= 20) {
            // After trimming, the username must be 4 to 19 characters: "abc" (3) and a
            // 20-character name both get this toast, while "abcd" passes.
            Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_check_username), Toast.LENGTH_SHORT).show();
        } else {
            username = edt_username.getText().toString().trim();
            if (edt_loginPassword.getText().toString().trim().isEmpty()) {
                Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_password_cannot_empty), Toast.LENGTH_SHORT).show();
            } else if (edt_loginPassword.getText().toString().trim().length() < 6) {
                // After trimming, the password needs at least 6 characters, so "abcde" is rejected
                // and "abcdef" passes.
                Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_min_password_length), Toast.LENGTH_SHORT).show();
            } else {
                password = edt_loginPassword.getText().toString().trim();
                // This flag is set by onEvent from network status events, so it reflects the last
                // broadcast received while the activity was started.
                if (mSessionManager.isInternetAvailable()) {
                    loginRequest(username, password);
                } else {
                    Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Toggle Password Button
     */
    @OnClick(R.id.toggle_password_visibility)
    void password_toggle_method() {
        // Does nothing while the password field is empty, so the icon and input type stay as they
        // are.
        if (edt_loginPassword.getText().length() > 0) {
            if (showPassword) {
                showPassword = false;
                // Combining TYPE_CLASS_TEXT with the password variation masks the characters
                // again.
                edt_loginPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                img_togglePassword.setImageResource(R.drawable.psinvisible);
                // Changing the input type can move the cursor, so the selection is put back at the
                // end of the current text.
                edt_loginPassword.setSelection(edt_loginPassword.getText().length());
            } else {
                showPassword = true;
                // Plain TYPE_CLASS_TEXT drops the password variation, which makes the characters
                // visible.
                edt_loginPassword.setInputType(InputType.TYPE_CLASS_TEXT);
                img_togglePassword.setImageResource(R.drawable.psvisible);
                edt_loginPassword.setSelection(edt_loginPassword.getText().length());
            }
        }
    }

    /**
     * On Forgot Password Click
     */
    @OnClick(R.id.text_forgotPassword)
    void forgot_passwordClick() {
        Intent forgot_password_intent = new Intent(BoltLoginActivity.this, BoltForgotPasswordActivity.class);
        startActivity(forgot_password_intent);
    }

    /**
     * On SignUp Click
     */
    @OnClick(R.id.text_newUserSignUp)
    void signUp_Click() {
        // When the app name resource matches one particular value, the sign-up link opens the help
        // screen with the login_help extra instead of the sign-up flow.
        if (getString(R.string.app_name).equals("HawkEyeGps")) {
            Intent intent = new Intent(BoltLoginActivity.this, BoltHelpActivity.class);
            intent.putExtra("login_help", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            startActivity(new Intent(BoltLoginActivity.this, BoltSignUpOneActivity.class));
        }
    }

    /**
     * Request Call
     */
    @OnClick(R.id.call)
    public void callCustomerCare() {
        // ACTION_CALL dials directly rather than opening the dialer, which is why the CALL_PHONE
        // permission is checked first.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:+15555550100"));
        // Without the permission the method asks for it (request code 201) on API 23 and above and
        // returns without calling; a later tap places the call once the permission is granted.
        if (ActivityCompat.checkSelfPermission(BoltLoginActivity.this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(BoltLoginActivity.this, new String[]{Manifest.permission.CALL_PHONE}, 201);
            }
            return;
        }
        startActivity(callIntent);
    }

    /**
     * Send Email
     */
    @OnClick(R.id.email)
    public void sendEmail() {
        // A mailto URI with ACTION_SENDTO limits the chooser to mail apps, prefilled with the
        // support address, subject and body.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:care@company.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "Fleet optimizer");
        intent.putExtra(Intent.EXTRA_TEXT, "Hi");
        startActivity(Intent.createChooser(intent, "Send mail"));
    }

    @OnClick(R.id.logo)
    public void openWebsite() {
        // ACTION_VIEW with an http URI opens the site in whatever browser handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://www.company.example"));
        startActivity(intent);
    }

    /**
     * Loading Permissions
     *
     * @Precondition - Permissions Not Allowed
     */
    private void loadPermissions() {
        // Collects only the permissions that are not yet granted, so the dialog never asks again
        // for one already allowed.
        List<String> permissionslist = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(BoltLoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionslist.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(BoltLoginActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionslist.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(BoltLoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionslist.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(BoltLoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionslist.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ContextCompat.checkSelfPermission(BoltLoginActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionslist.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(BoltLoginActivity.this, Manifest.permission.SYSTEM_ALERT_WINDOW) != PackageManager.PERMISSION_GRANTED) {
            permissionslist.add(Manifest.permission.SYSTEM_ALERT_WINDOW);
        }
        // If the list is empty nothing is requested; otherwise all missing permissions go in one
        // request with code 0.
        if (permissionslist.size() > 0) {
            String[] permissions = new String[permissionslist.size()];
            permissionslist.toArray(permissions);
            ActivityCompat.requestPermissions(BoltLoginActivity.this, permissions, 0);
        }
    }

    /**
     * Start Login Process
     *
     * @param username
     * @param password
     */
    private void loginRequest(String username, String password) {
        // The push token is fetched first because it is sent with the login request; if fetching
        // fails or is cancelled only a toast is shown and no request is made.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(token -> {
            {
                // The language and parking-mode settings are read before clearSharedPref and
                // written back after it, so they survive the wipe while everything else from a
                // previous session is removed.
                String langPref = mSessionManager.getLanguagePreference();
                boolean isParkingModeOpen = mSessionManager.isParkingModeOpened();
                mSessionManager.clearSharedPref();
                // The new token is stored right after the wipe, and again when the login succeeds.
                mSessionManager.saveGCMToken(token);
                mSessionManager.saveLanguagePreference(langPref);
                mSessionManager.setParkingModeOpen(isParkingModeOpen);
                // Removes all cached Realm data so records from a previous account cannot mix with
                // those fetched for this login.
                RealmManager.getInstance().deleteAllRealm();
                // The dialog stays up until a failure callback or the payment step dismisses it.
                if (progressDialog != null && !isDestroyed()) {
                    progressDialog.show();
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                String appNameValue = getString(R.string.app_name);
                String app_version;
                // If the package lookup fails, the version sent to the server falls back to "1".
                try {
                    PackageInfo pInfo = BoltLoginActivity.this.getPackageManager().getPackageInfo(BoltLoginActivity.this.getPackageName(), 0);
                    app_version = pInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                    app_version = "1";
                }

                // Device facts go in a nested map under deviceDetails, beside the credentials,
                // token, device type and the app name resource.
                HashMap<String, Object> deviceDetails = new HashMap<>();
                deviceDetails.put("manufacturer", Build.MANUFACTURER);
                deviceDetails.put("model", Build.MODEL);
                deviceDetails.put("androidVersion", Build.VERSION.RELEASE);
                deviceDetails.put("sdk", Build.VERSION.SDK_INT);
                deviceDetails.put("app_version", app_version);
                deviceDetails.put("device_type", "ANDROID");
                hashMap.put("deviceDetails", deviceDetails);
                hashMap.put("userName", username);
                hashMap.put("password", password);
                hashMap.put("token", token);
                hashMap.put("deviceType", "ANDROID");
                hashMap.put("appName", appNameValue);

                // First request of the chain: a success here stores account fields and continues
                // in pyLoginRequest, and any other result ends the chain with a toast.
                Retrofit2Client
                        .getInstance()
                        .getExploreService()
                        .sendLoginResponse(hashMap)
                        .enqueue(new Callback<ResponseModel<LoginSessionResponse>>() {
                            @Override
                            public void onResponse(Call<ResponseModel<LoginSessionResponse>> call, Response<ResponseModel<LoginSessionResponse>> response) {
                                if (response.code() == 200) {
                                    // An HTTP 200 is not enough; the body status must also be
                                    // "success", otherwise the server's own message is shown.
                                    if (response.body().getStatus().equals("success")) {
                                        mSessionManager.saveGCMToken(token);
                                        mSessionManager.saveCountryCode(response.body().getData().getAttributes().getCountryCode());
                                        mSessionManager.saveGroupId(response.body().getData().getGroupId());
                                        // The login type is saved only when present, so a null
                                        // value leaves whatever SessionManager holds after the
                                        // wipe.
                                        if (response.body().getData().getLoginType() != null)
                                            mSessionManager.saveLoginType(response.body().getData().getLoginType());
                                        // Username and password are stored here because
                                        // pyLoginRequest and every later step read them back from
                                        // SessionManager to build their requests.
                                        mSessionManager.setPassword(password);
                                        mSessionManager.saveUsername(username);
                                        LoginCallCreditResponse creditResponse = response.body().getData().getCallCreditResponse();
                                        if (creditResponse != null) {
                                            // Call credit is marked active only when the flag
                                            // equals "1"; a missing credit block or any other
                                            // value leaves it unchanged.
                                            if (creditResponse.getCallCreditActive() != null && creditResponse.getCallCreditActive().equals("1")) {
                                                mSessionManager.setIsCallCreditActive(true);
                                            }
                                            // The credit key is saved only when it is non-null and
                                            // non-empty.
                                            if (creditResponse.getCallCreditKey() != null && !creditResponse.getCallCreditKey().isEmpty()) {
                                                mSessionManager.saveCallCreditKey(creditResponse.getCallCreditKey());
                                            }
                                        }
                                        pyLoginRequest();
                                    } else {
                                        String message = response.body().getMessage();
                                        if (progressDialog != null && !isDestroyed()) {
                                            Toast.makeText(BoltLoginActivity.this, message, Toast.LENGTH_SHORT).show();
                                            progressDialog.dismiss();
                                        }
                                    }
                                } else {
                                    // Any status other than 200 is reported as a credentials
                                    // problem.
                                    if (progressDialog != null && !isDestroyed()) {
                                        Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_check_your_credentials), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseModel<LoginSessionResponse>> call, Throwable t) {
                                if (progressDialog != null && !isDestroyed()) {
                                    Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                                    progressDialog.dismiss();
                                }
                            }
                        });
            }
        }).addOnFailureListener(e -> Toast.makeText(BoltLoginActivity.this, getResources().getString(R.string.toast_some_error_occured_try_again), Toast.LENGTH_SHORT).show()).addOnCanceledListener(() -> Toast.makeText(BoltLoginActivity.this, getResources().getString(R.string.toast_some_error_occured_try_again), Toast.LENGTH_SHORT).show());
    }

    /**
     * Second step: logs in with the stored credentials against a separate API to get bearer
     * tokens, then continues in send_request; any failure ends the chain.
     */
    private void pyLoginRequest() {
        // BASIC logging records request and response lines only, not headers or bodies.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS).
                addInterceptor(interceptor).
                connectTimeout(45, TimeUnit.SECONDS).
                build();
        // A separate Retrofit instance is built here with 45-second connect and read timeouts and
        // a fixed base URL.
        Retrofit pyRetrofit = new Retrofit.Builder().baseUrl("https://api.company.example/api/v1/auth/")
                .client(okHttpClient).
                        addConverterFactory(GsonConverterFactory.create()).
                        build();

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("username", mSessionManager.getUsername());
        hashMap.put("password", mSessionManager.getPassword());

        RequestInterface requestInterface = pyRetrofit.create(RequestInterface.class);
        requestInterface.login(hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // The body is parsed as plain JSON, so a non-JSON body throws and is
                        // handled by the catch below.
                        JSONObject jsonObject = new JSONObject(response.body().string());

                        // A missing or empty token is skipped rather than saved, and the same
                        // holds for the refresh token below.
                        String token = jsonObject.optString("token", "");
                        if (!token.isEmpty())
                            mSessionManager.saveBearerToken(token);

                        String refresh_token = jsonObject.optString("refresh_token", "");
                        if (!refresh_token.isEmpty())
                            mSessionManager.saveBearerRefreshToken(refresh_token);

                        // Continues even if neither token was present; getNotificationFilterList
                        // later sends whatever bearer token SessionManager holds.
                        send_request(mSessionManager.getUsername(), mSessionManager.getPassword());
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressDialog != null && !isDestroyed()) {
                            Toast.makeText(BoltLoginActivity.this, BoltLoginActivity.this.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }
                    }
                } else {
                    if (progressDialog != null && !isDestroyed()) {
                        Toast.makeText(BoltLoginActivity.this, BoltLoginActivity.this.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog != null && !isDestroyed()) {
                    Toast.makeText(BoltLoginActivity.this, BoltLoginActivity.this.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Third step: opens a session with basic credentials, stores the identity fields and cookie
     * from the reply, and then asks for user info.
     */
    private void send_request(final String username, final String password) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("email", username);
        hashMap.put("password", password);

        // Credentials.basic builds the "Basic" Authorization value from username and password; the
        // same pair is also sent in the body as email and password.
        String basic = Credentials.basic(username, password);

        TraccarRetrofitClient.getInstance().getExploreService().sessionRequest(basic, hashMap).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        mSessionManager.setPassword(password);
                        mSessionManager.saveUsername(username);
                        // getString throws when "name" or "id" is missing, which lands in the
                        // catch and stops the chain.
                        mSessionManager.setName(jsonObject.getString("name"));
                        // The Set-Cookie header is kept so getUsersUnderAdminId can send it with
                        // its request.
                        mSessionManager.setLoginCookie(response.headers().get("Set-Cookie"));
                        mSessionManager.setUserId(jsonObject.getString("id"));
                        mSessionManager.setEmail(jsonObject.optJSONObject("attributes").optString("email"));
                        // Resets the low-volume alert flag so the alert can be shown again in this
                        // session.
                        mSessionManager.saveLowVolumeAlertShown(false);
                        // optString falls back to "0" if the id is absent, though getString above
                        // has already required it.
                        getUserInfo(jsonObject.optString("id", "0"));
                    } catch (JSONException | IOException e) {
                        // A parse or read error dismisses the dialog and stops the chain with a
                        // toast.
                        if (progressDialog != null && !isDestroyed()) {
                            progressDialog.dismiss();
                        }
                        e.printStackTrace();
                        Toast.makeText(BoltLoginActivity.this, BoltLoginActivity.this.getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
                    }
                } else if (progressDialog != null && !isDestroyed()) {
                    Toast.makeText(BoltLoginActivity.this, BoltLoginActivity.this.getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog != null && !isDestroyed()) {
                    Toast.makeText(BoltLoginActivity.this, BoltLoginActivity.this.getString(R.string.toast_some_error_occured), Toast.LENGTH_SHORT).show();
                    progressDialog.dismiss();
                }
            }
        });
    }

    /**
     * Fourth step: LoginInfoAsync fetches and stores the user's info; success moves on to fuel
     * details, while failure ends the chain with a toast.
     */
    private void getUserInfo(String userId) {
        LoginInfoAsync loginInfoAsync = new LoginInfoAsync(userId, mSessionManager, new APIRequestDelegate() {
            @Override
            public void success() {
                getFuelDetails();
            }

            @Override
            public void failure() {
                if (progressDialog != null && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(BoltLoginActivity.this, getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
            }
        });

        // Nothing moves on until LoginInfoAsync calls back into the delegate above.
        loginInfoAsync.getLoginInfo();
    }

    /**
     * Fifth step and the first that cannot stop the chain: fuel details are saved on a 200 reply,
     * and geofences are requested whatever the outcome.
     */
    private void getFuelDetails() {
        String basic = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        // Keeps the Authorization header out of the log output, since it carries the basic
        // credentials.
        interceptor.redactHeader("Authorization");

        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS).
                addInterceptor(interceptor).
                connectTimeout(45, TimeUnit.SECONDS).
                build();

        Retrofit simpleRetrofit = new Retrofit.Builder()
                .baseUrl("https://app.company.example/api/v1/index.php/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = simpleRetrofit.create(RequestInterface.class);
        requestInterface.getFuelDetails(basic).enqueue(new Callback<ResponseModel<List<FuelDetailsResponsePojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<FuelDetailsResponsePojo>>> call, Response<ResponseModel<List<FuelDetailsResponsePojo>>> response) {
                if (response.code() == 200) {
                    // Saved against the user id stored by send_request, so each record is tied to
                    // the signed-in user.
                    RealmManager.getInstance().saveFuelDetailsFromServer(response.body().getData(), mSessionManager.getUserId());
                }

                // Runs for any status code, so a non-200 reply just skips the save.
                getGeofences();
            }

            @Override
            public void onFailure(Call<ResponseModel<List<FuelDetailsResponsePojo>>> call, Throwable t) {
                getGeofences();
            }
        });
    }

    /**
     * Sixth step: GetGeofenceTask loads the geofences, and both delegate callbacks move on to the
     * sub-user request, so a failure code is ignored here.
     */
    private void getGeofences() {
        GetGeofenceTask geofenceTask = new GetGeofenceTask(BoltLoginActivity.this, new GeofenceResponseDelegate() {
            @Override
            public void onSuccess() {
                getUsersUnderAdminId();
            }

            @Override
            public void onFailure(int errorcode) {
                getUsersUnderAdminId();
            }
        });
        geofenceTask.execute();
    }

    /**
     * Seventh step: fetches users under this account with basic credentials and the session cookie
     * saved in send_request, then moves on to notification filters whatever the outcome.
     */
    private void getUsersUnderAdminId() {
        String basic = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Retrofit2Client.getInstance().getExploreService().getUserIds(basic, mSessionManager.getLoginCookie()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONArray dataArr = jsonObject.optJSONArray("data");
                        // The TypeToken carries the generic List type so Gson can deserialize into
                        // SubuserDetails objects despite type erasure.
                        Type subUsersType = new TypeToken<List<SubuserDetails>>() {
                        }.getType();
                        // A missing data array gives null, so nothing is saved.
                        ArrayList<SubuserDetails> subuserDetails = dataArr == null ? null : new Gson().fromJson(dataArr.toString(), subUsersType);

                        // Only a non-empty list is saved, which leaves Realm without sub-users
                        // when the array is empty.
                        if (subuserDetails != null && subuserDetails.size() > 0) {
                            RealmManager.getInstance().saveSubUsers(subuserDetails);

                        }
                    } catch (JSONException | IOException e) {
                        // Parse and read errors are only logged; the chain still continues below.
                        e.printStackTrace();
                    }
                }

                getNotificationFilterList();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                getNotificationFilterList();
            }
        });
    }

    /**
     * Eighth step: reads the notification preferences with the bearer token and stores them as a
     * map, then moves on to payment details whatever the outcome.
     */
    private void getNotificationFilterList() {
        // This Retrofit instance has no custom client, so the library's default timeouts and no
        // logging apply here.
        Retrofit pyRetrofit = new Retrofit.Builder()
                .baseUrl("https://api.company.example/api/v1/auth/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = pyRetrofit.create(RequestInterface.class);
        requestInterface.getNotificationStatus(mSessionManager.getBearerToken()).enqueue(new Callback<BoltNotificationStatus>() {
            @Override
            public void onResponse(Call<BoltNotificationStatus> call, Response<BoltNotificationStatus> response) {
                if (response.code() == 200) {
                    // Copies fifteen flags from the response into a map keyed by the same names,
                    // which saveNotificationFilterState then persists.
                    HashMap<String, Boolean> filterStatus = new HashMap<>();
                    filterStatus.put("notify_geofenceEnter", response.body().isNotify_geofenceEnter());
                    filterStatus.put("notify_geofenceExit", response.body().isNotify_geofenceExit());
                    filterStatus.put("notify_ignitionOff", response.body().isNotify_ignitionOff());
                    filterStatus.put("notify_ignitionOn", response.body().isNotify_ignitionOn());
                    filterStatus.put("notify_lowBattery", response.body().isNotify_lowBattery());
                    filterStatus.put("notify_overspeed", response.body().isNotify_overspeed());
                    filterStatus.put("notify_powerCut", response.body().isNotify_powerCut());
                    filterStatus.put("notify_powerOff", response.body().isNotify_powerOff());
                    filterStatus.put("notify_powerOn", response.body().isNotify_powerOn());
                    filterStatus.put("notify_shock", response.body().isNotify_shock());
                    filterStatus.put("notify_sos", response.body().isNotify_sos());
                    filterStatus.put("notify_tampering", response.body().isNotify_tampering());
                    filterStatus.put("notify_tow", response.body().isNotify_tow());
                    filterStatus.put("notify_vibration", response.body().isNotify_vibration());
                    filterStatus.put("notify_powerRestored", response.body().isNotify_powerRestored());

                    mSessionManager.saveNotificationFilterState(filterStatus);
                }

                // Reached for any status code; non-200 replies only skip storing the filters.
                getUserPaymentDetails();
            }

            @Override
            public void onFailure(Call<BoltNotificationStatus> call, Throwable t) {
                getUserPaymentDetails();
            }
        });
    }

    /**
     * Last request of the chain: the dialog is dismissed as soon as this request returns, then
     * payment data is saved on a 200 reply and completeLogin runs in every case.
     */
    private void getUserPaymentDetails() {
        String basic = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Retrofit2Client.getInstance()
                .getExploreService()
                .getUserPaymentDetails(basic)
                .enqueue(new Callback<ResponseModel<List<BoltUserPaymentData>>>() {
                    @Override
                    public void onResponse(Call<ResponseModel<List<BoltUserPaymentData>>> call, Response<ResponseModel<List<BoltUserPaymentData>>> response) {
                        // This is the normal point where the dialog is closed on a successful
                        // login.
                        if (progressDialog != null && !isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        if (response.code() == 200) {
                            List<BoltUserPaymentData> paymentDataList = response.body().getData();
                            RealmManager.getInstance().saveUserPaymentDetails(paymentDataList);
                        }

                        completeLogin();
                    }

                    @Override
                    public void onFailure(Call<ResponseModel<List<BoltUserPaymentData>>> call, Throwable t) {
                        if (progressDialog != null && !isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        completeLogin();
                    }
                });
    }

    /**
     * Marks the login complete, applies app-name-specific display presets, and starts either the
     * dashboard or the main screen.
     */
    private void completeLogin() {
        mSessionManager.setIsCompleteLogin(true);
        mSessionManager.setNotificationChoice(true);
        // For one app name, marker labels and clustering are turned on and vehicle icon type 0 is
        // chosen.
        if (getString(R.string.app_name).equals("TrackNow Live")) {
            mSessionManager.setIsMarkerLabelVisible(true);
            mSessionManager.setShowMarkerCluster(true);
            mSessionManager.saveVehicleIconType(0);
        }
        // For another app name, vehicle icon type 2 is chosen instead.
        if (getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            mSessionManager.saveVehicleIconType(2);
        }

        Intent intent;
        // One app name always opens the dashboard with the DASHBOARD fragment preselected; for the
        // others BoltCommonMethods.shouldShowDashBoard decides.
        if (getString(R.string.app_name).equals("SARV TRACK")) {
            mSessionManager.setFragmentSelected("DASHBOARD");
            intent = new Intent(BoltLoginActivity.this, BoltDashboardActivity.class);
            intent.putExtra("SOURCE", "map");
        } else {
            if (BoltCommonMethods.shouldShowDashBoard(BoltLoginActivity.this)) {
                intent = new Intent(BoltLoginActivity.this, BoltDashboardActivity.class);
                intent.putExtra("SOURCE", "map");
            } else {
                intent = new Intent(BoltLoginActivity.this, BoltMainActivity.class);
            }
        }

        // The extras tell the destination this is a first launch after login and that it should
        // show a progress indicator.
        intent.putExtra("FIRST_TIME", true);
        intent.putExtra("showProgress", true);
        // NEW_TASK together with CLEAR_TOP starts the destination with the login screen cleared
        // from above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Walks the running app processes and sends SIGNAL_KILL to each one whose name equals the
     * given string; more than one match kills them all.
     */
    public void amKillProcess(String processname) {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
            if (runningAppProcessInfo.processName.equals(processname)) {
                Process.sendSignal(runningAppProcessInfo.pid, Process.SIGNAL_KILL);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Closes this activity and all activities below it in the task, so back from login leaves
        // the app.
        finishAffinity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means connectivity events reach onEvent
        // only while the activity is started.
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        networkReceiver = new NetworkReceiver();
        // Listens for connectivity changes; NetworkReceiver is expected to post the InternetStatus
        // events handled by onEvent.
        registerReceiver(networkReceiver, intentFilter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Must mirror onStart, because unregistering a receiver that was not registered throws.
        EventBus.getDefault().unregister(this);
        unregisterReceiver(networkReceiver);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(InternetStatus event) {
        // Copies the event's status into SessionManager, which login_Submit reads through
        // isInternetAvailable before sending a request.
        if (event.getStatus() == true) {
            SessionManager.getInstance(BoltLoginActivity.this).setInternetAvailable(true);
        } else
            SessionManager.getInstance(BoltLoginActivity.this).setInternetAvailable(false);
    }

}
