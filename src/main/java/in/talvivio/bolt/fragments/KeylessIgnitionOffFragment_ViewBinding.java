/*
 * Connects KeylessIgnitionOffFragment to its inflated view through ButterKnife. The constructor
 * looks up the recycler view, the button image and the search field, then wires the click and
 * text-change listeners. unbind reverses this and clears the fragment's view fields.
 */
package in.talvivio.bolt.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class KeylessIgnitionOffFragment_ViewBinding implements Unbinder {
  private KeylessIgnitionOffFragment target;

  /**
   * Kept so unbind can detach the click listener.
   */
  private View view7f0a0295;

  private View view7f0a015e;

  /**
   * Kept so unbind can remove this exact watcher from the search field.
   */
  private TextWatcher view7f0a015eTextWatcher;

  public KeylessIgnitionOffFragment_ViewBinding(final KeylessIgnitionOffFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the layout lacks the view or it has another type, so a
    // layout change fails at bind time.
    target.mImmobilizedVehicleRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_immobilizeVehicleList, "field 'mImmobilizedVehicleRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_mobilizeAllVehicles, "field 'mMobilizeAllVehicles' and method 'onClickMobilizeAllVehicles'");
    target.mMobilizeAllVehicles = Utils.castView(view, R.id.img_mobilizeAllVehicles, "field 'mMobilizeAllVehicles'", ImageView.class);
    view7f0a0295 = view;
    // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not run the
    // handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMobilizeAllVehicles();
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_searchImmobilizedVehicle, "method 'onTextChanged'");
    view7f0a015e = view;
    // Only onTextChanged is forwarded; the other two callbacks do nothing.
    view7f0a015eTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a015eTextWatcher);
  }

  @Override
  public void unbind() {
    KeylessIgnitionOffFragment target = this.target;
    // A second unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImmobilizedVehicleRecyclerView = null;
    target.mMobilizeAllVehicles = null;

    // Removing the listeners stops them from holding the fragment after unbinding.
    view7f0a0295.setOnClickListener(null);
    view7f0a0295 = null;
    ((TextView) view7f0a015e).removeTextChangedListener(view7f0a015eTextWatcher);
    view7f0a015eTextWatcher = null;
    view7f0a015e = null;
  }
}
