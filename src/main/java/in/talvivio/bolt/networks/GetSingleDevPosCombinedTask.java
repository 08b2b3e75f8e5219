/*
 * Fetches one device and then its positions with blocking Retrofit calls on the task's background
 * thread, and hands each successful body to RealmManager with the same type code 2.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.io.IOException;
import java.util.List;

import okhttp3.Credentials;

import retrofit2.Response;

/**
 * One poll of a single device and its latest position (the selected vehicle of a large fleet,
 * every 10 seconds). Stored like a socket frame (SocketToTracker type 2); failures are silent, the
 * next poll follows anyway.
 */
public class GetSingleDevPosCombinedTask extends AsyncTask<Void, Void, String> {

    private SessionManager mSessionManager;
    private Integer deviceId;

    public GetSingleDevPosCombinedTask(Context context, Integer deviceId) {
        mSessionManager = SessionManager.getInstance(context);
        this.deviceId = deviceId;
    }

    @Override
    protected String doInBackground(Void... voids) {
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        RequestInterface service = TraccarRetrofitClient.getInstance().getExploreService();
        try {
            // execute() blocks, which works here only because this runs in doInBackground.
            Response<List<DevicesResponse>> devices = service.getDevices(basicAuth, deviceId).execute();
            if (devices.code() == 200 && devices.body() != null) {
                // A non-200 or empty device answer is skipped, but the positions request still
                // runs.
                RealmManager.getInstance().saveDevices(devices.body(), 2, false, null);
            }
            Response<List<PositionResponse>> positions = service.getPositions(basicAuth, deviceId).execute();
            if (positions.code() == 200 && positions.body() != null) {
                RealmManager.getInstance().savePositions(positions.body(), 2);
            }
        } catch (IOException e) {
            // Both requests share one try, so an IOException on the device request skips the
            // positions request too.
            e.printStackTrace();
        }
        return null;
    }
}
