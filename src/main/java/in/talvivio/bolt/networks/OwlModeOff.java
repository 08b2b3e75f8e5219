/*
 * The background thread only enqueues the call; the callback stamps the lockout time, stops on
 * 401, decides success from the JSON body, and otherwise runs commandFailed() before the delegate.
 * commandFailed() rewrites the failure list, which the session stores as JSON text, and posts an
 * EventBus event naming the vehicle. The delegate therefore always runs after any failure
 * bookkeeping for the same answer.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.boltPojos.Fields;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.eventBus.TaskToOwlActivity;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.RetrofitGenerator;

import java.util.ArrayList;
import java.util.Collection;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Sends one immobilizer command ("engineStop" or "engineResume") for one device, as the map and
 * the immobilized list do. A device whose command did not succeed is added to the session's
 * failure list and reported with TaskToOwlActivity (100015 for engineStop, 100018 for
 * engineResume). The delegate is called once the answer is in, whatever it was (except 401,
 * which logs out).
 */
public class OwlModeOff extends AsyncTask<Void, Void, String> {

    /**
     * Kept for the logout on 401.
     */
    private Context mContext;
    private SessionManager mSessionManager;
    private Integer deviceId;
    private String command;
    private AsyncDeligate delegate;

    public OwlModeOff(Context context, Integer deviceId, String command, AsyncDeligate delegate) {
        mContext = context;
        mSessionManager = SessionManager.getInstance(context);
        this.deviceId = deviceId;
        this.command = command;
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Void... voids) {
        sendOwlCommand();
        return null;
    }

    private void sendOwlCommand() {
        // The credentials go to the client factory here rather than into each call, unlike the
        // other tasks that pass a header value.
        RequestInterface endPoint = RetrofitGenerator.createWithAuthenticationForTrack(RequestInterface.class,
                mSessionManager.getUsername(), mSessionManager.getPassword());

        // The device id is sent as text, so 12 becomes "12".
        endPoint.owlMode(new Fields(String.valueOf(deviceId), command)).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any answer from the server starts the 10-second immobilize lockout.
                mSessionManager.saveLastMobilizeImmobilizeTime(System.currentTimeMillis());
                // Returning here skips both the failure list and the delegate for an unauthorized
                // answer.
                if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                    return;
                }
                // Starts false, so a non-200 status, an empty body or a parse error all count as a
                // failed command.
                boolean isDone = false;
                if (response.code() == 200 && response.body() != null) {
                    try {
                        // Done only for {"status":"success","data":"true"} (or data true).
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        isDone = jsonObject.getString("status").equals("success") && jsonObject.getString("data").equals("true");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (!isDone) {
                    commandFailed();
                }
                // Runs after commandFailed(), so a delegate that reads the failure list already
                // sees this device in it.
                delegate.getResult();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport failure is handled like a refused command.
                commandFailed();
                delegate.getResult();
            }
        });
    }

    private void commandFailed() {
        // Gson returns null for a null or empty string, which the check below turns into an empty
        // list.
        ArrayList<Integer> failureList = new Gson().fromJson(mSessionManager.getImmobilizedFailureList(), new TypeToken<Collection<Integer>>() {
        }.getType());
        if (failureList == null) {
            failureList = new ArrayList<>();
        }
        // A device that fails twice stays in the list once.
        if (!failureList.contains(deviceId)) {
            failureList.add(deviceId);
        }
        mSessionManager.setImmobilizedFailureList(new Gson().toJson(failureList));

        TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
        // Falls back to the id as text when the device is not in the local store.
        String name = trackerData != null ? trackerData.getName() : String.valueOf(deviceId);
        // Any command other than "engineStop", "engineResume" included, is reported with 100018.
        EventBus.getDefault().post(new TaskToOwlActivity(command.equals("engineStop") ? 100015 : 100018, name));
    }
}
