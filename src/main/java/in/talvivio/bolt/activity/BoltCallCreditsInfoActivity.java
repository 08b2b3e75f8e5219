/*
 * Shows a fixed explanation of call credits. onCreate inflates the layout, puts the call-credits
 * text into the shared header view, and makes the header's back icon close the screen.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;

/**
 * "Know more" of the call-credits screen: what call credits are.
 */
public class BoltCallCreditsInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_credits_info);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_call_credits);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
    }
}
