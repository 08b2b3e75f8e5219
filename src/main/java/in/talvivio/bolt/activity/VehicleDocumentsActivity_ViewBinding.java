/*
 * Connects VehicleDocumentsActivity's views and click handlers through ButterKnife. The
 * constructor finds each view by id under a root view, casts it into the activity's field, and
 * attaches a debouncing listener that calls the matching OnClick method. Each clicked view is also
 * kept in a field here so unbind can detach its listener. unbind clears the activity's view fields
 * and all listeners, and can run only once.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class VehicleDocumentsActivity_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the bindings as already released.
   */
  private VehicleDocumentsActivity target;

  private View view7f0a06a0;

  private View view7f0a06a7;

  private View view7f0a02c7;

  private View view7f0a0255;

  private View view7f0a0256;

  private View view7f0a06ad;

  private View view7f0a00ad;

  /**
   * Uses the window's decor view as the root, so the content view must already be set, as onCreate
   * does before binding.
   */
  public VehicleDocumentsActivity_ViewBinding(VehicleDocumentsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public VehicleDocumentsActivity_ViewBinding(final VehicleDocumentsActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent, with this text naming the field and method that
    // needed the view.
    view = Utils.findRequiredView(source, R.id.txt_insurance_renewal_date, "field 'txt_insurance_renewal_date' and method 'ClickInsurance_renewal_date'");
    target.txt_insurance_renewal_date = Utils.castView(view, R.id.txt_insurance_renewal_date, "field 'txt_insurance_renewal_date'", AppCompatTextView.class);
    view7f0a06a0 = view;
    // The debouncing listener ignores rapid repeat clicks, which keeps a double tap from starting
    // two pickers or two upload chains.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ClickInsurance_renewal_date();
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_pollution_check_date, "field 'txt_pollution_check_date' and method 'ClickPollutionCheckDate'");
    target.txt_pollution_check_date = Utils.castView(view, R.id.txt_pollution_check_date, "field 'txt_pollution_check_date'", AppCompatTextView.class);
    view7f0a06a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ClickPollutionCheckDate();
      }
    });
    // These two text views have no click handler, so they are only looked up and assigned.
    target.txt_upload_rc = Utils.findRequiredViewAsType(source, R.id.txt_upload_rc, "field 'txt_upload_rc'", AppCompatTextView.class);
    target.txt_upload_license = Utils.findRequiredViewAsType(source, R.id.txt_upload_license, "field 'txt_upload_license'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.img_upload_rc, "field 'img_upload_rc' and method 'uploadRc'");
    target.img_upload_rc = Utils.castView(view, R.id.img_upload_rc, "field 'img_upload_rc'", ImageView.class);
    view7f0a02c7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadRc();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_fit_image_1, "field 'img_fit_image_1' and method 'addFitImage1'");
    target.img_fit_image_1 = Utils.castView(view, R.id.img_fit_image_1, "field 'img_fit_image_1'", ImageView.class);
    view7f0a0255 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFitImage1();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_fit_image_2, "field 'img_fit_image_2' and method 'addFitImage2'");
    target.img_fit_image_2 = Utils.castView(view, R.id.img_fit_image_2, "field 'img_fit_image_2'", ImageView.class);
    view7f0a0256 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addFitImage2();
      }
    });
    // The skip and add views have no field in the activity; only their listeners are bound, and
    // the view is kept here for unbind.
    view = Utils.findRequiredView(source, R.id.txt_skip_vehicle_documents, "method 'skipVehicleDocumentScreen'");
    view7f0a06ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.skipVehicleDocumentScreen();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_addVehicleDocuments, "method 'addDocuments'");
    view7f0a00ad = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addDocuments();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second call fail with IllegalStateException instead of
    // touching views that were already released.
    VehicleDocumentsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_insurance_renewal_date = null;
    target.txt_pollution_check_date = null;
    target.txt_upload_rc = null;
    target.txt_upload_license = null;
    target.img_upload_rc = null;
    target.img_fit_image_1 = null;
    target.img_fit_image_2 = null;

    // Each stored view has its listener removed so it no longer calls back into the activity.
    view7f0a06a0.setOnClickListener(null);
    view7f0a06a0 = null;
    view7f0a06a7.setOnClickListener(null);
    view7f0a06a7 = null;
    view7f0a02c7.setOnClickListener(null);
    view7f0a02c7 = null;
    view7f0a0255.setOnClickListener(null);
    view7f0a0255 = null;
    view7f0a0256.setOnClickListener(null);
    view7f0a0256 = null;
    view7f0a06ad.setOnClickListener(null);
    view7f0a06ad = null;
    view7f0a00ad.setOnClickListener(null);
    view7f0a00ad = null;
  }
}
