/*
 * Sends the login request with the stored credentials, an empty push token and a map of device
 * details, then records notifications as turned off when the server accepts it. The device map
 * holds manufacturer, model, OS release, SDK level, app version and device type. The call goes
 * through the shared Retrofit2Client service and is enqueued, so doInBackground returns at once.
 * Only a 200 whose body status is "success" changes local state: the session's notification choice
 * is set to false and the Firebase instance ID is deleted. Failures leave everything unchanged.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.LoginSessionResponse;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.io.IOException;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TurnOffNotificationTask extends AsyncTask<Void, Void, Void> {

    private Context mContext;
    private SessionManager mSessionManager;


    public TurnOffNotificationTask(Context context) {
        this.mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
    }

    @Override
    protected Void doInBackground(Void... params) {
        notificationRequest();
        return null;
    }

    private void notificationRequest() {
        String appName = mContext.getString(R.string.app_name);

        HashMap<String, Object> params = new HashMap<>();
        // Stays "1" when the package lookup throws.
        String appVersion = "1";

        try {
            PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            appVersion = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HashMap deviceDetails = new HashMap();
        deviceDetails.put("manufacturer", Build.MANUFACTURER);
        deviceDetails.put("model", Build.MODEL);
        deviceDetails.put("androidVersion", Build.VERSION.RELEASE);
        deviceDetails.put("sdk", Build.VERSION.SDK_INT);
        deviceDetails.put("app_version", appVersion);
        deviceDetails.put("device_type", "ANDROID");

        params.put("deviceDetails", deviceDetails);
        params.put("userName", mSessionManager.getUsername());
        params.put("password", mSessionManager.getPassword());
        // The push token is sent as an empty string, and the local instance ID is deleted on
        // success, so the device keeps no token tied to this login.
        params.put("token", "");
        params.put("deviceType", "ANDROID");
        params.put("appName", appName);

        Call<ResponseModel<LoginSessionResponse>> call = Retrofit2Client.getInstance().getExploreService().sendLoginResponse(params);
        call.enqueue(new Callback<ResponseModel<LoginSessionResponse>>() {
            @Override
            public void onResponse(Call<ResponseModel<LoginSessionResponse>> call, Response<ResponseModel<LoginSessionResponse>> response) {
                // The status string is checked only after a 200. The choice is saved before the
                // deletion, so it persists even if deleteInstanceId throws IOException.
                if (response.code() == 200 && response.body().getStatus().equals("success")) {
                    mSessionManager.setNotificationChoice(false);
                    try {
                        // Deleting the instance ID invalidates the device's current Firebase
                        // messaging token.
                        FirebaseInstanceId.getInstance().deleteInstanceId();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // A network failure changes nothing locally, so the notification choice keeps its old
            // value.
            @Override
            public void onFailure(Call<ResponseModel<LoginSessionResponse>> call, Throwable t) {

            }
        });
    }
}
