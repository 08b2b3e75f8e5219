/*
 * Formats each BoltStopReportPojo into the shared report row, using the static helpers of
 * BoltTripReportAdapter for times, durations and text. The title is a start-to-end range, and the
 * details hold the address, the stop's duration and its engine time. The marker strip is hidden.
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
import in.talvivio.bolt.boltPojos.BoltStopReportPojo;

import java.util.List;

/**
 * Rows of the stop report: when the vehicle stood, where, for how long and how long its engine
 * ran meanwhile. The list is read on every bind (the report sorts it in place and notifies).
 */
public class BoltStopReportAdapter extends RecyclerView.Adapter<BoltStopReportAdapter.ItemViewHolder> {

    private Context mContext;
    private List<BoltStopReportPojo> stopList;

    public BoltStopReportAdapter(Context mContext, List<BoltStopReportPojo> stopList) {
        this.mContext = mContext;
        this.stopList = stopList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_report_row, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        BoltStopReportPojo stop = stopList.get(position);
        // Each end of the range is converted by toMillis and passed to showTime together with its
        // raw string. The two ends are formatted independently of each other.
        holder.title.setText(BoltTripReportAdapter.showTime(stop.getStartTime(), BoltTripReportAdapter.toMillis(stop.getStartTime()))
                + "  to  " + BoltTripReportAdapter.showTime(stop.getEndTime(), BoltTripReportAdapter.toMillis(stop.getEndTime())));
        holder.details.setText("Address: " + BoltTripReportAdapter.showText(stop.getAddress())
                + "\nDuration: " + BoltTripReportAdapter.showDuration(stop.getDuration())
                + "    Engine on: " + BoltTripReportAdapter.showDuration(stop.getEngineHours()));
        // Stops have no markers. The strip is hidden because item_report_row also serves the
        // summary report, which fills it.
        holder.markersLayout.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return stopList.size();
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
