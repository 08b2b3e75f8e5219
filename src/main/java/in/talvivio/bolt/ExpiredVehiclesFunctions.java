package in.talvivio.bolt;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import in.talvivio.bolt.eventBus.UpdateExtraFieldEvent;
import in.talvivio.bolt.interfaces.RealmDataUpdatedDelegate;

/**
 * Subscription expiry of the user's vehicles.
 */
public class ExpiredVehiclesFunctions {

    /** Makes the main screen run its subscription check (BoltMainActivity.onExtraFieldEvent). */
    private static final int EVENT_CHECK_SUBSCRIPTION = 100044;

    /**
     * The expiry of each vehicle is the one stored with the devices the server sent
     * (RealmManager.getVehicleSubscriptionExpiryDetails); nothing is fetched here. The main
     * screen is asked to check it: it lists the expired vehicles in a dialog that cannot be
     * dismissed once every vehicle has expired. The delegate hears when the check has run.
     */
    public static void fetchExpiredListFromServer(Context context, RealmDataUpdatedDelegate delegate) {
        EventBus.getDefault().post(new UpdateExtraFieldEvent(EVENT_CHECK_SUBSCRIPTION));
        if (delegate != null) {
            delegate.realmDataUpdated();
        }
    }
}
