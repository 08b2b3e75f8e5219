/*
 * Shows an optional non-cancelable progress dialog in onPreExecute, enqueues the command from the
 * background thread, and dismisses the dialog in whichever callback arrives before reporting to
 * the SendCommandDelegate. The command map is sent as given, so the caller builds the whole
 * request body.
 */
package in.talvivio.bolt.networks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.R;
import in.talvivio.bolt.interfaces.SendCommandDelegate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.util.HashMap;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one custom command ({deviceId, type:"custom", textChannel, id, attributes:{data},
 * description}) to a watch or tracker through the tracking server. 200 reaches requestSuccess();
 * any other status, including 202/204 (queued, no answer from the device), 400 (device offline)
 * and 401, reaches requestFailure(status). A transport failure reports 0.
 */
public class SendWatchCommandTask extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private SessionManager mSessionManager;
    private HashMap<String, Object> command;
    private SendCommandDelegate delegate;
    /**
     * When false no dialog is created, progressDialog stays null and hideProgress() does nothing.
     */
    private boolean showProgress;
    private ProgressDialog progressDialog;

    public SendWatchCommandTask(Context context, HashMap<String, Object> command, SendCommandDelegate delegate, boolean showProgress) {
        mContext = context;
        mSessionManager = SessionManager.getInstance(context);
        this.command = command;
        this.delegate = delegate;
        this.showProgress = showProgress;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(mContext.getString(R.string.progress_please_wait));
            // The dialog can only be closed by the callbacks.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The call is only enqueued here, so the dialog outlives the task's background step and is
        // closed by the callbacks instead of onPostExecute.
        sendCommand();
        return null;
    }

    private void sendCommand() {
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        TraccarRetrofitClient.getInstance().getExploreService().sendConfiguration(basicAuth, command).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is hidden before the delegate runs.
                hideProgress();
                if (response.code() == 200) {
                    delegate.requestSuccess();
                } else {
                    delegate.requestFailure(response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                // 0 is never an HTTP status, so a delegate can tell a transport failure from a
                // server answer.
                delegate.requestFailure(0);
            }
        });
    }

    private void hideProgress() {
        // Dismissing a dialog whose activity was destroyed can throw, hence the isDestroyed check;
        // a context that is not an Activity skips that check.
        if (progressDialog != null && progressDialog.isShowing()
                && !(mContext instanceof Activity && ((Activity) mContext).isDestroyed())) {
            progressDialog.dismiss();
        }
    }
}
