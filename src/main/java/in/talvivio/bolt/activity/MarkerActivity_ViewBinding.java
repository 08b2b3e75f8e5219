/*
 * Connects MarkerActivity's view fields and click handlers to views in its layout, and disconnects
 * them again in unbind. The one-argument constructor searches from the activity window's decor
 * view. Each Utils.findRequiredView or findRequiredViewAsType lookup fails if the id is absent or
 * the view has another type, and the message names the field or method. The five clickable views
 * are kept in fields so unbind can remove their listeners; unbind nulls every field and can run
 * only once.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class MarkerActivity_ViewBinding implements Unbinder {
  private MarkerActivity target;

  private View view7f0a02aa;

  private View view7f0a0239;

  private View view7f0a00be;

  private View view7f0a00b0;

  private View view7f0a0262;

  @UiThread
  public MarkerActivity_ViewBinding(MarkerActivity target) {
    // The decor view holds the layout set by setContentView, so this constructor must run after
    // that call.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MarkerActivity_ViewBinding(final MarkerActivity target, View source) {
    this.target = target;

    View view;
    target.table_layout = Utils.findRequiredViewAsType(source, R.id.table_layout, "field 'table_layout'", TableLayout.class);
    target.headerText = Utils.findRequiredViewAsType(source, R.id.text_headerDefault, "field 'headerText'", TextView.class);
    target.headerImage = Utils.findRequiredViewAsType(source, R.id.img_headerDefault, "field 'headerImage'", AppCompatImageView.class);
    target.edt_titleMarker = Utils.findRequiredViewAsType(source, R.id.edt_titleMarker, "field 'edt_titleMarker'", EditText.class);
    target.edt_descMarker = Utils.findRequiredViewAsType(source, R.id.edt_descMarker, "field 'edt_descMarker'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_removeImage, "method 'onClickRemoveImage'");
    view7f0a02aa = view;
    // DebouncingOnClickListener ignores further clicks until the current one has been handled, so
    // a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRemoveImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_addImage, "method 'onClickAddImage'");
    view7f0a0239 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_saveMarker, "method 'onClickSave'");
    view7f0a00be = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSave();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_cancelMarker, "method 'onClickCancel'");
    view7f0a00b0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCancel();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_goBackDefault, "method 'onClickGoBack'");
    view7f0a0262 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBack();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MarkerActivity target = this.target;
    // A second unbind throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.table_layout = null;
    target.headerText = null;
    target.headerImage = null;
    target.edt_titleMarker = null;
    target.edt_descMarker = null;

    // Listeners are removed before the references are dropped, so these views no longer call into
    // the activity.
    view7f0a02aa.setOnClickListener(null);
    view7f0a02aa = null;
    view7f0a0239.setOnClickListener(null);
    view7f0a0239 = null;
    view7f0a00be.setOnClickListener(null);
    view7f0a00be = null;
    view7f0a00b0.setOnClickListener(null);
    view7f0a00b0 = null;
    view7f0a0262.setOnClickListener(null);
    view7f0a0262 = null;
  }
}
