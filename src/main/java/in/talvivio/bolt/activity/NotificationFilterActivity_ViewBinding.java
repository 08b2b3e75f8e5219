/*
 * Binds NotificationFilterActivity's header image, header text and notification type RecyclerView,
 * and sends taps on the header back icon to onClickGoBack. The header ids are the same ones
 * MarkerActivity binds, so both screens depend on that shared header layout. Each required lookup
 * fails with the field or method name if the view is missing or has another type. unbind clears
 * the three fields and detaches the listener, and can run only once.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class NotificationFilterActivity_ViewBinding implements Unbinder {
  private NotificationFilterActivity target;

  private View view7f0a0262;

  @UiThread
  public NotificationFilterActivity_ViewBinding(NotificationFilterActivity target) {
    // Searches from the decor view, so this must run after the content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationFilterActivity_ViewBinding(final NotificationFilterActivity target,
      View source) {
    this.target = target;

    View view;
    target.mHeaderImage = Utils.findRequiredViewAsType(source, R.id.img_headerDefault, "field 'mHeaderImage'", AppCompatImageView.class);
    target.mHeaderText = Utils.findRequiredViewAsType(source, R.id.text_headerDefault, "field 'mHeaderText'", TextView.class);
    target.mNotificationTypeRecycler = Utils.findRequiredViewAsType(source, R.id.list_notificationFilter, "field 'mNotificationTypeRecycler'", RecyclerView.class);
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
    NotificationFilterActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mHeaderImage = null;
    target.mHeaderText = null;
    target.mNotificationTypeRecycler = null;

    // Clearing the listener stops the icon from calling back into the activity after unbinding.
    view7f0a0262.setOnClickListener(null);
    view7f0a0262 = null;
  }
}
