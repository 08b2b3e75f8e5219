/*
 * Connects the dashboard activity's view fields and click handlers to the inflated layout, and
 * releases them again. The constructor looks up each id under the given root and writes the found
 * view into the activity's field. For each clickable id it also keeps the view in a private field
 * and attaches a debouncing listener that forwards to an activity method. Those private fields are
 * read only by unbind, which nulls the activity's view fields and then detaches every listener.
 * The binding must be built after the layout is inflated, and it can be unbound only once: a
 * second unbind throws.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.razerdp.widget.animatedpieview.AnimatedPieView;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltDashboardActivity declares with butterknife annotations;
 * unbind releases them again.
 */
public class BoltDashboardActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the views and click calls. unbind sets this to null, and that null is
   * how a repeated unbind is detected.
   */
  private BoltDashboardActivity target;

  /**
   * Each view field here holds a view that was given a listener, kept only so unbind can clear it.
   * Views bound without a handler get no such field, which leaves fifteen of these.
   */
  private View viewImgPrevVehicle;

  private View viewImgNextVehicle;

  private View viewIcCloseDashboard;

  private View viewTxtInactiveVehicles10Mins;

  private View viewTxtIgnitionOn;

  private View viewTxtIgnitionOff;

  private View viewTextSearchVehicleDashboard;

  private View viewLayoutOffline24Hrs;

  private View viewLayoutTotalVehicles;

  private View viewLayoutIgnitionOffDash;

  private View viewLayoutIgnitionOnDash;

  private View viewLayoutInactive10Mins;

  private View viewIcClearSelectedVehicle;

  private View viewLayoutInsideGeofence;

  private View viewLayoutOutsideGeofence;

  @UiThread
  public BoltDashboardActivity_ViewBinding(BoltDashboardActivity target) {
    // Searches the whole window starting at its decor view, so this must run after the activity's
    // content view is set or every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltDashboardActivity_ViewBinding(final BoltDashboardActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is not under source; the quoted text, naming the field and
    // method, is used only in that error message.
    view = Utils.findRequiredView(source, R.id.img_prevVehicle, "field 'img_prevVehicle' and method 'onClickPrevVehicle'");
    // castView throws if the found view is not an AppCompatImageView, so a change of widget type
    // in the layout fails here at bind time rather than later as a cast error.
    target.img_prevVehicle = Utils.castView(view, R.id.img_prevVehicle, "field 'img_prevVehicle'", AppCompatImageView.class);
    viewImgPrevVehicle = view;
    // After one click the debouncing listener ignores further clicks until a reset posted to the
    // main thread runs, so a fast double tap calls onClickPrevVehicle once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrevVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_nextVehicle, "field 'img_nextVehicle' and method 'onClickNextVehicle'");
    target.img_nextVehicle = Utils.castView(view, R.id.img_nextVehicle, "field 'img_nextVehicle'", AppCompatImageView.class);
    viewImgNextVehicle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNextVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.ic_close_dashboard, "field 'ic_close_dashboard' and method 'closeDashboard'");
    target.ic_close_dashboard = Utils.castView(view, R.id.ic_close_dashboard, "field 'ic_close_dashboard'", AppCompatImageView.class);
    viewIcCloseDashboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeDashboard();
      }
    });
    // Views with no click handler are found and cast in one step. They get no private field, since
    // unbind has no listener to remove from them.
    target.distanceRecycler = Utils.findRequiredViewAsType(source, R.id.list_distanceDashboard, "field 'distanceRecycler'", RecyclerView.class);
    target.txt_total_vehicles = Utils.findRequiredViewAsType(source, R.id.txt_total_vehicles, "field 'txt_total_vehicles'", TextView.class);
    target.txt_inactive_vehicles_24_hrs = Utils.findRequiredViewAsType(source, R.id.txt_inactive_vehicles_24_hrs, "field 'txt_inactive_vehicles_24_hrs'", TextView.class);
    target.txt_total_idle_vehicles = Utils.findRequiredViewAsType(source, R.id.txt_total_idle_vehicles, "field 'txt_total_idle_vehicles'", TextView.class);
    // Eight views, this one among them, share onClickInactiveVehicles. The clicked view p0 is
    // passed on, and it is the only thing that tells these sources apart in the activity.
    view = Utils.findRequiredView(source, R.id.txt_inactive_vehicles_10_mins, "field 'txt_inactive_vehicles_10_mins' and method 'onClickInactiveVehicles'");
    target.txt_inactive_vehicles_10_mins = Utils.castView(view, R.id.txt_inactive_vehicles_10_mins, "field 'txt_inactive_vehicles_10_mins'", TextView.class);
    viewTxtInactiveVehicles10Mins = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    // Same shared handler, but the view is also bound to an activity field, so the activity can
    // both update this text and react to taps on it.
    view = Utils.findRequiredView(source, R.id.txt_ignition_on, "field 'txt_ignition_on' and method 'onClickInactiveVehicles'");
    target.txt_ignition_on = Utils.castView(view, R.id.txt_ignition_on, "field 'txt_ignition_on'", TextView.class);
    viewTxtIgnitionOn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_ignition_off, "field 'txt_ignition_off' and method 'onClickInactiveVehicles'");
    target.txt_ignition_off = Utils.castView(view, R.id.txt_ignition_off, "field 'txt_ignition_off'", TextView.class);
    viewTxtIgnitionOff = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    // The three pie charts are display-only here; no click handler is attached to them.
    target.pieView_ignitionOn = Utils.findRequiredViewAsType(source, R.id.pieView_ignitionOn, "field 'pieView_ignitionOn'", AnimatedPieView.class);
    target.pieView_ignitionOff = Utils.findRequiredViewAsType(source, R.id.pieView_ignitionOff, "field 'pieView_ignitionOff'", AnimatedPieView.class);
    target.pieView_inactive10Mins = Utils.findRequiredViewAsType(source, R.id.pieView_inactive10Mins, "field 'pieView_inactive10Mins'", AnimatedPieView.class);
    target.txt_total_distance = Utils.findRequiredViewAsType(source, R.id.txt_total_distance, "field 'txt_total_distance'", TextView.class);
    target.txt_inside_geofence = Utils.findRequiredViewAsType(source, R.id.txt_inside_geofence, "field 'txt_inside_geofence'", TextView.class);
    target.txt_outside_geofence = Utils.findRequiredViewAsType(source, R.id.txt_outside_geofence, "field 'txt_outside_geofence'", TextView.class);
    // The search text is both a field and a click source; its handler takes no argument, so the
    // clicked view is not passed on.
    view = Utils.findRequiredView(source, R.id.text_searchVehicleDashboard, "field 'text_searchVehicleDashboard' and method 'onClickSearch'");
    target.text_searchVehicleDashboard = Utils.castView(view, R.id.text_searchVehicleDashboard, "field 'text_searchVehicleDashboard'", TextView.class);
    viewTextSearchVehicleDashboard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSearch();
      }
    });
    // Bound only for its click: the activity has no field for this layout, so there is no castView
    // step and any View type is accepted.
    view = Utils.findRequiredView(source, R.id.layout_offline24Hrs, "method 'onClickInactiveVehicles'");
    viewLayoutOffline24Hrs = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_totalVehicles, "method 'onClickInactiveVehicles'");
    viewLayoutTotalVehicles = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ignitionOffDash, "method 'onClickInactiveVehicles'");
    viewLayoutIgnitionOffDash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_ignitionOnDash, "method 'onClickInactiveVehicles'");
    viewLayoutIgnitionOnDash = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_inactive_10_mins, "method 'onClickInactiveVehicles'");
    viewLayoutInactive10Mins = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickInactiveVehicles(p0);
      }
    });
    // onClickClearSearch takes no argument, unlike the shared handlers, so this view's identity is
    // dropped.
    view = Utils.findRequiredView(source, R.id.ic_clear_selected_vehicle, "method 'onClickClearSearch'");
    viewIcClearSelectedVehicle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClearSearch();
      }
    });
    // The inside and outside geofence layouts share onClickGeofence and pass the clicked view so
    // the activity can tell the two apart.
    view = Utils.findRequiredView(source, R.id.layout_insideGeofence, "method 'onClickGeofence'");
    viewLayoutInsideGeofence = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGeofence(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_outsideGeofence, "method 'onClickGeofence'");
    viewLayoutOutsideGeofence = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGeofence(p0);
      }
    });
  }

  /**
   * A subclass overriding unbind must call this one (CallSuper), or the activity fields and
   * listeners below stay set.
   */
  @Override
  @CallSuper
  public void unbind() {
    BoltDashboardActivity target = this.target;
    // On a second call target is already null, so the binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so a later unbind throws even if it comes from inside a
    // listener or a subclass.
    this.target = null;

    // Nulls every activity field the constructor set, so the activity stops holding views after
    // unbind; code reading them afterwards gets null, not a stale view.
    target.img_prevVehicle = null;
    target.img_nextVehicle = null;
    target.ic_close_dashboard = null;
    target.distanceRecycler = null;
    target.txt_total_vehicles = null;
    target.txt_inactive_vehicles_24_hrs = null;
    target.txt_total_idle_vehicles = null;
    target.txt_inactive_vehicles_10_mins = null;
    target.txt_ignition_on = null;
    target.txt_ignition_off = null;
    target.pieView_ignitionOn = null;
    target.pieView_ignitionOff = null;
    target.pieView_inactive10Mins = null;
    target.txt_total_distance = null;
    target.txt_inside_geofence = null;
    target.txt_outside_geofence = null;
    target.text_searchVehicleDashboard = null;

    // Each anonymous listener holds the activity through the captured target. Removing it from the
    // view, then dropping the view, breaks the last reference path from these views back to the
    // activity.
    viewImgPrevVehicle.setOnClickListener(null);
    viewImgPrevVehicle = null;
    viewImgNextVehicle.setOnClickListener(null);
    viewImgNextVehicle = null;
    viewIcCloseDashboard.setOnClickListener(null);
    viewIcCloseDashboard = null;
    viewTxtInactiveVehicles10Mins.setOnClickListener(null);
    viewTxtInactiveVehicles10Mins = null;
    viewTxtIgnitionOn.setOnClickListener(null);
    viewTxtIgnitionOn = null;
    viewTxtIgnitionOff.setOnClickListener(null);
    viewTxtIgnitionOff = null;
    viewTextSearchVehicleDashboard.setOnClickListener(null);
    viewTextSearchVehicleDashboard = null;
    viewLayoutOffline24Hrs.setOnClickListener(null);
    viewLayoutOffline24Hrs = null;
    viewLayoutTotalVehicles.setOnClickListener(null);
    viewLayoutTotalVehicles = null;
    viewLayoutIgnitionOffDash.setOnClickListener(null);
    viewLayoutIgnitionOffDash = null;
    viewLayoutIgnitionOnDash.setOnClickListener(null);
    viewLayoutIgnitionOnDash = null;
    viewLayoutInactive10Mins.setOnClickListener(null);
    viewLayoutInactive10Mins = null;
    viewIcClearSelectedVehicle.setOnClickListener(null);
    viewIcClearSelectedVehicle = null;
    viewLayoutInsideGeofence.setOnClickListener(null);
    viewLayoutInsideGeofence = null;
    viewLayoutOutsideGeofence.setOnClickListener(null);
    viewLayoutOutsideGeofence = null;
  }
}
