/*
 * Connects BoltParkingModeFragment's annotated fields and handlers to views in its inflated
 * layout. The constructor looks up three required views into the fragment's fields. It attaches
 * debounced click listeners to the info and refresh images and a TextWatcher whose
 * afterTextChanged forwards to onTextChanged. The listened views and the watcher are kept so
 * unbind can detach exactly what was attached. Unbind may run only once per binding.
 */
package in.talvivio.bolt.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class BoltParkingModeFragment_ViewBinding implements Unbinder {
  private BoltParkingModeFragment target;

  /**
   * The listened views are held only so unbind can remove their listeners later.
   */
  private View view7f0a029f;

  private View view7f0a02a9;

  private View view7f0a0168;

  private TextWatcher view7f0a0168TextWatcher;

  @UiThread
  public BoltParkingModeFragment_ViewBinding(final BoltParkingModeFragment target, View source) {
    this.target = target;

    View view;
    // A missing view, or one of the wrong type, throws here, and the message names the field.
    target.mVehicleList = Utils.findRequiredViewAsType(source, R.id.list_parkingModeVehicleList, "field 'mVehicleList'", RecyclerView.class);
    target.parkingModeState = Utils.findRequiredViewAsType(source, R.id.text_parkingModeState, "field 'parkingModeState'", TextView.class);
    target.parkingModeIcon = Utils.findRequiredViewAsType(source, R.id.img_parkingModeMainIcon, "field 'parkingModeIcon'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.img_parkingModeInfo, "method 'onClickParkingInfo'");
    view7f0a029f = view;
    // The debouncing listener ignores rapid repeat clicks, so a double tap does not start two
    // refreshes or open two dialogs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickParkingInfo();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_refreshParkingMode, "method 'onClickRefreshParkingMode'");
    view7f0a02a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRefreshParkingMode();
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_searchVehicleParkingMode, "method 'onTextChanged'");
    view7f0a0168 = view;
    // Only afterTextChanged forwards, matching the AFTER_TEXT_CHANGED binding; the other two
    // callbacks are left empty.
    view7f0a0168TextWatcher = new TextWatcher() {
      @Override
      public void afterTextChanged(Editable p0) {
        // Casts the Editable to the CharSequence parameter of the fragment method.
        target.onTextChanged(Utils.castParam(p0, "afterTextChanged", 0, "onTextChanged", 0, CharSequence.class));
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a0168TextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltParkingModeFragment target = this.target;
    // A second unbind throws instead of nulling fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mVehicleList = null;
    target.parkingModeState = null;
    target.parkingModeIcon = null;

    // Removing the listeners drops their references to the fragment. The watcher is removed with
    // the same instance that was added.
    view7f0a029f.setOnClickListener(null);
    view7f0a029f = null;
    view7f0a02a9.setOnClickListener(null);
    view7f0a02a9 = null;
    ((TextView) view7f0a0168).removeTextChangedListener(view7f0a0168TextWatcher);
    view7f0a0168TextWatcher = null;
    view7f0a0168 = null;
  }
}
