/*
 * Fills the five view fields of MosfetToolsAdapter.ItemViewHolder from a row: the row layout,
 * label, image, an empty layout and a separator layout. The constructor fills them and unbind
 * releases them. Three of these views are LinearLayouts, so each lookup must use the exact class;
 * an id bound to another view type fails when the binding is created.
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

/**
 * Binds the views and handlers that MosfetToolsAdapter.ItemViewHolder declares with butterknife
 * annotations; unbind releases them again.
 */
public class MosfetToolsAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private MosfetToolsAdapter.ItemViewHolder target;

  @UiThread
  public MosfetToolsAdapter$ItemViewHolder_ViewBinding(MosfetToolsAdapter.ItemViewHolder target,
      View source) {
    // Holding target lets unbind reach the fields it filled.
    this.target = target;

    target.toolsItemLayout = Utils.findRequiredViewAsType(source, R.id.layout_toolsRow, "field 'toolsItemLayout'", LinearLayout.class);
    target.toolsItemLabel = Utils.findRequiredViewAsType(source, R.id.text_toolsName, "field 'toolsItemLabel'", TextView.class);
    target.toolsItemImage = Utils.findRequiredViewAsType(source, R.id.img_tools, "field 'toolsItemImage'", AppCompatImageView.class);
    target.layout_empty = Utils.findRequiredViewAsType(source, R.id.layout_empty, "field 'layout_empty'", LinearLayout.class);
    target.layout_seperator = Utils.findRequiredViewAsType(source, R.id.layout_seperator, "field 'layout_seperator'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy is taken first, then the field is cleared, so only the first unbind does any
    // work and later calls throw.
    MosfetToolsAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolsItemLayout = null;
    target.toolsItemLabel = null;
    target.toolsItemImage = null;
    target.layout_empty = null;
    target.layout_seperator = null;
  }
}
