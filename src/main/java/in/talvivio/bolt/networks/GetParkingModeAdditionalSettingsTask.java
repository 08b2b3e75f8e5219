/*
 * Runs one background request for the ids of devices in parking mode and brings the session's
 * stored list in line with the answer. doInBackground only enqueues the Retrofit call, so the
 * task's own result is always null and the work happens later in the callback. The callback first
 * drops stored ids missing from the answer, then adds every id it received, then sets the overall
 * parking flag from whether any id came back.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.util.ArrayList;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fetches which devices have parking mode switched on and makes the session's parking list (read
 * by the map and the parking tab) match it.
 */
public class GetParkingModeAdditionalSettingsTask extends AsyncTask<Void, Void, String> {

    private SessionManager mSessionManager;

    public GetParkingModeAdditionalSettingsTask(Context context) {
        mSessionManager = SessionManager.getInstance(context);
    }

    @Override
    protected String doInBackground(Void... voids) {
        // The call is only enqueued here, so this returns before the answer arrives.
        getParkingModeSettings();
        return null;
    }

    private void getParkingModeSettings() {
        // Credentials.basic builds the "Basic " header value from the session's stored username
        // and password.
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        Retrofit2Client.getInstance().getExploreService().getParkingModeAdditionalSettings(basicAuth, mSessionManager.getUserId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Expected: {"status":"success","data":[12,34]}, the ids with parking mode on.
                // Anything else leaves the stored list as it is.
                if (response.code() == 200 && response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        if (!jsonObject.getString("status").equals("success")) {
                            return;
                        }
                        JSONArray data = jsonObject.getJSONArray("data");
                        ArrayList<Integer> parkedIds = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            parkedIds.add(data.getInt(i));
                        }
                        // Removal runs before the adds: with stored [12,56] and an answer of
                        // [12,34], 56 is removed, then 12 and 34 are added.
                        for (Integer deviceId : mSessionManager.getParkingModeActivatedDeviceIdList()) {
                            if (!parkedIds.contains(deviceId)) {
                                mSessionManager.removeDeviceIdFromParkingModeList(deviceId);
                            }
                        }
                        for (Integer deviceId : parkedIds) {
                            mSessionManager.addDeviceIdForParkingMode(deviceId);
                        }
                        // An empty data array clears the flag; [12,34] sets it.
                        mSessionManager.setParkingModeActive(parkedIds.size() > 0);
                    } catch (Exception e) {
                        // All parsing happens before the first change to the stored list, so a
                        // malformed body or a non-integer entry leaves the list untouched.
                        e.printStackTrace();
                    }
                }
            }

            // A transport failure is ignored; the stored list and flag stay as they were.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
