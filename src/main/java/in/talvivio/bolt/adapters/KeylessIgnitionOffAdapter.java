package in.talvivio.bolt.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import java.util.Map;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class KeylessIgnitionOffAdapter extends RecyclerView.Adapter<KeylessIgnitionOffAdapter.ItemViewHolder> {
    private Context mContext;
    private PendingIntent sentPI;
    private ArrayList<KeylessIgnitionStatePojo> trackerList;
    private SessionManager mSessionManager;
    private AsyncDeligate asyncDeligate;
    private ArrayList<Integer> bleList;

    public KeylessIgnitionOffAdapter(Context mContext, ArrayList<KeylessIgnitionStatePojo> trackerList, PendingIntent sentPI, AsyncDeligate asyncDeligate) {
        this.mContext = mContext;
        mSessionManager = SessionManager.getInstance(mContext);
        this.trackerList = trackerList;
        this.sentPI = sentPI;
        this.asyncDeligate = asyncDeligate;
        Type type = new TypeToken<Collection<Integer>>() {
        }.getType();
        this.bleList = new Gson().fromJson(mSessionManager.getImmobilizedBleVehicleList(), type);

    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.new_item_row_immobilized_vehicle, parent, false);

        return new ItemViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, int position) {

        final KeylessIgnitionStatePojo trackerData = trackerList.get(position);

        holder.vehicleName.setText(trackerData.getName());
        holder.vehicleName.setSelected(true);



        holder.immobilizeSwitch.setChecked(false);

        holder.immobilizeSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (BoltCommonMethods.isLastImmobilize10SecAgo(mSessionManager)) {
                    setVehicleMobilizeDialog(trackerData, holder);
                } else {
                    showWaitDialog(holder);
                }

            }
        });

    }

    private void showWaitDialog(final ItemViewHolder holder) {
        AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
        alertbox.setCancelable(true);
        alertbox.setOnCancelListener(dialog -> holder.immobilizeSwitch.setChecked(false));
        alertbox.setTitle("Wait");
        alertbox.setMessage("Please wait 10 sec before using this feature again.");
        alertbox.setPositiveButton(mContext.getString(R.string.alert_btn_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int arg1) {
                holder.immobilizeSwitch.setChecked(false);
                arg0.dismiss();
            }
        });
        alertbox.create().show();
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

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }



    private void showEnableDisablePasswordPromt(final KeylessIgnitionStatePojo pojo, final ItemViewHolder holder) {
        final Dialog dialog = new Dialog(mContext);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_password_prompt);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        final AppCompatEditText passwordEditText = dialog.findViewById(R.id.edt_passwordPrompt);
        final TextView title = dialog.findViewById(R.id.text_passwordPromptTitle);
        final TextView message = dialog.findViewById(R.id.text_passwordPromptMessage);
        final TextView noBtn = dialog.findViewById(R.id.text_cancelPasswordPrompt);
        final TextView yesBtn = dialog.findViewById(R.id.text_okPasswordPrompt);

        title.setText(mContext.getString(R.string.alert_are_you_sure));
        message.setText(mContext.getString(R.string.alert_disable_owl));
        noBtn.setText(mContext.getString(R.string.alert_btn_no));
        yesBtn.setText(mContext.getString(R.string.alert_btn_yes));

        noBtn.setOnClickListener(v -> {
            holder.immobilizeSwitch.setChecked(true);
            dialog.dismiss();
        });

        yesBtn.setOnClickListener(v -> {
            if (mSessionManager.getPassword().equals(passwordEditText.getText().toString().trim())) {
                dialog.dismiss();
                if (mSessionManager.isInternetAvailable()) {
                    disableSpyMode(pojo, holder);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "Please enter a valid password.", Toast.LENGTH_SHORT).show();
            }
        });
        dialog.show();
    }


    private void setVehicleMobilizeDialog(final KeylessIgnitionStatePojo trackerData, final ItemViewHolder holder) {

        if (!((Activity) mContext).isDestroyed()) {
            AlertDialog.Builder alertbox = new AlertDialog.Builder(mContext);
            alertbox.setCancelable(false);
            alertbox.setTitle("Ignition On");
            alertbox.setMessage(mContext.getString(R.string.alert_are_you_sure));
            alertbox.setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                    if (mSessionManager.isInternetAvailable()) {
                        disableSpyMode(trackerData, holder);
                    } else {
                        holder.immobilizeSwitch.setChecked(false);
                        Toast.makeText(mContext, mContext.getString(R.string.toast_no_internet_connection), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            alertbox.setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface arg0, int arg1) {
                    holder.immobilizeSwitch.setChecked(false);
                    arg0.dismiss();
                }
            });
            alertbox.create().show();
        }

    }

    private void askToMobilizeViaSms(final KeylessIgnitionStatePojo trackerData, final ItemViewHolder holder) {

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
        String text = "I am unable to mobilize my vehicle ( " + vehicleName + " )";
        // Freshchat

        FreshchatMessage freshchatMessage = new FreshchatMessage()
                .setTag("bolt_support")
                .setMessage(text);
        Freshchat.sendMessage(mContext, freshchatMessage);

        List<String> tags = new ArrayList<>();
        tags.add("bolt_support");

        ConversationOptions conversationOptions = new ConversationOptions()
                .filterByTags(tags, "Bolt Support");

        Freshchat.showConversations(mContext, conversationOptions);
    }


    private void initFreshChat() {
        try {
            FreshchatConfig freshchatConfig = new FreshchatConfig(mContext.getResources().getString(R.string.fresh_chat_app_id), mContext.getResources().getString(R.string.fresh_chat_app_key));

            Freshchat.getInstance(mContext.getApplicationContext()).init(freshchatConfig);

            FreshchatUser user = Freshchat.getInstance(mContext.getApplicationContext()).getUser();

            user.setFirstName(mSessionManager.getName())
                    .setPhone(mSessionManager.getCountryCode(), mSessionManager.getUsername());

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


    private void disableSpyMode(final KeylessIgnitionStatePojo trackerData, final ItemViewHolder holder) {

        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setTitle(mContext.getString(R.string.progress_please_wait));
        progressDialog.setMessage("This may take a minute...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.show();

        Map<String, Object> attributes = new HashMap<>();
        attributes.put("data", "KEYLOCK,ON#");
        Map<String, Object> deviceData = new HashMap<>();
        deviceData.put("deviceId", trackerData.getDeviceId());
        deviceData.put("type", "custom");
        deviceData.put("textChannel", false);
        deviceData.put("id", "0");
        deviceData.put("attributes", attributes);
        deviceData.put("description", "New\u2026");


        String authString = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Call<ResponseBody> call = TraccarRetrofitClient.getInstance().getExploreService().sendConfiguration(
                authString,
                deviceData
        );

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (progressDialog.isShowing() && !((Activity) mContext).isDestroyed()) {
                    progressDialog.dismiss();
                }
                if (response.code() == 200 || response.code() == 201 || response.code() == 204) {

                    Toast.makeText(mContext, "Command sent successfully.", Toast.LENGTH_SHORT).show();
                    RealmManager.getInstance().updateKeylessIgnitionState(trackerData.getDeviceId(), true, success -> {
                        if (success) {
                            asyncDeligate.getResult();
                        }
                    });

                } else if (response.code() == 202) {
                    holder.immobilizeSwitch.toggle();
                    Toast.makeText(mContext, "Unable to get response from device.", Toast.LENGTH_SHORT).show();
                } else {
                    holder.immobilizeSwitch.toggle();
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (progressDialog.isShowing() && !((Activity) mContext).isDestroyed()) {
                    progressDialog.dismiss();
                }
                holder.immobilizeSwitch.toggle();
                Toast.makeText(mContext, "Unable to send command due to weak internet.", Toast.LENGTH_SHORT).show();
            }
        });

    }


    private void handleEngineResume(TrackerData data) {
        Type type = new TypeToken<Collection<Integer>>() {
        }.getType();
        ArrayList<Integer> immobilized_vehicle_array = new Gson().fromJson(mSessionManager.getImmobilizedVehicleList(), type);
        if (immobilized_vehicle_array == null) {
            immobilized_vehicle_array = new ArrayList<>();
        }

        Toast.makeText(mContext, data.getName() + " " + mContext.getString(R.string.toast_is_reactivated), Toast.LENGTH_SHORT).show();
        for (int i = 0; i < immobilized_vehicle_array.size(); i++) {
            if (immobilized_vehicle_array.get(i).intValue() == data.getDeviceid()) {
                immobilized_vehicle_array.remove(i);
            }
        }

        if (immobilized_vehicle_array.size() > 0) {

            mSessionManager.setImmobilizedVehicleList(new Gson().toJson(immobilized_vehicle_array));
        } else {
            mSessionManager.setSpyModeState(false);
            mSessionManager.setImmobilizedVehicleList("");
        }


        asyncDeligate.getResult(); //notified here to redraw the list
    }


    private void sendSMS(String phoneNumber) {

        Intent mmsIntent = new Intent(Intent.ACTION_SEND);
        mmsIntent.putExtra("address", phoneNumber);
        mmsIntent.setType("text/plain");
        mmsIntent.putExtra("sms_body", "RELAY,0#");
        mContext.startActivity(mmsIntent);
    }
}
