/*
 * Each BoltMapFragment view field is filled by looking up its id in the source view and checking
 * the view's class. Each handler method is attached through a DebouncingOnClickListener that calls
 * straight into the fragment. Views that carry a handler are also kept in fields of this class, so
 * unbind can detach their listeners after it clears the fragment's fields. The constructor must
 * run once, on the UI thread, over an inflated layout that holds every id used. unbind may then
 * run once; a second call throws.
 */
package in.talvivio.bolt.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.getbase.floatingactionbutton.FloatingActionsMenu;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that BoltMapFragment declares with butterknife annotations; unbind
 * releases them again.
 */
public class BoltMapFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets it to null, and that null is how a repeated unbind is
   * detected.
   */
  private BoltMapFragment target;

  /**
   * This field and the ones below hold views only so unbind can remove their click listeners.
   * Views that have no matching fragment field are reachable only through these fields once the
   * constructor returns.
   */
  private View viewImgSatelliteMap;

  private View viewImgLockScreen;

  /**
   * Toggle buttons are kept here as well as in the fragment, because unbind clears the fragment's
   * copy before it removes the listener through this one.
   */
  private View viewToggleMaxxMode;

  private View viewToggleImmobilize;

  private View viewToggleRealTimeStatusBottomSheet;

  private View viewToggleAlarmTimeBottomSheet;

  private View viewImgNextItemSheet;

  private View viewImgPrevItemSheet;

  private View viewBtnFetchingDetails;

  private View viewBtnConnectSocketAgain;

  private View viewLayoutFuel;

  private View viewImageCallWatch;

  private View viewImageAddEmergencyContact;

  private View viewImageClickImage;

  private View viewImageViewImageGallery;

  private View viewImageUpdateTime;

  private View viewBtnTripPathBottomSheet;

  private View viewBtnTripPath;

  private View viewBtnDailyPathBottomSheet;

  private View viewBtnDailyPath;

  private View viewBtnPlaybackBottomSheet;

  private View viewBtnPlayback;

  private View viewBtnUploadImgBottomSheet;

  private View viewImgSheetInfo;

  private View viewBtnSwitchFrag;

  private View viewBtnSwitchFragMultiple;

  /**
   * Must be constructed on the main thread, since it reads the view tree and sets click listeners
   * on it.
   */
  @UiThread
  public BoltMapFragment_ViewBinding(final BoltMapFragment target, View source) {
    this.target = target;

    // Reused for every view that has a click handler, so one lookup per id serves both the cast
    // into a fragment field and the listener.
    View view;
    // findRequiredViewAsType does the lookup and the class check in one step. The quoted text only
    // labels the error message.
    target.image_power = Utils.findRequiredViewAsType(source, R.id.image_power, "field 'image_power'", ImageView.class);
    target.image_ac = Utils.findRequiredViewAsType(source, R.id.image_ac, "field 'image_ac'", ImageView.class);
    target.image_gprs_network = Utils.findRequiredViewAsType(source, R.id.image_gprs_network, "field 'image_gprs_network'", ImageView.class);
    target.image_gps = Utils.findRequiredViewAsType(source, R.id.image_gps, "field 'image_gps'", ImageView.class);
    target.image_door = Utils.findRequiredViewAsType(source, R.id.image_door, "field 'image_door'", ImageView.class);
    target.img_vehicleGPSState = Utils.findRequiredViewAsType(source, R.id.img_vehicleGPSState, "field 'img_vehicleGPSState'", ImageView.class);
    target.img_vehicleNetworkState = Utils.findRequiredViewAsType(source, R.id.img_vehicleNetworkState, "field 'img_vehicleNetworkState'", ImageView.class);
    target.vehicleLastUpdateDate = Utils.findRequiredViewAsType(source, R.id.vehicleLastUpdateDate, "field 'vehicleLastUpdateDate'", TextView.class);
    target.vehicleLastUpdateTime = Utils.findRequiredViewAsType(source, R.id.vehicleLastUpdateTime, "field 'vehicleLastUpdateTime'", TextView.class);
    target.footer = Utils.findRequiredViewAsType(source, R.id.footer, "field 'footer'", LinearLayout.class);
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = Utils.findRequiredView(source, R.id.img_satelliteMap, "field 'satelliteMapImage' and method 'onClickSatelliteMap'");
    // The class is checked separately here because the same uncast View is also needed below for
    // the listener and for viewImgSatelliteMap.
    target.satelliteMapImage = Utils.castView(view, R.id.img_satelliteMap, "field 'satelliteMapImage'", AppCompatImageView.class);
    viewImgSatelliteMap = view;
    // The debouncing listener ignores a further click, on this or any other debounced view, until
    // the main thread has moved past the first one. This means a fast double tap runs the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The handler takes no argument, so the clicked view is not passed on.
        target.onClickSatelliteMap();
      }
    });
    // The field name differs from the layout id (progressBarMain), so a rename in either place
    // must be matched here.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBarMain, "field 'progressBar'", ProgressBar.class);
    // The five bottom_txt fields are bound from ids without the bottom_ prefix.
    target.bottom_txt_speed_value = Utils.findRequiredViewAsType(source, R.id.txt_speed_value, "field 'bottom_txt_speed_value'", TextView.class);
    target.bottom_txt_address = Utils.findRequiredViewAsType(source, R.id.txt_address, "field 'bottom_txt_address'", TextView.class);
    target.bottom_txt_address_watch = Utils.findRequiredViewAsType(source, R.id.txt_address_watch, "field 'bottom_txt_address_watch'", TextView.class);
    target.bottom_txt_fuel_litres = Utils.findRequiredViewAsType(source, R.id.txt_fuel_litres, "field 'bottom_txt_fuel_litres'", TextView.class);
    target.bottom_txt_odometer_kilometres = Utils.findRequiredViewAsType(source, R.id.txt_odometer_kilometres, "field 'bottom_txt_odometer_kilometres'", TextView.class);
    // imgLockScreen follows the same two-step pattern: one lookup, a class check for the field,
    // then a handler that calls lockScreen.
    view = Utils.findRequiredView(source, R.id.imgLockScreen, "field 'imgLockScreen' and method 'lockScreen'");
    target.imgLockScreen = Utils.castView(view, R.id.imgLockScreen, "field 'imgLockScreen'", AppCompatImageView.class);
    viewImgLockScreen = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.lockScreen();
      }
    });
    // A click listener, not a checked-change listener, is attached. setToggleMaxxMode therefore
    // runs on taps, and not when code changes the checked state with setChecked.
    view = Utils.findRequiredView(source, R.id.toggleMaxxMode, "field 'toggleMaxxMode' and method 'setToggleMaxxMode'");
    target.toggleMaxxMode = Utils.castView(view, R.id.toggleMaxxMode, "field 'toggleMaxxMode'", ToggleButton.class);
    viewToggleMaxxMode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setToggleMaxxMode();
      }
    });
    // The handler gets no argument, so the new checked state is only available through the
    // toggleImmobilize field.
    view = Utils.findRequiredView(source, R.id.toggleImmobilize, "field 'toggleImmobilize' and method 'setToggleImmobilize'");
    target.toggleImmobilize = Utils.castView(view, R.id.toggleImmobilize, "field 'toggleImmobilize'", ToggleButton.class);
    viewToggleImmobilize = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setToggleImmobilize();
      }
    });
    // The plain fields from here to the next handler are bound without listeners; unbind only
    // nulls them.
    target.layout_live_share = Utils.findRequiredViewAsType(source, R.id.layout_live_share, "field 'layout_live_share'", LinearLayout.class);
    target.layout_sheetTripPath = Utils.findRequiredViewAsType(source, R.id.layout_sheetTripPath, "field 'layout_sheetTripPath'", LinearLayout.class);
    target.layout_sheetDailyPath = Utils.findRequiredViewAsType(source, R.id.layout_sheetDailyPath, "field 'layout_sheetDailyPath'", LinearLayout.class);
    target.layout_sheetPathReplay = Utils.findRequiredViewAsType(source, R.id.layout_sheetPathReplay, "field 'layout_sheetPathReplay'", LinearLayout.class);
    target.layout_sheetCall = Utils.findRequiredViewAsType(source, R.id.layout_sheetCall, "field 'layout_sheetCall'", LinearLayout.class);
    // mSheetRecyclerMain comes from list_sheetMain; this is another field whose name does not
    // follow its id.
    target.mSheetRecyclerMain = Utils.findRequiredViewAsType(source, R.id.list_sheetMain, "field 'mSheetRecyclerMain'", RecyclerView.class);
    target.loadingDetails = Utils.findRequiredViewAsType(source, R.id.loadingDetailsLayout, "field 'loadingDetails'", LinearLayout.class);
    target.fetchingDetailsText = Utils.findRequiredViewAsType(source, R.id.text_fetchingDetails, "field 'fetchingDetailsText'", TextView.class);
    target.socketDisconnectionText = Utils.findRequiredViewAsType(source, R.id.text_socketDisconnection, "field 'socketDisconnectionText'", TextView.class);
    // The two menus are FloatingActionsMenu views from the getbase library, so the layout must use
    // that class under these ids or the class check fails.
    target.menuMultipleActionSingleVehicle = Utils.findRequiredViewAsType(source, R.id.multiple_actionsMainMapSingleVehicle, "field 'menuMultipleActionSingleVehicle'", FloatingActionsMenu.class);
    target.menuMultipleActionMultipleVehicle = Utils.findRequiredViewAsType(source, R.id.multiple_actionsMainMapMultipleVehicle, "field 'menuMultipleActionMultipleVehicle'", FloatingActionsMenu.class);
    target.singleVehicleHeader = Utils.findRequiredViewAsType(source, R.id.singleVehicleHeader, "field 'singleVehicleHeader'", LinearLayout.class);
    target.multipleVehicleHeader = Utils.findRequiredViewAsType(source, R.id.multipleVehicleHeader, "field 'multipleVehicleHeader'", LinearLayout.class);
    target.deviceLastUpdate = Utils.findRequiredViewAsType(source, R.id.deviceLastUpdate, "field 'deviceLastUpdate'", TextView.class);
    target.deviceTodayDistance = Utils.findRequiredViewAsType(source, R.id.deviceTodayDistance, "field 'deviceTodayDistance'", TextView.class);
    target.deviceSpeed = Utils.findRequiredViewAsType(source, R.id.deviceSpeed, "field 'deviceSpeed'", TextView.class);
    target.txtDeviceName = Utils.findRequiredViewAsType(source, R.id.txtDeviceName, "field 'txtDeviceName'", TextView.class);
    target.deviceAddress = Utils.findRequiredViewAsType(source, R.id.deviceAddress, "field 'deviceAddress'", TextView.class);
    target.deviceLastUpdateLayout = Utils.findRequiredViewAsType(source, R.id.deviceLastUpdateLayout, "field 'deviceLastUpdateLayout'", LinearLayout.class);
    // The field and id speak of real-time status, but the handler is onClickToggleCareMode, so
    // search by that method name when tracing the toggle.
    view = Utils.findRequiredView(source, R.id.toggle_realTimeStatusBottomSheet, "field 'realTimeToggleBottomSheet' and method 'onClickToggleCareMode'");
    target.realTimeToggleBottomSheet = Utils.castView(view, R.id.toggle_realTimeStatusBottomSheet, "field 'realTimeToggleBottomSheet'", ToggleButton.class);
    viewToggleRealTimeStatusBottomSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToggleCareMode();
      }
    });
    target.text_realTimeStatusBottomSheet = Utils.findRequiredViewAsType(source, R.id.text_realTimeStatusBottomSheet, "field 'text_realTimeStatusBottomSheet'", TextView.class);
    // The bottom-sheet alarm toggle is bound like the real-time one and routed to
    // onClickToggleAlarm.
    view = Utils.findRequiredView(source, R.id.toggle_alarmTimeBottomSheet, "field 'alarmToggleBottomSheet' and method 'onClickToggleAlarm'");
    target.alarmToggleBottomSheet = Utils.castView(view, R.id.toggle_alarmTimeBottomSheet, "field 'alarmToggleBottomSheet'", ToggleButton.class);
    viewToggleAlarmTimeBottomSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToggleAlarm();
      }
    });
    target.text_alarmTimeBottomSheet = Utils.findRequiredViewAsType(source, R.id.text_alarmTimeBottomSheet, "field 'text_alarmTimeBottomSheet'", TextView.class);
    target.text_lastUpdatedBottomSheet = Utils.findRequiredViewAsType(source, R.id.text_lastUpdatedBottomSheet, "field 'text_lastUpdatedBottomSheet'", TextView.class);
    target.bottom_sheet_top_recycler_watch = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_top_recycler_watch, "field 'bottom_sheet_top_recycler_watch'", RecyclerView.class);
    target.bottom_sheet = Utils.findRequiredViewAsType(source, R.id.bottom_sheet, "field 'bottom_sheet'", LinearLayout.class);
    target.bottom_sheet_watch = Utils.findRequiredViewAsType(source, R.id.bottom_sheet_watch, "field 'bottom_sheet_watch'", LinearLayout.class);
    // The two sheet tab icons are fields only; no handler is bound to them.
    target.tabIconOne = Utils.findRequiredViewAsType(source, R.id.img_sheetTabIconOne, "field 'tabIconOne'", AppCompatImageView.class);
    target.tabIconTwo = Utils.findRequiredViewAsType(source, R.id.img_sheetTabIconTwo, "field 'tabIconTwo'", AppCompatImageView.class);
    // The next and previous arrows each have both a field and a handler, so they take the
    // lookup-then-cast path.
    view = Utils.findRequiredView(source, R.id.img_nextItemSheet, "field 'img_nextItemSheet' and method 'onClickNext'");
    target.img_nextItemSheet = Utils.castView(view, R.id.img_nextItemSheet, "field 'img_nextItemSheet'", AppCompatImageView.class);
    viewImgNextItemSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickNext();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_prevItemSheet, "field 'img_prevItemSheet' and method 'onClickPrev'");
    target.img_prevItemSheet = Utils.castView(view, R.id.img_prevItemSheet, "field 'img_prevItemSheet'", AppCompatImageView.class);
    viewImgPrevItemSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPrev();
      }
    });
    // From here on, views have a handler but no fragment field. The view fields of this class are
    // the only references kept to them.
    view = Utils.findRequiredView(source, R.id.btn_fetchingDetails, "method 'onClickFetchingDetails'");
    viewBtnFetchingDetails = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFetchingDetails();
      }
    });
    // connectSocketAgain is the only handler in this constructor that receives the clicked view,
    // passed as p0.
    view = Utils.findRequiredView(source, R.id.btn_connectSocketAgain, "method 'connectSocketAgain'");
    viewBtnConnectSocketAgain = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.connectSocketAgain(p0);
      }
    });
    // A layout container, not a button, serves as the click target for layoutFuelClick.
    view = Utils.findRequiredView(source, R.id.layout_fuel, "method 'layoutFuelClick'");
    viewLayoutFuel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.layoutFuelClick();
      }
    });
    // The next five image views each route to one no-argument fragment method named in their
    // description string.
    view = Utils.findRequiredView(source, R.id.image_callWatch, "method 'onClickCallWatch'");
    viewImageCallWatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCallWatch();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_addEmergencyContact, "method 'onClickAddContacts'");
    viewImageAddEmergencyContact = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickAddContacts();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_clickImage, "method 'onClickUserImage'");
    viewImageClickImage = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUserImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.image_viewImageGallery, "method 'onClickImageGallery'");
    viewImageViewImageGallery = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickImageGallery();
      }
    });
    // The call must match the fragment's spelling onClickUpdatetIme exactly, or this class stops
    // compiling against it.
    view = Utils.findRequiredView(source, R.id.image_updateTime, "method 'onClickUpdatetIme'");
    viewImageUpdateTime = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickUpdatetIme();
      }
    });
    // onClickTripPath is bound to two views: this bottom-sheet button and btn_tripPath below. Each
    // has its own view field, so both listeners are removed in unbind.
    view = Utils.findRequiredView(source, R.id.btn_tripPathBottomSheet, "method 'onClickTripPath'");
    viewBtnTripPathBottomSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTripPath();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_tripPath, "method 'onClickTripPath'");
    viewBtnTripPath = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTripPath();
      }
    });
    // onCLickDailyPath, spelled with a capital L, is likewise bound to two buttons, one in the
    // bottom sheet and one outside it.
    view = Utils.findRequiredView(source, R.id.btn_dailyPathBottomSheet, "method 'onCLickDailyPath'");
    viewBtnDailyPathBottomSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickDailyPath();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dailyPath, "method 'onCLickDailyPath'");
    viewBtnDailyPath = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCLickDailyPath();
      }
    });
    // onClickPlayback is the third handler shared by a bottom-sheet button and a second button.
    view = Utils.findRequiredView(source, R.id.btn_playbackBottomSheet, "method 'onClickPlayback'");
    viewBtnPlaybackBottomSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayback();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_playback, "method 'onClickPlayback'");
    viewBtnPlayback = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayback();
      }
    });
    // The button whose id speaks of uploading an image is wired to onClickDropMarker.
    view = Utils.findRequiredView(source, R.id.btn_uploadImgBottomSheet, "method 'onClickDropMarker'");
    viewBtnUploadImgBottomSheet = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickDropMarker();
      }
    });
    view = Utils.findRequiredView(source, R.id.img_sheetInfo, "method 'onClickSheetInfo'");
    viewImgSheetInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSheetInfo();
      }
    });
    // switchFragment is reached from both btnSwitchFrag and btnSwitchFragMultiple, so both headers
    // switch in the same way.
    view = Utils.findRequiredView(source, R.id.btnSwitchFrag, "method 'switchFragment'");
    viewBtnSwitchFrag = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchFragment();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSwitchFragMultiple, "method 'switchFragment'");
    viewBtnSwitchFragMultiple = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchFragment();
      }
    });
  }

  /**
   * Subclasses that override unbind must call this implementation, or the fragment fields and
   * listeners stay in place.
   */
  @Override
  @CallSuper
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fragment's fields can still be
    // nulled through it.
    BoltMapFragment target = this.target;
    // A second unbind finds target null and throws, rather than clearing nothing without notice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields set in the constructor lets the old view tree be collected while the
    // fragment itself lives on. Code that reads these fields after unbind gets null.
    target.image_power = null;
    target.image_ac = null;
    target.image_gprs_network = null;
    target.image_gps = null;
    target.image_door = null;
    target.img_vehicleGPSState = null;
    target.img_vehicleNetworkState = null;
    target.vehicleLastUpdateDate = null;
    target.vehicleLastUpdateTime = null;
    target.footer = null;
    target.satelliteMapImage = null;
    target.progressBar = null;
    target.bottom_txt_speed_value = null;
    target.bottom_txt_address = null;
    target.bottom_txt_address_watch = null;
    target.bottom_txt_fuel_litres = null;
    target.bottom_txt_odometer_kilometres = null;
    target.imgLockScreen = null;
    target.toggleMaxxMode = null;
    target.toggleImmobilize = null;
    target.layout_live_share = null;
    target.layout_sheetTripPath = null;
    target.layout_sheetDailyPath = null;
    target.layout_sheetPathReplay = null;
    target.layout_sheetCall = null;
    target.mSheetRecyclerMain = null;
    target.loadingDetails = null;
    target.fetchingDetailsText = null;
    target.socketDisconnectionText = null;
    target.menuMultipleActionSingleVehicle = null;
    target.menuMultipleActionMultipleVehicle = null;
    target.singleVehicleHeader = null;
    target.multipleVehicleHeader = null;
    target.deviceLastUpdate = null;
    target.deviceTodayDistance = null;
    target.deviceSpeed = null;
    target.txtDeviceName = null;
    target.deviceAddress = null;
    target.deviceLastUpdateLayout = null;
    target.realTimeToggleBottomSheet = null;
    target.text_realTimeStatusBottomSheet = null;
    target.alarmToggleBottomSheet = null;
    target.text_alarmTimeBottomSheet = null;
    target.text_lastUpdatedBottomSheet = null;
    target.bottom_sheet_top_recycler_watch = null;
    target.bottom_sheet = null;
    target.bottom_sheet_watch = null;
    target.tabIconOne = null;
    target.tabIconTwo = null;
    target.img_nextItemSheet = null;
    target.img_prevItemSheet = null;

    // Removing each listener drops the anonymous class that captured target, so the views no
    // longer hold the fragment. Every view field stored in the constructor is cleared here, in the
    // same order.
    viewImgSatelliteMap.setOnClickListener(null);
    viewImgSatelliteMap = null;
    viewImgLockScreen.setOnClickListener(null);
    viewImgLockScreen = null;
    viewToggleMaxxMode.setOnClickListener(null);
    viewToggleMaxxMode = null;
    viewToggleImmobilize.setOnClickListener(null);
    viewToggleImmobilize = null;
    viewToggleRealTimeStatusBottomSheet.setOnClickListener(null);
    viewToggleRealTimeStatusBottomSheet = null;
    viewToggleAlarmTimeBottomSheet.setOnClickListener(null);
    viewToggleAlarmTimeBottomSheet = null;
    viewImgNextItemSheet.setOnClickListener(null);
    viewImgNextItemSheet = null;
    viewImgPrevItemSheet.setOnClickListener(null);
    viewImgPrevItemSheet = null;
    viewBtnFetchingDetails.setOnClickListener(null);
    viewBtnFetchingDetails = null;
    viewBtnConnectSocketAgain.setOnClickListener(null);
    viewBtnConnectSocketAgain = null;
    viewLayoutFuel.setOnClickListener(null);
    viewLayoutFuel = null;
    viewImageCallWatch.setOnClickListener(null);
    viewImageCallWatch = null;
    viewImageAddEmergencyContact.setOnClickListener(null);
    viewImageAddEmergencyContact = null;
    viewImageClickImage.setOnClickListener(null);
    viewImageClickImage = null;
    viewImageViewImageGallery.setOnClickListener(null);
    viewImageViewImageGallery = null;
    viewImageUpdateTime.setOnClickListener(null);
    viewImageUpdateTime = null;
    viewBtnTripPathBottomSheet.setOnClickListener(null);
    viewBtnTripPathBottomSheet = null;
    viewBtnTripPath.setOnClickListener(null);
    viewBtnTripPath = null;
    viewBtnDailyPathBottomSheet.setOnClickListener(null);
    viewBtnDailyPathBottomSheet = null;
    viewBtnDailyPath.setOnClickListener(null);
    viewBtnDailyPath = null;
    viewBtnPlaybackBottomSheet.setOnClickListener(null);
    viewBtnPlaybackBottomSheet = null;
    viewBtnPlayback.setOnClickListener(null);
    viewBtnPlayback = null;
    viewBtnUploadImgBottomSheet.setOnClickListener(null);
    viewBtnUploadImgBottomSheet = null;
    viewImgSheetInfo.setOnClickListener(null);
    viewImgSheetInfo = null;
    viewBtnSwitchFrag.setOnClickListener(null);
    viewBtnSwitchFrag = null;
    viewBtnSwitchFragMultiple.setOnClickListener(null);
    // After this line the binding holds no views and no fragment, and it cannot be reused.
    viewBtnSwitchFragMultiple = null;
  }
}
