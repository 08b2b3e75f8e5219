/*
 * Binds PlaybackActivity's twelve fields to views by id: eleven display views (text, seek bar and
 * layout) plus the pause/replay image. The pause/replay image also gets a click listener that
 * calls onClickPlayReport. A forward image gets only a listener, which calls onClickForward.
 * Unbind nulls the twelve fields and removes both listeners, and the two clickable views are kept
 * solely for that.
 */
package in.talvivio.bolt.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import in.talvivio.bolt.R;

/**
 * Binds the views and handlers that PlaybackActivity declares with butterknife annotations; unbind
 * releases them again.
 */
public class PlaybackActivity_ViewBinding implements Unbinder {
  private PlaybackActivity target;

  private View viewImgReportPauseReplay;

  private View viewImgReportForward;

  @UiThread
  public PlaybackActivity_ViewBinding(PlaybackActivity target) {
    // The decor view is searched when no source is given, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlaybackActivity_ViewBinding(final PlaybackActivity target, View source) {
    this.target = target;

    View view;
    // Each findRequiredViewAsType throws IllegalStateException naming the field if the id is
    // missing from the layout or the view is not of the given class.
    target.playbackTotalDistance = Utils.findRequiredViewAsType(source, R.id.text_playbackTotalDistance, "field 'playbackTotalDistance'", TextView.class);
    target.playbackCurrentDistance = Utils.findRequiredViewAsType(source, R.id.text_playbackCurentDistance, "field 'playbackCurrentDistance'", TextView.class);
    target.playbackName = Utils.findRequiredViewAsType(source, R.id.text_playbackVehicleName, "field 'playbackName'", TextView.class);
    target.playbackDate = Utils.findRequiredViewAsType(source, R.id.text_playbackCurrentDate, "field 'playbackDate'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.seekbar_report, "field 'seekBar'", SeekBar.class);
    target.forwardSpeedText = Utils.findRequiredViewAsType(source, R.id.text_reportForwardSpeed, "field 'forwardSpeedText'", TextView.class);
    // pauseReplay is both a field and a click target, so the view is found once, cast for the
    // field and kept for unbind.
    view = Utils.findRequiredView(source, R.id.img_reportPauseReplay, "field 'pauseReplay' and method 'onClickPlayReport'");
    target.pauseReplay = Utils.castView(view, R.id.img_reportPauseReplay, "field 'pauseReplay'", AppCompatImageView.class);
    viewImgReportPauseReplay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPlayReport();
      }
    });
    target.speedText = Utils.findRequiredViewAsType(source, R.id.text_reportSpeedText, "field 'speedText'", TextView.class);
    target.playbackLayout = Utils.findRequiredViewAsType(source, R.id.layout_playbackMain, "field 'playbackLayout'", LinearLayout.class);
    target.playbackStopCount = Utils.findRequiredViewAsType(source, R.id.text_playbackStopCount, "field 'playbackStopCount'", TextView.class);
    target.playbackTime = Utils.findRequiredViewAsType(source, R.id.text_playbackCurrentTime, "field 'playbackTime'", TextView.class);
    target.playBackAddress = Utils.findRequiredViewAsType(source, R.id.playBackAddress, "field 'playBackAddress'", TextView.class);
    // Only a method is bound here; the activity has no field for this image.
    view = Utils.findRequiredView(source, R.id.img_reportForward, "method 'onClickForward'");
    viewImgReportForward = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickForward();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PlaybackActivity target = this.target;
    // Unbind can run only once; the cleared target makes a repeat call throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.playbackTotalDistance = null;
    target.playbackCurrentDistance = null;
    target.playbackName = null;
    target.playbackDate = null;
    target.seekBar = null;
    target.forwardSpeedText = null;
    target.pauseReplay = null;
    target.speedText = null;
    target.playbackLayout = null;
    target.playbackStopCount = null;
    target.playbackTime = null;
    target.playBackAddress = null;

    // Clearing each listener drops the reference from the view to the listener, which holds the
    // activity.
    viewImgReportPauseReplay.setOnClickListener(null);
    viewImgReportPauseReplay = null;
    viewImgReportForward.setOnClickListener(null);
    viewImgReportForward = null;
  }
}
