/*
 * Makes two blocking requests in order, devices then positions, and saves only when both succeed,
 * so a half-successful poll stores nothing. onPostExecute reports only failures; a successful poll
 * posts no event.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.io.IOException;
import java.util.List;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * One poll of all devices and their latest positions, for fleets too large for the web socket.
 * Stored like socket frames (SocketToTracker type 2). A failed poll is reported with an
 * InternetStatus whose message starts "Unable to refresh tracker data".
 */
public class GetDevicePositionCombinedTask extends AsyncTask<Void, Void, Boolean> {

    private SessionManager mSessionManager;

    public GetDevicePositionCombinedTask(Context context) {
        mSessionManager = SessionManager.getInstance(context);
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        // Credentials are read from the session on every run.
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        RequestInterface service = TraccarRetrofitClient.getInstance().getExploreService();
        try {
            Response<List<DevicesResponse>> devices = service.getDevices(basicAuth, null).execute();
            Response<List<PositionResponse>> positions = service.getPositions(basicAuth, null).execute();
            // For example, devices 200 and positions 500 returns false, and the devices already
            // fetched are not saved either.
            if (devices.code() != 200 || positions.code() != 200 || devices.body() == null || positions.body() == null) {
                return false;
            }
            // false goes where GetDevicesTask passes its replaceAll flag.
            RealmManager.getInstance().saveDevices(devices.body(), 2, false, null);
            RealmManager.getInstance().savePositions(positions.body(), 2);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean isUpdated) {
        super.onPostExecute(isUpdated);
        if (!isUpdated) {
            // The event carries the session's current connectivity flag along with the message.
            EventBus.getDefault().post(new InternetStatus(mSessionManager.isInternetAvailable(), "Unable to refresh tracker data, retrying in a while."));
        }
    }
}
