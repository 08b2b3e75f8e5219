/*
 * Lists the geofences the caller passes in, one name per row. Rows use the shared single-text
 * layout. A tap passes the bound GeofenceResponse to the delegate's onItemSelected, and the
 * adapter does nothing else with the choice.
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
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.interfaces.GeofenceDelegate;

import java.util.List;

/**
 * Existing geofences by name, for the reachability screen's picker. A tap hands the geofence to
 * the delegate.
 */
public class SelectGeofenceAdapter extends RecyclerView.Adapter<SelectGeofenceAdapter.ItemViewHolder> {

    private Context mContext;
    private List<GeofenceResponse> geofenceList;
    private GeofenceDelegate delegate;

    /**
     * The list is held by reference; after changing it, call notifyDataSetChanged.
     */
    public SelectGeofenceAdapter(Context mContext, List<GeofenceResponse> geofenceList, GeofenceDelegate delegate) {
        this.mContext = mContext;
        this.geofenceList = geofenceList;
        this.delegate = delegate;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_text_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        // The geofence is captured as final for the listener, so a tap reports the object bound at
        // that moment. Rebinding replaces the listener.
        final GeofenceResponse geofence = geofenceList.get(position);
        holder.geofenceName.setText(geofence.getName());
        holder.itemView.setOnClickListener(v -> delegate.onItemSelected(geofence));
    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return geofenceList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView geofenceName;

        ItemViewHolder(View view) {
            super(view);
            geofenceName = view.findViewById(R.id.text_rowItem);
        }
    }
}
