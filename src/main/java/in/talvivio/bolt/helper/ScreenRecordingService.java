/*
 * Records the device screen into a video file while running as a foreground service, and reports
 * progress to a ResultReceiver passed in the start intent. onStartCommand copies the display size,
 * density and screen-capture consent from the intent. startRecording then shows the notification,
 * prepares the MediaRecorder, obtains the MediaProjection and mirrors the screen onto the
 * recorder's surface through a virtual display before starting. If starting fails with audio, the
 * whole sequence runs once more without audio. On destroy, resetAll stops the recorder and
 * releases the display and projection, and a recording that stopped cleanly is added to MediaStore
 * with a success report.
 */
package in.talvivio.bolt.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioAttributes;
import android.media.MediaRecorder;
import android.media.RingtoneManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;

import java.io.File;
import java.util.Objects;
import java.util.Random;

public class ScreenRecordingService extends Service {

    /**
     * Intent extra key under which callers put the ResultReceiver; every report goes out with
     * result code -1 and is told apart by its "success" or "error" bundle keys.
     */
    public static final String BUNDLED_LISTENER = "listener";
    private static final String TAG = "ScreenRecordingService";
    private Context mContext = this;
    private int mScreenDensity;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    private MediaRecorder mMediaRecorder;
    private int DISPLAY_WIDTH = 720;
    private int DISPLAY_HEIGHT = 1280;
    private int mResultCode;
    private Intent mResultData;
    Intent mainServiceIntent;
    /**
     * Starts true and only ever turns false, after a failed start; it then stays false for this
     * service instance and decides whether the recorder gets an audio source and encoder.
     */
    private boolean isAudiEnabled = true;
    /**
     * Set by initRecorder and cleared once the MediaStore entry is added or when stopping fails,
     * so a non-empty value means a recording not yet published.
     */
    String fileName = "";
    private int notificationId;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Missing extras fall back to 720x1280, density 1 and result code -1; "data" is the
        // screen-capture consent handed to MediaProjectionManager.
        DISPLAY_WIDTH = intent.getIntExtra("width", 720);
        DISPLAY_HEIGHT = intent.getIntExtra("height", 1280);
        mScreenDensity = intent.getIntExtra("density", 1);
        mResultCode = intent.getIntExtra("code", -1);
        mResultData = intent.getParcelableExtra("data");
        Random ranNum = new Random();
        // nextInt(8000001) gives a foreground notification id from 0 to 8,000,000 inclusive.
        notificationId = ranNum.nextInt(8000000 + 1);
        notificationId += 0;
        mainServiceIntent = intent;
        startRecording();
        // The screen-capture consent in the intent holds for this start only: a restart after the
        // service was killed would come with no intent and could not record.
        return START_NOT_STICKY;
    }

    /**
     * Order matters: the notification makes the service foreground before the projection is
     * requested, and the recorder must be prepared before its surface goes to the virtual display,
     * with start last. Each setup step has its own catch, so a failure surfaces at start(); e.g.
     * if the audio source is refused, initRecorder throws before prepare, start then throws, and
     * the method calls itself once with audio off. A second failure sends the error bundle with
     * the stack trace as text.
     */
    private void startRecording() {
        showNotification();
        try {
            initRecorder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            initMediaProjection();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            createVirtualDisplay();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mMediaRecorder.start();
            ResultReceiver resultReceiver = mainServiceIntent.getParcelableExtra(BUNDLED_LISTENER);
            Bundle bundle = new Bundle();
            bundle.putString("success", "File recording started");
            bundle.putString("successReason", "started");
            if (resultReceiver != null) {
                resultReceiver.send(-1, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Retry once without audio before reporting the failure
            if (isAudiEnabled) {
                isAudiEnabled = false;
                startRecording();
            } else {
                ResultReceiver resultReceiver = mainServiceIntent.getParcelableExtra(BUNDLED_LISTENER);
                Bundle bundle = new Bundle();
                bundle.putString("error", "38");
                bundle.putString("errorReason", Log.getStackTraceString(e));
                if (resultReceiver != null) {
                    resultReceiver.send(-1, bundle);
                }
            }
        }
    }

    private void initMediaProjection() {
        mMediaProjection = Objects.requireNonNull((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE))
                .getMediaProjection(mResultCode, mResultData);
    }

    private void createVirtualDisplay() {
        // getSurface is only usable once the recorder has been prepared with a surface video
        // source, which is why initRecorder must succeed first.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay(
                "StreamingActivity",
                DISPLAY_WIDTH,
                DISPLAY_HEIGHT,
                mScreenDensity,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(),
                null,
                null);
    }

    private void initRecorder() throws Exception {
        // MediaRecorder needs this order: sources, then output format, then file, size and
        // encoders, then prepare; the audio source and audio encoder are skipped together when
        // audio is off.
        mMediaRecorder = new MediaRecorder();
        if (isAudiEnabled) {
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        }
        mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);

        fileName = "VIDEO_" + System.currentTimeMillis() + ".mp4";

        File folder = new File(getDirectory(mContext,false) + "/videos");
        if (!folder.exists())
            folder.mkdir();

        mMediaRecorder.setOutputFile(getDirectory(mContext,false) + "/videos/" + fileName);
        mMediaRecorder.setVideoSize(DISPLAY_WIDTH, DISPLAY_HEIGHT);
        mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (isAudiEnabled) {
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        }
        mMediaRecorder.setVideoEncodingBitRate(512 * 1000);
        mMediaRecorder.setVideoFrameRate(30);
        mMediaRecorder.prepare();
    }

    /**
     * On Android O and later it first registers a high-importance channel whose sound uses alarm
     * audio attributes; older versions use the channel-less builder. startForeground keeps the
     * service in the foreground under notificationId.
     */
    private void showNotification() {
        Intent intent = new Intent(mContext , BoltMainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri	= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // set defaultSound
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder mBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel mChannel = new NotificationChannel("Proximity", "Alert", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setSound(defaultSoundUri, new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).setUsage(AudioAttributes.USAGE_ALARM).build());
            notificationManager.createNotificationChannel(mChannel);
            mBuilder = new NotificationCompat.Builder(mContext, mChannel.getId());
        } else {
            mBuilder = new NotificationCompat.Builder(mContext);
        }

        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getResources().getString(R.string.app_name))
                .setContentText("Recording started.")
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setColor(getResources().getColor(R.color.lightGreen))
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setContentIntent(pendingIntent);

        startForeground(notificationId, mBuilder.build());
    }

    /**
     * Registers the recording with MediaStore by absolute path, clears fileName so a later
     * teardown cannot add it again, and reports success with the audio flag as "true" or "false"
     * in "successReason". The caller in this class ignores the returned Uri.
     */
    public Uri addVideo() {
        File folder = new File(getDirectory(mContext,false) + "/videos");

        if (!folder.exists())
            folder.mkdir();

        File videoFile = new File(folder, fileName);

        ContentValues values=new ContentValues(3);

        values.put(MediaStore.Video.Media.TITLE, fileName);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
        fileName = "";
        ResultReceiver resultReceiver = mainServiceIntent.getParcelableExtra(BUNDLED_LISTENER);
        Bundle bundle = new Bundle();
        bundle.putString("success", "File recorded successfully");
        bundle.putString("successReason", ""+isAudiEnabled);
        if (resultReceiver != null) {
            resultReceiver.send(-1, bundle);
        }
        return getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * Nulls the projection after stopping it so repeated calls skip it; the file is published only
     * while a name is pending.
     */
    private void destroyMediaProjection() {
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }

        if (!fileName.isEmpty()) {
            addVideo();
        }

        Log.i(TAG, "MediaProjection Stopped");
    }

    /**
     * Uses an app-named folder under the app's external Movies directory, or Pictures when isGIF
     * is set, while external storage is mounted, else the cache directory; missing folders are
     * created. Every call here passes false.
     */
    private String getDirectory(Context context, boolean isGIF) {
        File folder;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if(isGIF){
                folder = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            }else {
                folder = new File(getExternalFilesDir(Environment.DIRECTORY_MOVIES), getString(R.string.app_name));
            }

        } else {
            folder = context.getCacheDir();
        }
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    @Override
    public void onDestroy() {
        resetAll();
        super.onDestroy();
    }

    /**
     * Drops the notification, stops and resets the recorder, then releases the display before
     * stopping the projection and publishing. It returns early when no recorder or no display
     * exists, so the later steps run only after a full setup.
     */
    private void resetAll() {
        stopForeground(true);
        if (mMediaRecorder == null) {
            return;
        }
        mMediaRecorder.setOnErrorListener(null);
        try {
            mMediaRecorder.stop();
        } catch (RuntimeException e) {
            // Never started, or nothing recorded yet: there is no video to add.
            e.printStackTrace();
            fileName = "";
        }
        mMediaRecorder.reset();
        if (mVirtualDisplay == null) {
            return;
        }
        mVirtualDisplay.release();
        mVirtualDisplay = null;

        destroyMediaProjection();
    }
}
