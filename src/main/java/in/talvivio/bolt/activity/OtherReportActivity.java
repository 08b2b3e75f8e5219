/*
 * Shows a report page in a WebView, loaded from the URL in the other_report_url intent extra, with
 * JavaScript, zoom gestures and caching turned on. A missing or empty URL closes the screen before
 * anything loads. Extra storage and cache settings are applied through reflection, and a failure
 * there is only logged, so the page still loads. Leaving asks for confirmation and then opens
 * BoltReportsActivity in place of this screen.
 */
package in.talvivio.bolt.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.talvivio.bolt.R;

public class OtherReportActivity extends AppCompatActivity {


    // Bind Views
    @BindView(R.id.webview_otherReports)
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_reports);
        ButterKnife.bind(this);

        String repUrl = getIntent().getStringExtra("other_report_url");
        // The cache directory is set before the app cache is enabled two lines below.
        myWebView.getSettings().setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setAppCacheEnabled(true);
        myWebView.getSettings().setJavaScriptEnabled(true);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        // Pinch zoom works through the built-in controls while the on-screen zoom buttons stay
        // hidden.
        myWebView.getSettings().setDisplayZoomControls(false);
        // LOAD_DEFAULT uses cached content while it is valid and otherwise fetches from the
        // network.
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        // finish() only schedules closing the screen, so onCreate returns right after it.
        if (repUrl == null || repUrl.isEmpty()) {
            finish();
            return;
        }
        // Each setter is found by name and parameter type. If one lookup or call throws, the rest
        // of the block is skipped and only a log entry remains.
        try {
            // Try to use more modern cache settings (HTML5 spec)
            WebSettings settings = myWebView.getSettings();
            WebSettings.class.getMethod("setDomStorageEnabled", new Class[]
                    {boolean.class}).invoke(settings, true);
            WebSettings.class.getMethod("setDatabaseEnabled", new Class[]
                    {boolean.class}).invoke(settings, true);
            WebSettings.class.getMethod("setDatabasePath", new Class[]
                    {String.class}).invoke(settings, "/data/data/" +
                    getPackageName() + "/databases/");
            // 1024 * 1024 * 8 is 8,388,608 bytes.
            WebSettings.class.getMethod("setAppCacheMaxSize", new Class[]
                    {long.class}).invoke(settings, 1024 * 1024 * 8);
            WebSettings.class.getMethod("setAppCachePath", new Class[]
                    {String.class}).invoke(settings, "/data/data/" +
                    getPackageName() + "/cache/");
            WebSettings.class.getMethod("setAppCacheEnabled", new Class[]
                    {boolean.class}).invoke(settings, true);

        } catch (Exception e) {
            Log.e("TAG", "fail", e);
        }
        // Runs only when the URL is non-empty.
        myWebView.loadUrl(repUrl);
    }

    @OnClick(R.id.img_goBackOtherReports)
    void onClickOtherReports() {
        exitConformation();
    }

    @Override
    public void onBackPressed() {
        exitConformation();
    }

    private void exitConformation() {
        new AlertDialog.Builder(this).setCancelable(true)
                .setTitle("Exit Other reports").setMessage(getResources().getString(R.string.alert_are_you_sure))
                .setPositiveButton(getResources().getString(R.string.alert_btn_yes), new DialogInterface.OnClickListener() {
                    // AlertDialog buttons dismiss the dialog themselves, so no dismiss call is
                    // needed here.
                    public void onClick(DialogInterface di, int i) {
                        moveToReportActivity();
                    }
                }).setNegativeButton(getResources().getString(R.string.alert_btn_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    private void moveToReportActivity() {
        // finish only marks this screen to close, so calling it before startActivity still opens
        // the reports screen.
        finish();
        Intent intent = new Intent(this, BoltReportsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
