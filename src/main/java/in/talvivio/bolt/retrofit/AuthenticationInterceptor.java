package in.talvivio.bolt.retrofit;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Puts the given token (e.g. Credentials.basic(user, pass)) in the Authorization header of every
 * request of the client it is added to. Two interceptors with the same token are equal, so
 * RetrofitGenerator adds one only once.
 */
public class AuthenticationInterceptor implements Interceptor {

    private String authToken;

    public AuthenticationInterceptor(String token) {
        this.authToken = token;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request original = chain.request();
        // header() replaces any Authorization value the call itself set.
        Request request = original.newBuilder()
                .header("Authorization", authToken)
                .build();
        return chain.proceed(request);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthenticationInterceptor)) return false;
        AuthenticationInterceptor that = (AuthenticationInterceptor) o;
        return authToken != null ? authToken.equals(that.authToken) : that.authToken == null;
    }

    @Override
    public int hashCode() {
        return authToken != null ? authToken.hashCode() : 0;
    }
}
