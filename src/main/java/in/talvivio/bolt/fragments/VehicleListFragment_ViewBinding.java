/*
 * Binds the vehicle list screen's views from a source view into fields of a VehicleListFragment
 * and connects click and text-change listeners that call back into that fragment. The constructor
 * looks up each view, casts it to the field's type and keeps every view that got a listener in a
 * private field. unbind() later uses those fields to detach the listeners and clears the
 * fragment's view fields. Call the constructor once per binding and unbind() once; a second
 * unbind() throws IllegalStateException.
 */
package in.talvivio.bolt.fragments;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Pairs one fragment with its views for the life of one binding; the Unbinder contract lets the
 * fragment release everything with a single unbind() call.
 */
public class VehicleListFragment_ViewBinding implements Unbinder {
  /**
   * Non-null only while bound; unbind() sets it to null and uses that to detect a repeated call.
   */
  private VehicleListFragment target;

  /**
   * The view fields below are kept only so unbind() can remove the listeners attached in the
   * constructor.
   */
  private View view7f0a02cc;

  private View view7f0a05f9;

  private View view7f0a02f1;

  private View view7f0a0324;

  private View view7f0a0340;

  private View view7f0a030a;

  private View view7f0a0164;

  /**
   * The same watcher instance must be handed to removeTextChangedListener, so it is stored rather
   * than recreated.
   */
  private TextWatcher view7f0a0164TextWatcher;

  private View view7f0a023d;

  private View view7f0a0525;

  private View view7f0a0608;

  private View view7f0a04db;

  /**
   * source must contain every id looked up here; the quoted description strings are what the
   * lookup helpers report if a view is missing or has the wrong type.
   */
  public VehicleListFragment_ViewBinding(final VehicleListFragment target, View source) {
    this.target = target;

    // Reused for each view that needs both a field and a listener, before it is copied into its
    // own view field.
    View view;
    target.mViewpager = Utils.findRequiredViewAsType(source, R.id.vewpager_vehicleAndUserMain, "field 'mViewpager'", LinearLayout.class);
    target.mUserPager = Utils.findRequiredViewAsType(source, R.id.viewpager_userMain, "field 'mUserPager'", LinearLayout.class);
    target.mUserSelectionLayout = Utils.findRequiredViewAsType(source, R.id.layout_userSelectionLayout, "field 'mUserSelectionLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_vehicleListMain, "field 'mViewVehicleImage' and method 'onClickVehicleList'");
    target.mViewVehicleImage = Utils.castView(view, R.id.img_vehicleListMain, "field 'mViewVehicleImage'", ImageView.class);
    view7f0a02cc = view;
    // The debouncing listener drops a click that arrives while an earlier one is still being
    // handled, so a fast double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVehicleList();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_userListMain, "field 'mViewUserList' and method 'onClickUserList'");
    target.mViewUserList = Utils.castView(view, R.id.text_userListMain, "field 'mViewUserList'", TextView.class);
    view7f0a05f9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserList();
      }
    });
    target.mVehicleList = Utils.findRequiredViewAsType(source, R.id.list_vehicles, "field 'mVehicleList'", RecyclerView.class);
    target.noOfActiveVehicles = Utils.findRequiredViewAsType(source, R.id.text_numActiveVehicle, "field 'noOfActiveVehicles'", TextView.class);
    target.noOfInactiveVehicles = Utils.findRequiredViewAsType(source, R.id.text_numInactiveVehicle, "field 'noOfInactiveVehicles'", TextView.class);
    target.noOfOfflineVehicles = Utils.findRequiredViewAsType(source, R.id.text_numOfflineVehicle, "field 'noOfOfflineVehicles'", TextView.class);
    target.text_numDeactivatedVehicle = Utils.findRequiredViewAsType(source, R.id.text_numDeactivatedVehicle, "field 'text_numDeactivatedVehicle'", TextView.class);
    // All four indicator layouts share handleIndicatorClicks and pass the clicked view, so the
    // fragment tells them apart by the view it receives.
    view = Utils.findRequiredView(source, R.id.layout_activeVehicle, "field 'activeLayout' and method 'handleIndicatorClicks'");
    target.activeLayout = Utils.castView(view, R.id.layout_activeVehicle, "field 'activeLayout'", LinearLayout.class);
    view7f0a02f1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleIndicatorClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_inactiveVehicle, "field 'inactiveLayout' and method 'handleIndicatorClicks'");
    target.inactiveLayout = Utils.castView(view, R.id.layout_inactiveVehicle, "field 'inactiveLayout'", LinearLayout.class);
    view7f0a0324 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleIndicatorClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_offlineVehicle, "field 'offlineLayout' and method 'handleIndicatorClicks'");
    target.offlineLayout = Utils.castView(view, R.id.layout_offlineVehicle, "field 'offlineLayout'", LinearLayout.class);
    view7f0a0340 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleIndicatorClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_deactivatedVehicle, "field 'deactivatedLayout' and method 'handleIndicatorClicks'");
    target.deactivatedLayout = Utils.castView(view, R.id.layout_deactivatedVehicle, "field 'deactivatedLayout'", LinearLayout.class);
    view7f0a030a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.handleIndicatorClicks(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.edt_searchVehicle, "field 'searchEditText' and method 'onTextChanged'");
    target.searchEditText = Utils.castView(view, R.id.edt_searchVehicle, "field 'searchEditText'", EditText.class);
    view7f0a0164 = view;
    // Only onTextChanged forwards, and only the new text s; start, before and count are dropped,
    // and the other two callbacks do nothing.
    view7f0a0164TextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        target.onTextChanged(s);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0a0164TextWatcher);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refreshVehicleList, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    view = Utils.findRequiredView(source, R.id.img_addVehicle, "field 'mAddVehicleImage' and method 'onClickAddVehicle'");
    target.mAddVehicleImage = Utils.castView(view, R.id.img_addVehicle, "field 'mAddVehicleImage'", AppCompatImageView.class);
    view7f0a023d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddVehicle();
      }
    });
    target.selectedVehiclesCount = Utils.findRequiredViewAsType(source, R.id.text_labelSelectedVehicles, "field 'selectedVehiclesCount'", TextView.class);
    view = Utils.findRequiredView(source, R.id.text_deselectAllUsers, "field 'mDeselectAllUsers' and method 'onClickDeselectAllUsers'");
    target.mDeselectAllUsers = Utils.castView(view, R.id.text_deselectAllUsers, "field 'mDeselectAllUsers'", TextView.class);
    view7f0a0525 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeselectAllUsers();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_viewAllVehicles, "field 'text_viewAllVehicles' and method 'onClickViewAll'");
    target.text_viewAllVehicles = Utils.castView(view, R.id.text_viewAllVehicles, "field 'text_viewAllVehicles'", TextView.class);
    view7f0a0608 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickViewAll();
      }
    });
    // This view gets a listener but no fragment field, so it is stored here only to be detached in
    // unbind().
    view = Utils.findRequiredView(source, R.id.switchHeader, "method 'switchFragment'");
    view7f0a04db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchFragment();
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target to a local and nulling the field first makes any later call hit the exception
    // below.
    VehicleListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the fragment from holding on to views that unbind() has
    // released.
    target.mViewpager = null;
    target.mUserPager = null;
    target.mUserSelectionLayout = null;
    target.mViewVehicleImage = null;
    target.mViewUserList = null;
    target.mVehicleList = null;
    target.noOfActiveVehicles = null;
    target.noOfInactiveVehicles = null;
    target.noOfOfflineVehicles = null;
    target.text_numDeactivatedVehicle = null;
    target.activeLayout = null;
    target.inactiveLayout = null;
    target.offlineLayout = null;
    target.deactivatedLayout = null;
    target.searchEditText = null;
    target.mSwipeRefreshLayout = null;
    target.mAddVehicleImage = null;
    target.selectedVehiclesCount = null;
    target.mDeselectAllUsers = null;
    target.text_viewAllVehicles = null;

    // Each listener is removed before its reference is dropped, so the views no longer point back
    // to the fragment through the anonymous listeners.
    view7f0a02cc.setOnClickListener(null);
    view7f0a02cc = null;
    view7f0a05f9.setOnClickListener(null);
    view7f0a05f9 = null;
    view7f0a02f1.setOnClickListener(null);
    view7f0a02f1 = null;
    view7f0a0324.setOnClickListener(null);
    view7f0a0324 = null;
    view7f0a0340.setOnClickListener(null);
    view7f0a0340 = null;
    view7f0a030a.setOnClickListener(null);
    view7f0a030a = null;
    ((TextView) view7f0a0164).removeTextChangedListener(view7f0a0164TextWatcher);
    // The watcher is nulled only after removal, since removal needs the exact instance that was
    // added.
    view7f0a0164TextWatcher = null;
    view7f0a0164 = null;
    view7f0a023d.setOnClickListener(null);
    view7f0a023d = null;
    view7f0a0525.setOnClickListener(null);
    view7f0a0525 = null;
    view7f0a0608.setOnClickListener(null);
    view7f0a0608 = null;
    view7f0a04db.setOnClickListener(null);
    view7f0a04db = null;
  }
}
