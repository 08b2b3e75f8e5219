package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.interfaces.GeofenceResponseDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.util.List;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches all geofences of the user at login and replaces the stored ones. onFailure gets the
 * HTTP status, or 0 when the server was not reached.
 */
public class GetGeofenceTask extends AsyncTask<Void, Void, String> {

    private SessionManager mSessionManager;
    private GeofenceResponseDelegate delegate;

    public GetGeofenceTask(Context context, GeofenceResponseDelegate delegate) {
        mSessionManager = SessionManager.getInstance(context);
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Void... voids) {
        getGeofences();
        return null;
    }

    private void getGeofences() {
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        // Device id 0 is "no device filter": the server answers every geofence of the user.
        TraccarRetrofitClient.getInstance().getExploreService().getDeviceGeofences(basicAuth, 0).enqueue(new Callback<List<GeofenceResponse>>() {
            @Override
            public void onResponse(Call<List<GeofenceResponse>> call, Response<List<GeofenceResponse>> response) {
                if (response.code() == 200 && response.body() != null) {
                    RealmManager.getInstance().saveGeofences(response.body());
                    delegate.onSuccess();
                } else {
                    delegate.onFailure(response.code());
                }
            }

            @Override
            public void onFailure(Call<List<GeofenceResponse>> call, Throwable t) {
                delegate.onFailure(0);
            }
        });
    }
}
