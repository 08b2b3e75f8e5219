package in.talvivio.bolt.retrofit;

import in.talvivio.bolt.interfaces.RequestInterface;

import retrofit2.Retrofit;

/**
 * Shared client for the tracking server's REST API (the host of the /api/socket web socket).
 * Callers pass their Basic credentials as an argument.
 */
public class TraccarRetrofitClient {

    private static final String BASE_URL = "https://trackerapi.example/api/";
    private static TraccarRetrofitClient mInstance;
    private Retrofit retrofit;

    private TraccarRetrofitClient() {
        retrofit = Retrofit2Client.build(BASE_URL);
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
