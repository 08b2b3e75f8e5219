/*
 * Connects BoltMainActivity's tab bar: seventeen fields receive their views by id, and the five
 * tab layouts (notifications, parking mode, tools, vehicles, tracking) each get a debounced click
 * listener calling the matching onClick method. The two-argument constructor does the lookups
 * under source and throws with the field or method named when a view is missing or of the wrong
 * type; the one-argument form searches the window's decor view. unbind clears all seventeen fields
 * and the five listeners, and may be called only once.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltMainActivity declares with butterknife annotations; unbind
 * releases them again.
 */
public class BoltMainActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which marks the bindings as cleared.
   */
  private BoltMainActivity target;

  /**
   * The five view* fields keep the tab layouts only so that unbind can remove their listeners.
   */
  private View viewLayoutNotifications;

  private View viewLayoutParkingMode;

  private View viewLayoutBoltTools;

  private View viewLayoutVehicles;

  private View viewLayoutTracking;

  @UiThread
  public BoltMainActivity_ViewBinding(BoltMainActivity target) {
    // setContentView must have run first, or the required views are not found in the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltMainActivity_ViewBinding(final BoltMainActivity target, View source) {
    this.target = target;

    View view;
    // Each image and text pair belongs to one tab; findRequiredViewAsType also checks the view's
    // class and throws with the field named on a mismatch.
    target.mapImage = Utils.findRequiredViewAsType(source, R.id.img_mapPage, "field 'mapImage'", AppCompatImageView.class);
    target.addVehicleImage = Utils.findRequiredViewAsType(source, R.id.img_addOrViewVehiclePage, "field 'addVehicleImage'", AppCompatImageView.class);
    target.boltToolsImage = Utils.findRequiredViewAsType(source, R.id.img_boltToolsPage, "field 'boltToolsImage'", AppCompatImageView.class);
    target.notificationImage = Utils.findRequiredViewAsType(source, R.id.img_notificationPage, "field 'notificationImage'", AppCompatImageView.class);
    target.parkingImage = Utils.findRequiredViewAsType(source, R.id.img_parkingModeMain, "field 'parkingImage'", AppCompatImageView.class);
    target.textTracking = Utils.findRequiredViewAsType(source, R.id.text_tracking, "field 'textTracking'", TextView.class);
    target.textVehicles = Utils.findRequiredViewAsType(source, R.id.text_vehicles, "field 'textVehicles'", TextView.class);
    target.textNotifications = Utils.findRequiredViewAsType(source, R.id.text_notifications, "field 'textNotifications'", TextView.class);
    target.textParking = Utils.findRequiredViewAsType(source, R.id.text_parkingModeMain, "field 'textParking'", TextView.class);
    target.textBoltTools = Utils.findRequiredViewAsType(source, R.id.text_boltTools, "field 'textBoltTools'", TextView.class);
    target.tapBarLayout = Utils.findRequiredViewAsType(source, R.id.layout_mainTapBar, "field 'tapBarLayout'", LinearLayout.class);
    // Each tab layout is both a field and a click target, so it is found once as a View, cast for
    // the field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.layout_notifications, "field 'notificationsLayout' and method 'onClickNotifications'");
    target.notificationsLayout = Utils.castView(view, R.id.layout_notifications, "field 'notificationsLayout'", LinearLayout.class);
    viewLayoutNotifications = view;
    // The debounce drops a click that follows another too quickly, so a fast double tap on a tab
    // calls its handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotifications();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_parkingMode, "field 'parkingLayout' and method 'onClickParkingMode'");
    target.parkingLayout = Utils.castView(view, R.id.layout_parkingMode, "field 'parkingLayout'", LinearLayout.class);
    viewLayoutParkingMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickParkingMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_boltTools, "field 'toolsLayout' and method 'onClickBoltTools'");
    target.toolsLayout = Utils.castView(view, R.id.layout_boltTools, "field 'toolsLayout'", LinearLayout.class);
    viewLayoutBoltTools = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBoltTools();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_vehicles, "field 'vehicleLayout' and method 'onClickAddViewVehicle'");
    target.vehicleLayout = Utils.castView(view, R.id.layout_vehicles, "field 'vehicleLayout'", LinearLayout.class);
    viewLayoutVehicles = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddViewVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_tracking, "field 'trackingLayout' and method 'onClickMapPage'");
    target.trackingLayout = Utils.castView(view, R.id.layout_tracking, "field 'trackingLayout'", LinearLayout.class);
    viewLayoutTracking = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMapPage();
      }
    });
    // The field layout_mainFrame is filled from the view with id layout_mainLinear, cast as a
    // LinearLayout; it has no handler.
    target.layout_mainFrame = Utils.findRequiredViewAsType(source, R.id.layout_mainLinear, "field 'layout_mainFrame'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltMainActivity target = this.target;
    // A second unbind finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Releases all seventeen view fields so the Activity keeps no views after unbinding.
    target.mapImage = null;
    target.addVehicleImage = null;
    target.boltToolsImage = null;
    target.notificationImage = null;
    target.parkingImage = null;
    target.textTracking = null;
    target.textVehicles = null;
    target.textNotifications = null;
    target.textParking = null;
    target.textBoltTools = null;
    target.tapBarLayout = null;
    target.notificationsLayout = null;
    target.parkingLayout = null;
    target.toolsLayout = null;
    target.vehicleLayout = null;
    target.trackingLayout = null;
    target.layout_mainFrame = null;

    // Listeners go before the references, because each anonymous listener holds the Activity and
    // would keep it reachable through a surviving view.
    viewLayoutNotifications.setOnClickListener(null);
    viewLayoutNotifications = null;
    viewLayoutParkingMode.setOnClickListener(null);
    viewLayoutParkingMode = null;
    viewLayoutBoltTools.setOnClickListener(null);
    viewLayoutBoltTools = null;
    viewLayoutVehicles.setOnClickListener(null);
    viewLayoutVehicles = null;
    viewLayoutTracking.setOnClickListener(null);
    viewLayoutTracking = null;
  }
}
