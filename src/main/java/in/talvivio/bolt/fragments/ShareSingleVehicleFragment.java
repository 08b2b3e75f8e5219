/*
 * Lists the stored vehicles; tapping one opens ShareVehicle's dialog for that vehicle's device id.
 * It also holds VehicleAdapter and its click interface, which ShareMultipleVehicleFragment reuses.
 * The adapter picks its row behaviour from which of its last two arguments is given. Both pages
 * inflate the same layout, and this page hides the share-selected button because nothing is ticked
 * here.
 */
package in.talvivio.bolt.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.ShareVehicle;
import in.talvivio.bolt.managers.RealmManager;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * A page of ShareVehicleActivity: the user's vehicles; tapping one opens ShareVehicle's dialog,
 * which shares its current location or a live-location link.
 */
public class ShareSingleVehicleFragment extends Fragment {

    public ShareSingleVehicleFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_share_vehicle, container, false);
        // This page has no selection, so the button that shares ticked vehicles is hidden.
        rootView.findViewById(R.id.btn_shareSelectedVehicles).setVisibility(View.GONE);
        RecyclerView recyclerView = rootView.findViewById(R.id.list_shareVehicles);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The selection is null and a listener is given, so rows have no check box and a tap
        // reports that row's TrackerData.
        recyclerView.setAdapter(new VehicleAdapter(getActivity(), RealmManager.getInstance().getAllData(), null,
                trackerData -> new ShareVehicle(getActivity(), trackerData.getDeviceid()).showMultiShareDialog()));
        return rootView;
    }

    /**
     * Called with the tapped row's vehicle when the adapter runs without a selection set.
     */
    interface VehicleClickListener {
        void onVehicleClicked(TrackerData trackerData);
    }

    /**
     * Vehicle rows for both share pages. With a selection set the rows carry check boxes that fill
     * it (by device id); without one a tap goes to the listener.
     */
    static class VehicleAdapter extends RecyclerView.Adapter<VehicleAdapter.ViewHolder> {

        private final Context mContext;
        private final ArrayList<TrackerData> mVehicles;
        /**
         * A null selection switches rows to tap mode; a non-null one is changed in place, so the
         * caller sees every tick.
         */
        private final HashSet<Integer> mSelected;
        /**
         * Used only when mSelected is null. In that mode every tap calls it, so a listener must be
         * passed then.
         */
        private final VehicleClickListener mListener;

        VehicleAdapter(Context context, ArrayList<TrackerData> vehicles, HashSet<Integer> selected, VehicleClickListener listener) {
            mContext = context;
            mVehicles = vehicles;
            mSelected = selected;
            mListener = listener;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_share_vehicle, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Looked up by position on each bind, so the list must not change size without the
            // adapter being told.
            final TrackerData trackerData = mVehicles.get(position);
            holder.name.setText(trackerData.getName());
            holder.address.setText(trackerData.getAddress());
            // Check-box mode: the row's box mirrors membership of this vehicle's device id in the
            // set.
            if (mSelected != null) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // A recycled row still holds the previous vehicle's listener.
                holder.checkBox.setOnCheckedChangeListener(null);
                // With no listener attached, restoring the tick from the set cannot add or remove
                // the previous vehicle's id.
                holder.checkBox.setChecked(mSelected.contains(trackerData.getDeviceid()));
                // A tap anywhere on the row toggles the box, which then fires the listener below.
                holder.itemView.setOnClickListener(v -> holder.checkBox.toggle());
                // The lambda captures this bind's trackerData, so a change updates the set for the
                // vehicle now shown.
                holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (isChecked) {
                        mSelected.add(trackerData.getDeviceid());
                    } else {
                        mSelected.remove(trackerData.getDeviceid());
                    }
                });
            } else {
                // Tap mode: the box stays hidden and the whole row reports the vehicle to
                // mListener.
                holder.checkBox.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(v -> mListener.onVehicleClicked(trackerData));
            }
        }

        @Override
        public int getItemCount() {
            // One row per vehicle in the list passed in; an empty list shows no rows.
            return mVehicles.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            CheckBox checkBox;
            TextView name, address;

            ViewHolder(View itemView) {
                super(itemView);
                // The views are looked up once per holder and reused by every later bind of that
                // row.
                checkBox = itemView.findViewById(R.id.cb_shareVehicle);
                name = itemView.findViewById(R.id.text_shareVehicleName);
                address = itemView.findViewById(R.id.text_shareVehicleAddress);
            }
        }
    }
}
