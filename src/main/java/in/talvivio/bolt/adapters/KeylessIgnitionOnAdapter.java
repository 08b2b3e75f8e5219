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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatEditText;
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
import in.talvivio.bolt.boltPojos.KeylessIgnitionStatePojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Each row is a vehicle whose keyless ignition is on. Its switch is shown checked, and turning it
 * off sends "KEYLOCK,OFF#" to that device through the server.
 */
public class KeylessIgnitionOnAdapter extends RecyclerView.Adapter<KeylessIgnitionOnAdapter.ItemViewHolder> {
    private Context mContext;

    private PendingIntent sentPI;
    private SessionManager mSessionManager;
    private AsyncDeligate asyncDeligate;
    private ArrayList<KeylessIgnitionStatePojo> trackerList;
    private ArrayList<Integer> bleList;

    public KeylessIgnitionOnAdapter(Context mContext, ArrayList<KeylessIgnitionStatePojo> trackerList, PendingIntent sentPI, AsyncDeligate asyncDeligate) {
        this.mContext = mContext;
        this.mSessionManager = SessionManager.getInstance(mContext);
        this.trackerList = trackerList;
        this.sentPI = sentPI;
        this.asyncDeligate = asyncDeligate;

        Type type = new TypeToken<Collection<Integer>>() {}.getType();
        bleList = new Gson().fromJson(mSessionManager.getImmobilizedBleVehicleList(), type);
    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.new_item_row_immobilized_vehicle, parent, false);
        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final KeylessIgnitionStatePojo trackerData = trackerList.get(position);
        holder.vehicleName.setText(trackerData.getName());
        holder.vehicleName.setSelected(true);

        // Every row in this list is on, so the switch is forced checked on every bind. A recycled
        // holder would otherwise keep the state of the row it showed before.
        holder.immobilizeSwitch.setChecked(true);
        // A ToggleButton flips itself before this listener runs, so the switch is already
        // unchecked here. Every path that does not send the command has to check it again.
        holder.immobilizeSwitch.setOnClickListener(v -> {
            // Taps are throttled: the command dialog opens only if the last immobilize was at
            // least 10 seconds ago. Otherwise a wait dialog explains the delay.
            if (BoltCommonMethods.isLastImmobilize10SecAgo(mSessionManager)) {
                setVehicleMobilizeDialog(trackerData, holder);
            } else {
                showWaitDialog(holder);
            }
        });
    }

    private void showWaitDialog(ItemViewHolder holder) {
        new AlertDialog.Builder(mContext).setCancelable(true)
                .setOnCancelListener(dialog -> holder.immobilizeSwitch.setChecked(true))
                .setTitle("Wait").setMessage("Please wait 10 sec before using this feature again.")
                .setPositiveButton(mContext.getString(R.string.alert_btn_ok), (dialog, which) -> {
                    // Puts back the checked state that the tap removed, so the row still shows the
                    // ignition as on.
                    holder.immobilizeSwitch.setChecked(true);
                    dialog.dismiss();
                }).create().show();

    }

    private void showEnableDisablePasswordPromt(KeylessIgnitionStatePojo trackerData, ItemViewHolder holder) {
        Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_prompt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        AppCompatEditText passwordPrompt = dialog.findViewById(R.id.edt_passwordPrompt);
        TextView passwordPromptTitle = dialog.findViewById(R.id.text_passwordPromptTitle);
        TextView passwordPromptMessage = dialog.findViewById(R.id.text_passwordPromptMessage);
        TextView cancelButton = dialog.findViewById(R.id.text_cancelPasswordPrompt);
        TextView okButton = dialog.findViewById(R.id.text_okPasswordPrompt);

        passwordPromptTitle.setText(mContext.getString(R.string.alert_are_you_sure));
        passwordPromptMessage.setText(mContext.getString(R.string.alert_disable_owl));
        cancelButton.setText(mContext.getString(R.string.alert_btn_no));
        okButton.setText(mContext.getString(R.string.alert_btn_yes));

        cancelButton.setOnClickListener(v -> {

            holder.immobilizeSwitch.setChecked(true);
            dialog.dismiss();

        });

        okButton.setOnClickListener(v -> {

            if (mSessionManager.getPassword().equals(passwordPrompt.getText().toString().trim())) {
                dialog.dismiss();
                if (mSessionManager.isInternetAvailable()) {
                    disableSpyMode(trackerData, holder);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }

            } else {

                Toast.makeText(mContext, "Please enter a valid password.", Toast.LENGTH_SHORT).show();

            }

        });

        dialog.show();

    }

    /**
     * mContext must be an Activity or this cast throws ClassCastException. The dialog is skipped
     * once the Activity is destroyed, because a window cannot be shown on it.
     */
    private void setVehicleMobilizeDialog(final KeylessIgnitionStatePojo trackerData, ItemViewHolder holder) {

        if (!((Activity) mContext).isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // Not cancelable, so the user must choose Yes or No. The No path is the one that
            // restores the switch.
            builder.setCancelable(false)
                    .setTitle("Ignition Off")
                    .setMessage(mContext.getString(R.string.alert_are_you_sure))
                    .setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Without a connection a toast is shown, and the switch is checked
                            // again so the row still shows the ignition as on.
                            if (mSessionManager.isInternetAvailable()) {
                                disableSpyMode(trackerData, holder);
                            } else {
                                holder.immobilizeSwitch.setChecked(true);
                                Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            holder.immobilizeSwitch.setChecked(true);
                            dialog.dismiss();

                        }
                    });
            builder.create().show();
        }
    }

    private void askToMobilizeViaSms(final KeylessIgnitionStatePojo trackerData, ItemViewHolder holder) {

        if (!((Activity) mContext).isDestroyed()) {
            initFreshChat();
            new AlertDialog.Builder(mContext)
                    .setTitle("Mobilize failed.")
                    .setMessage("Due to weak internet, vehicle can not be mobilized at this time. Please retry or contact support team.")
                    .setPositiveButton(mContext.getString(R.string.retry), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (mSessionManager.isInternetAvailable()) {
                                disableSpyMode(trackerData, holder);
                            } else {
                                holder.immobilizeSwitch.toggle();
                                Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                            }
                        }
                    })
                    .setNegativeButton("Contact Help", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            dialog.dismiss();
                            startFreashChatAndSendMessage(trackerData.getName());

                        }
                    }).create().show();
        }


    }

    private void startFreashChatAndSendMessage(String vehicleName) {

        String messageText = "I am unable to mobilize my vehicle ( " + vehicleName + " )";

        FreshchatMessage freshchatMessage = new FreshchatMessage().setTag("bolt_support").setMessage(messageText);
        Freshchat.sendMessage(mContext, freshchatMessage);

        List<String> tags = new ArrayList<>();
        tags.add("bolt_support");
        ConversationOptions convOptions = new ConversationOptions().filterByTags(tags, "Bolt Support");
        Freshchat.showConversations(mContext, convOptions);


    }

    private void initFreshChat() {
        try {
            FreshchatConfig freshchatConfig = new FreshchatConfig(mContext.getResources().getString(R.string.fresh_chat_app_id), mContext.getResources().getString(R.string.fresh_chat_app_key));
            Freshchat.getInstance(mContext.getApplicationContext()).init(freshchatConfig);

            FreshchatUser user = Freshchat.getInstance(mContext.getApplicationContext()).getUser();
            user.setFirstName(mSessionManager.getName()).setPhone(mSessionManager.getCountryCode(), mSessionManager.getUsername());
            Freshchat.getInstance(mContext.getApplicationContext()).setUser(user);

            FreshchatNotificationConfig freshchatNotificationConfig = new FreshchatNotificationConfig()
                    .setNotificationSoundEnabled(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setLargeIcon(R.mipmap.ic_launcher)
                    .launchActivityOnFinish(BoltImmobilizeActivity.class.getName())
                    .setPriority(1);
            Freshchat.getInstance(mContext).setNotificationConfig(freshchatNotificationConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the ignition-off command for one device and updates the row from the HTTP status. The
     * holder is captured so the callback can flip its switch back on failure.
     */
    private void disableSpyMode(@NonNull final KeylessIgnitionStatePojo trackerData, ItemViewHolder holder) {

        // The spinner cannot be cancelled, so the user cannot tap again while the request is in
        // flight.
        ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(mContext.getString(R.string.progress_please_wait));
        progressDialog.setMessage("This may take a minute...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        HashMap<String, Object> data = new HashMap<>();
        // The raw device command goes under attributes.data, which the "custom" command type
        // carries as its text.
        data.put("data", "KEYLOCK,OFF#");

        HashMap<String, Object> requestParams = new HashMap<>();
        requestParams.put("deviceId", trackerData.getDeviceId());
        requestParams.put("type", "custom");
        requestParams.put("textChannel", false);
        // Every request carries id "0" and the fixed description "New…".
        requestParams.put("id", "0");
        requestParams.put("attributes", data);
        requestParams.put("description", "New…");

        // Uses the stored login as HTTP Basic credentials. If the stored password changes, this
        // request fails authentication.
        String credential = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        TraccarRetrofitClient.getInstance().getExploreService()
                .sendConfiguration(credential, requestParams)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                        // The response can arrive after the screen has closed. The dialog is
                        // dismissed only while it is still showing and its Activity is alive.
                        if (progressDialog.isShowing()) {
                            if (!((Activity) mContext).isDestroyed()) {
                                progressDialog.dismiss();
                            }
                        }

                        // 200, 201 and 204 all count as sent. The switch stays unchecked, which
                        // matches the new off state.
                        if (response.code() == 200 || response.code() == 201 || response.code() == 204) {
                            Toast.makeText(mContext, "Command sent successfully.", Toast.LENGTH_SHORT).show();

                            // Records ignition off locally for this device id. The callback
                            // reports whether that write succeeded.
                            RealmManager.getInstance().updateKeylessIgnitionState(trackerData.getDeviceId(), false, success -> {
                                if (success) {
                                    asyncDeligate.getResult();
                                }
                            });

                            // This runs whether or not the local update has finished. getResult is
                            // called once more if that update reports success.
                            asyncDeligate.getResult();
                        } else if (response.code() == 202) {
                            // toggle() rather than setChecked(true): it assumes the switch is
                            // still unchecked from the tap, so flipping it restores "on".
                            holder.immobilizeSwitch.toggle();
                            Toast.makeText(mContext, "Unable to get response from device.", Toast.LENGTH_SHORT).show();
                        } else {
                            holder.immobilizeSwitch.toggle();
                            Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        if (progressDialog.isShowing()) {
                            if (!((Activity) mContext).isDestroyed()) {
                                progressDialog.dismiss();
                            }
                        }

                        // A network failure leaves the device state unknown. The switch is flipped
                        // back so the row keeps showing "on".
                        holder.immobilizeSwitch.toggle();

                        Toast.makeText(mContext, "Unable to send command due to weak internet.", Toast.LENGTH_SHORT).show();

                    }
                });


    }

    private void handleEngineResume(TrackerData trackerData) {

        Type type = new TypeToken<Collection<Integer>>() {
        }.getType();
        ArrayList<Integer> immoVehicle = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), type);

        if (immoVehicle == null) {
            immoVehicle = new ArrayList<>();
        }

        Toast.makeText(mContext, trackerData.getName() + " " + mContext.getString(R.string.toast_is_reactivated), Toast.LENGTH_SHORT).show();

        for (int i = 0; i < immoVehicle.size(); i++) {

            if (immoVehicle.get(i).intValue() == trackerData.getDeviceid()) {

                immoVehicle.remove(i);

            }

        }

        if (immoVehicle.size() > 0) {
            mSessionManager.setImmobilizedVehicleList(new Gson().toJson(immoVehicle));
        } else {
            mSessionManager.setSpyModeState(false);
            mSessionManager.setImmobilizedVehicleList("");
        }


        asyncDeligate.getResult();

    }

    private void sendSMS(String phoneNumber) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.putExtra("address", phoneNumber);
        sendIntent.setType("text/plain");
        sendIntent.putExtra("sms_body", "RELAY,0#");
        mContext.startActivity(sendIntent);
    }


    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_vehicleNameImmobilized)
        TextView vehicleName;
        @BindView(R.id.toggle_immobilizeVehicleSwitch)
        ToggleButton immobilizeSwitch;
        @BindView(R.id.layout_immobilizeVehicleRow)
        LinearLayout vehicleRow;

        @BindView(R.id.img_ble)
        ImageView img_ble;

        public ItemViewHolder(@NonNull View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
