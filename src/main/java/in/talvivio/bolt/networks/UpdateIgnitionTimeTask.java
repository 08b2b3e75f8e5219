/*
 * Fetches the last ignition times for one user and stores them in the local database.
 * doInBackground builds a one-off OkHttp client with 30-second timeouts and basic logging, builds
 * a Retrofit service on it, and enqueues the request. It therefore returns before any answer
 * arrives. On a 200 the body's data list is handed to RealmManager.updateLastIgnitionTime, and
 * then a LastIgnitionTimeEvent with code 100040 is posted on the default EventBus. Every other
 * status and any network failure only writes a debug log.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;

import in.talvivio.bolt.boltPojos.LastIgnitionTimePojo;
import in.talvivio.bolt.eventBus.LastIgnitionTimeEvent;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class UpdateIgnitionTimeTask extends AsyncTask<Void, Void, String> {
    private SessionManager sessionManager;
    private String userId;

    public UpdateIgnitionTimeTask(Context context, String userId) {
        this.userId = userId;
        sessionManager = SessionManager.getInstance(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The request is enqueued, not executed, so this returns null right away and the result is
        // handled later on the callback.
        updateIgnitionTime();
        return null;
    }

    private void updateIgnitionTime() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS);

        // add logging as last interceptor
        httpClient.addInterceptor(logging);

        OkHttpClient client = httpClient.build();

        Retrofit retrofitTemp = new Retrofit.Builder()
                .baseUrl("https://tracker.example/api/v1/index.php/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        RequestInterface route1 = retrofitTemp.create(RequestInterface.class);

        // The header value is built by hand: the literal prefix "Basic%20" followed by the base64
        // of "username:password". NO_WRAP keeps the encoding free of line breaks so it fits on a
        // single header line.
        final Call<ResponseModel<List<LastIgnitionTimePojo>>> call = route1.getLastIgnitiontime("Basic%20" + Base64.encodeToString((sessionManager.getUsername() + ":" + sessionManager.getPassword()).getBytes(),
                Base64.NO_WRAP), userId);
        call.enqueue(new Callback<ResponseModel<List<LastIgnitionTimePojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<LastIgnitionTimePojo>>> call, Response<ResponseModel<List<LastIgnitionTimePojo>>> response) {
                if (response.code() == 200) {
                    Log.d("TAG", "Ignition time request success.");
                    // Storing comes before the event, so subscribers that read the database when
                    // the event arrives see the new times.
                    RealmManager.getInstance().updateLastIgnitionTime(response.body().getData());
                    EventBus.getDefault().post(new LastIgnitionTimeEvent(100040));
                } else {
                    // Non-200 answers, including a 401, store nothing and post no event.
                    Log.d("TAG", "Ignition time request failure.");
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<LastIgnitionTimePojo>>> call, Throwable t) {
                Log.d("TAG", "Ignition time request failure.");
            }
        });
    }
}
