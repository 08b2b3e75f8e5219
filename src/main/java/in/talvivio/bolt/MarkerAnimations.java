package in.talvivio.bolt;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.Marker;

import in.talvivio.bolt.interfaces.LatLngInterpolator;
import in.talvivio.bolt.interfaces.MarkerAnimationDelegate;

/**
 * Moves a marker smoothly from where it is to a new position.
 */
public class MarkerAnimations {

    /** Animation states reported to a MarkerAnimationDelegate. */
    private static final int STATE_STARTED = 0;
    private static final int STATE_ENDED = 1;
    private static final int STATE_CANCELLED = 2;

    private static final long DEFAULT_DURATION = 3000;

    public static void animateMarkerToICS(Marker marker, LatLng finalPosition, LatLngInterpolator latLngInterpolator) {
        animateMarkerToICS(marker, finalPosition, latLngInterpolator, DEFAULT_DURATION, null);
    }

    /**
     * Runs over duration ms on the calling (main) thread. The delegate, when given, hears state 0
     * when the move starts, 1 when it ends and 2 when it is cancelled, each with the duration.
     */
    public static void animateMarkerToICS(Marker marker, LatLng finalPosition, LatLngInterpolator latLngInterpolator,
                                          long duration, MarkerAnimationDelegate delegate) {
        final LatLng startPosition = marker.getPosition();
        final int reportedDuration = (int) duration;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, duration));
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(animation ->
                marker.setPosition(latLngInterpolator.interpolate(animation.getAnimatedFraction(), startPosition, finalPosition)));
        if (delegate != null) {
            animator.addListener(new Animator.AnimatorListener() {
                private boolean cancelled = false;

                @Override
                public void onAnimationStart(Animator animation) {
                    delegate.animationState(animation, STATE_STARTED, reportedDuration);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // A cancelled animation also ends; it is reported once, as cancelled.
                    if (!cancelled) {
                        delegate.animationState(animation, STATE_ENDED, reportedDuration);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                    delegate.animationState(animation, STATE_CANCELLED, reportedDuration);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
        animator.start();
    }
}
