/*
 * Hands out Retrofit service proxies from shared static instances, either plain or carrying HTTP
 * Basic credentials. The unauthenticated instance has its own client with 45-second timeouts and
 * full-body logging. For credentials, the username and password become a Basic token, interceptors
 * for it go onto one shared client builder, and the authenticated instance is rebuilt from the
 * unauthenticated one. Later calls reuse whatever that instance last became.
 */
package in.talvivio.bolt.retrofit;

import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitGenerator {

    /**
     * Static and shared by every credential call; interceptors added to it stay for the life of
     * the process, and each rebuild takes all of them.
     */
    private static OkHttpClient.Builder sHttpClientBuilder = new OkHttpClient.Builder();
    private static Retrofit.Builder sRetrofitBuilder =
            new Retrofit.Builder()
                    .baseUrl("https://api.fleet.example/api/")
                    .addConverterFactory(GsonConverterFactory.create());
    private static Retrofit sRetrofit = sRetrofitBuilder.build();

    private static HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
    private static OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS).connectTimeout(45, TimeUnit.SECONDS)
            .addInterceptor(interceptor)
            .build();
    private static Retrofit.Builder sRetrofitBuilderWithoutAuth =
            new Retrofit.Builder()
                    .baseUrl("https://app.fleet.example/api/v1/index.php/")
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create());

    private static Retrofit sRetrofitWithoutAuth = sRetrofitBuilderWithoutAuth.build();
    /**
     * Starts as the unauthenticated instance, so until a token has been installed the
     * authenticated path sends no credentials.
     */
    private static Retrofit sRetrofitWithAuth = sRetrofitWithoutAuth;

    public static <S> S createWithoutAuthentication(Class<S> serviceClass) {
        return sRetrofitWithoutAuth.create(serviceClass);
    }

    public static <S> S createWithAuthenticationForTrack(Class<S> serviceClass, String username, String
            password) {
        // A null or empty username or password skips the token and returns a proxy without
        // credentials.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            String authToken = Credentials.basic(username, password);
            return createWithTokenForTrack(serviceClass, authToken);
        } else
            return sRetrofitWithoutAuth.create(serviceClass);

    }

    private static <S> S createWithTokenForTrack(Class<S> serviceClass, String authToken) {
        if (!TextUtils.isEmpty(authToken)) {
            AuthenticationInterceptor authInterceptor = new AuthenticationInterceptor(authToken);
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY);
            // Keeps the Authorization value out of the logged headers while bodies are still
            // logged.
            interceptor.redactHeader("Authorization");

            // When this adds the interceptors, it rebuilds the authenticated instance from the
            // shared one. createWithoutAuthentication keeps its own client, without credentials.
            if (!sHttpClientBuilder.interceptors().contains(authInterceptor)) {
                sHttpClientBuilder.addInterceptor(authInterceptor);
                sHttpClientBuilder.addInterceptor(interceptor);
                // newBuilder keeps the base URL and Gson converter but swaps in a client built
                // from the shared builder, which has default timeouts rather than the 45-second
                // ones.
                sRetrofitWithAuth = sRetrofitWithoutAuth.newBuilder().client(sHttpClientBuilder.build()).build();
            }

        }

        // This always uses whatever the authenticated instance currently is.
        return sRetrofitWithAuth.create(serviceClass);
    }

}
