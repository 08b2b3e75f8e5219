/*
 * Binds each ReachabilityReport into the shared report row. The title is the device name, and the
 * details join the place, the date range, the set reach time and the actual arrival. Text is
 * formatted with BoltTripReportAdapter.showText, and the row's marker strip is hidden on every
 * bind.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.ReachabilityReport;

import java.util.List;

/**
 * Rows of the reachability report: the vehicle, the place it was to reach (a geofence, or a
 * point with a radius in km), the dates and time set, and when it got there.
 */
public class BoltReachabilityReportAdapter extends RecyclerView.Adapter<BoltReachabilityReportAdapter.ItemViewHolder> {

    private Context mContext;
    private List<ReachabilityReport> reportList;

    public BoltReachabilityReportAdapter(Context mContext, List<ReachabilityReport> reportList) {
        this.mContext = mContext;
        this.reportList = reportList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        ReachabilityReport report = reportList.get(position);
        String place;
        // A geofence name that is null or empty falls back to the raw lat and lng pair plus the
        // radius, so a point without a geofence still shows where it is.
        if (report.getGeofenceName() != null && !report.getGeofenceName().isEmpty()) {
            place = report.getGeofenceName();
        } else {
            place = report.getLat() + ", " + report.getLng() + " (radius " + BoltTripReportAdapter.showText(report.getRadius()) + " km)";
        }
        holder.title.setText(BoltTripReportAdapter.showText(report.getDeviceName()));
        // A null or empty reachedAt reads as Not reached. The other fields pass through showText.
        holder.details.setText("Place: " + place
                + "\nDates: " + BoltTripReportAdapter.showText(report.getFrom()) + " to " + BoltTripReportAdapter.showText(report.getTo())
                + "\nReach time: " + BoltTripReportAdapter.showText(report.getReachTime())
                + "\nReached at: " + (report.getReachedAt() == null || report.getReachedAt().isEmpty()
                ? "Not reached" : report.getReachedAt()));
        // item_report_row is also used by the summary report, which fills this marker strip. This
        // report has no markers, so the strip is hidden.
        holder.markersLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return reportList.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView details;
        LinearLayout markersLayout;

        ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_reportRowTitle);
            details = view.findViewById(R.id.text_reportRowDetails);
            markersLayout = view.findViewById(R.id.layout_reportRowMarkers);
        }
    }
}
