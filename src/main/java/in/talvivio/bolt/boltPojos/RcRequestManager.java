/*
 * Sends authenticated parking-mode requests through one shared OkHttp client and turns each answer
 * into a RequestCallBack call. Each public method builds its request, wraps the caller's callback
 * with onMainThread, and hands both to send along with a parser for the body. On a 401, send
 * passes control to refreshToken instead of parsing. The refresh answer goes to the same wrapped
 * callback, so success, failure and token renewal all reach the caller on the main thread. The
 * original request is not repeated here; callers resend it with the token they receive.
 */
package in.talvivio.bolt.boltPojos;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.retrofit.ResponseModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Calls the parking-mode service, which takes the bearer token of the vendor's login. When the
 * service answers 401 the token is renewed with the refresh token and the caller gets the new one
 * through onTokenRefresh (or "unauthorized_user" when it cannot be renewed). Callbacks arrive on
 * the main thread, so callers may touch views, show toasts and open screens from them.
 */
public class RcRequestManager {

    private static final String BASE_URL = "https://api.company.example/api/v1/auth/";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Passed to onTokenRefresh in place of a token when the refresh endpoint answers 401 or 403,
     * or answers 200 with an empty or missing token field.
     */
    private static final String UNAUTHORIZED = "unauthorized_user";

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread whichever OkHttp
     * worker thread posts them.
     */
    private static final Handler MAIN_THREAD = new Handler(Looper.getMainLooper());

    private static RcRequestManager sInstance;

    private final OkHttpClient client;
    private final Gson gson = new Gson();

    private RcRequestManager() {
        // Both read and connect time out after 30 seconds; a timeout arrives through the client's
        // failure path as onFailure(-1).
        client = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Synchronized so that two threads calling this for the first time at once cannot each build
     * an instance with its own client.
     */
    public static synchronized RcRequestManager getInstance() {
        if (sInstance == null) {
            sInstance = new RcRequestManager();
        }
        return sInstance;
    }

    /**
     * The parking-mode records of the user's devices.
     */
    public void getParkingMode(String bearerToken, HashMap<String, String> refreshTokenMap, RequestCallBack<List<ParkingModeResponsePojo>> callBack) {
        Request request = new Request.Builder()
                .url(BASE_URL + "parkingMode")
                .header("Authorization", bearerToken)
                .get()
                .build();
        send(request, refreshTokenMap, onMainThread(callBack), body -> {
            Type type = new TypeToken<ResponseModel<List<ParkingModeResponsePojo>>>() {
            }.getType();
            ResponseModel<List<ParkingModeResponsePojo>> model = gson.fromJson(body, type);
            // An empty body makes Gson return null, and a body without data gives a null list;
            // both become an empty list, so onSuccess here gets a list, not null.
            if (model == null || model.getData() == null) {
                return new ArrayList<>();
            }
            return model.getData();
        });
    }

    /**
     * Creates the parking-mode record of a device: body {device_id, parking_mode}.
     */
    public void postParkingMode(String bearerToken, HashMap<String, Object> body, HashMap<String, String> refreshTokenMap, RequestCallBack<String> callBack) {
        Request request = new Request.Builder()
                .url(BASE_URL + "parkingMode")
                .header("Authorization", bearerToken)
                .post(RequestBody.create(gson.toJson(body), JSON))
                .build();
        // The body text is passed through unchanged; a missing or empty body reaches onSuccess as
        // "".
        send(request, refreshTokenMap, onMainThread(callBack), responseBody -> responseBody);
    }

    /**
     * Changes the stored parking-mode record with the given id.
     */
    public void patchParkingMode(String bearerToken, int id, HashMap<String, Object> body, HashMap<String, String> refreshTokenMap, RequestCallBack<String> callBack) {
        // The id goes into the path, e.g. id 42 targets parkingMode/42.
        Request request = new Request.Builder()
                .url(BASE_URL + "parkingMode/" + id)
                .header("Authorization", bearerToken)
                .patch(RequestBody.create(gson.toJson(body), JSON))
                .build();
        send(request, refreshTokenMap, onMainThread(callBack), responseBody -> responseBody);
    }

    /** Hands each answer to the main thread; the http body is read before, on the client's thread. */
    private static <T> RequestCallBack<T> onMainThread(RequestCallBack<T> callBack) {
        // Each method only posts to MAIN_THREAD; the data arrives already parsed, so the main
        // thread never reads the network stream.
        return new RequestCallBack<T>() {
            @Override
            public void onSuccess(T data) {
                MAIN_THREAD.post(() -> callBack.onSuccess(data));
            }

            @Override
            public void onFailure(int errorCode) {
                MAIN_THREAD.post(() -> callBack.onFailure(errorCode));
            }

            @Override
            public void onTokenRefresh(String token) {
                MAIN_THREAD.post(() -> callBack.onTokenRefresh(token));
            }
        };
    }

    /**
     * Turns the body text into the callback's result type; a RuntimeException or IOException it
     * throws is reported as onFailure with the HTTP code.
     */
    private interface BodyParser<T> {
        T parse(String body);
    }

    /**
     * The callBack is called directly from OkHttp's worker thread, so the public methods wrap it
     * with onMainThread before passing it in.
     */
    private <T> void send(Request request, HashMap<String, String> refreshTokenMap, RequestCallBack<T> callBack, BodyParser<T> parser) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A 401 is checked before isSuccessful and its body is never read; the
                    // callback then hears through onTokenRefresh or onFailure, not onSuccess.
                    if (response.code() == 401) {
                        refreshToken(refreshTokenMap, callBack);
                    } else if (response.isSuccessful()) {
                        T data;
                        try {
                            // The body is read on OkHttp's thread, and a null body is parsed as
                            // "".
                            data = parser.parse(response.body() != null ? response.body().string() : "");
                        } catch (RuntimeException | IOException e) {
                            // The status of the successful response is reported, e.g. a 200 whose
                            // body Gson cannot parse arrives as onFailure(200).
                            callBack.onFailure(response.code());
                            return;
                        }
                        callBack.onSuccess(data);
                    } else {
                        callBack.onFailure(response.code());
                    }
                } finally {
                    // Closing in finally releases the connection on every branch, including the
                    // early return and the 401 path.
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // -1 stands for a failure with no HTTP status, such as no connection or a timeout.
                callBack.onFailure(-1);
            }
        });
    }

    /**
     * Renews the bearer token by sending the refresh-token fields as a form. The answer is
     * {"token", "refresh_token"}.
     */
    private void refreshToken(HashMap<String, String> refreshTokenMap, RequestCallBack<?> callBack) {
        // Only the form fields are sent; this request carries no Authorization header.
        FormBody.Builder form = new FormBody.Builder();
        // A null map sends an empty form, and entries with null values are left out, e.g.
        // {refresh_token=abc, x=null} sends only refresh_token.
        if (refreshTokenMap != null) {
            for (Map.Entry<String, String> entry : refreshTokenMap.entrySet()) {
                if (entry.getValue() != null) {
                    form.add(entry.getKey(), entry.getValue());
                }
            }
        }
        Request request = new Request.Builder()
                .url(BASE_URL + "refreshToken")
                .post(form.build())
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // A 200 without a body falls through to the final else and is reported as
                    // onFailure(200).
                    if (response.code() == 200 && response.body() != null) {
                        String token = new JSONObject(response.body().string()).optString("token", "");
                        callBack.onTokenRefresh(token.isEmpty() ? UNAUTHORIZED : token);
                    } else if (response.code() == 401 || response.code() == 403) {
                        callBack.onTokenRefresh(UNAUTHORIZED);
                    } else {
                        // Other statuses, e.g. 500, go to onFailure with that code rather than to
                        // UNAUTHORIZED.
                        callBack.onFailure(response.code());
                    }
                } catch (JSONException | IOException e) {
                    // A body that is not a JSON object, or that cannot be read, is reported with
                    // its status, e.g. onFailure(200).
                    callBack.onFailure(response.code());
                } finally {
                    response.close();
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onFailure(-1);
            }
        });
    }
}
