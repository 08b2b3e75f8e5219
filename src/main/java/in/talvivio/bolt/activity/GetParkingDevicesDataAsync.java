/*
 * Fetches the parking-mode list for the current session, stores it through RealmManager, and then
 * reports success or failure to the caller's APIRequestDelegate. doInBackground only starts the
 * request. Results reach the caller through the callback chain, including a token-refresh branch
 * that either logs the user out or saves the new token and repeats the request.
 */
package in.talvivio.bolt.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import in.talvivio.bolt.boltPojos.ParkingModeResponsePojo;
import in.talvivio.bolt.boltPojos.RcRequestManager;
import in.talvivio.bolt.boltPojos.RequestCallBack;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.APIRequestDelegate;
import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.List;

public class GetParkingDevicesDataAsync extends AsyncTask<Void,Void,String> {

    private SessionManager mSessionManager;
    private Context mContext;
    private APIRequestDelegate delegate;

    public GetParkingDevicesDataAsync(Context mContext, APIRequestDelegate delegate) {
        mSessionManager=SessionManager.getInstance(mContext);
        this.delegate=delegate;
        this.mContext=mContext;
    }


    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {
        getParkingMode();
        // The String result is always null, so onPostExecute receives nothing useful; callers must
        // rely on the delegate.
        return null;
    }

    private void getParkingMode() {
        RcRequestManager.getInstance().getParkingMode(mSessionManager.getBearerToken(), BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), new RequestCallBack<List<ParkingModeResponsePojo>>() {
            @Override
            public void onSuccess(List<ParkingModeResponsePojo> data) {
                // delegate.success fires only after RealmManager signals completion through
                // getResult, so the caller is notified only after the stored data has been
                // updated.
                RealmManager.getInstance().updateParkingData(data, new AsyncDeligate() {
                    @Override
                    public void getResult() {
                        delegate.success();
                    }
                });
            }

            @Override
            public void onFailure(int val) {
                    delegate.failure();
                     Log.d("Parking Failure",""+val);
                }


            @Override
            public void onTokenRefresh(String tokenVal) {
                // A refresh value containing "unauthorized_user" ends the flow with failure and a
                // logout; any other value is treated as the new bearer token.
                if(tokenVal.contains("unauthorized_user")){
                    delegate.failure();
                    BoltCommonMethods.logoutUnauthorizedUser(mContext);
                }else {
                    mSessionManager.saveBearerToken(tokenVal);
                    // Passing this reuses the same callback, so the retried request gets the same
                    // success, failure and refresh handling as the first one.
                    RcRequestManager.getInstance().getParkingMode(mSessionManager.getBearerToken(),
                            BoltCommonMethods.getRefreshTokenHashMap(mSessionManager), this);
                }
            }
        });
    }
}
