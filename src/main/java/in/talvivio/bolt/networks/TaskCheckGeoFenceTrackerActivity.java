/*
 * Fetches the geofences of one device in the background and reports the outcome to an optional
 * delegate. doInBackground builds a one-off OkHttp client with 30-second read and connect timeouts
 * and basic logging, then builds a Retrofit service on it and enqueues a single call authenticated
 * with the session's username and password. A 200 with a non-empty list goes to the delegate and
 * is also posted on the default EventBus with code 100043. A 401 logs the user out. Any other
 * status, an empty list or a network failure gives the delegate a new empty list.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.eventBus.CheckGeofenceEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.CheckGeofenceDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class TaskCheckGeoFenceTrackerActivity extends AsyncTask<Void, Void, String> {

    private SessionManager mSessionManager;
    /**
     * May be null; every callback branch checks it before calling, so the task can run without a
     * listener.
     */
    private CheckGeofenceDelegate delegate;
    private Context context;
    private int deviceId;

    public TaskCheckGeoFenceTrackerActivity(Context context, int deviceId, CheckGeofenceDelegate requestInterface) {
        this.context = context;
        this.deviceId = deviceId;
        mSessionManager = SessionManager.getInstance(context);
        delegate = requestInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The call is only enqueued, so this returns null before any response arrives, and the end
        // of the task says nothing about the outcome.
        getGeofenceRequest(deviceId);
        return null;
    }

    private void getGeofenceRequest(final int deviceId) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        // add logging as last interceptor
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        Retrofit retrofitTemp = new Retrofit.Builder()
                .baseUrl("https://geofence-api.example/api/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        RequestInterface route1 = retrofitTemp.create(RequestInterface.class);

        // Credentials.basic turns the stored username and password into a "Basic " header value,
        // read fresh from the session on each run.
        final Call<List<GeofenceResponse>> call = route1.getDeviceGeofences(Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword()), deviceId);
        call.enqueue(new Callback<List<GeofenceResponse>>() {
            @Override
            public void onResponse(Call<List<GeofenceResponse>> call, Response<List<GeofenceResponse>> response) {
                // A 200 with an empty list fails this test and falls to the last branch, so the
                // delegate gets an empty list and no event is posted.
                if (response.code() == 200 && response.body() != null && response.body().size() > 0) {
                    if (delegate != null) {
                        delegate.checkGeofence(response.body());
                    }

                    // Posted even when there is no delegate, after the delegate has received the
                    // same list.
                    EventBus.getDefault().post(new CheckGeofenceEvent(response.body(), 100043));
                } else if (response.code() == 401) {
                    // A 401 neither calls the delegate nor posts an event.
                    BoltCommonMethods.logoutUnauthorizedUser(context);
                } else {
                    if (delegate != null) {
                        delegate.checkGeofence(new ArrayList<GeofenceResponse>());
                    }
                }
            }

            @Override
            public void onFailure(Call<List<GeofenceResponse>> call, Throwable t) {
                if (delegate != null) {
                    delegate.checkGeofence(new ArrayList<GeofenceResponse>());
                }
            }
        });

    }
}
