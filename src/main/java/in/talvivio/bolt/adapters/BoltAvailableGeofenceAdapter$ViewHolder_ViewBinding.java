/*
 * Stores a BoltAvailableGeofenceAdapter row holder's name text, switch, type image and row layout
 * by id under the row view, and nulls the four fields on unbind. No click handlers are bound here.
 * With only the two-argument constructor, the caller supplies the inflated row view.
 */
package in.talvivio.bolt.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltAvailableGeofenceAdapter.ViewHolder declares with
 * butterknife annotations; unbind releases them again.
 */
public class BoltAvailableGeofenceAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BoltAvailableGeofenceAdapter.ViewHolder target;

  @UiThread
  public BoltAvailableGeofenceAdapter$ViewHolder_ViewBinding(BoltAvailableGeofenceAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.geofenceName = Utils.findRequiredViewAsType(source, R.id.text_availableGeoText, "field 'geofenceName'", TextView.class);
    // The view at img_availableGeoSwitch must be a ToggleButton; any other class there makes this
    // lookup throw IllegalStateException.
    target.geofenceSwitch = Utils.findRequiredViewAsType(source, R.id.img_availableGeoSwitch, "field 'geofenceSwitch'", ToggleButton.class);
    target.geofenceType = Utils.findRequiredViewAsType(source, R.id.img_availbaleGeoType, "field 'geofenceType'", ImageView.class);
    target.layout_vehicleGeofence = Utils.findRequiredViewAsType(source, R.id.layout_vehicleGeofence, "field 'layout_vehicleGeofence'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltAvailableGeofenceAdapter.ViewHolder target = this.target;
    // Unbind may run only once, since the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.geofenceName = null;
    target.geofenceSwitch = null;
    target.geofenceType = null;
    target.layout_vehicleGeofence = null;
  }
}
