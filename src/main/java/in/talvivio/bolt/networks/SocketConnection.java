/*
 * Keeps one WebSocket open to the tracker's socket endpoint, authenticated with the stored login
 * cookie, and turns its JSON messages into local data and app events. A "devices" message is saved
 * to Realm. In a "positions" message, invalid "watch" positions go to GetLBSLocationTask and the
 * rest are saved. An ignitionOn or ignitionOff event posts a vehicle list refresh. Open and close
 * states are posted as SocketToTracker events with codes 3 and 0. Failures are counted: some
 * trigger an immediate reconnect, one renews the session through send_request before reconnecting,
 * and one gives up. connectSocket must run first, because it sets the context and SessionManager
 * that every callback uses.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.eventBus.InternetStatus;
import in.talvivio.bolt.eventBus.SocketToTracker;
import in.talvivio.bolt.eventBus.UpdateVehicleListEvent;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

public class SocketConnection extends WebSocketListener {
    /**
     * Volatile so the instance created inside the synchronized block is visible to threads that
     * read it outside.
     */
    private static volatile SocketConnection sSocketConnection;
    private WebSocket sWebSocket;
    private Context mContext;
    private static final int NORMAL_CLOSURE_STATUS = 1000;
    private boolean isSocketConnected;
    private int failureCount = 0;
    private boolean isSessionRequestRunning = false;

    private SessionManager sessionManager;

    private SocketConnection() {
    }

    /**
     * The lock is taken on every call, not only the first, so creation cannot race.
     */
    public static SocketConnection getInstance() {
        synchronized (SocketConnection.class) {

            if (sSocketConnection == null) {

                sSocketConnection = new SocketConnection();
            }
        }
        return sSocketConnection;
    }

    public void connectSocket(Context context) {

        // This returns early only after onOpen has marked the socket open. Otherwise the context
        // and session manager are refreshed and a new socket is requested.
        if (isSocketConnected) {
            return;
        }

        mContext = context;
        sessionManager = SessionManager.getInstance(mContext);
        Request request = new Request.Builder()
                .url("https://trackerapi.example/api/socket")
                .addHeader("cookie", sessionManager.getLoginCookie())
                .build();

        OkHttpClient client = new OkHttpClient();
        sWebSocket = client.newWebSocket(request, this);
        // Shutting down the dispatcher's executor stops this client from taking further calls. The
        // WebSocket already created is not affected.
        client.dispatcher().executorService().shutdown();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        isSocketConnected = true;
        if (sessionManager.isInternetAvailable())
            EventBus.getDefault().post(new SocketToTracker(null, 3));
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        // Any text message counts as proof the link works, so the failure sequence starts over
        // from zero.
        failureCount = 0;
        sessionManager.setIsUpdatingDevices(true);
        // Messages that arrive before the login is complete are dropped without parsing.
        if (sessionManager.isCompleteLogin()) {
            try {
                JSONObject mainObject = new JSONObject(text);
                if (mainObject.has("devices")) {
                    Type devicesType = new TypeToken<Collection<DevicesResponse>>() {
                    }.getType();
                    List<DevicesResponse> deviceList = new Gson().fromJson(mainObject.getJSONArray("devices").toString(), devicesType);

                    RealmManager.getInstance().saveDevices(deviceList, 2, false, null);
                } else if (mainObject.has("positions")) {
                    Type positionType = new TypeToken<Collection<PositionResponse>>() {
                    }.getType();
                    List<PositionResponse> positionList = new Gson().fromJson(mainObject.getJSONArray("positions").toString(), positionType);
                    List<PositionResponse> watchPosItons = new ArrayList<>();
                    List<PositionResponse> positItons = new ArrayList<>();

                    for (PositionResponse positionResponse : positionList) {
                        // Only positions with protocol "watch" that are not valid need a location
                        // lookup. Every other position is saved directly in the same batch.
                        if (positionResponse.getProtocol().equalsIgnoreCase("watch") && !positionResponse.isValid()) {
                            watchPosItons.add(positionResponse);
                        } else {
                            positItons.add(positionResponse);
                        }
                    }

                    if (watchPosItons.size() > 0) {
                        new GetLBSLocationTask(mContext, watchPosItons).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }

                    RealmManager.getInstance().savePositions(positItons, 2);

                } else if (mainObject.has("events")) {
                    JSONArray eventsArray = mainObject.getJSONArray("events");
                    // Only the first event in the array is checked. Its type must be exactly
                    // "ignitionOn" or "ignitionOff" to post the refresh event.
                    if (eventsArray.getJSONObject(0).getString("type").equals("ignitionOn") || eventsArray.getJSONObject(0).getString("type").equals("ignitionOff")) {
                        EventBus.getDefault().post(new UpdateVehicleListEvent(100020));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        // Answers the server's close frame with status 1000 to complete the closing handshake,
        // which leads to onClosed.
        webSocket.close(NORMAL_CLOSURE_STATUS, null);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        // Device updating is switched off and the down status (0) is posted, but only when the
        // session reports internet. isSocketConnected is cleared in every case, so connectSocket
        // can open a new socket.
        sessionManager.setIsUpdatingDevices(false);
        if (sessionManager.isInternetAvailable())
            EventBus.getDefault().post(new SocketToTracker(null, 0));

        isSocketConnected = false;
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        isSocketConnected = false;
        sessionManager.setIsUpdatingDevices(false);

        // Failures that happen while a session renewal is in flight are not counted, so the
        // renewal step is not skipped past.
        if (!isSessionRequestRunning)
            failureCount++;

        // Sequence: failures 1, 2, 4 and 5 reconnect straight away. Failure 3 only renews the
        // session, with the reconnect happening once the request ends. Failure 6 posts the down status
        // and resets the count to 0 without reconnecting.
        if (failureCount == 6) {
            failureCount = 0;
            if (sessionManager.isInternetAvailable())
                EventBus.getDefault().post(new SocketToTracker(null, 0));
        }
        else if (failureCount == 3) {
            //Call Session Service
            send_request(sessionManager.getUsername(), sessionManager.getPassword());
        }
        else if (sessionManager.isCompleteLogin() && sessionManager.isInternetAvailable())
            connectSocket(mContext);

    }

    /**
     * The stored username and password are used both as the request body and as Basic auth. The
     * parameters are only written back to the session on success.
     */
    private void send_request(final String username, final String password) {

        isSessionRequestRunning = true;
        HashMap<String, Object> user = new HashMap<>();

        user.put("email", sessionManager.getUsername());
        user.put("password", sessionManager.getPassword());
        final String authToken = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());

        TraccarRetrofitClient.getInstance().getExploreService().sessionRequest(authToken, user).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                isSessionRequestRunning = false;
                if (response.code() == 200) {
                    try {
                        JSONObject responseObj = new JSONObject(response.body().string());
                        sessionManager.setPassword(password);
                        sessionManager.saveUsername(username);
                        sessionManager.setName(responseObj.getString("name"));
                        // The Set-Cookie header becomes the new login cookie, which the
                        // connectSocket call that follows sends as its "cookie" header.
                        sessionManager.setLoginCookie(response.headers().get("Set-Cookie"));
                        sessionManager.setUserId(responseObj.getString("id"));
                        connectSocket(mContext);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                } else if (sessionManager.isCompleteLogin() && sessionManager.isInternetAvailable()) {
                    connectSocket(mContext);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                isSessionRequestRunning = false;
                // Only host-resolution failures are reported as no internet. Any failure here
                // reconnects so the failure count keeps advancing.
                if (t.getLocalizedMessage() != null)
                    if (t.getLocalizedMessage().contains("Unable to resolve host")) {
                        // Posts the no-internet status only when the failure message mentions host
                        // resolution. Other errors just fall through to the reconnect check.
                        EventBus.getDefault().post(new InternetStatus(false, "Internet Not Available!"));
                    }
                if (sessionManager.isCompleteLogin() && sessionManager.isInternetAvailable())
                    connectSocket(mContext);
            }
        });

    }

    /**
     * Closes the socket with status 1000 and drops the singleton, so the next getInstance builds a
     * fresh object with its counters reset. When no socket exists this does nothing.
     */
    public void disconnectSocket() {
        if (sWebSocket != null) {
            sWebSocket.close(NORMAL_CLOSURE_STATUS, null);
            sWebSocket = null;
            sSocketConnection = null;
        }
    }
}
