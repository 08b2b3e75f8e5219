/*
 * Turns Firebase push messages into support-chat notifications, tracker alerts, spoken readouts,
 * broadcasts and saved session state, and re-registers refreshed push tokens with the backend.
 * onMessageReceived sends Freshchat pushes to showFreshChatNotification. Tracker pushes are
 * handled only after a complete login: their payload fields are copied into instance fields, then
 * sendNotification picks a sound from mode and event type, records alert and promotion state in
 * SessionManager, and hands off to showNotification. Power cut, spy mode, tow and SOS alerts also
 * broadcast INTENT_FILTER and start MediaPlayerVibrator. onNewToken gives the token to Freshchat,
 * stores it and, when logged in with notifications enabled, posts it to the backend through
 * Retrofit.
 */
package in.talvivio.bolt.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.freshchat.consumer.sdk.Freshchat;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import in.talvivio.bolt.R;
import in.talvivio.bolt.activity.BoltMainActivity;
import in.talvivio.bolt.boltPojos.LoginSessionResponse;
import in.talvivio.bolt.eventBus.NotificationEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.MediaPlayerVibrator;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class MyFcmListenerService extends FirebaseMessagingService {
    private SessionManager sessionManager;
    /**
     * Action broadcast by restartApp and restartAppPromotion, so receivers registered for it learn
     * that an alarm-type alert or a promotion has just arrived.
     */
    public static final String INTENT_FILTER = "INTENT_FILTER";
    /**
     * Reassigned by convertTextToSpeech for every spoken message, and read both by its init
     * callback and by playTextSound.
     */
    TextToSpeech tts;
    /**
     * Holds the raw-resource sound string built by the alarm branches of sendNotification;
     * ordinary alerts leave the previous value.
     */
    String uriSound;
    /**
     * The promotion fields are overwritten on every tracker message, falling back to "" when the
     * key is absent. This stops an earlier promotion's text from reaching sendNotification.
     */
    private String description;
    private String promotionTitle;
    private String promotionImagePath;
    /**
     * Set for each tracker message by a case-insensitive match of eventType against "promotion",
     * then read by sendNotification.
     */
    private boolean isPromotion = false;
    /**
     * Comes from the payload, or "0" when the key is absent, and is parsed as an int to look up
     * the device name.
     */
    private String deviceId = "";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Assigned before any branch because sendNotification and showNotification read this field
        // rather than taking it as a parameter.
        sessionManager = SessionManager.getInstance(getApplicationContext());
        // Support-chat pushes are handled whatever the login state; the login check below applies
        // only to tracker pushes.
        if(Freshchat.isFreshchatNotification(remoteMessage)){
            Map<String, String> data = remoteMessage.getData();
            String message = "Message from bolt support";
            String title ="Bolt Support";
            if(data.containsKey("body")) {
                message = data.get("body").toString();
            }
            if(data.containsKey("user_name")){
                title = data.get("user_name").toString();
            }
            // Posts the app's own support notification first and then still passes the message to
            // the Freshchat SDK for its own handling.
            showFreshChatNotification(title,message);
            Freshchat.handleFcmMessage(getApplicationContext(),remoteMessage);
         }
        else if (sessionManager.isCompleteLogin()) {
            Map<String, String> data = remoteMessage.getData();
            // A payload that carries both "custom" and "grp" keys ends processing here, with no
            // broadcast, speech or notification.
            if (data.get("custom") != null && data.get("grp") != null) {
                return;
            }
            // With the default "normal" mode, sendNotification never takes its owl/parking branch.
            String mode = "normal";
            String message = "";
            String eventType = "";
            String commandMessage = "";
            String vehicleName = "";
            if (data.containsKey("mode")) {
                mode = data.get("mode").toString();
            }
            if (data.containsKey("message")) {
                message = data.get("message").toString();
            }
            if (data.containsKey("description")){
                description = data.get("description").toString();
            } else {
                description = "";
            }
            if(data.containsKey("title")){
            promotionTitle = data.get("title").toString();
            } else {
            promotionTitle = "";
            }
            if(data.containsKey("imgPath")){
            promotionImagePath = data.get("imgPath").toString();
            } else {
            promotionImagePath = "";
            }
            if(data.containsKey("deviceId")){
                deviceId = data.get("deviceId").toString();
            } else {
                deviceId = "0";
            }
            if(data.containsKey("fixTime")){
                String lastNotificationTime = data.get("fixTime").toString();
            }
            if (data.containsKey("eventType")) {
                eventType = data.get("eventType").toString();
            }
            if(data.containsKey("commandResult")){
                commandMessage = data.get("commandResult").toString();
            }
            if(data.containsKey("vehicleName")){
                vehicleName = data.get("vehicleName").toString();
            }
              // A non-numeric deviceId makes Integer.parseInt throw here, before any broadcast or
              // notification goes out.
              sessionManager.saveLastNotificationDeviceName(RealmManager.getInstance().getParticularDeviceResponse(Integer.parseInt(deviceId)).getName());

            Intent intent = new Intent();
            intent.setAction("in.talvivio.bolt.helper.notification");
            sendBroadcast(intent);
            // Tells in-process EventBus subscribers about the new message, alongside the system
            // broadcast sent just above.
            EventBus.getDefault().post(new NotificationEvent(100014));
            // Power cut is matched case-sensitively, whereas promotion, tow and SOS are compared
            // in lower case.
            boolean powerCutNotification = eventType.equals("powerCut");
            if(eventType.toLowerCase().equals("promotion")){
                isPromotion = true;
            }
            else{
                isPromotion = false;
            }
            // Spoken text joins event type and vehicle, for example eventType "overspeed" and
            // vehicleName "Car 1" give "overspeed FOR Car 1".
            if(sessionManager.shouldShowVoiceNotification()){
                convertTextToSpeech(eventType+" FOR "+vehicleName);
            }
            // A command result opens the main activity right away, carrying the command reply and
            // vehicle name. FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
            // service context.
            if (eventType.equals("commandResult")) {
                Intent intent1 = new Intent(this, BoltMainActivity.class);
                intent1.putExtra("showProgress", false);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("settingMessage", commandMessage);
                intent1.putExtra("trackerNumMessage", vehicleName);
                startActivity(intent1);
            }
                      // The heading is always this string resource; a payload "title" is only
                      // stored as promotion data.
                      String title = getString(R.string.bolt_message);
            sendNotification(title, message, powerCutNotification,eventType,mode);
        }
    }

    /**
     * Uses a fixed notification id, so each new support message replaces the previous one instead
     * of stacking.
     */
    private void showFreshChatNotification(String title,String message) {
        NotificationManager freshChatNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intentNotification;
        int notificationId = 993993;
        int pendingIntentId = 0;
        /* Creates an explicit intent for an Activity in your app */
        intentNotification = new Intent(this, BoltMainActivity.class);
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intentNotification.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, pendingIntentId, intentNotification, PendingIntent.FLAG_ONE_SHOT);
        String channelId = "ID";
        NotificationCompat.Builder notificationBuilder;
        // From Android O a channel is required, so the "Support" channel is created on every call;
        // creating an existing channel id again is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Support" , NotificationManager.IMPORTANCE_HIGH);
            freshChatNotifyManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        } else {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        notificationBuilder
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setAutoCancel(false)
                .setContentIntent(pendingIntent);

        freshChatNotifyManager.notify(notificationId, notificationBuilder.build());
    }

    /**
     * Create and show a simple notification containing the received GCM message.
     *
     * @param title        Notification title.
     * @param body         GCM message received.
     * @param isPowerCut   Power cut or not
     */
    public void sendNotification(String title, String body, Boolean isPowerCut,String eventType,String mode) {
        // The package name is used both to build android.resource sound URIs and as the target of
        // grantUriPermission.
        String packageName = BoltCommonMethods.checkAppandReturnPackageName(getApplicationContext());
        Intent intent1 = new Intent(this, BoltMainActivity.class);
        intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_ONE_SHOT);
        Uri soundUri;
        boolean goForVibrationForSpyMode = false;
        boolean goForVibrationForTowAlert = false;
        boolean goForMediaPlayerForSOS = false;
        try {
            // Branches are tried in this order: owl/parking mode, tow, power cut, SOS, default.
            // For example, mode "parking" with eventType "sos" takes the spy-mode branch, so the
            // SOS flag stays false.
            if (mode.toLowerCase().equals("owl") || mode.toLowerCase().equals("parking")) {
                // In owl or parking mode a command result still gets the plain default tone and no
                // alarm.
                if (eventType.equals("commandResult")) {
                    soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    goForVibrationForSpyMode = false;
                } else {
                    goForVibrationForSpyMode = true;
                    soundUri = Uri.parse(uriSound = "android.resource://" + packageName + "/raw/spymode_sound");
                }
            } else if(eventType.toLowerCase().equals("tow")) {
                goForVibrationForTowAlert = true;
                soundUri = Uri.parse(uriSound = "android.resource://" + packageName + "/raw/spymode_sound");
            }else if (isPowerCut) {
                soundUri = Uri.parse(uriSound = "android.resource://" + packageName + "/raw/powercut");
            } else if (eventType.toLowerCase().equals("sos")) {
                goForMediaPlayerForSOS = true;
                soundUri = Uri.parse(uriSound = "android.resource://" + packageName + "/raw/sos_sound");
            } else {
                /* check for notification choice & set accordingly */
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // A tone chosen by the user overrides the default tone, and read permission is
                // granted so the sound URI can be played.
                if (!sessionManager.getNotificationSoundUri().equals("")) {
                    soundUri = Uri.parse(sessionManager.getNotificationSoundUri());
                    grantUriPermission(packageName, soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }

        // Each alarm flag stores its type and sound for the receivers of INTENT_FILTER, then
        // broadcasts and vibrates. The flags can overlap: mode "owl" with eventType "powerCut"
        // runs both blocks, and "SpyMode" is the type that remains.
        if (isPowerCut) {
            sessionManager.setNewNotificationType("PowerCut");
            sessionManager.setCurrentNotificationSound(soundUri.toString());
            restartApp();
        }
        if (goForVibrationForSpyMode) {
            sessionManager.setCurrentNotificationSound(soundUri.toString());
            sessionManager.setNewNotificationType("SpyMode");
            restartApp();
        }
        if (goForVibrationForTowAlert) {
            sessionManager.setCurrentNotificationSound(soundUri.toString());
            sessionManager.setNewNotificationType("Tow Alert");
            restartApp();
        }
        if(goForMediaPlayerForSOS) {
            sessionManager.setCurrentNotificationSound(soundUri.toString());
            sessionManager.setNewNotificationType("SOS");
            restartApp();
        }
        // A promotion is saved to SessionManager and Realm and broadcast, but starts no vibration.
        if (isPromotion) {
            sessionManager.setIsPromotionTypeNotificationReceived(isPromotion);
            sessionManager.savePromotionInfoMessage(description);
            sessionManager.savePromotionInfoTitle(promotionTitle);
            sessionManager.savePromotionImagePath(promotionImagePath);
            RealmManager.getInstance().saveUserPromotionDetails(promotionTitle,description,promotionImagePath);
            restartAppPromotion();
        } else {
            sessionManager.setIsPromotionTypeNotificationReceived(false);
        }
            // With the notification choice off, only power cut, SOS and spy-mode alerts are still
            // shown; tow and ordinary alerts get no notification.
            if (sessionManager.getNotificationChoice()) {
                showNotification(title, body, soundUri, pendingIntent, isPowerCut, goForVibrationForSpyMode);
            } else {
                if (isPowerCut || goForMediaPlayerForSOS || goForVibrationForSpyMode) {
                    showNotification(title, body, soundUri, pendingIntent, isPowerCut, goForVibrationForSpyMode);
                }
            }
    }

    /**
     * Broadcasts INTENT_FILTER and starts MediaPlayerVibrator with true; every alarm flag in
     * sendNotification calls this after saving its state.
     */
    private void restartApp() {
        Intent callBroadcasterActivity = new Intent(INTENT_FILTER);
        sendBroadcast(callBroadcasterActivity);
        MediaPlayerVibrator mediaPlayerVibrator = in.talvivio.bolt.helper.MediaPlayerVibrator.getInstance(getApplicationContext());
        mediaPlayerVibrator.start(true);
    }

    /**
     * Sends the same broadcast as restartApp but without starting the media player or vibration.
     */
    private void restartAppPromotion() {
        Intent callBroadcasterActivity = new Intent(INTENT_FILTER);
        sendBroadcast(callBroadcasterActivity);
    }

    /**
     * Builds the alert notification. Channel setup (Android O and later) or priority (earlier
     * versions) follows the silent-tone setting and alert type. A big-picture style is used when a
     * promotion image path is stored, and a big-text style otherwise.
     */
    private void showNotification(String title, String body, Uri soundUri, PendingIntent pendingIntent, Boolean isPowerCut, boolean shouldVibrateForSpyMode) {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        /* for new tracker customization for sound */
        NotificationCompat.Builder notificationBuilder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            /* get the importance level for channel */
            int importance = sessionManager.isNotificationToneSilent() ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_HIGH;
            /* inititalise creation of notification channel */
            NotificationChannel notificationChannel = new NotificationChannel(soundUri.toString(), "Alerts", importance);
            if (sessionManager.isNotificationToneSilent()) {
                notificationChannel.setSound(null, new AudioAttributes.Builder().build());
            } else {
                // A sound is attached only for a user-chosen tone on an ordinary alert. Power cut
                // and spy-mode alerts, or an empty tone setting, leave the channel with the system
                // default sound.
                if (sessionManager.getNotificationSoundUri().equals("") || sessionManager.isNotificationToneSilent() || isPowerCut || shouldVibrateForSpyMode) {

                } else {
                    notificationChannel.setSound(soundUri, new AudioAttributes.Builder().build());
                }
            }
            notificationManager.createNotificationChannel(notificationChannel);
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannel.getId());
        } else {
            // Before Android O there are no channels, so loudness is controlled per notification
            // through priority and setSound.
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext());
            /* mean the notification tone is silent,so give a low priority so that the device does not beep */
            if (sessionManager.isNotificationToneSilent()) {
                /* priority = -1 for lower than normal priority items */
                notificationBuilder.setPriority(-1);
            } else {
        /* use the chosen sound unless it is a spy mode or power cut alert */
                if (shouldVibrateForSpyMode || isPowerCut) {

                } else {
                    notificationBuilder.setSound(soundUri);
                }
                /* set normal priority */
                notificationBuilder.setPriority(0);
            }
        }
        // The image path is read from SessionManager and stays set until a later promotion
        // overwrites it, so alerts after a promotion also use the picture style.
        if (!sessionManager.getPromotionImagePath().isEmpty()) {
            java.net.URL url = null;
            try {
                url = new URL("https://tracker.example/" + sessionManager.getPromotionImagePath());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            Bitmap bmp = null;
            try {
                // Downloads the image synchronously on the messaging callback's background thread;
                // on an IOException bmp stays null and the notification is posted without a
                // picture.
                try (InputStream stream = url.openConnection().getInputStream()) {
                    bmp = BitmapFactory.decodeStream(stream);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            NotificationCompat.Builder notificationBuilder1 = notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body).setLargeIcon(bmp)
                    .setStyle(new NotificationCompat.BigPictureStyle()
                            .bigPicture(bmp).bigLargeIcon(null)
                            .setSummaryText(body)).setAutoCancel(true).setContentIntent(pendingIntent);
            // The random id falls in 0..8000000, so alerts normally stack; an id that repeats
            // replaces the earlier notification.
            int notificationId = new Random().nextInt(8000001) + 0;
            notificationManager.notify(notificationId, notificationBuilder1.build());
        } else {
            NotificationCompat.Builder notificationBuilder1 = notificationBuilder
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(body))
                    .setAutoCancel(true)
                    .setContentIntent(pendingIntent);
            int notificationId = new Random().nextInt(8000001) + 0;
            notificationManager.notify(notificationId, notificationBuilder1.build());
        }
    }

    /**
     * Called when Firebase issues a new token. The token is given to Freshchat for support pushes
     * and then stored and sent to the backend.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
        Freshchat.getInstance(this).setPushRegistrationToken(s);
        sendRegistrationToServer(s);
    }

    /**
     * The token is saved and "sentTokenToServer" is set before any request is made, whether or not
     * the backend call runs or succeeds.
     */
    private void sendRegistrationToServer(String token) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        sessionManager = SessionManager.getInstance(getApplicationContext());
        sessionManager.saveGCMToken("" + token);
        sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        if (sessionManager.isCompleteLogin()) {
            // The backend only learns of the token when the user is fully logged in and has
            // notifications enabled.
            if (sessionManager.getNotificationChoice())
                tokenRefreshRequest(sessionManager, token);
        }
    }

    /**
     * Sends device details, stored credentials and the new token to the login endpoint. On HTTP
     * 200 it saves the returned country code and group id into SessionManager, and failures are
     * ignored.
     */
    private void tokenRefreshRequest(final SessionManager sessionManager, String token) {
        HashMap<String, Object> paramsMap;
        paramsMap = new HashMap<>();
        String appName = getString(R.string.app_name);


        String versionName;
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, "1" is reported as the app version.
            versionName = "1";
        }
        HashMap<String, Object> deviceDetails = new HashMap<>();
        deviceDetails.put("manufacturer", Build.MANUFACTURER);
        deviceDetails.put("model", Build.MODEL);
        deviceDetails.put("androidVersion", Build.VERSION.RELEASE);
        deviceDetails.put("sdk", Build.VERSION.SDK_INT);
        deviceDetails.put("app_version", versionName);
        deviceDetails.put("device_type", "ANDROID");
        paramsMap.put("deviceDetails", deviceDetails);
        paramsMap.put("userName", sessionManager.getUsername());
        paramsMap.put("password", sessionManager.getPassword());
        paramsMap.put("token", token);
        paramsMap.put("deviceType", "ANDROID");
        paramsMap.put("appName", appName);

        // A new Retrofit client is built for every refresh, with Gson handling conversion of the
        // request map and the response.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://tracker.example/api/v1/index.php/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseModel<LoginSessionResponse>> getCodesCall = requestInterface.sendLoginResponse(paramsMap);
        getCodesCall.enqueue(new Callback<ResponseModel<LoginSessionResponse>>() {
            @Override
            public void onResponse(Call<ResponseModel<LoginSessionResponse>> call, Response<ResponseModel<LoginSessionResponse>> response) {
                if (response.code() == 200) {
                    sessionManager.saveCountryCode(response.body().getData().getAttributes().getCountryCode());
                    sessionManager.saveGroupId(response.body().getData().getGroupId());
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<LoginSessionResponse>> call, Throwable t) {
            }
        });
    }

    /**
     * Speaks text through a newly created engine, falling back to a fixed phrase for null or empty
     * input. Speech starts only after the engine's asynchronous initialisation reports success and
     * US English is available; otherwise nothing is spoken.
     */
    private void convertTextToSpeech(String textEntered) {
        String in = textEntered;
        if (in == null || "".equals(in)) {
            in = "VM track pro message.";
        }

        final String finalIn = in;
        // The callback reads the tts field, not a captured copy, so it speaks through whatever
        // engine the field holds when initialisation completes.
        tts = new TextToSpeech(this, status -> {
            if (status == TextToSpeech.SUCCESS) {

                int result = tts.setLanguage(Locale.US);

                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Log.e("error", "This Language is not supported");
                    tts.shutdown();
                } else {
                    playTextSound(finalIn);
                }

            } else
                Log.e("error", "Initilization Failed!");

        });
        // Each message gets its own engine, released once its speech has been played.
        final TextToSpeech engine = tts;
        // The progress listener is attached before initialisation finishes, so it is already in
        // place when playTextSound queues the speech.
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // Shuts down the engine captured for this message after its utterance ends or
                // fails, so each engine is released once used.
                engine.shutdown();
            }

            @Override
            public void onError(String utteranceId) {
                engine.shutdown();
            }
        });
    }

    private void playTextSound(String text) {

        // Queues the text behind any pending speech. A non-null random utterance id is needed for
        // onDone and onError to fire and shut the engine down.
        tts.speak(text, TextToSpeech.QUEUE_ADD, null, UUID.randomUUID().toString());
    }


}
