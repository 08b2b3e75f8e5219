/*
 * Fills the image, label and card fields of BoltToolsAdapter.ItemViewHolder from the row view when
 * it is created, and empties them again in unbind. A missing or mistyped view makes
 * findRequiredViewAsType fail, and the message names the affected field.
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

/**
 * Binds the views and handlers that BoltToolsAdapter.ItemViewHolder declares with butterknife
 * annotations; unbind releases them again.
 */
public class BoltToolsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private BoltToolsAdapter.ItemViewHolder target;

  @UiThread
  public BoltToolsAdapter$ItemViewHolder_ViewBinding(BoltToolsAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.toolsItemImage = Utils.findRequiredViewAsType(source, R.id.img_toolsImage, "field 'toolsItemImage'", AppCompatImageView.class);
    target.toolsItemLabel = Utils.findRequiredViewAsType(source, R.id.text_toolsLabel, "field 'toolsItemLabel'", TextView.class);
    target.toolsItemLayout = Utils.findRequiredViewAsType(source, R.id.layout_toolsItem, "field 'toolsItemLayout'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltToolsAdapter.ItemViewHolder target = this.target;
    // A second unbind call lands here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolsItemImage = null;
    target.toolsItemLabel = null;
    target.toolsItemLayout = null;
  }
}
