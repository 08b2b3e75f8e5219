/*
 * Shows one card per tracker with its name, its monthly and weekly distance totals and a line
 * chart of its distances, all read from RealmManager by device id. onBindViewHolder makes three
 * lookups with the same id string and passes the list to updateChart. updateChart turns the list
 * into MPAndroidChart points and styles the line, the value labels and both axes with white text.
 * Nothing is cached, so every rebind of a card queries again.
 */
package in.talvivio.bolt.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltDistanceReportPojo;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.managers.RealmManager;

import java.util.ArrayList;
import java.util.List;

public class DashboardDistanceAdapter extends RecyclerView.Adapter<DashboardDistanceAdapter.ItemViewHolder> {

    private Context mContext;
    /**
     * One card per entry. Each entry's device id, converted to a String, is the key for all three
     * RealmManager lookups.
     */
    private ArrayList<TrackerData> trackerList;

    public DashboardDistanceAdapter(Context context, ArrayList<TrackerData> trackerDataArrayList) {
        this.mContext = context;
        this.trackerList = trackerDataArrayList;
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_row_dash_distance,
                parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        TrackerData data = trackerList.get(position);
        // Fetched again each time a card is bound, for example when it scrolls back into view. The
        // list order sets the left-to-right order of the chart points.
        ArrayList<BoltDistanceReportPojo> boltDistanceList = RealmManager
                .getInstance().getWeekDistanceList(String.valueOf(data.getDeviceid()));

        holder.vehicleName.setText(data.getName());
        holder.txt_distanceMonthly.setText(RealmManager.getInstance()
                .getMonthlyDistance(String.valueOf(data.getDeviceid()))
        );
        holder.txt_distanceWeekly.setText(RealmManager.getInstance()
                .getWeeklyDistance(String.valueOf(data.getDeviceid()))
        );
        updateChart(boltDistanceList, holder.chart_distanceWeekly);
    }

    /**
     * X values start at 1. For example, distances "12.5", "0" and "30" become points (1, 12.5),
     * (2, 0) and (3, 30). Each distance must parse as a float, or Float.parseFloat throws and the
     * bind fails.
     */
    private void updateChart(ArrayList<BoltDistanceReportPojo> list, LineChart lineChart) {
        ArrayList<Entry> values = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            values.add(new Entry(i + 1, Float.parseFloat(list.get(i).getDistance())));
        }
        LineDataSet d = new LineDataSet(values, "Distance");
        // LINEAR mode joins the points with straight segments.
        d.setMode(LineDataSet.Mode.LINEAR);
        d.setCubicIntensity(0.2f);
        d.setDrawFilled(false);
        d.setDrawCircles(true);
        d.setLineWidth(1.8f);
        d.setCircleRadius(4f);
        d.setCircleColor(Color.WHITE);
        d.setHighLightColor(Color.WHITE);

        lineChart.getDescription().setEnabled(false);
        lineChart.getLegend().setTextColor(Color.WHITE);
        // Only the line itself takes the app color. Circles, highlight and value labels stay
        // white.
        d.setColor(mContext.getResources().getColor(R.color.lightGreen));
        d.setDrawHorizontalHighlightIndicator(false);

        LineData data = new LineData(d);
        data.setValueTextSize(10f);
        List<Integer> colorList = new ArrayList<>();
        colorList.add(Color.WHITE);
        data.setValueTextColors(colorList);
        data.setDrawValues(true);
        XAxis x = lineChart.getXAxis();
        x.setPosition(XAxis.XAxisPosition.BOTTOM);
        x.setTextSize(10f);
        x.setTextColor(Color.WHITE);
        x.setDrawAxisLine(true);
        x.setDrawGridLines(false);
        // Forcing the count to the list size spreads exactly that many labels evenly across the x
        // range, so seven entries give seven evenly spaced labels.
        x.setLabelCount(list.size(), true);

        // Y values are unlabeled on both sides. Only the right axis draws grid lines, and both
        // axes draw a zero line.
        YAxis yLeft = lineChart.getAxisLeft();
        yLeft.setDrawLabels(false);
        yLeft.setDrawAxisLine(false);
        yLeft.setDrawGridLines(false);
        yLeft.setDrawZeroLine(true);

        YAxis yRight = lineChart.getAxisRight();
        yRight.setDrawLabels(false);
        yRight.setDrawAxisLine(false);
        yRight.setDrawGridLines(true);
        yRight.setDrawZeroLine(true);

        // setData replaces whatever the recycled chart showed before, and invalidate makes the
        // chart redraw with the new data.
        lineChart.setData(data);
        lineChart.invalidate();
    }

    @Override
    public int getItemCount() {
        return trackerList.size();
    }

    /**
     * The chart and the three text views must exist under these ids in item_row_dash_distance, or
     * ButterKnife binding fails.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.chart_distanceWeekly)
        LineChart chart_distanceWeekly;
        @BindView(R.id.txt_distanceWeekly)
        TextView txt_distanceWeekly;
        @BindView(R.id.txt_distanceMonthly)
        TextView txt_distanceMonthly;
        @BindView(R.id.text_distanceVehcileName)
        TextView vehicleName;

        ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
