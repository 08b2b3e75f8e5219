package in.talvivio.bolt.helper;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * The app's own count-down timer, with the API of android.os.CountDownTimer. Its ticks always run
 * on the main thread, so it may be created and started from any thread (the report screen starts
 * one from a background handler).
 */
public abstract class CountDownTimer {

    private final long mMillisInFuture;
    private final long mCountdownInterval;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private long mStopTimeInFuture;
    private boolean mCancelled = false;

    public CountDownTimer(long millisInFuture, long countDownInterval) {
        mMillisInFuture = millisInFuture;
        mCountdownInterval = countDownInterval;
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized CountDownTimer start() {
        mCancelled = false;
        mHandler.removeCallbacks(mTick);
        mStopTimeInFuture = SystemClock.elapsedRealtime() + mMillisInFuture;
        mHandler.post(mTick);
        return this;
    }

    public final synchronized void cancel() {
        mCancelled = true;
        mHandler.removeCallbacks(mTick);
    }

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            synchronized (CountDownTimer.this) {
                if (mCancelled) {
                    return;
                }
                long millisLeft = mStopTimeInFuture - SystemClock.elapsedRealtime();
                if (millisLeft <= 0) {
                    onFinish();
                    return;
                }
                long tickStart = SystemClock.elapsedRealtime();
                onTick(millisLeft);
                if (mCancelled) {
                    return;
                }
                // The next tick comes one interval later, or at the end when that is sooner.
                long tickTook = SystemClock.elapsedRealtime() - tickStart;
                long delay = Math.min(millisLeft, mCountdownInterval) - tickTook;
                while (delay < 0) delay += mCountdownInterval;
                mHandler.postDelayed(this, delay);
            }
        }
    };
}
