/*
 * Binds NearbyPlacesActivity's RecyclerView field and sends taps on its back icon to
 * onClickGoBack, then undoes both in unbind. Lookups start from the window's decor view unless a
 * root view is given. A missing id makes a lookup fail with a message naming the field or method.
 * unbind can run only once, because target is null after the first call.
 */
package in.talvivio.bolt.activity;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class NearbyPlacesActivity_ViewBinding implements Unbinder {
  private NearbyPlacesActivity target;

  private View view7f0a0268;

  @UiThread
  public NearbyPlacesActivity_ViewBinding(NearbyPlacesActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NearbyPlacesActivity_ViewBinding(final NearbyPlacesActivity target, View source) {
    this.target = target;

    View view;
    target.nearbyPlacesRecycler = Utils.findRequiredViewAsType(source, R.id.list_nearbyPlaces, "field 'nearbyPlacesRecycler'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_goBackNearbyPlaces, "method 'onClickGoBack'");
    view7f0a0268 = view;
    // Debounced, so quick repeated taps are delivered once.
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
    NearbyPlacesActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nearbyPlacesRecycler = null;

    view7f0a0268.setOnClickListener(null);
    view7f0a0268 = null;
  }
}
