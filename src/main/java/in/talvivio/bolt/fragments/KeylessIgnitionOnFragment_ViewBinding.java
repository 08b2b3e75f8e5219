/*
 * Connects KeylessIgnitionOnFragment to its layout. The constructor looks up views in source,
 * stores two of them in the target's fields, and attaches a debounced click listener and a text
 * watcher that forward to the target's handlers. It keeps its own references to the listened views
 * so unbind can detach those listeners and clear the target's fields. unbind works only once; a
 * second call throws.
 */
package in.talvivio.bolt.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that KeylessIgnitionOnFragment declares with butterknife
 * annotations; unbind releases them again.
 */
public class KeylessIgnitionOnFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind; unbind uses it to detect a second call.
   */
  private KeylessIgnitionOnFragment target;

  private View viewImgImmobilizeAllVehicles;

  private View viewEdtSearchMobilizedVehicle;

  private TextWatcher viewEdtSearchMobilizedVehicleTextWatcher;

  @UiThread
  public KeylessIgnitionOnFragment_ViewBinding(final KeylessIgnitionOnFragment target,
      View source) {
    this.target = target;

    View view;
    // If the id is missing from source, the lookup fails at bind time with this description of the
    // field and method that needed it.
    view = Utils.findRequiredView(source, R.id.img_immobilizeAllVehicles, "field 'mMobilizeAllVehicles' and method 'onClickMobilizeAllVehicles'");
    target.mMobilizeAllVehicles = Utils.castView(view, R.id.img_immobilizeAllVehicles, "field 'mMobilizeAllVehicles'", ImageView.class);
    viewImgImmobilizeAllVehicles = view;
    // The debouncing listener ignores a click that comes while an earlier one is still being
    // handled, so a quick double tap calls onClickMobilizeAllVehicles once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMobilizeAllVehicles();
      }
    });
    // Only stored in the target; no listener is attached, so unbind just nulls it.
    target.mImmobilizedVehicleRecyclerView = Utils.findRequiredViewAsType(source, R.id.list_mobilizeVehicleList, "field 'mImmobilizedVehicleRecyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.edt_searchMobilizedVehicle, "method 'onTextChanged'");
    viewEdtSearchMobilizedVehicle = view;
    // Only onTextChanged forwards, and it passes just the new text; the other two callbacks are
    // empty.
    viewEdtSearchMobilizedVehicleTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(viewEdtSearchMobilizedVehicleTextWatcher);
  }

  @Override
  @CallSuper
  public void unbind() {
    KeylessIgnitionOnFragment target = this.target;
    // Nulling target straight after this check is what makes a second unbind throw here rather
    // than touch views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mMobilizeAllVehicles = null;
    target.mImmobilizedVehicleRecyclerView = null;

    // The listeners are removed from the views themselves, so a view that is still alive no longer
    // calls into the fragment.
    viewImgImmobilizeAllVehicles.setOnClickListener(null);
    viewImgImmobilizeAllVehicles = null;
    ((TextView) viewEdtSearchMobilizedVehicle).removeTextChangedListener(viewEdtSearchMobilizedVehicleTextWatcher);
    viewEdtSearchMobilizedVehicleTextWatcher = null;
    viewEdtSearchMobilizedVehicle = null;
  }
}
