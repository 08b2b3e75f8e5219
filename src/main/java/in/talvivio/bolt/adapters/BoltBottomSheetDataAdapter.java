/*
 * A two-page RecyclerView adapter that fills one row layout with a title and six label and value
 * pairs, all taken from a single trip-data pojo. onCreateViewHolder inflates
 * item_bottom_sheet_data, the holder looks up its title and six label and value views once, and
 * onBindViewHolder chooses the page's texts by position and writes each pair through set. Apart
 * from the pojo reference, the adapter keeps no state.
 */
package in.talvivio.bolt.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BottomSheetTripDataPojo;

/**
 * The two swipeable pages of the map bottom sheet: page 0 the trips (current, last, today's
 * distance and the ignition time), page 1 today's driving stats. The pojo is read on every bind,
 * so the caller refills it and calls notifyDataSetChanged.
 */
public class BoltBottomSheetDataAdapter extends RecyclerView.Adapter<BoltBottomSheetDataAdapter.PageViewHolder> {

    /**
     * Held by reference and never replaced, so each bind shows whatever the pojo holds at that
     * moment.
     */
    private BottomSheetTripDataPojo data;

    public BoltBottomSheetDataAdapter(BottomSheetTripDataPojo data) {
        this.data = data;
    }

    @NonNull
    @Override
    public PageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bottom_sheet_data, parent, false);
        return new PageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PageViewHolder holder, int position) {
        // Position 0 is the trip page. Any other position is the daily stats page, and with a
        // count of 2 that can only be position 1.
        if (position == 0) {
            holder.title.setText(data.isIgnition() ? "Trip (ignition on)" : "Trip (ignition off)");
            holder.set(0, "Trip distance", data.getCurrentTripDistance());
            holder.set(1, "Trip duration", data.getCurrentTripDuration());
            holder.set(2, "Last trip distance", data.getLastTripDistance());
            holder.set(3, "Last trip duration", data.getLastTripDuration());
            // The pojo's own label is used when it has one. A null label falls back to the fixed
            // text, while an empty label is shown as it is.
            holder.set(4, data.getIgnitionTimeLabel() == null ? "Ignition since" : data.getIgnitionTimeLabel(),
                    data.getIgnitionTime());
            holder.set(5, "Today's distance", data.getTotalDailyDist());
        } else {
            holder.title.setText("Today");
            holder.set(0, "Moving time", data.getMovingTime());
            holder.set(1, "Idle time", data.getIdleTime());
            holder.set(2, "Engine time", data.getEngineTime());
            holder.set(3, "Stops", data.getStopCountString());
            holder.set(4, "Max speed", data.getMaximumSpeed());
            holder.set(5, "Average speed", data.getAverageSpeed());
        }
    }

    @Override
    public int getItemCount() {
        // The page count is fixed and does not depend on the pojo's contents.
        return 2;
    }

    class PageViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        /**
         * Each array has six slots, matching the indexes 0 to 5 that onBindViewHolder passes to
         * set. An index outside that range throws ArrayIndexOutOfBoundsException.
         */
        TextView[] labels = new TextView[6];
        TextView[] values = new TextView[6];

        PageViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.text_sheetDataTitle);
            int[] labelIds = {R.id.text_sheetDataLabel1, R.id.text_sheetDataLabel2, R.id.text_sheetDataLabel3,
                    R.id.text_sheetDataLabel4, R.id.text_sheetDataLabel5, R.id.text_sheetDataLabel6};
            int[] valueIds = {R.id.text_sheetDataValue1, R.id.text_sheetDataValue2, R.id.text_sheetDataValue3,
                    R.id.text_sheetDataValue4, R.id.text_sheetDataValue5, R.id.text_sheetDataValue6};
            // labelIds[i] is paired with valueIds[i], so slot i of both arrays belongs to the same
            // row of the layout.
            for (int i = 0; i < 6; i++) {
                labels[i] = view.findViewById(labelIds[i]);
                values[i] = view.findViewById(valueIds[i]);
            }
        }

        /**
         * Values the sheet has not received yet show as "N/A".
         */
        void set(int index, String label, String value) {
            labels[index].setText(label);
            // Both null and empty strings count as missing. Text made only of whitespace is shown
            // unchanged.
            values[index].setText(value == null || value.isEmpty() ? "N/A" : value);
        }
    }
}
