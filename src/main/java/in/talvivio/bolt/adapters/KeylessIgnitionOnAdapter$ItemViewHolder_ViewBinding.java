package in.talvivio.bolt.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Generated binding for ItemViewHolder. It assigns the four annotated fields from the inflated
 * row, and unbind() clears them.
 */
public class KeylessIgnitionOnAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private KeylessIgnitionOnAdapter.ItemViewHolder target;

  public KeylessIgnitionOnAdapter$ItemViewHolder_ViewBinding(KeylessIgnitionOnAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Throws IllegalStateException if the layout lacks a view with this id or that view has
    // another type. The message names the field.
    target.vehicleName = Utils.findRequiredViewAsType(source, R.id.text_vehicleNameImmobilized, "field 'vehicleName'", TextView.class);
    target.immobilizeSwitch = Utils.findRequiredViewAsType(source, R.id.toggle_immobilizeVehicleSwitch, "field 'immobilizeSwitch'", ToggleButton.class);
    target.vehicleRow = Utils.findRequiredViewAsType(source, R.id.layout_immobilizeVehicleRow, "field 'vehicleRow'", LinearLayout.class);
    target.img_ble = Utils.findRequiredViewAsType(source, R.id.img_ble, "field 'img_ble'", ImageView.class);
  }

  @Override
  public void unbind() {
    KeylessIgnitionOnAdapter.ItemViewHolder target = this.target;
    // A second unbind() throws, because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleName = null;
    target.immobilizeSwitch = null;
    target.vehicleRow = null;
    target.img_ble = null;
  }
}
