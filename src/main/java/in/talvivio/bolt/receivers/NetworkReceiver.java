package in.talvivio.bolt.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.talvivio.bolt.eventBus.InternetStatus;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered for CONNECTIVITY_ACTION by the screens that follow connectivity. Every change is
 * posted as an InternetStatus; the subscribers store the flag in SessionManager themselves.
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
        if (isConnected) {
            EventBus.getDefault().post(new InternetStatus(true, "Internet Available"));
        } else {
            EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
        }
    }
}
