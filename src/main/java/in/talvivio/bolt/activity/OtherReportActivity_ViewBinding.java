/*
 * Stores OtherReportActivity's web view in its field by id and sets a listener on the back image
 * that calls onClickOtherReports. The back image has no activity field; it is kept here only so
 * unbind can remove its listener after nulling the web view field.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that OtherReportActivity declares with butterknife annotations;
 * unbind releases them again.
 */
public class OtherReportActivity_ViewBinding implements Unbinder {
  private OtherReportActivity target;

  private View viewImgGoBackOtherReports;

  @UiThread
  public OtherReportActivity_ViewBinding(OtherReportActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OtherReportActivity_ViewBinding(final OtherReportActivity target, View source) {
    this.target = target;

    View view;
    target.myWebView = Utils.findRequiredViewAsType(source, R.id.webview_otherReports, "field 'myWebView'", WebView.class);
    // The description names only a method because this view has no field; a missing id still
    // throws IllegalStateException at bind time.
    view = Utils.findRequiredView(source, R.id.img_goBackOtherReports, "method 'onClickOtherReports'");
    viewImgGoBackOtherReports = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOtherReports();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    OtherReportActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.myWebView = null;

    viewImgGoBackOtherReports.setOnClickListener(null);
    viewImgGoBackOtherReports = null;
  }
}
