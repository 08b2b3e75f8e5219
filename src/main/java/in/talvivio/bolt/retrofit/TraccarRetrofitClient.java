package in.talvivio.bolt.retrofit;

import in.talvivio.bolt.interfaces.RequestInterface;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared client for the tracking server's REST API (the host of the /api/socket web socket).
 * Callers pass their Basic credentials as an argument.
 */
public class TraccarRetrofitClient {

    private static final String BASE_URL = "https://trackerapi.example/api/";
    private static TraccarRetrofitClient mInstance;
    private Retrofit retrofit;

    private TraccarRetrofitClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized TraccarRetrofitClient getInstance() {
        if (mInstance == null) {
            mInstance = new TraccarRetrofitClient();
        }
        return mInstance;
    }

    public RequestInterface getExploreService() {
        return retrofit.create(RequestInterface.class);
    }
}
