/*
 * The isKmReport flag picks the data source. When it is set, distanceList rows are bound by
 * bindDistance; otherwise summaryList rows are bound by bindSummary. getItemCount follows the same
 * flag, so only the chosen list has to be non-null. bindSummary turns the start time into a day
 * label, shows distance in km and speeds converted from knots, then filters markerList to that day
 * and device and passes the result to BoltTripReportAdapter.showMarkers.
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
import in.talvivio.bolt.boltPojos.BoltSummaryReportPojo;
import in.talvivio.bolt.boltPojos.DistancePojo;
import in.talvivio.bolt.boltPojos.DistanceReportPojo;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.helper.BoltCommonMethods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the daily report. As a km report (isKmReport) there is one row per vehicle with its
 * distance per day; otherwise one row per day summary, with distance, speeds, engine time, first
 * and last address and the photo markers of that day. With all vehicles selected the summary
 * rows also name their vehicle.
 */
public class BoltSummaryReportAdapter extends RecyclerView.Adapter<BoltSummaryReportAdapter.ItemViewHolder> {

    private Context mContext;
    private List<BoltSummaryReportPojo> summaryList;
    /**
     * When true, each summary title also carries the device name. It has no effect on km rows.
     */
    private boolean isSelectAll;
    private List<DistanceReportPojo> distanceList;
    /**
     * Chooses the list for both binding and counting, and stays fixed for the adapter's life.
     */
    private boolean isKmReport;
    private ArrayList<MarkerFirebasePojo> markerList;

    public BoltSummaryReportAdapter(Context mContext, List<BoltSummaryReportPojo> summaryList, boolean isSelectAll,
                                    List<DistanceReportPojo> distanceList, boolean isKmReport,
                                    ArrayList<MarkerFirebasePojo> markerList) {
        this.mContext = mContext;
        this.summaryList = summaryList;
        this.isSelectAll = isSelectAll;
        this.distanceList = distanceList;
        this.isKmReport = isKmReport;
        this.markerList = markerList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        if (isKmReport) {
            bindDistance(holder, distanceList.get(position));
        } else {
            bindSummary(holder, summaryList.get(position));
        }
    }

    private void bindDistance(ItemViewHolder holder, DistanceReportPojo report) {
        holder.title.setText(BoltTripReportAdapter.showText(report.getDeviceName()));
        StringBuilder days = new StringBuilder();
        double total = 0;
        if (report.getDeviceDistanceList() != null) {
            for (DistancePojo day : report.getDeviceDistanceList()) {
                // Each day's distance is printed as its raw string, so a day that fails to parse
                // is still listed.
                days.append(day.getDate()).append(": ").append(day.getDistance()).append(" km\n");
                try {
                    // Values are summed as given. For example, days "12.5", "x" and "3.25" are all
                    // listed, and the total is 15.75.
                    total += Double.parseDouble(day.getDistance());
                } catch (NumberFormatException | NullPointerException ignored) {
                    // A day without a number adds nothing to the total.
                }
            }
        }
        // The #.## pattern keeps at most two decimals and drops trailing zeros, so 15.0 prints as
        // 15. A null or empty day list prints Total: 0 km.
        days.append("Total: ").append(new DecimalFormat("#.##").format(total)).append(" km");
        holder.details.setText(days.toString());
        holder.markersLayout.setVisibility(View.GONE);
    }

    private void bindSummary(ItemViewHolder holder, BoltSummaryReportPojo summary) {
        long start = BoltTripReportAdapter.toMillis(summary.getStartTime());
        // A start of 0 from toMillis means the time could not be converted, so the raw text is
        // shown. Otherwise the time is formatted with the MMM dd, yyyy pattern.
        String day = start == 0 ? BoltTripReportAdapter.showText(summary.getStartTime())
                : BoltCommonMethods.convertDate(start, "MMM dd, yyyy", false);
        holder.title.setText(isSelectAll ? day + "  " + BoltTripReportAdapter.showText(summary.getDeviceName()) : day);

        DecimalFormat speed = new DecimalFormat("##.#");
        // Distance is divided by 1000 for km, so 15320 shows as 15.32. Speeds go through
        // convertKnotsToKmph and keep one decimal.
        holder.details.setText("Distance: " + new DecimalFormat("##.##").format(summary.getDistance() / 1000.0) + " km"
                + "    Engine on: " + BoltTripReportAdapter.showDuration(summary.getEngineHours())
                + "\nAverage speed: " + speed.format(BoltCommonMethods.convertKnotsToKmph(summary.getAverageSpeed())) + " km/h"
                + "    Max speed: " + speed.format(BoltCommonMethods.convertKnotsToKmph(summary.getMaxSpeed())) + " km/h"
                + "\nStart: " + BoltTripReportAdapter.showText(summary.getStartAddress())
                + "\nEnd: " + BoltTripReportAdapter.showText(summary.getEndAddress()));

        // The markers of the whole calendar day of this summary.
        long dayStart = BoltCommonMethods.getUnix(BoltCommonMethods.convertDate(start, "yyyy-MM-dd", false), "yyyy-MM-dd");
        // dayStart is midnight of the start date, found by formatting start as yyyy-MM-dd and
        // parsing it back. The window ends at dayStart + 86400000 - 1, the last millisecond of
        // that day. With a start of 0 the filter is skipped and an empty list is passed on.
        ArrayList<MarkerFirebasePojo> markers = start == 0 ? new ArrayList<>()
                : BoltCommonMethods.getFilteredMarkerList(markerList, dayStart, dayStart + 86400000L - 1, summary.getDeviceId());
        BoltTripReportAdapter.showMarkers(mContext, holder.markersLayout, markers);
    }

    @Override
    public int getItemCount() {
        return isKmReport ? distanceList.size() : summaryList.size();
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
