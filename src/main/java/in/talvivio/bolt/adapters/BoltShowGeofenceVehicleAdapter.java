/*
 * A read-only list of vehicle names, one per text row, with no click handling. The list is held by
 * reference, so later changes by the caller show once the adapter is notified.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;

import java.util.ArrayList;

/**
 * Names of the vehicles inside (or outside) a geofence, as listed by the dashboard dialog.
 */
public class BoltShowGeofenceVehicleAdapter extends RecyclerView.Adapter<BoltShowGeofenceVehicleAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<String> vehicleNames;

    public BoltShowGeofenceVehicleAdapter(Context mContext, ArrayList<String> vehicleNames) {
        this.mContext = mContext;
        this.vehicleNames = vehicleNames;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_text_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The name is shown exactly as given, without the trimming that the help list applies to
        // the same item_text_row layout.
        holder.vehicleName.setText(vehicleNames.get(position));
    }

    @Override
    public int getItemCount() {
        return vehicleNames.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView vehicleName;

        ItemViewHolder(View view) {
            super(view);
            vehicleName = view.findViewById(R.id.text_rowItem);
        }
    }
}
