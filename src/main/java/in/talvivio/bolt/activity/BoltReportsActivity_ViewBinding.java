/*
 * Finds the report screen's views in BoltReportsActivity's layout, assigns them to the activity's
 * fields and sends clicks on thirteen of them to the activity's handler methods. The constructor
 * must run on the UI thread after the layout is set, because every lookup is required and fails if
 * an id is absent. Each clickable view is also kept in a private field so unbind can remove its
 * listener. unbind then clears the activity's fields and may run only once per binding.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltReportsActivity declares with butterknife annotations;
 * unbind releases them again.
 */
public class BoltReportsActivity_ViewBinding implements Unbinder {
  /**
   * Held until unbind and null afterwards, which is how a second unbind is detected.
   */
  private BoltReportsActivity target;

  /**
   * This and the following View fields keep each view that got a click listener, including four
   * that have no matching field in the activity, so unbind can detach them.
   */
  private View viewImgUserListReport;

  private View viewTextSelectedUserReport;

  private View viewTextDeselectAllUsersReports;

  private View viewTextReportTrips;

  private View viewTextReportStops;

  private View viewTextReportSummary;

  private View viewLayoutOtherReports;

  private View viewTextPickDate;

  private View viewTextSearchedItemReports;

  private View viewLayoutGoBackFromReport;

  private View viewTextReportReachability;

  private View viewTextGetReports;

  private View viewTextReportType;

  @UiThread
  public BoltReportsActivity_ViewBinding(BoltReportsActivity target) {
    // Binds against the window's decor view, so ids are searched in the whole window content; the
    // activity must already have called setContentView.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BoltReportsActivity_ViewBinding(final BoltReportsActivity target, View source) {
    this.target = target;

    View view;
    // Required lookups throw, with the quoted description in the message, if the id is missing or
    // the view has another type. A layout change therefore shows up here at bind time rather than
    // as a later null.
    target.layout_mainReports = Utils.findRequiredViewAsType(source, R.id.layout_mainReports, "field 'layout_mainReports'", LinearLayout.class);
    // For views that are both fields and click targets, the view is found once untyped, then cast
    // for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.img_userListReport, "field 'mViewVehicleImage' and method 'onClickUserListReport'");
    target.mViewVehicleImage = Utils.castView(view, R.id.img_userListReport, "field 'mViewVehicleImage'", ImageView.class);
    viewImgUserListReport = view;
    // The debouncing listener ignores clicks that come in before the previous debounced click has
    // been handled, so a quick double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserListReport();
      }
    });
    // Same pattern as above: one lookup, a cast for the field, the view kept for unbind, and a
    // debounced listener calling the named handler.
    view = Utils.findRequiredView(source, R.id.text_selectedUserReport, "field 'mViewUserList' and method 'onClickSelectedUserReport'");
    target.mViewUserList = Utils.castView(view, R.id.text_selectedUserReport, "field 'mViewUserList'", TextView.class);
    viewTextSelectedUserReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectedUserReport();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_deselectAllUsersReports, "field 'mDeselectAllUsers' and method 'onClickDeselectAllUsers'");
    target.mDeselectAllUsers = Utils.castView(view, R.id.text_deselectAllUsersReports, "field 'mDeselectAllUsers'", TextView.class);
    viewTextDeselectAllUsersReports = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDeselectAllUsers();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_reportTrips, "field 'mTripText' and method 'onClickTrip'");
    target.mTripText = Utils.castView(view, R.id.text_reportTrips, "field 'mTripText'", TextView.class);
    viewTextReportTrips = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTrip();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_reportStops, "field 'mStoptext' and method 'onClickStop'");
    target.mStoptext = Utils.castView(view, R.id.text_reportStops, "field 'mStoptext'", TextView.class);
    viewTextReportStops = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStop();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_reportSummary, "field 'mSummaryText' and method 'onClickSummary'");
    target.mSummaryText = Utils.castView(view, R.id.text_reportSummary, "field 'mSummaryText'", TextView.class);
    viewTextReportSummary = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSummary();
      }
    });
    // These views are only assigned; this binding gives them no listeners.
    target.mTripReportList = Utils.findRequiredViewAsType(source, R.id.list_tripReportList, "field 'mTripReportList'", RecyclerView.class);
    target.mStopReportList = Utils.findRequiredViewAsType(source, R.id.list_stopReportList, "field 'mStopReportList'", RecyclerView.class);
    target.mSummaryReportRecycler = Utils.findRequiredViewAsType(source, R.id.list_summaryReportList, "field 'mSummaryReportRecycler'", RecyclerView.class);
    target.listReachabilityReportRecycler = Utils.findRequiredViewAsType(source, R.id.listReachabilityReport, "field 'listReachabilityReportRecycler'", RecyclerView.class);
    // Bound as a LinearLayout, so the view at this id must be one (or a subclass), otherwise
    // binding throws.
    target.mUserPager = Utils.findRequiredViewAsType(source, R.id.viewpager_userReport, "field 'mUserPager'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.layout_otherReports, "field 'layout_otherReports' and method 'onClickOtherReports'");
    target.layout_otherReports = Utils.castView(view, R.id.layout_otherReports, "field 'layout_otherReports'", LinearLayout.class);
    viewLayoutOtherReports = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickOtherReports();
      }
    });
    target.mUserSelectionLayout = Utils.findRequiredViewAsType(source, R.id.layout_userSelectionLayoutReport, "field 'mUserSelectionLayout'", LinearLayout.class);
    target.branchLayout = Utils.findRequiredViewAsType(source, R.id.layout_branchesReport, "field 'branchLayout'", LinearLayout.class);
    target.reportRest = Utils.findRequiredViewAsType(source, R.id.layout_restReport, "field 'reportRest'", LinearLayout.class);
    target.layout_dailyReportExtras = Utils.findRequiredViewAsType(source, R.id.layout_dailyReportExtras, "field 'layout_dailyReportExtras'", LinearLayout.class);
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.layout_scrollViewReport, "field 'scrollView'", NestedScrollView.class);
    view = Utils.findRequiredView(source, R.id.text_pickDate, "field 'mSelectedDate' and method 'onClickPickDate'");
    target.mSelectedDate = Utils.castView(view, R.id.text_pickDate, "field 'mSelectedDate'", TextView.class);
    viewTextPickDate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPickDate();
      }
    });
    // Checkboxes get no listener from this binding, only the field assignment.
    target.cb_selectAllVehicles = Utils.findRequiredViewAsType(source, R.id.cb_selectAllVehicles, "field 'cb_selectAllVehicles'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.text_searchedItemReports, "field 'searchedVehicle' and method 'onClickSelectVehicle'");
    target.searchedVehicle = Utils.castView(view, R.id.text_searchedItemReports, "field 'searchedVehicle'", TextView.class);
    viewTextSearchedItemReports = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectVehicle();
      }
    });
    target.cb_kmReport = Utils.findRequiredViewAsType(source, R.id.cb_kmReport, "field 'cb_kmReport'", CheckBox.class);
    target.txtReportType = Utils.findRequiredViewAsType(source, R.id.txtReportType, "field 'txtReportType'", TextView.class);
    // This and the next three views are click targets only. The activity gets no field for them,
    // so the private View field is the sole reference used to detach the listener.
    view = Utils.findRequiredView(source, R.id.layout_goBackFromReport, "method 'onClickGoBack'");
    viewLayoutGoBackFromReport = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_reportReachability, "method 'onClickReachability'");
    viewTextReportReachability = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReachability();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_getReports, "method 'onClickGetReports'");
    viewTextGetReports = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGetReports();
      }
    });
    view = Utils.findRequiredView(source, R.id.text_reportType, "method 'selectReportType'");
    viewTextReportType = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectReportType();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copying target to a local and nulling the field before the work means a repeated unbind
    // fails fast with the exception instead of touching cleared views.
    BoltReportsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the activity's fields lets the views be collected with the layout while the
    // activity object lives on; the activity must not read them after unbind.
    target.layout_mainReports = null;
    target.mViewVehicleImage = null;
    target.mViewUserList = null;
    target.mDeselectAllUsers = null;
    target.mTripText = null;
    target.mStoptext = null;
    target.mSummaryText = null;
    target.mTripReportList = null;
    target.mStopReportList = null;
    target.mSummaryReportRecycler = null;
    target.listReachabilityReportRecycler = null;
    target.mUserPager = null;
    target.layout_otherReports = null;
    target.mUserSelectionLayout = null;
    target.branchLayout = null;
    target.reportRest = null;
    target.layout_dailyReportExtras = null;
    target.scrollView = null;
    target.mSelectedDate = null;
    target.cb_selectAllVehicles = null;
    target.searchedVehicle = null;
    target.cb_kmReport = null;
    target.txtReportType = null;

    // Detaching each listener drops the anonymous listener's hold on target, and nulling the field
    // releases the view itself.
    viewImgUserListReport.setOnClickListener(null);
    viewImgUserListReport = null;
    viewTextSelectedUserReport.setOnClickListener(null);
    viewTextSelectedUserReport = null;
    viewTextDeselectAllUsersReports.setOnClickListener(null);
    viewTextDeselectAllUsersReports = null;
    viewTextReportTrips.setOnClickListener(null);
    viewTextReportTrips = null;
    viewTextReportStops.setOnClickListener(null);
    viewTextReportStops = null;
    viewTextReportSummary.setOnClickListener(null);
    viewTextReportSummary = null;
    viewLayoutOtherReports.setOnClickListener(null);
    viewLayoutOtherReports = null;
    viewTextPickDate.setOnClickListener(null);
    viewTextPickDate = null;
    viewTextSearchedItemReports.setOnClickListener(null);
    viewTextSearchedItemReports = null;
    viewLayoutGoBackFromReport.setOnClickListener(null);
    viewLayoutGoBackFromReport = null;
    viewTextReportReachability.setOnClickListener(null);
    viewTextReportReachability = null;
    viewTextGetReports.setOnClickListener(null);
    viewTextGetReports = null;
    viewTextReportType.setOnClickListener(null);
    viewTextReportType = null;
  }
}
