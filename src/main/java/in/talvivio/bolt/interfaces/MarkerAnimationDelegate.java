/*
 * Callback that passes an Animator, an integer state and an integer duration.
 */
package in.talvivio.bolt.interfaces;

import android.animation.Animator;

public interface MarkerAnimationDelegate {

    void animationState(Animator animation, int state, int duration);
}
