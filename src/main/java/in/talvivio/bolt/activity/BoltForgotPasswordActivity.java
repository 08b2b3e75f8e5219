package in.talvivio.bolt.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;

/**
 * Forgot password, from the login screen. No server call of the app resets a password, so this
 * screen sends the user to the web portal (R.string.whitelabel_url), where it is done.
 */
public class BoltForgotPasswordActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_forgot_password);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        findViewById(R.id.btn_openWebPortal).setOnClickListener(v ->
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.whitelabel_url)))));
    }
}
