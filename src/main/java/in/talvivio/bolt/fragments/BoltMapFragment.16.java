package in.talvivio.bolt.fragments;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.OnClick;
import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.OnMapReadyCallback;
import com.google.android.libraries.maps.model.LatLngBounds;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;
import com.prolificinteractive.materialcalendarview.OnRangeSelectedListener;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.Fields;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.FragmentSwitchInterface;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.WatchItemClickedDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.RetrofitGenerator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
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

public class BoltMapFragment extends Fragment implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener,
        GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener,
        OnRangeSelectedListener, OnDateSelectedListener, WatchItemClickedDelegate {


    @BindView(R.id.toggleImmobilize)
    ToggleButton toggleImmobilize;
    @BindView(R.id.singleVehicleHeader)
    LinearLayout singleVehicleHeader;
    @BindView(R.id.multipleVehicleHeader)
    LinearLayout multipleVehicleHeader;
    @BindView(R.id.footer)
    LinearLayout footer;
    @BindView(R.id.deviceLastUpdateLayout)
    LinearLayout deviceLastUpdateLayout;
    private Context mContext;
    private FragmentSwitchInterface switchInterface;
    private GoogleMap mMap;
    private BottomSheetBehavior sheetBehavior;
    BottomSheetBehavior sheetBehaviorWatch;
    private SessionManager mSessionManager;
    private boolean isMaxxDataVisible = false;
    @BindView(R.id.toggleMaxxMode)
    ToggleButton toggleMaxxMode;
    private LatLngBounds.Builder builder;
    private boolean isParkingModeOn = false;

    private void activateParkingModeRequest(TrackerData trackerData) {

        HashMap<String, String> parkingRequestBody = new HashMap<>();
        parkingRequestBody.put("deviceId",String.valueOf(trackerData.getDeviceid()));
        parkingRequestBody.put("mode","on");
        // Basic auth header built from the stored username and password; it is sent as a call
        // parameter instead of through an interceptor.
        final String credential = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        ProgressDialog pd = new ProgressDialog(mContext);
        pd.setCancelable(false);
        pd.setMessage(mContext.getString(R.string.progress_please_wait_));
        pd.show();

        // A fresh client is built per request, with 15 s connect and read timeouts. A slow server
        // ends in onFailure, which rolls the switch back.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(15, TimeUnit.SECONDS)
                .connectTimeout(15,TimeUnit.SECONDS).build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.tracker.example/api/v1/index.php/")
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        requestInterface.parkingModeRequest(credential, parkingRequestBody).enqueue(new Callback<ResponseModel<Boolean>>() {
            @Override
            public void onResponse(Call<ResponseModel<Boolean>> call, Response<ResponseModel<Boolean>> response) {
                // mContext must be an Activity for this cast. Dismissing is skipped on a destroyed
                // activity because its window no longer exists.
                if (pd.isShowing() && !((Activity)mContext).isDestroyed()) pd.dismiss();
                if (response.code() == 200){
                    if (response.body().getStatus().equals("success")){
                        mSessionManager.setParkingModeActive(true);
                        mSessionManager.addDeviceIdForParkingMode(trackerData.getDeviceid());
                        isParkingModeOn = true;
                    }else {
                        isParkingModeOn = false;
                        Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                        // Server answered but did not report success: the switch is rolled back so
                        // it does not show parking mode as on.
                        resetParkingSwitch();
                    }
                }else if (response.code() == 401){
                    // A 401 means the stored credentials were rejected, so the user is logged out
                    // instead of being asked to retry.
                    if (!((Activity)mContext).isDestroyed())BoltCommonMethods.logoutUnauthorizedUser(mContext);
                }else {
                    isParkingModeOn = false;
                    Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                    resetParkingSwitch();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<Boolean>> call, Throwable t) {
                if (pd.isShowing() && !((Activity)mContext).isDestroyed()) pd.dismiss();
                isParkingModeOn = false;
                Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                resetParkingSwitch();
            }
        });
    }

    /**
     * Flips the switch back to where it was before the user touched it. The flag is then read from
     * the switch, so the two cannot disagree.
     */
    private void resetParkingSwitch() {
        // This assumes the user already flipped the switch to start the request, so one toggle
        // undoes it.
        toggleMaxxMode.toggle();
        isParkingModeOn = toggleMaxxMode.isChecked();
    }

    private void setVehicleMobilizeDialog(final TrackerData trackerData) {
        if (!((Activity)mContext).isDestroyed()){
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setCancelable(false).setTitle(mContext.getString(R.string.alert_are_you_sure))
                    .setMessage(mContext.getString(R.string.alert_disable_owl))
                    .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Without a connection the request is not attempted; the SMS fallback
                            // prompt is shown at once.
                            if (mSessionManager.isInternetAvailable())disableSpyMode(trackerData);
                            else {
                                askToMobilizeViaSms(trackerData);
                                Toast.makeText(mContext,mContext.getString(R.string.toast_no_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to mobilize leaves the vehicle immobilized, so the switch
                            // is put back to checked.
                            toggleImmobilize.setChecked(true);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = mDialog.create();
            alertDialog.show();
        }

    }

    private void disableSpyMode(TrackerData trackerData) {
        ProgressDialog progressBar = new ProgressDialog(mContext);
        progressBar.setTitle(mContext.getString(R.string.progress_please_wait));
        progressBar.setMessage(mContext.getString(R.string.alert_mobilising)+ " "+  trackerData.getName() + mContext.getString(R.string.alert_this_may_take_a_min));
        progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressBar.setCancelable(false);
        progressBar.show();

        RequestInterface requestInterface = RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class,mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseBody> showVehicleCall = requestInterface.owlMode(new Fields(String.valueOf(trackerData.getDeviceid()), "engineResume"));
        showVehicleCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> showVehicleCall, retrofit2.Response<ResponseBody> response) {
                // Stamped on every response, whatever its code or body, so the time is saved even
                // when the resume did not take.
                mSessionManager.saveLastMobilizeImmobilizeTime(System.currentTimeMillis());
                if (response.code() == 200) {
                    if (response.body() != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getString("status").equals("success")) {
                                // getString turns a JSON boolean into text, so both true and
                                // "true" in the data field count as a success.
                                String responseObject = jsonObject.getString("data");
                                Log.i(getClass().getSimpleName(), "success response");
                                if (responseObject.equals("true")) {
                                    handleEngineResume(trackerData);
                                } else {
                                    askToMobilizeViaSms(trackerData);
                                    Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                                            mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                askToMobilizeViaSms(trackerData);
                                Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                                        mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            askToMobilizeViaSms(trackerData);
                            Toast.makeText(mContext, mContext.getString(R.string.toast_please_try_again), Toast.LENGTH_LONG).show();
                        }
                    } else {
                        askToMobilizeViaSms(trackerData);
                        Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                                mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                    }
                } else if (response.code() == 401) {
                    if (!((Activity)mContext).isDestroyed())BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    askToMobilizeViaSms(trackerData);
                    Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                            mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
                }

                // The progress dialog is dismissed only after the branch above has run. It is
                // skipped when the activity is already destroyed, since the dialog's window is
                // gone.
                if (!((Activity)mContext).isDestroyed()){
                    if (progressBar.isShowing())
                        progressBar.dismiss();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> showVehicleCall, Throwable throwable) {
                if (!((Activity)mContext).isDestroyed() && progressBar.isShowing())progressBar.dismiss();
                askToMobilizeViaSms(trackerData);
                Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for) + " " + trackerData.getName() + " " +
                        mContext.getString(R.string.toast_try_mobilize_via_sms), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void askToMobilizeViaSms(TrackerData trackerData){
        if (!((Activity)mContext).isDestroyed()){
            new AlertDialog.Builder(mContext).setTitle("Mobilize failed.")
                    .setMessage("Due to weak internet, vehicle can not be mobilized at this time. Please retry or contact support team.")
                    .setPositiveButton(mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mSessionManager.isInternetAvailable())disableSpyMode(trackerData);
                            else {
                                // With no connection on retry, the switch is flipped back instead
                                // of starting a request that cannot go out.
                                toggleImmobilize.toggle();
                                Toast.makeText(mContext,mContext.getString(R.string.toast_no_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    }).setNegativeButton("Contact Help", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startFreashChatAndSendMessage(trackerData.getName());
                }
            }).create().show();
        }

    }

    private void handleEngineResume(TrackerData trackerData) {
        Type listtype = new TypeToken<Collection<Integer>>() {
        }.getType();
        // The list is stored as a JSON array of device ids. An empty stored string makes Gson
        // return null, which the next line turns into an empty list.
        ArrayList<Integer> deviceIdList = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), listtype);
        if (deviceIdList == null) deviceIdList = new ArrayList<>();
        Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_is_reactivated), Toast.LENGTH_SHORT).show();
        for (int i = 0; i < deviceIdList.size(); i++) {
            // Compares each stored id with the tracker's id; a match is removed so that the
            // reactivated vehicle no longer counts as immobilized.
            if (deviceIdList.get(i) == trackerData.getDeviceid()) {
                deviceIdList.remove(i);
            }
        }

        // Once no immobilized vehicle is left, spy mode is switched off and the stored list is
        // cleared to an empty string, which is read back as an empty list.
        if (deviceIdList.size() > 0) {
            mSessionManager.setImmobilizedVehicleList(new Gson().toJson(deviceIdList));
        } else {
            mSessionManager.setSpyModeState(false);
            mSessionManager.setImmobilizedVehicleList("");
        }
    }

    private void showWaitDialog() {
        new AlertDialog.Builder(mContext).setCancelable(true)
                .setTitle("Wait").setMessage("Please wait 10 sec before using this feature again.")
                .setPositiveButton(mContext.getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Resets the switch so it does not stay on while the action is blocked.
                        toggleImmobilize.setChecked(false);
                    }
                }).create().show();
    }

    private void showEnableDisablePasswordPromt(TrackerData trackerData, boolean isForImmobilize){
        Dialog dialog = new Dialog(mContext);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Android requires window features to be requested before setContentView, so this order
        // must be kept.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_prompt);
        // The prompt can only be closed through its two buttons, and both of them set the switch
        // state.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        AppCompatEditText edt_password = dialog.findViewById(R.id.edt_passwordPrompt);
        TextView tv_title = dialog.findViewById(R.id.text_passwordPromptTitle);
        TextView tv_message = dialog.findViewById(R.id.text_passwordPromptMessage);
        TextView tv_cancel = dialog.findViewById(R.id.text_cancelPasswordPrompt);
        TextView tv_valid = dialog.findViewById(R.id.text_okPasswordPrompt);

        tv_title.setText(mContext.getString(R.string.alert_are_you_sure));
        tv_message.setText(mContext.getString(R.string.alert_attention_enabling_owl_mode_will_immobilize_vehicle));
        tv_cancel.setText(mContext.getString(R.string.alert_btn_no));
        tv_valid.setText(mContext.getString(R.string.alert_btn_yes));

        tv_cancel.setOnClickListener(view -> {
            // Cancelling the password prompt always leaves the switch unchecked, whichever action
            // it was opened for.
            toggleImmobilize.setChecked(false);
            dialog.dismiss();
        });

        tv_valid.setOnClickListener(view -> {
            // Only the typed text is trimmed; the stored password is compared as it is. A wrong
            // entry keeps the dialog open for another try.
            if (mSessionManager.getPassword().equals(edt_password.getText().toString().trim())){
                dialog.dismiss();
                // A matching password with no connection only toasts; the switch keeps whatever
                // state the user gave it.
                if (mSessionManager.isInternetAvailable()){
                    if (isForImmobilize)callTaskToImmobilize(trackerData);
                    else disableSpyMode(trackerData);
                }else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }else {
                Toast.makeText(mContext, "Please enter a valid password.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }

    private void setVehicleImmobilizeDialog(final TrackerData trackerData) {
        if (!((Activity)mContext).isDestroyed()){
            AlertDialog.Builder mDialog = new AlertDialog.Builder(mContext);
            mDialog.setCancelable(false).setTitle(mContext.getString(R.string.alert_are_you_sure))
                    .setMessage(mContext.getString(R.string.alert_attention_enabling_owl_mode_will_immobilize_vehicle))
                    .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            if (mSessionManager.isInternetAvailable())callTaskToImmobilize(trackerData);
                            else {
                                immobilizeWithoutInternet(trackerData);
                                Toast.makeText(mContext,mContext.getString(R.string.toast_no_internet_connection),Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining to immobilize puts the switch back to unchecked, matching
                            // the unchanged vehicle state.
                            toggleImmobilize.setChecked(false);
                            dialog.dismiss();
                        }
                    });
            AlertDialog alertDialog = mDialog.create();
            alertDialog.show();
        }

    }

    @OnClick({R.id.btnSwitchFrag, R.id.btnSwitchFragMultiple})
    public void switchFragment() {
        switchInterface.switchFragment();
    }


    private void showDeviceData() {

        // Skips refreshing views while the fragment is detached or hidden, because the bound views
        // may not be on screen.
        if (!isDetached() && isVisible()) {
            // matches takes a regex that must cover the whole name. With this literal it acts like
            // an exact comparison.
            if (!getResources().getString(R.string.app_name).matches("MAXXTRAK")) {
                // Only one sheet is refreshed per call; the main sheet wins when both report
                // expanded.
                if (sheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    updateBottomSheet();
                } else if (sheetBehaviorWatch.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    updateBottomSheetWatch();
                }
            }else {
                updateMaxxLinkData();
            }
        }
    }

    private void showMaxxLinkData() {
        // Marks the panel as shown so that hideMaxxLinkData knows it has something to undo.
        isMaxxDataVisible = true;
        multipleVehicleHeader.setVisibility(View.GONE);
        singleVehicleHeader.setVisibility(View.VISIBLE);
        deviceLastUpdateLayout.setVisibility(View.VISIBLE);
        Animation slide_up = AnimationUtils.loadAnimation(getContext(),
                R.anim.slide_up);
        // The animation starts before the footer becomes visible so that it slides up into place.
        footer.startAnimation(slide_up);
        footer.setVisibility(View.VISIBLE);
        updateMaxxLinkData();
        // Map padding in pixels keeps the camera and map controls clear of the header (440 top)
        // and the footer (370 bottom) shown above.
        if (mMap != null) mMap.setPadding(0,440,0,370);
    }

    private void hideMaxxLinkData() {
        // The guard stops the slide-down from replaying, and the map padding from being reset,
        // when the panel is already hidden.
        if (isMaxxDataVisible){
            isMaxxDataVisible = false;
            Animation slide_down = AnimationUtils.loadAnimation(getContext(),
                    R.anim.slide_down);
            footer.startAnimation(slide_down);
            // The footer is hidden immediately; the slide-down animation still plays on the view
            // while it runs.
            footer.setVisibility(View.GONE);
            singleVehicleHeader.setVisibility(View.GONE);
            deviceLastUpdateLayout.setVisibility(View.GONE);
            multipleVehicleHeader.setVisibility(View.VISIBLE);
            if (mMap != null) mMap.setPadding(0,0,0,0);
        }
    }

}
