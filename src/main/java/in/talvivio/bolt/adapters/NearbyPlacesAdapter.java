package in.talvivio.bolt.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;

/**
 * Kinds of nearby places (gas station, restroom, …). A tap opens a map search for that kind
 * around the vehicle the map shows on its own.
 */
public class NearbyPlacesAdapter extends RecyclerView.Adapter<NearbyPlacesAdapter.ItemViewHolder> {

    private Context mContext;
    private ArrayList<String> placesList;

    public NearbyPlacesAdapter(Context mContext, ArrayList<String> placesList) {
        this.mContext = mContext;
        this.placesList = placesList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_text_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        final String place = placesList.get(position);
        holder.placeName.setText(place);
        holder.itemView.setOnClickListener(v -> searchNearVehicle(place));
    }

    /**
     * The map's single-vehicle menu (where this screen is opened) stands for the one selected
     * vehicle, or for the only vehicle of the account. Without a known position the map app
     * searches around the phone (geo:0,0).
     */
    private void searchNearVehicle(String place) {
        TrackerData vehicle = null;
        ArrayList<Integer> selectedIds = SessionManager.getInstance(mContext).getSelectedDeviceIdList();
        if (selectedIds != null && !selectedIds.isEmpty()) {
            vehicle = RealmManager.getInstance().getTrackerByDeviceId(selectedIds.get(0));
        } else {
            ArrayList<TrackerData> allData = RealmManager.getInstance().getAllData();
            if (allData.size() == 1) {
                vehicle = allData.get(0);
            }
        }

        String centre = vehicle == null ? "0,0" : vehicle.getLatitude() + "," + vehicle.getLongitude();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + centre + "?q=" + Uri.encode(place)));
        // Without a map app the search opens in the browser instead.
        if (intent.resolveActivity(mContext.getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com/maps/search/"
                    + Uri.encode(place) + (vehicle == null ? "" : "/@" + centre + ",14z")));
        }
        mContext.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return placesList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView placeName;

        ItemViewHolder(View view) {
            super(view);
            placeName = view.findViewById(R.id.text_rowItem);
        }
    }
}
