/*
 * Checks that a "media" event stored at the fake backend shows as one image in the watch gallery,
 * and that tapping it opens the full-screen viewer with the built image URL. The event is added
 * before login so the screen loads it on its first fetch.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.SessionManager;

public class BoltWatchImagesListActivityTest extends BoltTestCase {

    /** A photo the watch took (a "media" event of the server) is listed and opens full screen. */
    @Test
    public void galleryShowsTheWatchPhotos() {
        // The default data has no photos: the server records one the watch sent an hour ago.
        JsonObject photo = new JsonObject();
        // The device id 4 matches the watch whose uniqueId the intent passes below.
        photo.addProperty("id", 90);
        photo.addProperty("type", "media");
        // The time is one hour back, formatted in UTC with millis and a numeric offset, for
        // example 2024-05-01T09:30:00.000+0000.
        photo.addProperty("eventTime", OffsetDateTime.now(ZoneOffset.UTC).minusHours(1).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ")));
        photo.addProperty("deviceId", 4);
        photo.addProperty("positionId", 0);
        photo.addProperty("geofenceId", 0);
        JsonObject attributes = new JsonObject();
        attributes.addProperty("media", "photo1.jpg");
        photo.add("attributes", attributes);
        // The event list is changed under the same lock as the other writes to the store.
        synchronized (backend) {
            backend.store().getAsJsonArray("events").add(photo);
        }
        logIn();
        // As the watch sheet's gallery button opens it for Watch 4.
        Intent intent = new Intent(app, BoltWatchImagesListActivity.class).putExtra("uniqueId", "862095050000004");
        BoltWatchImagesListActivity screen = Robolectric.buildActivity(BoltWatchImagesListActivity.class, intent).setup().get();
        LinearLayout images = screen.findViewById(R.id.layout_images);
        // The list fills asynchronously, so the test waits until it has children before counting
        // them.
        waitFor("photos", 10000, () -> images.getChildCount() > 0);

        assertEquals(1, images.getChildCount());
        assertEquals(View.GONE, screen.findViewById(R.id.text_emptyList).getVisibility());
        images.getChildAt(0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(BoltFullScreenImageActivity.class.getName(), opened.getComponent().getClassName());
        // The URL joins the device's uniqueId and the event's media file name.
        assertEquals("https://trackerapi.example/api/media/862095050000004/photo1.jpg",
                SessionManager.getInstance(app).getSelectedImageString());
    }

}
