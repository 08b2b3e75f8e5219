package in.talvivio.bolt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import in.talvivio.bolt.R;
import in.talvivio.bolt.managers.SessionManager;

/**
 * One image over the whole screen: the one stored by SessionManager.saveSelectedImageString. With
 * "isMainActivity" it is the promotion image, a path on the promotion host; otherwise a full url.
 */
public class BoltFullScreenImageActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());

        String image = SessionManager.getInstance(this).getSelectedImageString();
        if (getIntent().getBooleanExtra("isMainActivity", false)) {
            // The same host BoltMainActivity loads the promotion dialog's image from.
            image = "https://fleet-tracker.example/" + image;
        }
        Glide.with(this)
                .setDefaultRequestOptions(new RequestOptions().skipMemoryCache(true).fitCenter()
                        .error(R.drawable.ic_image_placeholder))
                .load(image)
                .into((ImageView) findViewById(R.id.img_fullScreen));
    }

    /**
     * Adds the image at url to the list layout; a tap shows it here, full screen.
     */
    static void addImage(AppCompatActivity activity, LinearLayout layout, String url) {
        ImageView imageView = new ImageView(activity);
        imageView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (240 * activity.getResources().getDisplayMetrics().density)));
        imageView.setPadding(0, 8, 0, 8);
        imageView.setOnClickListener(v -> {
            SessionManager.getInstance(activity).saveSelectedImageString(url);
            activity.startActivity(new Intent(activity, BoltFullScreenImageActivity.class));
        });
        layout.addView(imageView);
        Glide.with(activity).load(url).error(R.drawable.ic_image_placeholder).into(imageView);
    }
}
