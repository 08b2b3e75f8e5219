/*
 * Makes one asynchronous request for a user record and reports the outcome to an
 * APIRequestDelegate from the Retrofit callback. success() is reached only after both values are
 * stored; a non-200 status, an empty body, a parse error or a transport failure each end in
 * failure().
 */
package in.talvivio.bolt.networks;

import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Reads the logged-in user's account from the tracking server: the name and e-mail are stored and
 * success() continues the login; no answer ends it through failure().
 */
public class LoginInfoAsync {

    private String userId;
    private SessionManager mSessionManager;
    private APIRequestDelegate delegate;

    /**
     * The session manager is passed in, and its username and password are read only when
     * getLoginInfo() runs.
     */
    public LoginInfoAsync(String userId, SessionManager sessionManager, APIRequestDelegate delegate) {
        this.userId = userId;
        this.mSessionManager = sessionManager;
        this.delegate = delegate;
    }

    public void getLoginInfo() {
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        TraccarRetrofitClient.getInstance().getExploreService().getUserInfo(basicAuth, userId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200 && response.body() != null) {
                    try {
                        JSONObject user = new JSONObject(response.body().string());
                        // optString falls back to the stored value when the key is absent, so a
                        // record without "email" leaves the old e-mail in place.
                        mSessionManager.setName(user.optString("name", mSessionManager.getName()));
                        mSessionManager.setEmail(user.optString("email", mSessionManager.getEmail()));
                        delegate.success();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A body that is not a JSON object ends the login as a failure rather than
                        // leaving it waiting.
                        delegate.failure();
                    }
                } else {
                    delegate.failure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures, such as no network or a timeout, also end in failure().
                delegate.failure();
            }
        });
    }
}
