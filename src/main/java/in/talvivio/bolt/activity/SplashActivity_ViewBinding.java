/*
 * Stores SplashActivity's one image view in its field by id and sets the field back to null on
 * unbind. No click handler is bound, so the binding keeps only the activity.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that SplashActivity declares with butterknife annotations; unbind
 * releases them again.
 */
public class SplashActivity_ViewBinding implements Unbinder {
  private SplashActivity target;

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target) {
    // The decor view is searched when no source is given, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SplashActivity_ViewBinding(SplashActivity target, View source) {
    this.target = target;

    // Throws IllegalStateException if the layout lacks this id or the view there is not an
    // ImageView.
    target.img_splashScreen = Utils.findRequiredViewAsType(source, R.id.img_splashScreen, "field 'img_splashScreen'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SplashActivity target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.img_splashScreen = null;
  }
}
