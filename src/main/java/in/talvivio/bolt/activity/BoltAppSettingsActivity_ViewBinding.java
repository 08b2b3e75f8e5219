/*
 * Binds the app-settings screen's views to the activity. The constructor finds each required view
 * by id and stores the ones the activity reads in its fields. It routes clicks on twenty views to
 * activity handler methods through debouncing listeners. Some views are both a field and a click
 * target, some are only a field, and some are only a click target. Each click-bound view is also
 * kept in a field here so unbind can clear its listener. Bind after the layout is in place. unbind
 * clears the activity's fields first and then the listeners, and it may run only once.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

public class BoltAppSettingsActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields and handlers are bound. It is null after unbind, which is how a repeated
   * unbind is detected.
   */
  private BoltAppSettingsActivity target;

  /**
   * Each View field below holds a click-bound view only so unbind can remove its listener. None of
   * them is read anywhere else in this class.
   */
  private View view7f0a02e7;

  private View view7f0a05cc;

  private View view7f0a02ca;

  private View view7f0a06db;

  private View view7f0a021a;

  private View view7f0a0298;

  private View view7f0a0651;

  private View view7f0a0650;

  private View view7f0a0636;

  private View view7f0a01fa;

  private View view7f0a0301;

  private View view7f0a0637;

  private View view7f0a0635;

  private View view7f0a02f4;

  private View view7f0a033c;

  private View view7f0a025e;

  private View view7f0a036d;

  private View view7f0a0364;

  private View view7f0a04bb;

  private View view7f0a03d7;

  /**
   * Uses the window's decor view as the search root, so the content view must already be set or
   * the required lookups throw.
   */
  public BoltAppSettingsActivity_ViewBinding(BoltAppSettingsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Lookups run in a fixed order, and any missing or wrongly typed view throws at that point.
   * Fields assigned earlier stay set on the activity after such a failure.
   */
  public BoltAppSettingsActivity_ViewBinding(final BoltAppSettingsActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names both the field and the handler so a failed lookup reports which
    // binding needed the view.
    view = Utils.findRequiredView(source, R.id.languagePopup, "field 'languagePopup' and method 'onClickLanguageMenu'");
    target.languagePopup = Utils.castView(view, R.id.languagePopup, "field 'languagePopup'", LinearLayout.class);
    view7f0a02e7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLanguageMenu();
      }
    });
    // The same view serves as a field the activity writes the selected tone into and as the tap
    // target that opens tone selection.
    view = Utils.findRequiredView(source, R.id.text_selectedTone, "field 'mSelectedTone' and method 'onClickSelectTone'");
    target.mSelectedTone = Utils.castView(view, R.id.text_selectedTone, "field 'mSelectedTone'", TextView.class);
    view7f0a05cc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSelectTone();
      }
    });
    // These are field-only bindings: the views are found and type-checked, but no listener is
    // attached, so unbind only nulls the activity field.
    target.text_language = Utils.findRequiredViewAsType(source, R.id.text_language, "field 'text_language'", TextView.class);
    target.stopDurationReport = Utils.findRequiredViewAsType(source, R.id.text_selectedDuration, "field 'stopDurationReport'", TextView.class);
    // castView checks that the found view is an AppCompatImageView and throws if it is not, naming
    // the field in the message.
    view = Utils.findRequiredView(source, R.id.img_vehicleColor, "field 'mVehicleColor' and method 'onClickVehicleColor'");
    target.mVehicleColor = Utils.castView(view, R.id.img_vehicleColor, "field 'mVehicleColor'", AppCompatImageView.class);
    view7f0a02ca = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVehicleColor();
      }
    });
    target.text_volumeLevel = Utils.findRequiredViewAsType(source, R.id.text_volumeLevel, "field 'text_volumeLevel'", TextView.class);
    target.text_alertSoundplay = Utils.findRequiredViewAsType(source, R.id.text_alertSoundplay, "field 'text_alertSoundplay'", TextView.class);
    target.callCreditLeftText = Utils.findRequiredViewAsType(source, R.id.text_callCreditLeft, "field 'callCreditLeftText'", TextView.class);
    // The layout is both stored and made clickable. Its click goes to onClickVolumeLayout through
    // a debouncing listener, so fast repeat taps call it once.
    view = Utils.findRequiredView(source, R.id.volumeLevelLayout, "field 'volumeLevelLayout' and method 'onClickVolumeLayout'");
    target.volumeLevelLayout = Utils.castView(view, R.id.volumeLevelLayout, "field 'volumeLevelLayout'", LinearLayout.class);
    view7f0a06db = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickVolumeLayout();
      }
    });
    // playSound is called directly on tap, with no arguments and no view passed through; the
    // listener discards p0.
    view = Utils.findRequiredView(source, R.id.ic_playSound, "field 'ic_playSound' and method 'playSound'");
    target.ic_playSound = Utils.castView(view, R.id.ic_playSound, "field 'ic_playSound'", AppCompatImageView.class);
    view7f0a021a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.playSound();
      }
    });
    target.img_credits = Utils.findRequiredViewAsType(source, R.id.img_credits, "field 'img_credits'", AppCompatImageView.class);
    // For a ToggleButton, Android flips the checked state before the click listener runs. So when
    // onClickNotificationSwitch is called, isChecked already shows the new state; for example, a
    // tap on an unchecked switch arrives with isChecked true.
    view = Utils.findRequiredView(source, R.id.img_notiSwitch, "field 'mNotificationSwitch' and method 'onClickNotificationSwitch'");
    target.mNotificationSwitch = Utils.castView(view, R.id.img_notiSwitch, "field 'mNotificationSwitch'", ToggleButton.class);
    view7f0a0298 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotificationSwitch();
      }
    });
    // The toggle is handled the same way as the notification switch: the checked state has already
    // changed when onClickShowMarkerLabel runs.
    view = Utils.findRequiredView(source, R.id.toggle_showMarkerLabel, "field 'mMarkerLabelToogle' and method 'onClickShowMarkerLabel'");
    target.mMarkerLabelToogle = Utils.castView(view, R.id.toggle_showMarkerLabel, "field 'mMarkerLabelToogle'", ToggleButton.class);
    view7f0a0651 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowMarkerLabel();
      }
    });
    view = Utils.findRequiredView(source, R.id.toggle_showMarkerCluster, "field 'mMarkerClusterToogle' and method 'onClickShowMarkerCluster'");
    target.mMarkerClusterToogle = Utils.castView(view, R.id.toggle_showMarkerCluster, "field 'mMarkerClusterToogle'", ToggleButton.class);
    view7f0a0650 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowMarkerCluster();
      }
    });
    // The toggle flips before onClickEnablePassword runs, so the handler sees the state the user
    // just chose.
    view = Utils.findRequiredView(source, R.id.toggle_enablePassword, "field 'toggle_enablePassword' and method 'onClickEnablePassword'");
    target.toggle_enablePassword = Utils.castView(view, R.id.toggle_enablePassword, "field 'toggle_enablePassword'", ToggleButton.class);
    view7f0a0636 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnablePassword();
      }
    });
    // Field-only bindings follow; nothing in this class reacts to these views, and the activity
    // updates them itself.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_callCredits, "field 'progressBar'", ProgressBar.class);
    target.textSelectedFragment = Utils.findRequiredViewAsType(source, R.id.textSelectedFragment, "field 'textSelectedFragment'", TextView.class);
    target.sendNotifaction = Utils.findRequiredViewAsType(source, R.id.sendNotifaction, "field 'sendNotifaction'", TextView.class);
    // The popup layout is stored on the activity and also opens the fragment choice on tap through
    // onClickFragmentLayout.
    view = Utils.findRequiredView(source, R.id.frontFragmentPopup, "field 'frontFragmentPopup' and method 'onClickFragmentLayout'");
    target.frontFragmentPopup = Utils.castView(view, R.id.frontFragmentPopup, "field 'frontFragmentPopup'", LinearLayout.class);
    view7f0a01fa = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFragmentLayout();
      }
    });
    target.text_sortType = Utils.findRequiredViewAsType(source, R.id.text_sortType, "field 'text_sortType'", TextView.class);
    target.text_markerType = Utils.findRequiredViewAsType(source, R.id.text_markerType, "field 'text_markerType'", TextView.class);
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.layout_appSettingsMain, "field 'mainLayout'", LinearLayout.class);
    target.layout_defaultFragmentSelect = Utils.findRequiredViewAsType(source, R.id.layout_defaultFragmentSelect, "field 'layout_defaultFragmentSelect'", LinearLayout.class);
    target.layout_onlineVehicleColor = Utils.findRequiredViewAsType(source, R.id.layout_onlineVehicleColor, "field 'layout_onlineVehicleColor'", LinearLayout.class);
    // The handler name differs from the onClick pattern used elsewhere, but the wiring is the
    // same: a tap on the credits layout calls getMoreCredits.
    view = Utils.findRequiredView(source, R.id.layout_callCreditLeft, "field 'layout_callCreditLeft' and method 'getMoreCredits'");
    target.layout_callCreditLeft = Utils.castView(view, R.id.layout_callCreditLeft, "field 'layout_callCreditLeft'", LinearLayout.class);
    view7f0a0301 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getMoreCredits();
      }
    });
    // Another toggle whose state is already flipped when onClickShowVoiceNotification runs.
    view = Utils.findRequiredView(source, R.id.toggle_enableVoice, "field 'mVoiceNotificationToogle' and method 'onClickShowVoiceNotification'");
    target.mVoiceNotificationToogle = Utils.castView(view, R.id.toggle_enableVoice, "field 'mVoiceNotificationToogle'", ToggleButton.class);
    view7f0a0637 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowVoiceNotification();
      }
    });
    // The toggle flips before onClickEnableAnimation runs, like the other toggles above.
    view = Utils.findRequiredView(source, R.id.toggle_enableMarkerAnimation, "field 'toggle_enableMarkerAnimation' and method 'onClickEnableAnimation'");
    target.toggle_enableMarkerAnimation = Utils.castView(view, R.id.toggle_enableMarkerAnimation, "field 'toggle_enableMarkerAnimation'", ToggleButton.class);
    view7f0a0635 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickEnableAnimation();
      }
    });
    // From here on the bindings are click-only. The activity gets no field for these views, so
    // only the view references here keep them for unbind.
    view = Utils.findRequiredView(source, R.id.layout_alertConfig, "method 'onClickReachabilityConfig'");
    view7f0a02f4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickReachabilityConfig();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_notificationType, "method 'onClickNotificationTypes'");
    view7f0a033c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNotificationTypes();
      }
    });
    // Tapping the back image calls onClickGoBack, the same click-only pattern as the bindings
    // around it.
    view = Utils.findRequiredView(source, R.id.img_goBackAppSettings, "method 'onClickGoBack'");
    view7f0a025e = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickGoBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.layout_showHideGeofences, "method 'onClickShowHideGeofences'");
    view7f0a036d = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickShowHideGeofences();
      }
    });
    // The stop-duration layout is a click target only; the text showing the chosen duration is
    // bound separately as stopDurationReport.
    view = Utils.findRequiredView(source, R.id.layout_setStopDurationReportLimit, "method 'onClickDurationLimit'");
    view7f0a0364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDurationLimit();
      }
    });
    view = Utils.findRequiredView(source, R.id.sortPopup, "method 'onClickSortLayout'");
    view7f0a04bb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSortLayout();
      }
    });
    // This is the last binding. If this lookup throws, every earlier binding in this constructor
    // is already in place.
    view = Utils.findRequiredView(source, R.id.markerSizePopup, "method 'onClickMarkerSizeLayout'");
    view7f0a03d7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickMarkerSizeLayout();
      }
    });
  }

  @Override
  public void unbind() {
    BoltAppSettingsActivity target = this.target;
    // A repeated unbind throws here. target is set to null before any clearing, so the guard also
    // holds if a later line throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Activity fields are nulled first, including views that also have click listeners; those
    // listeners are cleared below through this class's own references.
    target.languagePopup = null;
    target.mSelectedTone = null;
    target.text_language = null;
    target.stopDurationReport = null;
    target.mVehicleColor = null;
    target.text_volumeLevel = null;
    target.text_alertSoundplay = null;
    target.callCreditLeftText = null;
    target.volumeLevelLayout = null;
    target.ic_playSound = null;
    target.img_credits = null;
    target.mNotificationSwitch = null;
    target.mMarkerLabelToogle = null;
    target.mMarkerClusterToogle = null;
    target.toggle_enablePassword = null;
    target.progressBar = null;
    target.textSelectedFragment = null;
    target.sendNotifaction = null;
    target.frontFragmentPopup = null;
    target.text_sortType = null;
    target.text_markerType = null;
    target.mainLayout = null;
    target.layout_defaultFragmentSelect = null;
    target.layout_onlineVehicleColor = null;
    target.layout_callCreditLeft = null;
    target.mVoiceNotificationToogle = null;
    target.toggle_enableMarkerAnimation = null;

    // Each listener is removed before its reference is dropped, because the anonymous listeners
    // capture the activity and would keep it alive through the view.
    view7f0a02e7.setOnClickListener(null);
    view7f0a02e7 = null;
    view7f0a05cc.setOnClickListener(null);
    view7f0a05cc = null;
    view7f0a02ca.setOnClickListener(null);
    view7f0a02ca = null;
    view7f0a06db.setOnClickListener(null);
    view7f0a06db = null;
    view7f0a021a.setOnClickListener(null);
    view7f0a021a = null;
    view7f0a0298.setOnClickListener(null);
    view7f0a0298 = null;
    view7f0a0651.setOnClickListener(null);
    view7f0a0651 = null;
    view7f0a0650.setOnClickListener(null);
    view7f0a0650 = null;
    view7f0a0636.setOnClickListener(null);
    view7f0a0636 = null;
    view7f0a01fa.setOnClickListener(null);
    view7f0a01fa = null;
    view7f0a0301.setOnClickListener(null);
    view7f0a0301 = null;
    view7f0a0637.setOnClickListener(null);
    view7f0a0637 = null;
    view7f0a0635.setOnClickListener(null);
    view7f0a0635 = null;
    view7f0a02f4.setOnClickListener(null);
    view7f0a02f4 = null;
    view7f0a033c.setOnClickListener(null);
    view7f0a033c = null;
    view7f0a025e.setOnClickListener(null);
    view7f0a025e = null;
    view7f0a036d.setOnClickListener(null);
    view7f0a036d = null;
    view7f0a0364.setOnClickListener(null);
    view7f0a0364 = null;
    view7f0a04bb.setOnClickListener(null);
    view7f0a04bb = null;
    // The last click-bound view is cleared here; after this, no object in this binding refers to
    // the activity or its views.
    view7f0a03d7.setOnClickListener(null);
    view7f0a03d7 = null;
  }
}
