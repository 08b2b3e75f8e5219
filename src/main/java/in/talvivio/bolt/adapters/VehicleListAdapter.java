/*
 * Shows one card per device in a RecyclerView, filling each row from the locally stored tracker
 * record looked up by device id, with placeholders when no record exists. In single-selection mode
 * a tap replaces the saved selection with that one device and posts a map set-up event. In
 * multi-selection mode a tap toggles the device in the saved selection list, and a long tap
 * switches multi-selection on before toggling. Both paths persist the selection through
 * SessionManager as JSON and then tell the delegate. While attached, the adapter subscribes to the
 * default EventBus so address events can refresh a row, and it also follows the RecyclerView's
 * window attachment.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;

import in.talvivio.bolt.GetMarkerIcon;
import in.talvivio.bolt.R;
import in.talvivio.bolt.TimeDifference;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.DeviceListAddressEvent;
import in.talvivio.bolt.eventBus.SetUpMapEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.VehicleSelectedDelegate;
import in.talvivio.bolt.managers.DeviceRealmManager;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Holds no selection state of its own; the selected ids live in SessionManager, so every bind and
 * every tap reads them afresh.
 */
public class VehicleListAdapter extends RecyclerView.Adapter<VehicleListAdapter.ItemViewHolder> {
    /**
     * Backing list as passed in by the caller; its positions are the adapter positions, and
     * getIndex searches it by device id.
     */
    private ArrayList<DevicesResponse> devicesList;
    private SessionManager mSessionManager;
    private Context mContext;
    private VehicleSelectedDelegate delegate;
    private GetMarkerIcon getMarkerIcon;
    /**
     * Keeps the EventBus subscription in step with the RecyclerView's window. On window attach it
     * re-registers, guarded because onAttachedToRecyclerView may already have registered; on
     * window detach it drops the subscription.
     */
    private final View.OnAttachStateChangeListener attachStateListener = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            if (!EventBus.getDefault().isRegistered(VehicleListAdapter.this))
                EventBus.getDefault().register(VehicleListAdapter.this);
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
            EventBus.getDefault().unregister(VehicleListAdapter.this);
        }
    };

    public VehicleListAdapter(Context mContext, ArrayList<DevicesResponse> devicesList,
                              VehicleSelectedDelegate delegate) {
        this.mContext = mContext;
        this.devicesList = devicesList;
        this.delegate = delegate;
        mSessionManager = SessionManager.getInstance(mContext);
        getMarkerIcon = new GetMarkerIcon(this.mContext);
    }


    /**
     * The adapter is on the default EventBus only while it is attached and its RecyclerView is in a
     * window, so DeviceListAddressEvent
     * reaches it. This is paired with the unregister in onDetachedFromRecyclerView. EventBus
     * throws if the same subscriber is registered twice, so attaching one instance to a second
     * RecyclerView first needs a detach.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        EventBus.getDefault().register(this);
        recyclerView.addOnAttachStateChangeListener(attachStateListener);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because the RecyclerView adds the row to itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vehicle_list,
                parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // Tracker data is null when no record is stored for this device, and every branch below
        // handles that case. The click listeners capture this value as it is at bind time.
        TrackerData trackerData = RealmManager.getInstance()
                .getTrackerByDeviceId(devicesList.get(position).getId());
        ArrayList<Integer> selectedDeviceIdList = mSessionManager.getSelectedDeviceIdList();

        // The last-ignition line is hidden for accounts with more than 100 devices, or when the
        // app_name string resource has one particular value. Otherwise it is shown again
        // explicitly, because holders are recycled.
        if (mSessionManager.getDeviceCount() > 100 || mContext.getResources().getString(R.string.app_name).equals("MAXXLINK")) {
            holder.lastIgnitionTimeUpdate.setVisibility(View.GONE);
        } else
            holder.lastIgnitionTimeUpdate.setVisibility(View.VISIBLE);

        String totalDimitsUpdated;
        if (trackerData != null) {
            // Total distance is taken as metres; for example, 12345 becomes 12.345, which
            // DecimalFormat "##.#" shows as "12.3 km".
            double previousOdometer = (double) trackerData.getTotalDistance() / 1000.0;
            holder.text_vehiclePrevOdo.setText(new DecimalFormat("##.#")
                    .format(previousOdometer) + " km");

            // Distance since the previous odometer reading: with total 12345 and previous "10000",
            // 12.345 - 10.0 = 2.345 gives "2.3 km". A zero or negative difference shows "0 km",
            // and a missing or empty reading shows N/A.
            if (trackerData.getPrevOdometer() != null && !trackerData.getPrevOdometer().isEmpty()) {
                double prevOdoUpdated = previousOdometer - (Double.parseDouble(trackerData.getPrevOdometer()) / 1000.0);
                if (prevOdoUpdated > 0)
                    totalDimitsUpdated = new DecimalFormat("##.# km").format(prevOdoUpdated);
                else
                    totalDimitsUpdated = "0 km";
            }else
                totalDimitsUpdated = "N/A";
            holder.text_vehicleTotalDist.setText(totalDimitsUpdated);


            // Speed is converted from knots by the helper and shown with up to two decimals,
            // directly followed by kmph with no space.
            holder.text_vehicleCurrentSpeed.setText(new DecimalFormat("###.##")
                    .format(BoltCommonMethods.convertKnotsToKmph(trackerData.getSpeed())) +
                    "kmph");

            // The GPS icon is green only if the record is flagged valid and the stored fix for
            // this device also passes the RealmManager check; otherwise it is red.
            if (trackerData.isValid() && RealmManager.getInstance()
                    .isGPSFixValid(trackerData.getDeviceid()))
                holder.img_vehicleGPSState.setImageResource(R.drawable.ic_gps);
            else
                holder.img_vehicleGPSState.setImageResource(R.drawable.ic_gps_red);

            // matches applies a regex to the whole string, so only a status exactly equal to
            // online shows the network-on icon.
            if (trackerData.getStatus().matches("online"))
                holder.img_vehicleNetworkState.setImageResource(R.drawable.ic_sheet_network_on);
            else
                holder.img_vehicleNetworkState.setImageResource(R.drawable.ic_sheet_network_off);

            // Picks the AC or door indicator from the record's time, ignition flag and door flag;
            // see setACDoorView.
            setACDoorView(holder, trackerData.getTimeUnix(), trackerData.isIgnition(), trackerData.isDoorState());

        } else {
            // Without tracker data the row gets neutral placeholders, so a recycled holder shows
            // none of the previous device's values.
            holder.txt_Ac_doorlabel.setText("Ac");
            holder.img_vehicleACState.setImageDrawable(mContext.getResources()
                    .getDrawable(R.drawable.ic_sheet_ac_inactive));
            holder.text_vehiclePrevOdo.setText("0 km");
            holder.text_vehicleTotalDist.setText("0 km");
            holder.text_vehicleCurrentSpeed.setText("0 kmph");
            holder.img_vehicleGPSState.setImageResource(R.drawable.ic_gps_red);
            holder.img_vehicleNetworkState.setImageResource(R.drawable.ic_sheet_network_off);
        }


        // The selected or plain background is set only in multi-selection mode, chosen by whether
        // this device id is in the saved list.
        if (mSessionManager.isMultipleSelectionAllowed()) {
            if (selectedDeviceIdList.contains(devicesList.get(position).getId()))
                updateViewForSelectedVehicle(holder);
            else
                updateViewForDeSelectedVehicle(holder);
        }

        // Name, update time, address, vehicle icon and last ignition time are filled here for both
        // the null and the non-null tracker case.
        setAdditionalStateView(holder, trackerData, position);

        // Every tappable part of the row routes to the same choice: toggle in multi-selection
        // mode, single selection otherwise.
        holder.vehicleUpdateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSessionManager.isMultipleSelectionAllowed())
                    setUpMapForMultipleVehicle(view, trackerData, holder);
                else
                    setUpMapForSingleVehicle(view, trackerData, holder);
            }
        });

        holder.card_mainList.setOnClickListener(view -> {
            if (mSessionManager.isMultipleSelectionAllowed())
                setUpMapForMultipleVehicle(view, trackerData, holder);
            else
                setUpMapForSingleVehicle(view, trackerData, holder);
        });

        holder.textVehicleName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // select the vehicle
                if (mSessionManager.isMultipleSelectionAllowed()) {
                    setUpMapForMultipleVehicle(view, trackerData, holder);
                } else {
                    setUpMapForSingleVehicle(view, trackerData, holder);
                }
            }
        });

        holder.vehicleUpdateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionManager.isMultipleSelectionAllowed())
                    setUpMapForMultipleVehicle(v, trackerData, holder);
                else setUpMapForSingleVehicle(v, trackerData, holder);
            }
        });
        holder.address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionManager.isMultipleSelectionAllowed())
                    setUpMapForMultipleVehicle(v, trackerData, holder);
                else setUpMapForSingleVehicle(v, trackerData, holder);
            }

        });

        // Long taps switch multi-selection on before toggling, so a long tap is how
        // multi-selection starts.
        setOnLongClickListener(holder, trackerData);

    }

    /**
     * Each long-click listener switches multi-selection on in the session before toggling. Each
     * returns true so the long tap is consumed and no normal click fires after it.
     */
    private void setOnLongClickListener(ItemViewHolder holder, TrackerData trackerData) {
        holder.vehicleUpdateTime.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mSessionManager.setIsMultipleSelectionAllowed(true);
                setUpMapForMultipleVehicle(view, trackerData, holder);
                return true;
            }
        });

        holder.textVehicleName.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                mSessionManager.setIsMultipleSelectionAllowed(true);
                setUpMapForMultipleVehicle(view, trackerData, holder);
                return true;
            }
        });
        holder.vehicleUpdateTime.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mSessionManager.setIsMultipleSelectionAllowed(true);
                setUpMapForMultipleVehicle(v, trackerData, holder);
                return true;
            }
        });

        holder.address.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mSessionManager.setIsMultipleSelectionAllowed(true);
                setUpMapForMultipleVehicle(v, trackerData, holder);
                return true;
            }
        });


    }


    @Override
    public int getItemCount() {
        // Row count follows the backing list, so whoever changes that list must also issue the
        // matching notify call.
        return devicesList.size();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        // The window listener is removed before unregistering, so a later window detach does not
        // try to unregister a second time.
        recyclerView.removeOnAttachStateChangeListener(attachStateListener);
        EventBus.getDefault().unregister(this);
        super.onDetachedFromRecyclerView(recyclerView);
    }

    private void setUpMapForSingleVehicle(View view, TrackerData trackerData, ItemViewHolder holder) {
        // Hides the soft keyboard, if the input method is active, using the tapped view's window
        // token.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            if (imm.isActive()) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

        // Single selection replaces the saved list with just this device id, marks the map to be
        // cleared and posts the map set-up event. With no tracker data, only a toast shows and the
        // saved selection is left unchanged.
        ArrayList<Integer> listOfDevices = new ArrayList<>();
        if (trackerData != null) {
            listOfDevices.add(trackerData.getDeviceid());
            mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(listOfDevices));
            BoltMainActivity.shouldClearMap = true;
            EventBus.getDefault().post(new SetUpMapEvent(100011));
        } else
            Toast.makeText(mContext, mContext.getString(R.string.toast_device_not_available),
                    Toast.LENGTH_SHORT).show();
        // The delegate is told about every tap, including one where no tracker data was found.
        delegate.selectionUpdated();
    }

    private void setUpMapForMultipleVehicle(View view, TrackerData trackerData,
                                            ItemViewHolder holder) {

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (imm.isActive())
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // Starts from the saved selection, so the toggle below adds to or removes from what
        // earlier taps stored.
        ArrayList<Integer> listOfDevices = mSessionManager.getSelectedDeviceIdList();
        if (trackerData != null) {
            // Toggle: an id not yet present is added and the card turns gray; an id already
            // present is removed and the card turns white.
            if (!listOfDevices.contains(trackerData.getDeviceid())) {
                listOfDevices.add(trackerData.getDeviceid());
                updateViewForSelectedVehicle(holder);
            } else {
                // indexOf finds the entry's position first, so remove(int) drops that entry rather
                // than treating the id value as a position.
                listOfDevices.remove(listOfDevices.indexOf(trackerData.getDeviceid()));
                updateViewForDeSelectedVehicle(holder);
            }

            // Removing the last id leaves multi-selection mode, so the next plain tap selects a
            // single vehicle again.
            if (listOfDevices.size() == 0)
                mSessionManager.setIsMultipleSelectionAllowed(false);

            // Unlike single selection, no map event is posted here; only the clear flag is set.
            mSessionManager.saveSelectedDeviceIdList(new Gson().toJson(listOfDevices));
            BoltMainActivity.shouldClearMap = true;
        } else
            Toast.makeText(mContext, mContext.getString(R.string.toast_device_not_available),
                    Toast.LENGTH_SHORT).show();
        delegate.selectionUpdated();
    }

    private void updateViewForSelectedVehicle(ItemViewHolder holder) {
        holder.card_mainList.setBackgroundResource(R.drawable.bg_rounded_gray_vehicle_list);
    }

    private void updateViewForDeSelectedVehicle(ItemViewHolder holder) {
        holder.card_mainList.setBackgroundResource(R.drawable.bg_rounded_white_vehicle_list);

    }


    /**
     * Row views are bound by ButterKnife through the generated binding class. The fields are
     * package-private so that class can assign them.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.text_vehicleName)
        TextView textVehicleName;
        @BindView(R.id.text_vehicleLastUpdateTime)
        TextView vehicleUpdateTime;
        @BindView(R.id.text_lastIgnitionTimeUpdate)
        TextView lastIgnitionTimeUpdate;
        @BindView(R.id.text_vehicleListAddress)
        TextView address;
        @BindView(R.id.text_vehicleTotalDist)
        TextView text_vehicleTotalDist;
        @BindView(R.id.text_vehicleCurrentSpeed)
        TextView text_vehicleCurrentSpeed;
        @BindView(R.id.text_vehiclePrevOdo)
        TextView text_vehiclePrevOdo;
        @BindView(R.id.txt_Ac_doorlabel)
        TextView txt_Ac_doorlabel;
        @BindView(R.id.img_lastIgnitionState)
        AppCompatImageView img_lastIgnitionState;
        @BindView(R.id.img_vehicleGPSState)
        AppCompatImageView img_vehicleGPSState;
        @BindView(R.id.img_vehicleNetworkState)
        AppCompatImageView img_vehicleNetworkState;
        @BindView(R.id.img_vehicleACState)
        AppCompatImageView img_vehicleACState;
        @BindView(R.id.card_mainList)
        CardView card_mainList;

        ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            // Binding happens once, when the holder is created; rebinding it for a new position
            // only changes the values shown.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, where adapter notifications belong.
     * The event id is a numeric string that is parsed and located in the list. The stored address
     * update then reports a position back, and notifyItemChanged re-binds that row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeviceListAddressEvent event) {
        int i = getIndex(event.getId());
        RealmManager.getInstance().updateTrackerAddress(Integer.parseInt(event.getId()), event.getStartAddress(), (position -> {
            notifyItemChanged(position);
        }), i);
    }

    /**
     * Linear search by device id that returns -1 when the id is absent. A non-numeric id makes
     * parseInt throw NumberFormatException.
     */
    private int getIndex(String id) {
        for (int j = 0; j < devicesList.size(); j++) {
            if (devicesList.get(j).getId() == (Integer.parseInt(id)))
                return j;
        }
        return -1;
    }

    /**
     * Parses a stored time of the form yyyy-MM-dd HH:mm:ss and turns its distance from now into
     * text through TimeDifference. Any parse failure is caught and becomes N/A.
     */
    private String updateLastIgnitionTime(String updatedTime) {
        String from_ignitionTime;
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The pattern carries no zone, so UTC is set explicitly; without it, the device's own
            // zone would shift the parsed instant.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = format.parse(updatedTime);
            TimeDifference ignitionDifference = new TimeDifference(false, System.currentTimeMillis(),
                    date.getTime());
            from_ignitionTime = ignitionDifference.getDifferenceString();

        } catch (Exception e) {
            e.printStackTrace();
            from_ignitionTime = "N/A";
        }
        return from_ignitionTime;
    }

    /**
     * Fills the name, update time, address, vehicle icon and last ignition time. It reads the
     * tracker record when one exists and the device list entry otherwise.
     */
    private void setAdditionalStateView(ItemViewHolder holder, TrackerData trackerData, int position) {
        String from_updateSeconds = "";
        String from_ignitionTime = "";
        holder.textVehicleName.setText(devicesList.get(position).getName());
        long msTime = System.currentTimeMillis();
        // Without tracker data, values come from the device list entry: its lastUpdate is parsed
        // with the ISO pattern, and its category selects the icon.
        if (trackerData == null) {
            holder.address.setText("N/A");
            if (devicesList.get(position).getLastUpdate() != null) {
                long time = BoltCommonMethods.getUnix(devicesList.get(position).getLastUpdate(),
                        "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
                TimeDifference difference;
                // One app_name value shows an absolute dd-MM-yy HH:mm stamp; every other value
                // shows relative time from TimeDifference.
                if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live")) {
                    from_updateSeconds = BoltCommonMethods.convertDate(time,
                            "dd-MM-yy HH:mm", false);
                    holder.vehicleUpdateTime.setText(from_updateSeconds);

                } else {
                    difference = new TimeDifference(true, msTime, time);
                    from_updateSeconds = difference.getDifferenceString();
                    holder.vehicleUpdateTime.setText(from_updateSeconds);
                }
            } else
                holder.vehicleUpdateTime.setText("N/A");

            // For one app_name value the icon is a status drawable chosen by age; otherwise it is
            // a bitmap built by GetMarkerIcon.
            if (mContext.getResources().getString(R.string.app_name).equals("findMe Plus"))
                holder.img_lastIgnitionState.setImageResource(getIgnitionStateIconForListMosfet(devicesList.get(position)));
            else {
                holder.img_lastIgnitionState.setImageBitmap(getMarkerIcon.getMarkerIconForListNew(devicesList.get(position)));
                // getVehicleType maps the category to a code; the listed codes stay upright, and
                // every other code, including 0 for an unknown category, is turned -90 degrees.
                int lVehicleType = getVehicleType(devicesList.get(position).getCategory());
                // personal, subway, erickshaw, tractor and steam icons are drawn upright
                if (lVehicleType == 3 ||
                        lVehicleType == 4 ||
                        lVehicleType == 6 ||
                        lVehicleType == 10 ||
                        lVehicleType == 11)
                    holder.img_lastIgnitionState.setRotation(0);
                else
                    holder.img_lastIgnitionState.setRotation(-90);
            }

        } else {
            long updateTime = trackerData.getTimeUnix();
            TimeDifference difference;

            if (mContext.getResources().getString(R.string.app_name).equals("findMe Plus"))
                holder.img_lastIgnitionState.setImageResource(getIgnitionStateIconMosfet(trackerData));
            else {
                holder.img_lastIgnitionState.setImageBitmap(getMarkerIcon.getMarkerIcon(trackerData, false));
                // Same upright set as in the branch above, plus any tracker using the watch
                // protocol.
                if (trackerData.getVehicleType() == 3
                        || trackerData.getVehicleType() == 4
                        || trackerData.getVehicleType() == 6
                        || trackerData.getVehicleType() == 10
                        || trackerData.getVehicleType() == 11
                        || trackerData.getProtocol().equals("watch"))
                    holder.img_lastIgnitionState.setRotation(0);
                else
                    holder.img_lastIgnitionState.setRotation(-90);
            }


            if (mContext.getResources().getString(R.string.app_name).equals("TrackNow Live")) {
                from_updateSeconds = BoltCommonMethods.convertDate(updateTime,
                        "dd-MM-yy HH:mm", false);
                holder.vehicleUpdateTime.setText(from_updateSeconds);

            } else {
                difference = new TimeDifference(true, msTime, updateTime);
                from_updateSeconds = difference.getDifferenceString();
                holder.vehicleUpdateTime.setText(from_updateSeconds);
            }

            // Address preference: the geofence name at this position first, then the stored
            // address, then N/A.
            String geofenceName = BoltCommonMethods
                    .showGeofenceNameForAddress(trackerData.getLatitude(), trackerData.getLongitude());
            if (!geofenceName.isEmpty())
                holder.address.setText(geofenceName);
            else if (trackerData.getAddress() != null && !trackerData.getAddress().isEmpty())
                holder.address.setText(trackerData.getAddress());
            else
                holder.address.setText("N/A");

        }

        // Runs for both branches; an empty stored ignition time shows N/A, otherwise its age as
        // text.
        String ignitionTime = DeviceRealmManager.getInstance()
                .getLastIgnitionTime(devicesList.get(position).getId());
        if (ignitionTime.isEmpty())
            holder.lastIgnitionTimeUpdate.setText("N/A");
        else {
            from_ignitionTime = updateLastIgnitionTime(ignitionTime);
            holder.lastIgnitionTimeUpdate.setText(from_ignitionTime);
        }
    }

    /**
     * Without tracker data the age comes from the device's lastUpdate. A missing value leaves
     * updateTime at 0, so the age spans the whole epoch and the icon is offline. For example, 30
     * minutes old gives deactivated and 5 minutes gives inactive; ignition is not known here.
     */
    private int getIgnitionStateIconForListMosfet(DevicesResponse position) {
        long updateTime = 0;
        if (position.getLastUpdate() != null)
            updateTime = BoltCommonMethods.getUnix(position.getLastUpdate(),
                    "yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        long diffTime = System.currentTimeMillis() - updateTime;
        if (diffTime >= TimeUnit.HOURS.toMillis(24))
            return R.drawable.ic_offline;
        else if (diffTime >= TimeUnit.MINUTES.toMillis(10))
            return R.drawable.ic_deactivated;
        else return R.drawable.ic_inactive;
    }

    /**
     * Age bands: 24 hours or older is offline, 10 minutes or older is deactivated, and anything
     * newer is active or inactive by the ignition flag. For example, 9 minutes old with ignition
     * on gives active.
     */
    private int getIgnitionStateIconMosfet(TrackerData trackerData) {

        long diffTime = System.currentTimeMillis() - trackerData.getTimeUnix();
        if (diffTime >= TimeUnit.HOURS.toMillis(24))
            return R.drawable.ic_offline;
        else if (diffTime >= TimeUnit.MINUTES.toMillis(10))
            return R.drawable.ic_deactivated;
        else if (trackerData.isIgnition())
            return R.drawable.ic_active;
        else return R.drawable.ic_inactive;
    }

    /**
     * Age is measured in seconds, so 86400 is 24 hours; for example, a record 90000 s old shows
     * inactive.
     */
    private void setACDoorView(ItemViewHolder holder, long updateTime, boolean ignition, boolean door) {

        long diffTime = (System.currentTimeMillis() - updateTime) / 1000;
        // no update within 24 hours
        if (diffTime >= 86400L)
            setAcDoorImage(holder, "inactive");
        else {
            // With ignition on, the door flag alone picks on or off.
            if (ignition) {
                if (door)
                    setAcDoorImage(holder, "on");
                else
                    setAcDoorImage(holder, "off");
            } else {
                // With ignition off, AC mode first shows off. Door or siren mode then decides by
                // the door flag and overrides that, because it runs second.
                if (mSessionManager.isAcSate())
                    setAcDoorImage(holder, "off");
                if (mSessionManager.isDoorState() || mSessionManager.isSirenSate()) {
                    if (door)
                        setAcDoorImage(holder, "on");
                    else
                        setAcDoorImage(holder, "off");
                }
            }
        }
    }

    /**
     * AC mode wins over door mode, and the label and icon follow the winning mode. Any state other
     * than on or off shows the inactive icon. With neither mode set, nothing here changes, so a
     * siren-only setting leaves the icon as it was.
     */
    private void setAcDoorImage(ItemViewHolder holder, String conditionState) {
        if (mSessionManager.isAcSate()) {
            holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_door_inactive));
            switch (conditionState) {
                case "on":
                    holder.txt_Ac_doorlabel.setText("AC");
                    holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_ac_on));
                    break;
                case "off":
                    holder.txt_Ac_doorlabel.setText("AC");
                    holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_ac_off));
                    break;
                default:
                    holder.txt_Ac_doorlabel.setText("AC");
                    holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_ac_inactive));
            }

        } else if (mSessionManager.isDoorState()) {
            holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_ac_inactive));
            switch (conditionState) {
                case "on":
                    holder.txt_Ac_doorlabel.setText("Door");
                    holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_door_on));
                    break;
                case "off":
                    holder.txt_Ac_doorlabel.setText("Door");
                    holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_door_off));
                    break;
                default:
                    holder.txt_Ac_doorlabel.setText("Door");
                    holder.img_vehicleACState.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sheet_door_inactive));
                    break;
            }
        }
    }

    /**
     * Maps a category name to a numeric vehicle type; null or any unlisted name gives 0. For
     * example, "bus" gives 5 and "car" gives 0.
     */
    private int getVehicleType(String typeName) {
        int lVehicleType = 0;
        if (typeName == null)
            return lVehicleType;
        switch (typeName) {
            case "tractor":
                lVehicleType = 10;
                break;
            case "subway":
                lVehicleType = 4;
                break;
            case "tanker":
                lVehicleType = 8;
                break;
            case "bus":
                lVehicleType = 5;
                break;
            case "bike":
                lVehicleType = 2;
                break;
            case "steam":
                lVehicleType = 11;
                break;
            case "truck":
                lVehicleType = 1;
                break;
            case "personal":
                lVehicleType = 3;
                break;
            case "erickshaw":
                lVehicleType = 6;
                break;
            case "ambulance":
                lVehicleType = 7;
                break;
        }
        return lVehicleType;
    }


}
