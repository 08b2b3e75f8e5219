/*
 * Connects the fuel activity's view fields and click handlers to the inflated layout, and releases
 * them in unbind. The constructor finds each id under the given root and assigns typed views to
 * the activity's fields. For the six clickable views it also stores the view privately and
 * attaches a debouncing listener that calls a no-argument activity method. unbind clears the
 * activity's fields first and then detaches those six listeners. It works once; a second call
 * throws.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltFuelActivity declares with butterknife annotations; unbind
 * releases them again.
 */
public class BoltFuelActivity_ViewBinding implements Unbinder {
  /**
   * unbind sets this to null; a null here means the binding was already released.
   */
  private BoltFuelActivity target;

  /**
   * Kept only so unbind can remove the listener attached in the constructor. The same holds for
   * the five view fields below.
   */
  private View viewTogglePetrol;

  private View viewToggleDiesel;

  private View viewImgAddFuelSubmit;

  private View viewLayoutFuelPaymentMethod;

  private View viewTxtFuelHistoryBack;

  private View viewLayoutAddFuelImage;

  @UiThread
  public BoltFuelActivity_ViewBinding(BoltFuelActivity target) {
    // Looks up views from the window's decor view, so this must run after the activity's content
    // view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltFuelActivity_ViewBinding(final BoltFuelActivity target, View source) {
    this.target = target;

    View view;
    // Throws at bind time if the layout lacks toggle_petrol; castView on the next line throws if
    // the view is not a ToggleButton.
    view = Utils.findRequiredView(source, R.id.toggle_petrol, "field 'toggle_petrol' and method 'petrolToggleClick'");
    target.toggle_petrol = Utils.castView(view, R.id.toggle_petrol, "field 'toggle_petrol'", ToggleButton.class);
    viewTogglePetrol = view;
    // The debouncing listener drops clicks that come before its posted reset has run, so one fast
    // double tap reaches petrolToggleClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.petrolToggleClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_diesel, "field 'toggle_diesel' and method 'dieselToggleClick'");
    target.toggle_diesel = Utils.castView(view, R.id.toggle_diesel, "field 'toggle_diesel'", ToggleButton.class);
    viewToggleDiesel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dieselToggleClick();
      }
    });
    // Display fields with no handler are found and cast in one step and are not kept privately, as
    // unbind has nothing to detach from them.
    target.txt_lastFilledDate = Utils.findRequiredViewAsType(source, R.id.txt_lastFilledDate, "field 'txt_lastFilledDate'", TextView.class);
    target.txt_lastFilledPrice = Utils.findRequiredViewAsType(source, R.id.txt_lastFilledPrice, "field 'txt_lastFilledPrice'", TextView.class);
    target.txt_lastFilledFuel = Utils.findRequiredViewAsType(source, R.id.txt_lastFilledFuel, "field 'txt_lastFilledFuel'", TextView.class);
    target.txt_totalFilled = Utils.findRequiredViewAsType(source, R.id.txt_totalFilled, "field 'txt_totalFilled'", TextView.class);
    // The three EditText inputs are bound as plain fields; this binding attaches no listener to
    // them.
    target.edt_vehicleMileage = Utils.findRequiredViewAsType(source, R.id.edt_vehicleMileage, "field 'edt_vehicleMileage'", EditText.class);
    target.edt_pricePerLitre = Utils.findRequiredViewAsType(source, R.id.edt_pricePerLitre, "field 'edt_pricePerLitre'", EditText.class);
    target.edt_totalAmountFuel = Utils.findRequiredViewAsType(source, R.id.edt_totalAmountFuel, "field 'edt_totalAmountFuel'", EditText.class);
    view = Utils.findRequiredView(source, R.id.img_addFuelSubmit, "field 'img_addFuelSubmit' and method 'addFuelImageClick'");
    target.img_addFuelSubmit = Utils.castView(view, R.id.img_addFuelSubmit, "field 'img_addFuelSubmit'", AppCompatImageView.class);
    viewImgAddFuelSubmit = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFuelImageClick();
      }
    });
    target.text_fuelPaymentMethodLabel = Utils.findRequiredViewAsType(source, R.id.text_fuelPaymentMethodLabel, "field 'text_fuelPaymentMethodLabel'", TextView.class);
    // The payment method row is both an activity field (a LinearLayout) and a click source for
    // onCLickPaymentType.
    view = Utils.findRequiredView(source, R.id.layout_fuelPaymentMethod, "field 'layout_fuelPaymentMethod' and method 'onCLickPaymentType'");
    target.layout_fuelPaymentMethod = Utils.castView(view, R.id.layout_fuelPaymentMethod, "field 'layout_fuelPaymentMethod'", LinearLayout.class);
    viewLayoutFuelPaymentMethod = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickPaymentType();
      }
    });
    // Bound only for its click: the activity has no field for this view, so no cast is done and
    // any View type is accepted.
    view = Utils.findRequiredView(source, R.id.txt_fuelHistoryBack, "method 'onCLickFuelHistory'");
    viewTxtFuelHistoryBack = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickFuelHistory();
      }
    });
    // Also bound only for its click; onClickAttachImage gets no argument.
    view = Utils.findRequiredView(source, R.id.layout_addFuelImage, "method 'onClickAttachImage'");
    viewLayoutAddFuelImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAttachImage();
      }
    });
  }

  /**
   * A subclass overriding unbind must call this one (CallSuper), or the fields and listeners stay
   * set.
   */
  @Override
  @CallSuper
  public void unbind() {
    BoltFuelActivity target = this.target;
    // On a second call target is already null, since the first call cleared it on the next line
    // before doing anything else.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the twelve activity fields the constructor set. After this the activity holds no
    // bound views, and code reading them gets null.
    target.toggle_petrol = null;
    target.toggle_diesel = null;
    target.txt_lastFilledDate = null;
    target.txt_lastFilledPrice = null;
    target.txt_lastFilledFuel = null;
    target.txt_totalFilled = null;
    target.edt_vehicleMileage = null;
    target.edt_pricePerLitre = null;
    target.edt_totalAmountFuel = null;
    target.img_addFuelSubmit = null;
    target.text_fuelPaymentMethodLabel = null;
    target.layout_fuelPaymentMethod = null;

    // Each listener holds the activity through the captured target. Removing it and dropping the
    // stored view lets these views stop referencing the activity.
    viewTogglePetrol.setOnClickListener(null);
    viewTogglePetrol = null;
    viewToggleDiesel.setOnClickListener(null);
    viewToggleDiesel = null;
    viewImgAddFuelSubmit.setOnClickListener(null);
    viewImgAddFuelSubmit = null;
    viewLayoutFuelPaymentMethod.setOnClickListener(null);
    viewLayoutFuelPaymentMethod = null;
    viewTxtFuelHistoryBack.setOnClickListener(null);
    viewTxtFuelHistoryBack = null;
    viewLayoutAddFuelImage.setOnClickListener(null);
    viewLayoutAddFuelImage = null;
  }
}
