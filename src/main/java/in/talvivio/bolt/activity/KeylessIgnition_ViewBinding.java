/*
 * Connects KeylessIgnition to its layout. It finds the pager and the two tab labels, stores them
 * in the activity's fields, and routes clicks on the two labels and the back icon to the
 * activity's click methods. Each clicked view is also kept here so that unbind can detach its
 * listener and clear every reference.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;
import in.talvivio.bolt.helper.NonSwipeableViewPager;

public class KeylessIgnition_ViewBinding implements Unbinder {
  private KeylessIgnition target;

  private View view7f0a0266;

  private View view7f0a0548;

  private View view7f0a0576;

  public KeylessIgnition_ViewBinding(KeylessIgnition target) {
    // With only the activity given, views are searched from its window's decor view, so
    // setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public KeylessIgnition_ViewBinding(final KeylessIgnition target, View source) {
    this.target = target;

    View view;
    // The findRequired lookups throw if the id is missing from the layout, and the error names the
    // field or method that needed it.
    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager_immobilize, "field 'mViewPager'", NonSwipeableViewPager.class);
    view = Utils.findRequiredView(source, R.id.text_mobilizedVehicles, "field 'mMobilizedVehicleText' and method 'onClickMobilizedVehicles'");
    target.mMobilizedVehicleText = Utils.castView(view, R.id.text_mobilizedVehicles, "field 'mMobilizedVehicleText'", TextView.class);
    view7f0a0576 = view;
    // DebouncingOnClickListener drops a click that arrives while another debounced click is still
    // pending on the main thread, so a double tap triggers the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMobilizedVehicles();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_immobilizedVehicles, "field 'mImmobilizedVehicleText' and method 'onClickImmobilizedVehicles'");
    target.mImmobilizedVehicleText = Utils.castView(view, R.id.text_immobilizedVehicles, "field 'mImmobilizedVehicleText'", TextView.class);
    view7f0a0548 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImmobilizedVehicles();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_goBackImmobilize, "method 'onClickGoBack'");
    view7f0a0266 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBack();
      }
    });
  }

  @Override
  public void unbind() {
    KeylessIgnition target = this.target;
    // A second unbind call throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the views, so the check above catches any repeated call.
    this.target = null;

    target.mViewPager = null;
    target.mMobilizedVehicleText = null;
    target.mImmobilizedVehicleText = null;

    view7f0a0576.setOnClickListener(null);
    view7f0a0576 = null;
    view7f0a0548.setOnClickListener(null);
    view7f0a0548 = null;
    view7f0a0266.setOnClickListener(null);
    view7f0a0266 = null;
  }
}
