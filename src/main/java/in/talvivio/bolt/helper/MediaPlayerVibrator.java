package in.talvivio.bolt.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import in.talvivio.bolt.managers.SessionManager;

/**
 * Sounds the alarm of a priority alert (spy/parking mode, tow, power cut, SOS) until the user
 * dismisses the alert dialog on the main screen.
 */
public class MediaPlayerVibrator {

    private static final long[] VIBRATION_PATTERN = {0, 800, 600};

    private static MediaPlayerVibrator sInstance;

    private final Context mContext;
    private MediaPlayer mMediaPlayer;
    private Vibrator mVibrator;

    private MediaPlayerVibrator(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized MediaPlayerVibrator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaPlayerVibrator(context);
        }
        return sInstance;
    }

    /**
     * Plays the sound the alert was given (SessionManager's current notification sound, an
     * android.resource URI of raw spymode_sound, powercut or sos_sound) in a loop and, with
     * vibrate, vibrates in a repeating pattern. A running alarm is replaced.
     */
    public synchronized void start(boolean vibrate) {
        stop();
        String sound = SessionManager.getInstance(mContext).getCurrentNotificationSound();
        Uri soundUri = Uri.parse(!sound.isEmpty() ? sound : ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
                + BoltCommonMethods.checkAppandReturnPackageName(mContext) + "/raw/spymode_sound");
        // create() answers null when the sound cannot be opened; the vibration still runs then.
        mMediaPlayer = MediaPlayer.create(mContext, soundUri);
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.start();
        }
        if (vibrate) {
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
            if (mVibrator != null && mVibrator.hasVibrator()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mVibrator.vibrate(VibrationEffect.createWaveform(VIBRATION_PATTERN, 0));
                } else {
                    mVibrator.vibrate(VIBRATION_PATTERN, 0);
                }
            }
        }
    }

    public synchronized void stop() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}
