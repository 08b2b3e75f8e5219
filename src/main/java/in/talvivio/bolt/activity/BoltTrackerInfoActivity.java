package in.talvivio.bolt.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;

/**
 * Add vehicle, from the vehicle list. The app has no server call that adds a tracker: a vehicle
 * appears once its tracker is linked to the account, so this screen says how and leads to the
 * support contacts.
 */
public class BoltTrackerInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tracker_info);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_add_vehicle);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        findViewById(R.id.btn_contactSupport).setOnClickListener(v ->
                startActivity(new Intent(this, BoltHelpActivity.class)));
    }
}
