/*
 * Decodes the marker from its intent extra with Gson and closes at once when nothing decodes, then
 * fills the title and description and appends one tappable image row per photo url through
 * BoltFullScreenImageActivity.addImage, which opens the full-screen view.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.MarkerFirebasePojo;

/**
 * A photo marker tapped on the map: its title, description and photos. The marker comes as the
 * Gson JSON of a MarkerFirebasePojo in "selected_marker_data".
 */
public class BoltMarkerInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_marker_info);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_photo_marker);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());

        // A missing extra passes null to Gson, which returns a null marker rather than throwing.
        MarkerFirebasePojo marker = new Gson().fromJson(getIntent().getStringExtra("selected_marker_data"), MarkerFirebasePojo.class);
        if (marker == null) {
            // finish does not end onCreate, so the return keeps the code below from touching the
            // null marker.
            finish();
            return;
        }
        ((TextView) findViewById(R.id.text_markerInfoTitle)).setText(marker.getTitle());
        ((TextView) findViewById(R.id.text_markerInfoDescription)).setText(marker.getDesc());
        // A marker without a photo list shows only its text.
        if (marker.getImagePathList() != null) {
            LinearLayout images = findViewById(R.id.layout_images);
            for (String url : marker.getImagePathList()) {
                BoltFullScreenImageActivity.addImage(this, images, url);
            }
        }
    }
}
