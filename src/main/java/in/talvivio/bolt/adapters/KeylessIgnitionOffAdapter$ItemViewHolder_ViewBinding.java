package in.talvivio.bolt.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class KeylessIgnitionOffAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private KeylessIgnitionOffAdapter.ItemViewHolder target;

  public KeylessIgnitionOffAdapter$ItemViewHolder_ViewBinding(
      KeylessIgnitionOffAdapter.ItemViewHolder target, View view) {
    this.target = target;

    target.vehicleName = Utils.findRequiredViewAsType(view, R.id.text_vehicleNameImmobilized, "field 'vehicleName'", TextView.class);
    target.immobilizeSwitch = Utils.findRequiredViewAsType(view, R.id.toggle_immobilizeVehicleSwitch, "field 'immobilizeSwitch'", ToggleButton.class);
    target.vehicleRow = Utils.findRequiredViewAsType(view, R.id.layout_immobilizeVehicleRow, "field 'vehicleRow'", LinearLayout.class);
    target.img_ble = Utils.findRequiredViewAsType(view, R.id.img_ble, "field 'img_ble'", ImageView.class);
  }

  @Override
  public void unbind() {
    KeylessIgnitionOffAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vehicleName = null;
    target.immobilizeSwitch = null;
    target.vehicleRow = null;
    target.img_ble = null;
  }
}
