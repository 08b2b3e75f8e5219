/*
 * Fills the weekly distance chart, the weekly and monthly distance texts and the vehicle name of
 * DashboardDistanceAdapter.ItemViewHolder from its row view, and nulls them on unbind. Each lookup
 * requires that id to exist in source with the matching view type; otherwise construction fails
 * and names the field.
 */
package in.talvivio.bolt.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.mikephil.charting.charts.LineChart;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that DashboardDistanceAdapter.ItemViewHolder declares with
 * butterknife annotations; unbind releases them again.
 */
public class DashboardDistanceAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private DashboardDistanceAdapter.ItemViewHolder target;

  @UiThread
  public DashboardDistanceAdapter$ItemViewHolder_ViewBinding(DashboardDistanceAdapter.ItemViewHolder target,
      View source) {
    // The holder is kept so unbind can clear the same four fields later.
    this.target = target;

    target.chart_distanceWeekly = Utils.findRequiredViewAsType(source, R.id.chart_distanceWeekly, "field 'chart_distanceWeekly'", LineChart.class);
    target.txt_distanceWeekly = Utils.findRequiredViewAsType(source, R.id.txt_distanceWeekly, "field 'txt_distanceWeekly'", TextView.class);
    target.txt_distanceMonthly = Utils.findRequiredViewAsType(source, R.id.txt_distanceMonthly, "field 'txt_distanceMonthly'", TextView.class);
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.text_distanceVehcileName, "field 'vehicleName'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardDistanceAdapter.ItemViewHolder target = this.target;
    // After one unbind, target is null, so a repeated call throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.chart_distanceWeekly = null;
    target.txt_distanceWeekly = null;
    target.txt_distanceMonthly = null;
    target.vehicleName = null;
  }
}
