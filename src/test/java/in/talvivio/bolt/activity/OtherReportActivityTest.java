/*
 * Checks that the reports screen's other-reports row opens a web view on a login URL that carries
 * a token, and that the fake server accepts that URL. The started intent is found by polling, and
 * the activity is then built from it so the web view's last loaded URL can be compared. Finally
 * the same URL is fetched over real HTTP with OkHttp.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.R;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OtherReportActivityTest extends BoltTestCase {

    @Test
    public void otherReportsOpenTheWebReportsOfTheLoggedInUser() throws Exception {
        logIn();
        BoltReportsActivity reports = Robolectric.buildActivity(BoltReportsActivity.class).setup().get();
        reports.findViewById(R.id.layout_otherReports).performClick();
        settle(100);

        // A one-slot array lets the waitFor lambda keep the matching intent; intents for other
        // activities are consumed and passed over.
        Intent[] started = new Intent[1];
        waitFor("other reports screen", 10000, () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(OtherReportActivity.class.getName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        String url = started[0].getStringExtra("other_report_url");
        assertTrue(url, url.startsWith("https://tracker.example/v1/auth/login?url=/app/report&token="));

        OtherReportActivity page = Robolectric.buildActivity(OtherReportActivity.class, started[0]).setup().get();
        WebView web = page.findViewById(R.id.webview_otherReports);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The page the web view loads is the web reports of this user (the token is accepted).
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            // Matching the fleet's name, and not only the 200 status, ties the returned page to
            // the logged-in user.
            assertTrue(response.body().string().contains("Reports of Demo Fleet"));
        }
    }

}
