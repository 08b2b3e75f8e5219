/*
 * Shows the photos a watch sent to the tracking server in the last 30 days. onCreate maps the IMEI
 * from the intent to a device id through the stored device list and asks the tracking server for
 * that device's events from 30 days ago until now. showPhotos keeps the media events and adds one
 * image per file to the layout. With no matching device, the empty text shows and no request is
 * made.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The photos the watch with IMEI "uniqueId" took in the last 30 days (its camera command, sent
 * from the map's watch sheet), newest first. The tracking server reports each photo it received
 * as a "media" event naming the file, which it serves at media/<uniqueId>/<file>.
 */
public class BoltWatchImagesListActivity extends AppCompatActivity {

    private static final String TRACKING_SERVER_URL = "https://trackerapi.example/api/";

    /**
     * IMEI from the intent; both the device lookup and the media URLs are built from it.
     */
    private String mUniqueId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch_images_list);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_watch_photos);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());

        mUniqueId = getIntent().getStringExtra("uniqueId");
        Integer deviceId = null;
        // The loop does not stop at a match, so if two devices share the IMEI the last one is
        // used; a null IMEI matches nothing.
        for (DevicesResponse device : RealmManager.getInstance().getDeviceArrayListWithExpired()) {
            if (device.getUniqueId() != null && device.getUniqueId().equals(mUniqueId)) {
                deviceId = device.getId();
            }
        }
        if (deviceId == null) {
            findViewById(R.id.text_emptyList).setVisibility(View.VISIBLE);
            return;
        }
        SessionManager sessionManager = SessionManager.getInstance(this);
        String basic = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());
        long now = System.currentTimeMillis();
        // Both bounds use the same pattern, so the window is exactly 30 days ending at the moment
        // of the request.
        String from = BoltCommonMethods.convertDate(now - TimeUnit.DAYS.toMillis(30), "yyyy-MM-dd'T'HH:mm:ss'Z'", true);
        String to = BoltCommonMethods.convertDate(now, "yyyy-MM-dd'T'HH:mm:ss'Z'", true);
        TraccarRetrofitClient.getInstance().getExploreService().getEvents(basic, Collections.singletonList(deviceId), from, to).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The reply can come after the screen is closed, and nothing is touched then.
                if (isDestroyed()) {
                    return;
                }
                if (response.code() == 200 && response.body() != null) {
                    try {
                        // A body that cannot be read, or is not a JSON array, throws here and
                        // shows the generic error toast.
                        showPhotos(new JSONArray(response.body().string()));
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(BoltWatchImagesListActivity.this, R.string.toast_some_error_occured_try_again, Toast.LENGTH_SHORT).show();
                    }
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(BoltWatchImagesListActivity.this);
                } else {
                    Toast.makeText(BoltWatchImagesListActivity.this, R.string.toast_request_failed_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (!isDestroyed()) {
                    Toast.makeText(BoltWatchImagesListActivity.this, R.string.toast_network_conn_timeout_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showPhotos(JSONArray events) {
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < events.length(); i++) {
            JSONObject event = events.optJSONObject(i);
            JSONObject attributes = event == null ? null : event.optJSONObject("attributes");
            // An event counts only if it has an attributes object, type "media" and a non-empty
            // media file name. Anything else, including null entries, is skipped.
            if (attributes != null && "media".equals(event.optString("type")) && !attributes.optString("media").isEmpty()) {
                // Inserting at index 0 reverses the server's order, so the last event returned is
                // shown first.
                urls.add(0, TRACKING_SERVER_URL + "media/" + mUniqueId + "/" + attributes.optString("media"));
            }
        }
        findViewById(R.id.text_emptyList).setVisibility(urls.isEmpty() ? View.VISIBLE : View.GONE);
        LinearLayout images = findViewById(R.id.layout_images);
        for (String url : urls) {
            // Each URL becomes an image appended to the layout in list order.
            BoltFullScreenImageActivity.addImage(this, images, url);
        }
    }
}
