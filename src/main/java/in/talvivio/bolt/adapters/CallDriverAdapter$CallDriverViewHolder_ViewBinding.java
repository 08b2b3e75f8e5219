/*
 * Looks up the five views of a CallDriverViewHolder by id, stores them in its fields, and clears
 * those fields again on unbind. Each lookup requires the view to exist with the given type.
 * Otherwise it fails with an exception whose message uses the quoted field description.
 */
package in.talvivio.bolt.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class CallDriverAdapter$CallDriverViewHolder_ViewBinding implements Unbinder {
  /**
   * Kept so unbind can null the holder's fields. It becomes null after the first unbind.
   */
  private CallDriverAdapter.CallDriverViewHolder target;

  @UiThread
  public CallDriverAdapter$CallDriverViewHolder_ViewBinding(
      CallDriverAdapter.CallDriverViewHolder target, View source) {
    this.target = target;

    target.drivername = Utils.findRequiredViewAsType(source, R.id.drivername, "field 'drivername'", TextView.class);
    target.drivernumber = Utils.findRequiredViewAsType(source, R.id.drivernumber, "field 'drivernumber'", TextView.class);
    target.callDriver = Utils.findRequiredViewAsType(source, R.id.callDriver, "field 'callDriver'", LinearLayout.class);
    target.layout_callDriverMain = Utils.findRequiredViewAsType(source, R.id.layout_callDriverMain, "field 'layout_callDriverMain'", LinearLayout.class);
    target.calldriver = Utils.findRequiredViewAsType(source, R.id.calldriver, "field 'calldriver'", AppCompatImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallDriverAdapter.CallDriverViewHolder target = this.target;
    // A second unbind throws instead of doing nothing, so each binding can be released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.drivername = null;
    target.drivernumber = null;
    target.callDriver = null;
    target.layout_callDriverMain = null;
    target.calldriver = null;
  }
}
