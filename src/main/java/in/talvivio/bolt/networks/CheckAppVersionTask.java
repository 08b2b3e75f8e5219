/*
 * Asks the server for this app's version codes and stores them in the session before the delegate
 * compares them. The request is queued from doInBackground, which returns null at once, so the
 * reply arrives later through the Retrofit callback and not through onPostExecute. The values are
 * written before the delegate is called, so the delegate reads the numbers just received. Failed
 * or unexpected replies are silent.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.R;
import in.talvivio.bolt.interfaces.CheckAppVesionDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches the latest and the minimum (forced) version codes of this app, stores both in the
 * session and then asks the delegate to compare them with the installed version.
 */
public class CheckAppVersionTask extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private SessionManager mSessionManager;
    private CheckAppVesionDelegate delegate;

    public CheckAppVersionTask(Context context, CheckAppVesionDelegate delegate) {
        mContext = context;
        mSessionManager = SessionManager.getInstance(context);
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Nothing waits for the reply here, so the end of the task does not mean the check has
        // finished.
        checkAppVersion();
        return null;
    }

    private void checkAppVersion() {
        // The app_name string goes to the server as the app identifier, so builds with different
        // names get their own version codes.
        Retrofit2Client.getInstance().getExploreService().checkAppVersion(mContext.getString(R.string.app_name)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Expected: {"status":"success","data":{"currentVersion":42,"forcedUpdateVersion":40}}.
                // Anything else keeps the versions stored earlier and skips the check.
                if (response.code() == 200 && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getString throws when "status" is absent, and the catch below treats
                        // that like malformed JSON: nothing is saved.
                        if (jsonObject.getString("status").equals("success")) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // optInt stores 0 for a missing field; for example
                            // {"currentVersion":42} alone saves 42 and a forced version of 0.
                            mSessionManager.saveCurrentAppVersionOnAppStore(data.optInt("currentVersion", 0));
                            mSessionManager.saveForcedUpdateVersion(data.optInt("forcedUpdateVersion", 0));
                            // Both versions are saved even without a delegate; the comparison just
                            // does not run.
                            if (delegate != null)
                                delegate.checkAppVersion();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // On a network failure the earlier stored versions stay and no check runs.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
