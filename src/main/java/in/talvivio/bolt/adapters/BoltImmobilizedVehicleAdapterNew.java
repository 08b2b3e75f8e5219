package in.talvivio.bolt.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.app.NotificationCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.freshchat.consumer.sdk.ConversationOptions;
import com.freshchat.consumer.sdk.Freshchat;
import com.freshchat.consumer.sdk.FreshchatConfig;
import com.freshchat.consumer.sdk.FreshchatMessage;
import com.freshchat.consumer.sdk.FreshchatNotificationConfig;
import com.freshchat.consumer.sdk.FreshchatUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltImmobilizeActivity;
import in.talvivio.bolt.boltPojos.Fields;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.RetrofitGenerator;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists immobilized vehicles. Switching a row's toggle off asks to resume that vehicle's engine,
 * after a rate-limit check and an optional password prompt.
 */
public class BoltImmobilizedVehicleAdapterNew extends RecyclerView.Adapter<BoltImmobilizedVehicleAdapterNew.ItemViewHolder> {

    private Context mContext;
    private ArrayList<TrackerData> trackerList;
    private PendingIntent sentPI;
    private SessionManager mSessionManager;
    private AsyncDeligate asyncDeligate;
    private ArrayList<Integer> bleList;

    public BoltImmobilizedVehicleAdapterNew(Context mContext,
                                            ArrayList<TrackerData> trackerList,
                                            PendingIntent sentPI, AsyncDeligate asyncDeligate) {
        this.mContext = mContext;
        this.mSessionManager = SessionManager.getInstance(mContext);
        this.trackerList = trackerList;
        this.sentPI = sentPI;
        this.asyncDeligate = asyncDeligate;

        Type type = new TypeToken<Collection<Integer>>() {
        }.getType();
        // Gson gives null when nothing is stored, so bleList can be null. The row binding checks
        // for that.
        this.bleList = new Gson().fromJson(mSessionManager.getImmobilizedBleVehicleList(), type);
    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).
                inflate(R.layout.new_item_row_immobilized_vehicle, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {
        final TrackerData trackerData = trackerList.get(position);

        holder.vehicleName.setText(trackerData.getName());
        // Every row in this list is an immobilized vehicle, so its toggle is always drawn checked.
        // A tap flips it unchecked first, which is why each "no" path sets it back to checked.
        holder.immobilizeSwitch.setChecked(true);

        // matches() needs the whole app name to equal this text for the row colour to change.
        if (mContext.getResources().getString(R.string.app_name).matches("myTVS Disha")) {
            holder.vehicleRow.setBackgroundColor(mContext.getResources()
                    .getColor(R.color.lightGreen));
        }

        // The BLE icon shows only for device ids in the stored BLE list. Otherwise it is hidden,
        // so a recycled row does not keep it.
        if (bleList != null && bleList.contains(trackerData.getDeviceid())) {
            holder.img_ble.setVisibility(View.VISIBLE);
        } else {
            holder.img_ble.setVisibility(View.GONE);
        }

        // The listener is set again on each bind so it captures this row's data and holder.
        holder.immobilizeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps within 10 seconds of the last saved mobilize/immobilize time get a wait
                // dialog and no request.
                boolean isLastImmobilizeRequest10SecAgo =
                        BoltCommonMethods.isLastImmobilize10SecAgo(mSessionManager);

                if (isLastImmobilizeRequest10SecAgo) {
                    boolean isImmobilisePasswordEnabled = mSessionManager.isImmobilisePasswordEnabled();

                    if (isImmobilisePasswordEnabled) {
                        showEnableDisablePasswordPromt(trackerData, holder);
                    } else {
                        setVehicleMobilizeDialog(trackerData, holder);
                    }
                } else {
                    showWaitDialog(holder);
                }
            }
        });
    }

    private void showWaitDialog(ItemViewHolder holder) {
        new AlertDialog.Builder(mContext)
                .setCancelable(true)
                .setTitle("Wait")
                .setMessage("Please wait 10 sec before using this feature again.")
                .setPositiveButton(mContext.getString(R.string.alert_btn_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Undoes the flip made by the tap that was refused.
                                holder.immobilizeSwitch.setChecked(true);
                                dialogInterface.dismiss();
                            }
                        }
                ).create().show();
    }

    /**
     * This dialog can only be closed by its buttons. A wrong password leaves it open for another
     * try.
     */
    private void showEnableDisablePasswordPromt(final TrackerData data, final ItemViewHolder holder) {

        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_prompt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final AppCompatEditText passwordInput = (AppCompatEditText) dialog.findViewById(R.id.edt_passwordPrompt);
        TextView promptTitle = (TextView) dialog.findViewById(R.id.text_passwordPromptTitle);
        TextView promptMessage = (TextView) dialog.findViewById(R.id.text_passwordPromptMessage);
        TextView btnCancel = (TextView) dialog.findViewById(R.id.text_cancelPasswordPrompt);
        TextView btnOk = (TextView) dialog.findViewById(R.id.text_okPasswordPrompt);

        promptTitle.setText(mContext.getString(R.string.alert_are_you_sure));
        promptMessage.setText(mContext.getString(R.string.alert_disable_owl));

        btnCancel.setText(mContext.getString(R.string.alert_btn_no));
        btnOk.setText(mContext.getString(R.string.alert_btn_yes));

        btnCancel.setOnClickListener(view -> {
                    holder.immobilizeSwitch.setChecked(true);
                    dialog.dismiss();
                }
        );

        btnOk.setOnClickListener(view -> {

                    // Surrounding whitespace is ignored in the entered password.
                    String enteredPass = passwordInput.getText().toString().trim();
                    String pass = mSessionManager.getPassword();

                    if (pass.equals(enteredPass)) {
                        dialog.dismiss();

                        // When offline, the retry/help dialog opens right away and no request is made.
                        if (mSessionManager.isInternetAvailable()) {
                            disableSpyMode(data, holder);
                        } else {
                            askToMobilizeViaSms(data, holder);
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.toast_no_internet_connection),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(mContext, "Please enter a valid password.", Toast.LENGTH_SHORT).show();
                    }
                }
        );
        dialog.show();
    }

    private void setVehicleMobilizeDialog(final TrackerData trackerData,
                                          final ItemViewHolder holder) {

        // The context is cast to Activity. The adapter must be built with an Activity context, or
        // this throws ClassCastException. The isDestroyed check keeps a dialog from being shown on
        // a finished Activity.
        if (!((Activity) mContext).isDestroyed()) {
            AlertDialog.Builder dialogEnableIgnition = new AlertDialog.Builder(mContext);

            dialogEnableIgnition.setCancelable(false)
                    .setTitle(mContext.getString(R.string.alert_are_you_sure))
                    .setMessage(mContext.getString(R.string.alert_disable_owl))
                    .setPositiveButton(mContext.getString(R.string.alert_btn_yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    if (mSessionManager.isInternetAvailable()) {
                                        disableSpyMode(trackerData, holder);
                                    } else {
                                        // When offline, the retry/help dialog opens right away and
                                        // no request is sent.
                                        askToMobilizeViaSms(trackerData, holder);
                                        Toast.makeText(mContext,
                                                mContext.getString(R.string.toast_no_internet_connection),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    .setNegativeButton(mContext.getString(R.string.alert_btn_no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    holder.immobilizeSwitch.setChecked(true);
                                    dialogInterface.dismiss();
                                }
                            });

            dialogEnableIgnition.create().show();
        }
    }

    private void askToMobilizeViaSms(TrackerData trackerData, ItemViewHolder holder) {
        if (!((Activity) mContext).isDestroyed()) {
            // Chat is set up before the dialog so that "Contact Help" can send right away.
            initFreshChat();

            new AlertDialog.Builder(mContext)
                    .setTitle("Mobilize failed.")
                    .setMessage("Due to weak internet, vehicle can not be mobilized at this time. Please retry or contact support team.")
                    .setPositiveButton(mContext.getString(R.string.retry),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (mSessionManager.isInternetAvailable()) {
                                        disableSpyMode(trackerData, holder);
                                    } else {
                                        // toggle() flips whatever the current state is. In the
                                        // other paths setChecked(true) is used.
                                        holder.immobilizeSwitch.toggle();
                                        Toast.makeText(mContext,
                                                mContext.getString(R.string.toast_no_internet_connection),
                                                Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                    .setNegativeButton("Contact Help",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    startFreashChatAndSendMessage(trackerData.getName());
                                }
                            })
                    .create().show();
        }

    }

    private void startFreashChatAndSendMessage(String vehicleName) {

        // The vehicle name goes into the message so support can see which vehicle failed.
        String sendMessage = "I am unable to mobilize my vehicle ( " + vehicleName + " )";

        // The "bolt_support" tag must match the tag filter below, so that the opened conversation
        // contains this message.
        FreshchatMessage freshchatMessage = new FreshchatMessage().setTag("bolt_support").setMessage(sendMessage);

        Freshchat.sendMessage(mContext, freshchatMessage);

        List<String> tags = new ArrayList<>();
        tags.add("bolt_support");

        ConversationOptions options = new ConversationOptions().filterByTags(tags, "Bolt Support");

        Freshchat.showConversations(mContext, options);
    }

    /**
     * Any setup error is printed and swallowed. Chat may then be uninitialised when "Contact Help"
     * is used.
     */
    private void initFreshChat() {
        try {
            FreshchatConfig freshchatConfig = new FreshchatConfig(mContext.getResources().getString(R.string.fresh_chat_app_id),
                    mContext.getResources().getString(R.string.fresh_chat_app_key));

            Freshchat.getInstance(mContext.getApplicationContext()).init(freshchatConfig);

            FreshchatUser user = Freshchat.getInstance(mContext.getApplicationContext()).getUser();

            user.setFirstName(mSessionManager.getName())
                    .setPhone(mSessionManager.getCountryCode(), mSessionManager.getUsername());
            Freshchat.getInstance(mContext.getApplicationContext()).setUser(user);

            FreshchatNotificationConfig notificationConfig = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(R.mipmap.ic_launcher)
                    .launchActivityOnFinish(BoltImmobilizeActivity.class.getName())
                    .setPriority(NotificationCompat.PRIORITY_HIGH);

            Freshchat.getInstance(mContext).setNotificationConfig(notificationConfig);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the "engineResume" command for this device id, passed as a string, using the stored
     * username and password.
     */
    private void disableSpyMode(final TrackerData trackerData,
                                final ItemViewHolder holder) {
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(mContext.getString(R.string.progress_please_wait));
        progressDialog.setMessage(mContext.getString(R.string.alert_mobilising) + " " +
                trackerData.getName() + mContext.getString(R.string.alert_this_may_take_a_min));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The spinner cannot be dismissed by the user. Only the two callbacks close it, and only
        // while the Activity is alive.
        progressDialog.setCancelable(false);
        progressDialog.show();

        RequestInterface endPointProd = RetrofitGenerator.
                createWithAuthenticationForTrack(RequestInterface.class,
                        mSessionManager.getUsername(),
                        mSessionManager.getPassword());

        Call<ResponseBody> call = endPointProd.owlMode(new Fields(String.valueOf(trackerData.getDeviceid()),
                "engineResume"));

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The timestamp is saved on every HTTP response, whatever its code, but not in
                // onFailure. So only a request that reached the server starts the 10-second
                // lockout checked in the click listener.
                mSessionManager.saveLastMobilizeImmobilizeTime(System.currentTimeMillis());

                // Resuming counts as done only when all three hold: HTTP 200, a non-null body, and
                // JSON with status "success" and data "true". Every other outcome except 401 opens
                // the retry/help dialog.
                if (response.code() == 200) {

                    if (response.body() != null) {

                        try {

                            // An OkHttp body can be read only once. A second string() call here
                            // would fail.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            // A missing "status" or "data" key throws JSONException, which leads
                            // to the same retry/help dialog as a failed request.
                            String status = jsonObject.getString("status");

                            if (status.equals("success")) {
                                // org.json getString turns a non-string value into text, so a
                                // boolean true in "data" also compares equal to "true".
                                String value = jsonObject.getString("data");
                                Log.i(getClass().getSimpleName(), "success response");

                                if (value.equals("true")) {
                                    handleEngineResume(trackerData);
                                } else {
                                    askToMobilizeViaSms(trackerData, holder);
                                    Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for)
                                                    + " " + trackerData.getName() + " "
                                                    + mContext.getString(R.string.toast_try_mobilize_via_sms),
                                            Toast.LENGTH_LONG).show();
                                }

                            } else {
                                askToMobilizeViaSms(trackerData, holder);
                                Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for)
                                                + " " + trackerData.getName() + " "
                                                + mContext.getString(R.string.toast_try_mobilize_via_sms),
                                        Toast.LENGTH_LONG).show();
                            }

                        } catch (JSONException | IOException e) {
                            e.printStackTrace();
                            askToMobilizeViaSms(trackerData, holder);
                            Toast.makeText(mContext,
                                    mContext.getString(R.string.toast_please_try_again),
                                    Toast.LENGTH_LONG)
                                    .show();
                        }
                    } else {
                        askToMobilizeViaSms(trackerData, holder);
                        Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for)
                                        + " " + trackerData.getName() + " "
                                        + mContext.getString(R.string.toast_try_mobilize_via_sms),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (response.code() == 401) {
                    // On 401 the user is logged out and no retry dialog is shown. The progress
                    // dialog is still dismissed below.
                    if (!((Activity) mContext).isDestroyed()) {
                        BoltCommonMethods.logoutUnauthorizedUser(mContext);
                    }
                } else {
                    askToMobilizeViaSms(trackerData, holder);
                    Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for)
                                    + " " + trackerData.getName() + " "
                                    + mContext.getString(R.string.toast_try_mobilize_via_sms),
                            Toast.LENGTH_LONG).show();
                }

                if (!((Activity) mContext).isDestroyed()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // The lockout timestamp is not updated on a transport failure, so the user can
                // retry at once.
                if (!((Activity) mContext).isDestroyed()) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                }
                askToMobilizeViaSms(trackerData, holder);
                Toast.makeText(mContext, mContext.getString(R.string.toast_server_request_for)
                                + " " + trackerData.getName() + " "
                                + mContext.getString(R.string.toast_try_mobilize_via_sms),
                        Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * Takes the resumed device out of the stored immobilized list, clears spy mode once the list
     * is empty, then tells the delegate so the list can be reloaded.
     */
    private void handleEngineResume(TrackerData trackerData) {
        Type type = new TypeToken<Collection<Integer>>() {
        }.getType();

        ArrayList<Integer> immobilizedVehicleList = new Gson()
                .fromJson(mSessionManager.getImmobilizedVehicleList(), type);

        // Gson returns null for an empty string. That is what an empty list is saved as, so ""
        // reads back here as a new empty list.
        if (immobilizedVehicleList == null) {
            immobilizedVehicleList = new ArrayList<>();
        }
        Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_is_reactivated),
                Toast.LENGTH_SHORT).show();

        for (int i = 0; i < immobilizedVehicleList.size(); i++) {
            // Compares with intValue() so the boxed Integer is matched by value, not by reference.
            if (immobilizedVehicleList.get(i).intValue() == trackerData.getDeviceid()) {
                immobilizedVehicleList.remove(i);
            }
        }

        // Example: stored "[12,34]" and resuming 12 leaves "[34]". Resuming 34 then leaves an
        // empty list, so spy mode is switched off and an empty string is stored.
        if (immobilizedVehicleList.size() > 0) {
            mSessionManager.setImmobilizedVehicleList(
                    new Gson().toJson(immobilizedVehicleList));
        } else {
            mSessionManager.setSpyModeState(false);
            mSessionManager.setImmobilizedVehicleList("");
        }

        // Runs after the stored list is updated, so the delegate reads the new state.
        asyncDeligate.getResult();
    }

    /**
     * Hands the fixed body "RELAY,0#" to an app that handles ACTION_SEND. The user still has to
     * send it.
     */
    private void sendSMS(String sms_sender) {

        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra("address", sms_sender);
        sendIntent.setType("text/plain");
        sendIntent.putExtra("sms_body", "RELAY,0#");
        mContext.startActivity(sendIntent);
    }

    /**
     * ButterKnife binds these views by id. Every id must exist in the row layout, or binding
     * throws.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_vehicleNameImmobilized)
        TextView vehicleName;

        @BindView(R.id.layout_immobilizeVehicleRow)
        LinearLayout vehicleRow;

        @BindView(R.id.toggle_immobilizeVehicleSwitch)
        ToggleButton immobilizeSwitch;

        @BindView(R.id.img_ble)
        ImageView img_ble;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
