/*
 * Wires the thirteen views of one vehicle list row into the fields of a
 * VehicleListAdapter.ItemViewHolder and clears them again. The constructor looks each view up by
 * id in the inflated row and stores it on the holder. unbind later nulls the same fields so the
 * holder stops referencing them, and it may run only once per binding.
 */
package in.talvivio.bolt.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class VehicleListAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  /**
   * Holder being filled; unbind sets it to null, which is how a second unbind is detected.
   */
  private VehicleListAdapter.ItemViewHolder target;

  /**
   * Must run on the UI thread; source is the row view the holder was created with, and every
   * lookup below searches its hierarchy.
   */
  @UiThread
  public VehicleListAdapter$ItemViewHolder_ViewBinding(VehicleListAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is absent from the layout or
    // the view is not of the given class, so the layout and the holder fields must stay in step.
    target.textVehicleName = Utils.findRequiredViewAsType(source, R.id.text_vehicleName, "field 'textVehicleName'", TextView.class);
    target.vehicleUpdateTime = Utils.findRequiredViewAsType(source, R.id.text_vehicleLastUpdateTime, "field 'vehicleUpdateTime'", TextView.class);
    target.lastIgnitionTimeUpdate = Utils.findRequiredViewAsType(source, R.id.text_lastIgnitionTimeUpdate, "field 'lastIgnitionTimeUpdate'", TextView.class);
    target.address = Utils.findRequiredViewAsType(source, R.id.text_vehicleListAddress, "field 'address'", TextView.class);
    target.text_vehicleTotalDist = Utils.findRequiredViewAsType(source, R.id.text_vehicleTotalDist, "field 'text_vehicleTotalDist'", TextView.class);
    target.text_vehicleCurrentSpeed = Utils.findRequiredViewAsType(source, R.id.text_vehicleCurrentSpeed, "field 'text_vehicleCurrentSpeed'", TextView.class);
    target.text_vehiclePrevOdo = Utils.findRequiredViewAsType(source, R.id.text_vehiclePrevOdo, "field 'text_vehiclePrevOdo'", TextView.class);
    target.txt_Ac_doorlabel = Utils.findRequiredViewAsType(source, R.id.txt_Ac_doorlabel, "field 'txt_Ac_doorlabel'", TextView.class);
    target.img_lastIgnitionState = Utils.findRequiredViewAsType(source, R.id.img_lastIgnitionState, "field 'img_lastIgnitionState'", AppCompatImageView.class);
    target.img_vehicleGPSState = Utils.findRequiredViewAsType(source, R.id.img_vehicleGPSState, "field 'img_vehicleGPSState'", AppCompatImageView.class);
    target.img_vehicleNetworkState = Utils.findRequiredViewAsType(source, R.id.img_vehicleNetworkState, "field 'img_vehicleNetworkState'", AppCompatImageView.class);
    target.img_vehicleACState = Utils.findRequiredViewAsType(source, R.id.img_vehicleACState, "field 'img_vehicleACState'", AppCompatImageView.class);
    target.card_mainList = Utils.findRequiredViewAsType(source, R.id.card_mainList, "field 'card_mainList'", CardView.class);
  }

  /**
   * CallSuper requires any subclass override to call this, so the holder fields are still cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    VehicleListAdapter.ItemViewHolder target = this.target;
    // A second call finds target already null and fails loudly instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the binding itself drops its reference to the holder even
    // though the holder's fields are nulled afterwards.
    this.target = null;

    target.textVehicleName = null;
    target.vehicleUpdateTime = null;
    target.lastIgnitionTimeUpdate = null;
    target.address = null;
    target.text_vehicleTotalDist = null;
    target.text_vehicleCurrentSpeed = null;
    target.text_vehiclePrevOdo = null;
    target.txt_Ac_doorlabel = null;
    target.img_lastIgnitionState = null;
    target.img_vehicleGPSState = null;
    target.img_vehicleNetworkState = null;
    target.img_vehicleACState = null;
    target.card_mainList = null;
  }
}
