/*
 * Stores a BoltAddWatchContactAdapter row holder's two labels and two edit fields by id under the
 * row view, and nulls them on unbind. There is only the two-argument constructor, so the caller
 * must pass the inflated row view as the source.
 */
package in.talvivio.bolt.adapters;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltAddWatchContactAdapter.ViewHolder declares with
 * butterknife annotations; unbind releases them again.
 */
public class BoltAddWatchContactAdapter$ViewHolder_ViewBinding implements Unbinder {
  private BoltAddWatchContactAdapter.ViewHolder target;

  @UiThread
  public BoltAddWatchContactAdapter$ViewHolder_ViewBinding(BoltAddWatchContactAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws IllegalStateException naming the field if the id is missing or the view
    // has another type.
    target.numberLabel = Utils.findRequiredViewAsType(source, R.id.text_watchContactPhoneNumberLabel, "field 'numberLabel'", TextView.class);
    target.nameLabel = Utils.findRequiredViewAsType(source, R.id.text_watchContactNameLabel, "field 'nameLabel'", TextView.class);
    target.numberEdittext = Utils.findRequiredViewAsType(source, R.id.edt_watchContactPhoneNumber, "field 'numberEdittext'", EditText.class);
    target.nameEdittext = Utils.findRequiredViewAsType(source, R.id.edt_watchContactName, "field 'nameEdittext'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltAddWatchContactAdapter.ViewHolder target = this.target;
    // Unbind works once; a repeat call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.numberLabel = null;
    target.nameLabel = null;
    target.numberEdittext = null;
    target.nameEdittext = null;
  }
}
