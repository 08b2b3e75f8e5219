/*
 * Binds ReachabilityActivity to its layout. Eleven views go into activity fields, and seven views
 * get click listeners that call activity methods; one of these, the submit button, has no field.
 * Each clickable view is found, cast into its field, kept and given a listener, in that order.
 * Unbind reverses this by nulling all eleven fields and clearing the seven listeners, and it may
 * run only once.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that ReachabilityActivity declares with butterknife annotations;
 * unbind releases them again.
 */
public class ReachabilityActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeat unbind is detected.
   */
  private ReachabilityActivity target;

  /**
   * Held only so unbind can remove this view's listener; the six view fields after it serve the
   * same purpose.
   */
  private View viewTxtSelectVehicle;

  private View viewTxtSelectDateAndTime;

  private View viewTxtReachabilityGoogleAddress;

  private View viewToggleNewLocation;

  private View viewToggleExistingGeofence;

  private View viewTxtSelectGeofence;

  private View viewBtnSubmitReachabilityAlert;

  @UiThread
  public ReachabilityActivity_ViewBinding(ReachabilityActivity target) {
    // The decor view is used as the search root, so the activity must have set its content view
    // first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReachabilityActivity_ViewBinding(final ReachabilityActivity target, View source) {
    this.target = target;

    View view;
    // If the id is absent, findRequiredView throws IllegalStateException with this description;
    // the method name in it is written exactly as the activity's method.
    view = Utils.findRequiredView(source, R.id.txtSelectVehicle, "field 'txtSelectVehicle' and method 'oncLickSelectVehicle'");
    target.txtSelectVehicle = Utils.castView(view, R.id.txtSelectVehicle, "field 'txtSelectVehicle'", TextView.class);
    viewTxtSelectVehicle = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.oncLickSelectVehicle();
      }
    });
    // toggleNotifications and, below, toggleEmail are bound as fields only, with no listener
    // attached here.
    target.toggleNotifications = Utils.findRequiredViewAsType(source, R.id.toggleNotifications, "field 'toggleNotifications'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.txtSelectDateAndTime, "field 'txtSelectDateAndTime' and method 'openDateAndTime'");
    target.txtSelectDateAndTime = Utils.castView(view, R.id.txtSelectDateAndTime, "field 'txtSelectDateAndTime'", TextView.class);
    viewTxtSelectDateAndTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openDateAndTime();
      }
    });
    target.toggleEmail = Utils.findRequiredViewAsType(source, R.id.toggleEmail, "field 'toggleEmail'", ToggleButton.class);
    view = Utils.findRequiredView(source, R.id.txtReachabilityGoogleAddress, "field 'txtReachabilityGoogleAddress' and method 'onClickGoogleAddress'");
    target.txtReachabilityGoogleAddress = Utils.castView(view, R.id.txtReachabilityGoogleAddress, "field 'txtReachabilityGoogleAddress'", TextView.class);
    viewTxtReachabilityGoogleAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoogleAddress();
      }
    });
    target.edtReachabilityRadius = Utils.findRequiredViewAsType(source, R.id.edtReachabilityRadius, "field 'edtReachabilityRadius'", EditText.class);
    // ToggleButton flips its checked state before its click listener runs, so setToggleNewLocation
    // sees the new state; the existing-geofence toggle below behaves the same.
    view = Utils.findRequiredView(source, R.id.toggleNewLocation, "field 'toggleNewLocation' and method 'setToggleNewLocation'");
    target.toggleNewLocation = Utils.castView(view, R.id.toggleNewLocation, "field 'toggleNewLocation'", ToggleButton.class);
    viewToggleNewLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setToggleNewLocation();
      }
    });
    // The two layouts are plain fields with no handler, stored for the activity to use.
    target.layoutNewLocation = Utils.findRequiredViewAsType(source, R.id.layoutNewLocation, "field 'layoutNewLocation'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.toggleExistingGeofence, "field 'toggleExistingGeofence' and method 'setToggleExistingGeofence'");
    target.toggleExistingGeofence = Utils.castView(view, R.id.toggleExistingGeofence, "field 'toggleExistingGeofence'", ToggleButton.class);
    viewToggleExistingGeofence = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setToggleExistingGeofence();
      }
    });
    target.layoutExistingGeofence = Utils.findRequiredViewAsType(source, R.id.layoutExistingGeofence, "field 'layoutExistingGeofence'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txtSelectGeofence, "field 'txtSelectGeofence' and method 'selectGeofence'");
    target.txtSelectGeofence = Utils.castView(view, R.id.txtSelectGeofence, "field 'txtSelectGeofence'", TextView.class);
    viewTxtSelectGeofence = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectGeofence();
      }
    });
    // The submit button is bound by method only; it has no field on the activity.
    view = Utils.findRequiredView(source, R.id.btnSubmitReachabilityAlert, "method 'postReachability'");
    viewBtnSubmitReachabilityAlert = view;
    // DebouncingOnClickListener ignores clicks until its posted re-enable runs, so a rapid double
    // tap calls postReachability once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.postReachability();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ReachabilityActivity target = this.target;
    // Throws if unbind already ran, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // All eleven fields are nulled, including those that have no listener.
    target.txtSelectVehicle = null;
    target.toggleNotifications = null;
    target.txtSelectDateAndTime = null;
    target.toggleEmail = null;
    target.txtReachabilityGoogleAddress = null;
    target.edtReachabilityRadius = null;
    target.toggleNewLocation = null;
    target.layoutNewLocation = null;
    target.toggleExistingGeofence = null;
    target.layoutExistingGeofence = null;
    target.txtSelectGeofence = null;

    // Each of the seven listeners is removed, including the submit button's, which had no field to
    // clear.
    viewTxtSelectVehicle.setOnClickListener(null);
    viewTxtSelectVehicle = null;
    viewTxtSelectDateAndTime.setOnClickListener(null);
    viewTxtSelectDateAndTime = null;
    viewTxtReachabilityGoogleAddress.setOnClickListener(null);
    viewTxtReachabilityGoogleAddress = null;
    viewToggleNewLocation.setOnClickListener(null);
    viewToggleNewLocation = null;
    viewToggleExistingGeofence.setOnClickListener(null);
    viewToggleExistingGeofence = null;
    viewTxtSelectGeofence.setOnClickListener(null);
    viewTxtSelectGeofence = null;
    viewBtnSubmitReachabilityAlert.setOnClickListener(null);
    viewBtnSubmitReachabilityAlert = null;
  }
}
