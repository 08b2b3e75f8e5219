package in.talvivio.bolt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import in.talvivio.bolt.BoltTestCase;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

public class BoltLoginActivityTest extends BoltTestCase {

    @Test
    public void logInStoresTheSessionAndTheUsersVehicles() {
        BoltMainActivity main = logIn();
        SessionManager session = SessionManager.getInstance(main);
        assertTrue(session.isCompleteLogin());
        assertEquals(USER, session.getUsername());
        assertEquals(4, RealmManager.getInstance().getDeviceArrayListWithExpired().size());
    }
}
