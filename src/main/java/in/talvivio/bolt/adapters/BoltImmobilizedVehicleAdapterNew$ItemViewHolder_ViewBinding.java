/*
 * Binds the row holder of the immobilized-vehicle list. The constructor looks up four required
 * views in the source view and assigns them to the holder's fields, and unbind clears the same
 * four fields. The holder is kept in target so that unbind knows which holder to clear and can
 * tell whether it has already run.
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
 * Binds the views and handlers that BoltImmobilizedVehicleAdapterNew.ItemViewHolder declares with
 * butterknife annotations; unbind releases them again.
 */
public class BoltImmobilizedVehicleAdapterNew$ItemViewHolder_ViewBinding implements Unbinder {
  private BoltImmobilizedVehicleAdapterNew.ItemViewHolder target;

  @UiThread
  public BoltImmobilizedVehicleAdapterNew$ItemViewHolder_ViewBinding(BoltImmobilizedVehicleAdapterNew.ItemViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws when an id is not found or the view has another type. The
    // quoted text names the field in that error.
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.text_vehicleNameImmobilized, "field 'vehicleName'", TextView.class);
    target.vehicleRow = Utils.findRequiredViewAsType(source, R.id.layout_immobilizeVehicleRow, "field 'vehicleRow'", LinearLayout.class);
    target.immobilizeSwitch = Utils.findRequiredViewAsType(source, R.id.toggle_immobilizeVehicleSwitch, "field 'immobilizeSwitch'", ToggleButton.class);
    target.img_ble = Utils.findRequiredViewAsType(source, R.id.img_ble, "field 'img_ble'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltImmobilizedVehicleAdapterNew.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so the binding drops its reference to the holder even
    // though the holder is still used through the local variable.
    this.target = null;

    target.vehicleName = null;
    target.vehicleRow = null;
    target.immobilizeSwitch = null;
    target.img_ble = null;
  }
}
