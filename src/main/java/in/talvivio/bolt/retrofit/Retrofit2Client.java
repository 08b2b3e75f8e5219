package in.talvivio.bolt.retrofit;

import in.talvivio.bolt.interfaces.RequestInterface;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared client for the vendor's PHP API. Callers pass their Basic credentials as an argument, so
 * this client adds none itself.
 */
public class Retrofit2Client {

    private static final String BASE_URL = "https://tracker.example/api/v1/index.php/";
    private static Retrofit2Client mInstance;
    private Retrofit retrofit;

    private Retrofit2Client() {
        retrofit = build(BASE_URL);
    }

    /** A Retrofit on the given base url with the shared timeouts and logging. */
    static Retrofit build(String baseUrl) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(logging)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static synchronized Retrofit2Client getInstance() {
        if (mInstance == null) {
            mInstance = new Retrofit2Client();
        }
        return mInstance;
    }

    public RequestInterface getExploreService() {
        return retrofit.create(RequestInterface.class);
    }
}
