package in.talvivio.bolt;

import android.content.Context;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.eventBus.UpdateExtraFieldEvent;
import in.talvivio.bolt.interfaces.RealmDataUpdatedDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;
import okhttp3.Credentials;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Subscription expiry of the user's vehicles.
 */
public class ExpiredVehiclesFunctions {

    /** Makes the main screen run its subscription check (BoltMainActivity.onExtraFieldEvent). */
    private static final int EVENT_CHECK_SUBSCRIPTION = 100044;

    /**
     * Gets the user's devices from the tracking server, each with its subscription expiry, and
     * stores them (RealmManager.getVehicleSubscriptionExpiryDetails reads the expiry from there).
     * Then the main screen is asked to check it: it lists the expired vehicles in a dialog that
     * cannot be dismissed once every vehicle has expired. When the request fails, the check runs
     * on what is stored. The delegate hears when the check has been asked for.
     */
    public static void fetchExpiredListFromServer(Context context, RealmDataUpdatedDelegate delegate) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        String credential = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());
        TraccarRetrofitClient.getInstance().getExploreService().getDevices(credential, null).enqueue(new Callback<List<DevicesResponse>>() {
            @Override
            public void onResponse(Call<List<DevicesResponse>> call, Response<List<DevicesResponse>> response) {
                if (response.code() == 200 && response.body() != null) {
                    RealmManager.getInstance().saveDevices(response.body(), 2, false, null);
                }
                checkSubscription(delegate);
            }

            @Override
            public void onFailure(Call<List<DevicesResponse>> call, Throwable t) {
                t.printStackTrace();
                checkSubscription(delegate);
            }
        });
    }

    private static void checkSubscription(RealmDataUpdatedDelegate delegate) {
        EventBus.getDefault().post(new UpdateExtraFieldEvent(EVENT_CHECK_SUBSCRIPTION));
        if (delegate != null) {
            delegate.realmDataUpdated();
        }
    }
}
