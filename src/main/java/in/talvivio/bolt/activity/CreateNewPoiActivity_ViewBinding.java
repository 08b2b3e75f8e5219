/*
 * Wires CreateNewPoiActivity to its layout. The constructor finds seven views by id under a source
 * view and stores each in an activity field. On the save button, the address text, the type picker
 * and the add-image view it also sets a listener that calls the matching activity method. Those
 * four views are kept here so that unbind can null the fields and remove the listeners. Unbind may
 * run only once after construction, because a second call throws.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that CreateNewPoiActivity declares with butterknife annotations;
 * unbind releases them again.
 */
public class CreateNewPoiActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, and that null is what makes any later unbind throw.
   */
  private CreateNewPoiActivity target;

  /**
   * Held only so unbind can remove the click listener set on this view; the other view fields
   * below are kept for the same reason.
   */
  private View viewBtnSaveAddress;

  private View viewTxtGoogleAddress;

  private View viewSpPoiType;

  private View viewImgAdd;

  @UiThread
  public CreateNewPoiActivity_ViewBinding(CreateNewPoiActivity target) {
    // With no source given, the whole window's decor view is searched, so the activity must
    // already have set its content view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CreateNewPoiActivity_ViewBinding(final CreateNewPoiActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with this description if the id is absent, and
    // castView throws if the view has another type, so a layout change fails here at bind time.
    view = Utils.findRequiredView(source, R.id.btn_saveAddress, "field 'btn_saveAddress' and method 'onClickSavingAddress'");
    target.btn_saveAddress = Utils.castView(view, R.id.btn_saveAddress, "field 'btn_saveAddress'", AppCompatTextView.class);
    viewBtnSaveAddress = view;
    // Butterknife's DebouncingOnClickListener ignores further clicks until the main thread has run
    // the re-enable step it posts, so a quick double tap calls onClickSavingAddress once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSavingAddress();
      }
    });
    // Views without a handler are only looked up and typed into their field; the binding keeps no
    // reference to them.
    target.txt_description = Utils.findRequiredViewAsType(source, R.id.txt_description, "field 'txt_description'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.txt_google_address, "field 'txt_google_address' and method 'onClickGoogleAddress'");
    target.txt_google_address = Utils.castView(view, R.id.txt_google_address, "field 'txt_google_address'", AppCompatTextView.class);
    viewTxtGoogleAddress = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoogleAddress();
      }
    });
    target.txt_title = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txt_title'", AppCompatEditText.class);
    target.img_locationMarker = Utils.findRequiredViewAsType(source, R.id.img_locationMarker, "field 'img_locationMarker'", AppCompatImageView.class);
    view = Utils.findRequiredView(source, R.id.sp_poiType, "field 'sp_poiType' and method 'clickSpinner'");
    target.sp_poiType = Utils.castView(view, R.id.sp_poiType, "field 'sp_poiType'", AppCompatTextView.class);
    viewSpPoiType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickSpinner();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgAdd, "field 'imgAdd' and method 'addImage'");
    target.imgAdd = Utils.castView(view, R.id.imgAdd, "field 'imgAdd'", ImageView.class);
    viewImgAdd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addImage();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so the activity's fields can still be
    // nulled below.
    CreateNewPoiActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btn_saveAddress = null;
    target.txt_description = null;
    target.txt_google_address = null;
    target.txt_title = null;
    target.img_locationMarker = null;
    target.sp_poiType = null;
    target.imgAdd = null;

    // Removing the listener drops the view's hold on the anonymous listener, which in turn refers
    // to the activity.
    viewBtnSaveAddress.setOnClickListener(null);
    viewBtnSaveAddress = null;
    viewTxtGoogleAddress.setOnClickListener(null);
    viewTxtGoogleAddress = null;
    viewSpPoiType.setOnClickListener(null);
    viewSpPoiType = null;
    viewImgAdd.setOnClickListener(null);
    viewImgAdd = null;
  }
}
