/*
 * Wires BoltLoginActivity's fields and click handlers by resource id. The two-argument constructor
 * looks each view up under source, throws an exception naming the field or method when a required
 * view is missing, assigns the fields and attaches debounced click listeners that call the
 * Activity's methods. The one-argument form searches the whole window's decor view. Every view
 * with a handler is also kept in a view* field so unbind can detach its listener; unbind may run
 * once, since a second call throws.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltLoginActivity declares with butterknife annotations;
 * unbind releases them again.
 */
public class BoltLoginActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private BoltLoginActivity target;

  private View viewTextForgotPassword;

  private View viewTextNewUserSignUp;

  private View viewLoginSubmit;

  private View viewTogglePasswordVisibility;

  private View viewCall;

  private View viewEmail;

  private View viewLogo;

  @UiThread
  public BoltLoginActivity_ViewBinding(BoltLoginActivity target) {
    // setContentView must have run before this, or the required lookups in the decor view fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltLoginActivity_ViewBinding(final BoltLoginActivity target, View source) {
    this.target = target;

    View view;
    target.edt_username = Utils.findRequiredViewAsType(source, R.id.edt_username, "field 'edt_username'", EditText.class);
    target.edt_loginPassword = Utils.findRequiredViewAsType(source, R.id.edt_loginPassword, "field 'edt_loginPassword'", EditText.class);
    // This view is both a field and a click target, so it is found once as a plain View and then
    // cast, letting the error text name both uses.
    view = Utils.findRequiredView(source, R.id.text_forgotPassword, "field 'text_forgotPassword' and method 'forgot_passwordClick'");
    target.text_forgotPassword = Utils.castView(view, R.id.text_forgotPassword, "field 'text_forgotPassword'", TextView.class);
    viewTextForgotPassword = view;
    // DebouncingOnClickListener ignores a click that follows another too quickly, so a fast double
    // tap calls forgot_passwordClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgot_passwordClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_newUserSignUp, "field 'text_newUserSignUp' and method 'signUp_Click'");
    target.text_newUserSignUp = Utils.castView(view, R.id.text_newUserSignUp, "field 'text_newUserSignUp'", TextView.class);
    viewTextNewUserSignUp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.signUp_Click();
      }
    });
    // Only a field, no handler, so no view reference is kept for unbind.
    target.img_togglePassword = Utils.findRequiredViewAsType(source, R.id.img_togglePassword, "field 'img_togglePassword'", AppCompatImageView.class);
    // login_submit has a handler but no field, so only the view for the listener is kept.
    view = Utils.findRequiredView(source, R.id.login_submit, "method 'login_Submit'");
    viewLoginSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.login_Submit();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_password_visibility, "method 'password_toggle_method'");
    viewTogglePasswordVisibility = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.password_toggle_method();
      }
    });
    view = Utils.findRequiredView(source, R.id.call, "method 'callCustomerCare'");
    viewCall = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.callCustomerCare();
      }
    });
    view = Utils.findRequiredView(source, R.id.email, "method 'sendEmail'");
    viewEmail = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendEmail();
      }
    });
    view = Utils.findRequiredView(source, R.id.logo, "method 'openWebsite'");
    viewLogo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openWebsite();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BoltLoginActivity target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the Activity's view fields so it holds no views after unbinding.
    target.edt_username = null;
    target.edt_loginPassword = null;
    target.text_forgotPassword = null;
    target.text_newUserSignUp = null;
    target.img_togglePassword = null;

    // Listeners are removed before the references are dropped; each anonymous listener holds the
    // Activity, so a view kept alive elsewhere would otherwise still reach it.
    viewTextForgotPassword.setOnClickListener(null);
    viewTextForgotPassword = null;
    viewTextNewUserSignUp.setOnClickListener(null);
    viewTextNewUserSignUp = null;
    viewLoginSubmit.setOnClickListener(null);
    viewLoginSubmit = null;
    viewTogglePasswordVisibility.setOnClickListener(null);
    viewTogglePasswordVisibility = null;
    viewCall.setOnClickListener(null);
    viewCall = null;
    viewEmail.setOnClickListener(null);
    viewEmail = null;
    viewLogo.setOnClickListener(null);
    viewLogo = null;
  }
}
