/*
 * Lists the stored geofences and shows a toggle for each one, marking which are linked to the
 * currently selected device; the user can link or unlink a geofence through a confirmation dialog.
 * deviceGeofenceList is the shared record of the device's linked geofences. checkGeofence reads it
 * to set each toggle and row background, and after a successful link or unlink, refreshList
 * replaces it with the server's current list. A tap goes to showDialogForGeofence: its Yes button
 * calls linkGeofenceWithDevice or unlinkGeofenceWithDevice, and its No button restores the row
 * from deviceGeofenceList. Each request authenticates with HTTP Basic credentials from the session
 * and logs the user out on a 401; link and unlink put the toggle back on other failures.
 */
package in.talvivio.bolt.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.realmModels.GeofenceRealm;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This {@link BoltAvailableGeofenceAdapter} is used to set available geofences into recyclerview
 * list
 */
public class BoltAvailableGeofenceAdapter extends RecyclerView.Adapter<BoltAvailableGeofenceAdapter.ViewHolder> {

    //    Class level variables
    private Context mContext;
    /**
     * Realm results supplying the rows; getItemCount and onBindViewHolder index into it directly
     * by position.
     */
    private RealmResults<GeofenceRealm> geofenceList;
    /**
     * Geofences currently linked to the selected device, as last reported by the server.
     * refreshList reassigns it, and its size enforces the limit of two geofences per device.
     */
    private List<GeofenceResponse> deviceGeofenceList;
    /**
     * Supplies the selected device id and the username and password used for every request.
     */
    private SessionManager mSessionManager;

    /**
     * Constructor
     *
     * @param mContext
     * @param geofenceList
     * @param deviceGeofenceList
     */
    public BoltAvailableGeofenceAdapter(Context mContext, RealmResults<GeofenceRealm> geofenceList,
                                        List<GeofenceResponse> deviceGeofenceList) {
        this.mContext = mContext;
        this.geofenceList = geofenceList;
        this.deviceGeofenceList = new ArrayList<>();
        this.deviceGeofenceList = deviceGeofenceList;
        this.mSessionManager = SessionManager.getInstance(mContext);
    }

    //    Create view holder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.new_item_available_geofence, parent, false);
        return new ViewHolder(view);
    }

    //    Initialize view holder
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // The toggle state and background are set from deviceGeofenceList before the listeners are
        // attached, so a recycled row does not keep the previous geofence's linked state.
        final GeofenceRealm data = geofenceList.get(position);

        //    Check is on or off
        checkGeofence(holder, data);

//        set geofence name
        holder.geofenceName.setText(data.getName());

//        check for geofence type
        if (data.getType() != null) {
            holder.geofenceType.setVisibility(View.GONE);
            //    show geofence image according to  the type
            switch (data.getType().toLowerCase()) {
                // Type matching is case-insensitive, and any unrecognised type falls back to the
                // circle icon.
                case "circle":
                    holder.geofenceType.setImageResource(R.drawable.ic_geofence_circle);
                    break;
                case "polygon":
                    holder.geofenceType.setImageResource(R.drawable.ic_geofence_polygon);
                    break;
                case "polyline":
                    holder.geofenceType.setImageResource(R.drawable.ic_geofence_polyline);
                    break;
                default:
                    holder.geofenceType.setImageResource(R.drawable.ic_geofence_circle);
                    break;
            }
        } else {
            holder.geofenceType.setVisibility(View.GONE);
        }

        // A ToggleButton has already flipped its checked state by the time this listener runs.
        // isChecked() is therefore the state the user is asking for: true means link and false
        // means unlink.
        holder.geofenceSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //    check for button state
                if (holder.geofenceSwitch.isChecked()) {
                    // At most two geofences may be linked per device. With two already linked
                    // (size 2), the switch is turned back off and only a toast is shown; with zero
                    // or one linked, the confirmation dialog opens.
                    if (deviceGeofenceList.size() < 2) {
                        showDialogForGeofence(holder, mContext.getString(R.string.alert_title_add_geofence),
                                holder.geofenceSwitch.isChecked(), data.getId(), mSessionManager.getSelectedDeviceId(),
                                data);
                    } else {
                        holder.geofenceSwitch.setChecked(false);
                        Toast.makeText(mContext, mContext.getString(R.string.toast_only_two_geofence_per_device), Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    showDialogForGeofence(holder, mContext.getString(R.string.alert_title_remove_geofence),
                            holder.geofenceSwitch.isChecked(), data.getId(), mSessionManager.getSelectedDeviceId(), data);
                }
            }
        });

        /// For MyTVS disha version
        if (mContext.getResources().getString(R.string.app_name).equals("myTVS Disha")) {
            // When the app_name string matches this particular build name, the whole row also acts
            // as the toggle. Clicking the row does not flip the switch, so the requested state is
            // the inverse of isChecked(): an unchecked switch means link, and !isChecked() is
            // passed on as the link flag.
            holder.layout_vehicleGeofence.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //    check for button state
                    if (!holder.geofenceSwitch.isChecked()) {
                        if (deviceGeofenceList.size() < 2) {
                            showDialogForGeofence(holder, mContext.getString(R.string.alert_title_add_geofence),
                                    !holder.geofenceSwitch.isChecked(), data.getId(), mSessionManager.getSelectedDeviceId(),
                                    data);
                        } else {
                            holder.geofenceSwitch.setChecked(false);
                            Toast.makeText(mContext, mContext.getString(R.string.toast_only_two_geofence_per_device), Toast.LENGTH_SHORT)
                                    .show();
                        }
                    } else {
                        showDialogForGeofence(holder, mContext.getString(R.string.alert_title_remove_geofence),
                                !holder.geofenceSwitch.isChecked(), data.getId(), mSessionManager.getSelectedDeviceId(), data);
                    }
                }
            });
        }
    }

    /**
     * This method is used to check geofences
     */
    private void checkGeofence(ViewHolder holder, GeofenceRealm data) {
//        checkback for toggle
        ArrayList<Integer> id = new ArrayList<>();
        // Collects the ids of the linked geofences and checks whether this row's id is among them.
        // An empty list goes straight to the final else branch, which shows the row as unlinked.
        if (deviceGeofenceList.size() > 0) {
            for (int i = 0; i < deviceGeofenceList.size(); i++) {
                id.add(deviceGeofenceList.get(i).getId());
            }
            if (id.contains(data.getId())) {
                // The linked state is shown by the switch. The background is chosen from the
                // app_name string, with a separate colour path for one named build.
                holder.geofenceSwitch.setChecked(true);
                if (mContext.getString(R.string.app_name).equals("MAXXTRAK")) {
                    holder.layout_vehicleGeofence.setBackgroundColor(Color.parseColor("#ffffff"));
                } else {
                    holder.layout_vehicleGeofence.setBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                }
            } else {
                holder.geofenceSwitch.setChecked(false);
                if (mContext.getString(R.string.app_name).equals("MAXXTRAK")) {
                    holder.layout_vehicleGeofence.setBackgroundColor(mContext.getResources().getColor(R.color.white));
                } else {
                    holder.layout_vehicleGeofence.setBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
                }
            }
        } else {
            holder.geofenceSwitch.setChecked(false);
            if (mContext.getString(R.string.app_name).equals("MAXXTRAK")) {
                holder.layout_vehicleGeofence.setBackgroundColor(mContext.getResources().getColor(R.color.white));
            } else {
                holder.layout_vehicleGeofence.setBackgroundColor(mContext.getResources().getColor(R.color.lightBlack));
            }
        }
    }

    /**
     * This method is used to show alert for geofence
     *
     * @param msg
     * @param isChecked
     * @param geofenceRealmId
     * @param deviceId
     */
    private void showDialogForGeofence(final ViewHolder holder, String msg, final boolean isChecked,
                                       final int geofenceRealmId, final int deviceId, GeofenceRealm data) {
        // The dialog cannot be cancelled, so it closes only through Yes, which sends a request, or
        // No, which restores the row.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(false);
        builder.setTitle(msg);
        builder.setMessage(mContext.getString(R.string.alert_are_you_sure));
        builder.setPositiveButton(mContext.getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // isChecked is the requested state captured when the dialog was opened, not the
                // switch's current state.
                if (isChecked) {
                    linkGeofenceWithDevice(holder, geofenceRealmId, deviceId, data);
                } else {
                    unlinkGeofenceWithDevice(holder, geofenceRealmId, deviceId, data);
                }
            }
        });
        builder.setNegativeButton(mContext.getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // No restores the toggle and background from deviceGeofenceList, undoing the flip
                // caused by the tap.
                checkGeofence(holder, data);
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * This method is used to unlink geofence with selected device
     *
     * @param geofenceId
     * @param deviceId
     */
    private void unlinkGeofenceWithDevice(final ViewHolder holder, final int geofenceId, final int deviceId, final GeofenceRealm data) {
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setCancelable(false);
        pd.setMessage(mContext.getString(R.string.progress_msg_remove_geofence) + " " + mContext.getString(R.string.progress_please_wait_));
        pd.show();

        // The request body carries both ids; LinkedHashMap keeps deviceId ahead of geofenceId in
        // iteration order.
        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        map.put("deviceId", deviceId);
        map.put("geofenceId", geofenceId);

        // Credentials.basic builds an HTTP Basic Authorization value from the stored username and
        // password, and it is rebuilt from the session on each request.
        String basic = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        TraccarRetrofitClient.getInstance().getExploreService().unlinkGeofence(basic, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // mContext is cast to Activity, so this adapter needs an Activity context. The
                // progress dialog is dismissed only while that activity has not been destroyed.
                if (pd.isShowing() && !((Activity) mContext).isDestroyed()) {
                    pd.dismiss();
                }
                // Both 200 and 204 count as success. The linked list is then fetched again from
                // the server rather than edited locally, and the toggle follows the server's
                // answer.
                if ((response.code() == 200) || (response.code() == 204)) {
                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.toast_geofence_remocve_success), Toast.LENGTH_LONG);
                    toast.show();
                    refreshList(deviceId, holder, data);
                } else if (response.code() == 401) {
                    // On a 401 the shared logout routine takes over, and the switch is left as the
                    // user set it.
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    // Any other status puts the switch back on, reversing the user's unlink.
                    holder.geofenceSwitch.setChecked(true);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (pd.isShowing() && !((Activity) mContext).isDestroyed()) {
                    pd.dismiss();
                }
                Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                // A network failure also puts the switch back on, since no unlink took place.
                holder.geofenceSwitch.setChecked(true);
            }
        });
    }

    /**
     * This method is used to refresh geofence list
     */
    private void refreshList(int deviceId, final ViewHolder holder, final GeofenceRealm data) {
        // Re-reads the device's linked geofences after a successful link or unlink and re-applies
        // them to the tapped row.
        final ProgressDialog progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setTitle(mContext.getString(R.string.progress_text_checking_geofence));
        progressDialog.setMessage(mContext.getString(R.string.progress_please_wait_));
        progressDialog.show();

        String basic = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        // Only the tapped row's holder is re-evaluated afterwards. Other visible rows keep the
        // state they were bound with until they are bound again.
        TraccarRetrofitClient.getInstance().getExploreService().getDeviceGeofences(basic, deviceId).enqueue(new Callback<List<GeofenceResponse>>() {
            @Override
            public void onResponse(Call<List<GeofenceResponse>> call, Response<List<GeofenceResponse>> response) {
                if (!((Activity) mContext).isDestroyed() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (response.code() == 200) {
                    // A null or empty body becomes a new empty list, so the later size() calls and
                    // the loop in checkGeofence always see a list.
                    if (response.body() != null && response.body().size() > 0) {
                        deviceGeofenceList = response.body();
                    } else {
                        deviceGeofenceList = new ArrayList<>();
                    }
                    checkGeofence(holder, data);
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT)
                            .show();
                }
            }

            @Override
            public void onFailure(Call<List<GeofenceResponse>> call, Throwable t) {
                if (!((Activity) mContext).isDestroyed() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(mContext, mContext.getString(R.string.toast_network_conn_timeout_try_again),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * This method is used to link geofence with device
     *
     * @param geofenceId
     * @param deviceId
     */
    private void linkGeofenceWithDevice(final ViewHolder holder, final int geofenceId, final int deviceId, final GeofenceRealm data) {

        // Mirrors unlinkGeofenceWithDevice with the link endpoint. The only differences are the
        // messages and that failures turn the switch off instead of on.
        final ProgressDialog pd = new ProgressDialog(mContext);
        pd.setCancelable(false);
        pd.setMessage(mContext.getString(R.string.progress_msg_add_geofence) + " " + mContext.getString(R.string.progress_please_wait_));
        pd.show();

        LinkedHashMap<String, Integer> map = new LinkedHashMap<>();
        map.put("deviceId", deviceId);
        map.put("geofenceId", geofenceId);

        String basic = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        TraccarRetrofitClient.getInstance().getExploreService().linkGeofence(basic, map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (pd.isShowing() && !((Activity) mContext).isDestroyed()) {
                    pd.dismiss();
                }
                if ((response.code() == 200) || (response.code() == 204)) {
                    Toast toast = Toast.makeText(mContext, mContext.getString(R.string.toast_geofence_successfully_added), Toast.LENGTH_LONG);
                    toast.show();
                    refreshList(deviceId, holder, data);
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                    // Any other status turns the switch off, reversing the user's link attempt.
                    holder.geofenceSwitch.setChecked(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (pd.isShowing() && !((Activity) mContext).isDestroyed()) {
                    pd.dismiss();
                }
                Toast.makeText(mContext, mContext.getString(R.string.toast_request_failed_try_again), Toast.LENGTH_SHORT).show();
                // A network failure also turns the switch off, since no link took place.
                holder.geofenceSwitch.setChecked(false);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows the Realm results, not deviceGeofenceList.
        return geofenceList.size();
    }

    /**
     * Holds the name, the type icon, the toggle and the row container. The row container's
     * background shows state, and it doubles as a click target for one build.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.text_availableGeoText)
        TextView geofenceName;
        @BindView(R.id.img_availableGeoSwitch)
        ToggleButton geofenceSwitch;
        @BindView(R.id.img_availbaleGeoType)
        ImageView geofenceType;
        @BindView(R.id.layout_vehicleGeofence)
        LinearLayout layout_vehicleGeofence;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

}
