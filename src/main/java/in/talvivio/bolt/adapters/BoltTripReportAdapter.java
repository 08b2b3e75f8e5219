/*
 * Fills one report row per BoltTripReportPojo. Each row shows the trip's time span, addresses,
 * distance, duration and speeds, plus a clickable line for every marker that falls inside that
 * trip. Each bind parses both trip times once. The parsed times feed the title and the marker
 * filter. That filter works on markerList, which the adapter reads directly and does not copy, so
 * changes the caller makes to that list show up on the next bind.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMarkerInfoActivity;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;
import in.talvivio.bolt.helper.BoltCommonMethods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the trip report: times, start and end address, distance, duration and speeds, and the
 * photo markers dropped on the vehicle during the trip (each opens its marker screen).
 * markerList is the list the report's marker walk fills, read on every bind.
 */
public class BoltTripReportAdapter extends RecyclerView.Adapter<BoltTripReportAdapter.ItemViewHolder> {

    private Context mContext;
    private List<BoltTripReportPojo> tripList;
    private ArrayList<MarkerFirebasePojo> markerList;

    /**
     * The fields keep the caller's own list objects, so the caller must call notifyDataSetChanged
     * after changing either list.
     */
    public BoltTripReportAdapter(Context mContext, List<BoltTripReportPojo> tripList, ArrayList<MarkerFirebasePojo> markerList) {
        this.mContext = mContext;
        this.tripList = tripList;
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
        BoltTripReportPojo trip = tripList.get(position);
        // The parsed start and end times are used twice: once to format the title and once to cut
        // markers to this trip's window. A value of 0 means the time could not be parsed.
        long start = toMillis(trip.getStartTime());
        long end = toMillis(trip.getEndTime());

        // If a time fails to parse, the title shows the raw string from the report instead.
        holder.title.setText(showTime(trip.getStartTime(), start) + "  to  " + showTime(trip.getEndTime(), end));
        // One decimal place for speed; the distance below is metres divided by 1000, so 15250
        // becomes "15.25" km.
        DecimalFormat speed = new DecimalFormat("##.#");
        holder.details.setText("From: " + showText(trip.getStartAddress())
                + "\nTo: " + showText(trip.getEndAddress())
                + "\nDistance: " + new DecimalFormat("##.##").format(trip.getDistance() / 1000.0) + " km"
                + "    Duration: " + showDuration(trip.getDuration())
                + "\nAverage speed: " + speed.format(BoltCommonMethods.convertKnotsToKmph(trip.getAverageSpeed())) + " km/h"
                + "    Max speed: " + speed.format(BoltCommonMethods.convertKnotsToKmph(trip.getMaxSpeed())) + " km/h");

        // Only the markers that getFilteredMarkerList keeps for this trip's start, end and device
        // id are shown.
        showMarkers(mContext, holder.markersLayout,
                BoltCommonMethods.getFilteredMarkerList(markerList, start, end, trip.getDeviceId()));
    }

    @Override
    public int getItemCount() {
        return tripList.size();
    }

    /**
     * Report times come as "yyyy-MM-dd HH:mm:ss" or in ISO form; 0 when neither matches.
     */
    static long toMillis(String time) {
        if (BoltCommonMethods.isValidFormat(time, "yyyy-MM-dd HH:mm:ss")) {
            return BoltCommonMethods.getUnix(time, "yyyy-MM-dd HH:mm:ss");
        }
        // The ISO pattern is tried without a format check, so anything that is not in the first
        // form ends up here.
        return BoltCommonMethods.getUnix(time, "yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    }

    static String showTime(String time, long millis) {
        // A 0 from toMillis shows the raw text, or "N/A" when that is null or empty.
        if (millis == 0) {
            return showText(time);
        }
        return BoltCommonMethods.convertDate(millis, "dd-MM-yy hh:mma", false);
    }

    static String showText(String text) {
        return text == null || text.isEmpty() ? "N/A" : text;
    }

    /**
     * Milliseconds as hours and minutes, e.g. 5400000 gives "1hr 30min".
     */
    static String showDuration(long millis) {
        // Integer division drops the seconds: 90000 ms is 1 minute and gives "0hr 1min".
        long minutes = millis / 60000;
        return (minutes / 60) + "hr " + (minutes % 60) + "min";
    }

    /**
     * One tappable line per photo marker; a tap opens the marker's screen in report mode.
     */
    static void showMarkers(Context context, LinearLayout markersLayout, ArrayList<MarkerFirebasePojo> markers) {
        // Recycled holders still carry the previous trip's marker lines, so they are removed
        // before new ones are added.
        markersLayout.removeAllViews();
        // With no markers the layout is hidden and takes no space in the row.
        markersLayout.setVisibility(markers.isEmpty() ? View.GONE : View.VISIBLE);
        for (MarkerFirebasePojo marker : markers) {
            TextView markerText = new TextView(context);
            markerText.setText("Photo marker: " + showText(marker.getTitle()) + " ("
                    + BoltCommonMethods.convertDate(marker.getTimestamp(), "hh:mma", false) + ")");
            markerText.setTextColor(context.getResources().getColor(R.color.lightGreen));
            markerText.setPaintFlags(markerText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            // Padding values are in pixels, not dp.
            markerText.setPadding(0, 8, 0, 8);
            // The listener captures its own marker and passes it to BoltMarkerInfoActivity as Gson
            // JSON under "selected_marker_data", with "isReport" set to true.
            markerText.setOnClickListener(v -> {
                Intent intent = new Intent(context, BoltMarkerInfoActivity.class);
                intent.putExtra("selected_marker_data", new Gson().toJson(marker));
                intent.putExtra("isReport", true);
                context.startActivity(intent);
            });
            markersLayout.addView(markerText);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView details;
        LinearLayout markersLayout;

        /**
         * Views are looked up once per holder and reused on every bind.
         */
        ItemViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_reportRowTitle);
            details = view.findViewById(R.id.text_reportRowDetails);
            markersLayout = view.findViewById(R.id.layout_reportRowMarkers);
        }
    }
}
