/*
 * Enqueues one request for the user's configuration and, on a success answer, stores the call
 * credits and the current time in the session before calling the optional delegate. A failure of
 * any kind stores nothing and calls no one, so the stored time keeps its old value.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the user's configuration (call credits left) and stores it with the time of the
 * request, so BoltMainActivity asks again only after 24 hours.
 */
public class UserConfigRequestTask extends AsyncTask<Void, Void, String> {

    private SessionManager mSessionManager;
    /**
     * May be null; only the success path calls it, after a null check.
     */
    private AsyncDeligate delegate;

    public UserConfigRequestTask(Context context, AsyncDeligate delegate) {
        mSessionManager = SessionManager.getInstance(context);
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The call is only enqueued, so the task ends before the answer arrives.
        getUserConfig();
        return null;
    }

    private void getUserConfig() {
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Retrofit2Client.getInstance().getExploreService().getUserConfig(basicAuth, mSessionManager.getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Expected: {"status":"success","data":{"callCredits":120}}. Only a stored answer
                // reaches the delegate, and the 24-hour clock restarts only then.
                if (response.code() == 200 && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A status other than "success" ends here with nothing stored.
                        if (jsonObject.getString("status").equals("success")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // Stored as whole-number text, since callers Long.parseLong it.
                            mSessionManager.saveCallCredits(String.valueOf(data.optLong("callCredits", 0)));
                            // Saved after the credits, so a new time is only written together with
                            // credits from the same answer.
                            mSessionManager.saveLastConfigRequestTime(System.currentTimeMillis());
                            if (delegate != null)
                                delegate.getResult();
                        }
                    } catch (Exception e) {
                        // A parse error is swallowed and leaves the stored credits and last
                        // request time unchanged.
                        e.printStackTrace();
                    }
                }
            }

            // Transport failures leave the stored credits and time as they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
