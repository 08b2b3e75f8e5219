/*
 * Checks where the splash screen leads: to the login screen on a first start, and to the main
 * screen once the session records a completed login. Both tests poll for up to 5 s for the next
 * screen instead of expecting it at once.
 */
package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.managers.SessionManager;

public class SplashActivityTest extends BoltTestCase {

    @Test
    public void firstStartOpensTheLoginScreen() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        BoltLoginActivity login = waitForActivity(BoltLoginActivity.class, 5000);
        // The login button being shown confirms that the login layout is up, not only that the
        // activity class was started.
        assertTrue(login.findViewById(in.talvivio.bolt.R.id.login_submit).isShown());
    }

    @Test
    public void startAfterLoginOpensTheMainScreen() {
        // the state a completed login leaves
        SessionManager.getInstance(app).setIsCompleteLogin(true);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = nextStartedActivity(5000);
        assertEquals(BoltMainActivity.class.getName(), next.getComponent().getClassName());
        // The main screen is started with showProgress set to true.
        assertTrue(next.getBooleanExtra("showProgress", false));
    }

    private Intent nextStartedActivity(long maxMillis) {
        Intent[] next = new Intent[1];
        // Each poll consumes one started intent into the array, and waiting ends at the first
        // non-null one, whichever activity it names.
        waitFor("a started activity", maxMillis, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
