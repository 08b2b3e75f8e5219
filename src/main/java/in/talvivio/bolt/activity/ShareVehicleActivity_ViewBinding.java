/*
 * Connects ShareVehicleActivity's annotated fields and click handlers to its layout views and
 * detaches them again on unbind. The constructor looks up each required view, casts it to the
 * field's type, keeps a reference to each clickable view, and installs listeners that call the
 * matching activity method. unbind nulls the activity fields and removes those listeners, and may
 * run only once per binding.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;
import in.talvivio.bolt.helper.NonSwipeableViewPager;

public class ShareVehicleActivity_ViewBinding implements Unbinder {
  private ShareVehicleActivity target;

  private View view2131363291;

  private View view2131363192;

  private View view2131362419;

  public ShareVehicleActivity_ViewBinding(ShareVehicleActivity target) {
    // With no explicit root, views are looked up under the window's decor view, so setContentView
    // must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public ShareVehicleActivity_ViewBinding(final ShareVehicleActivity target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the id is absent from the layout, with a message naming the
    // field or method that needed it.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_shareVehicle, "field 'mViewPager'", NonSwipeableViewPager.class);
    view = Utils.findRequiredView(source, R.id.text_singleVehicle, "field 'text_singleVehicle' and method 'onClickShareSingleVehicle'");
    target.text_singleVehicle = Utils.castView(view, R.id.text_singleVehicle, "field 'text_singleVehicle'", TextView.class);
    view2131363291 = view;
    // The debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShareSingleVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_multipleVehicles, "field 'text_multipleVehicles' and method 'onClickShareMultipleVehicle'");
    target.text_multipleVehicles = Utils.castView(view, R.id.text_multipleVehicles, "field 'text_multipleVehicles'", TextView.class);
    view2131363192 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShareMultipleVehicle();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_goBackShareVehicleNew, "method 'onClickGoBack'");
    view2131362419 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBack();
      }
    });
  }

  @Override
  public void unbind() {
    ShareVehicleActivity target = this.target;
    // target is cleared on the first call, so a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mViewPager = null;
    target.text_singleVehicle = null;
    target.text_multipleVehicles = null;

    // Listeners are removed from the stored views so those views no longer reference the activity
    // after unbinding.
    view2131363291.setOnClickListener(null);
    view2131363291 = null;
    view2131363192.setOnClickListener(null);
    view2131363192 = null;
    view2131362419.setOnClickListener(null);
    view2131362419 = null;
  }
}
