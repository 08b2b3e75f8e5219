package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.eventBus.ShowLoaderEvent;
import in.talvivio.bolt.eventBus.SyncImmobilizeAndParkingVehicles;
import in.talvivio.bolt.eventBus.VehicleListUpdateEvent;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.DeviceTaskDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.TraccarRetrofitClient;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import okhttp3.Credentials;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * Loads every device of the user and its latest position from the tracking server and stores them
 * (full refresh, SocketToTracker type 1). The outcome is posted as VehicleListUpdateEvent(100025)
 * with the status: 200 done, 204 no devices, 600 timed out (weak network), else the HTTP status
 * (0 when unreachable). The delegate is called last in every case.
 */
public class GetDevicesTask extends AsyncTask<Void, Void, Integer> {

    private Context mContext;
    private SessionManager mSessionManager;
    private DeviceTaskDelegate delegate;
    private boolean showProgress;
    private boolean replaceAll;

    /**
     * @param showProgress shows the map's "fetching details" loader while the task runs
     * @param replaceAll   also removes stored devices that the server no longer lists
     */
    public GetDevicesTask(Context context, DeviceTaskDelegate delegate, boolean showProgress, boolean replaceAll) {
        mContext = context;
        mSessionManager = SessionManager.getInstance(context);
        this.delegate = delegate;
        this.showProgress = showProgress;
        this.replaceAll = replaceAll;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mSessionManager.setIsDeviceTaskRunning(true);
        if (showProgress) {
            EventBus.getDefault().post(new ShowLoaderEvent(100026));
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        RequestInterface service = TraccarRetrofitClient.getInstance().getExploreService();
        try {
            Response<List<DevicesResponse>> devices = service.getDevices(basicAuth, null).execute();
            if (devices.code() != 200) {
                return devices.code();
            }
            if (devices.body() == null || devices.body().isEmpty()) {
                mSessionManager.setDeviceCount(0);
                return 204;
            }
            // The count decides between the socket (< 100) and polling.
            mSessionManager.setDeviceCount(devices.body().size());
            RealmManager.getInstance().saveDevices(devices.body(), 1, replaceAll, null);

            Response<List<PositionResponse>> positions = service.getPositions(basicAuth, null).execute();
            if (positions.code() == 200 && positions.body() != null) {
                RealmManager.getInstance().savePositions(positions.body(), 1);
            }
            return positions.code();
        } catch (SocketTimeoutException e) {
            return 600;
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer responseCode) {
        super.onPostExecute(responseCode);
        mSessionManager.setIsDeviceTaskRunning(false);
        if (responseCode == 401) {
            BoltCommonMethods.logoutUnauthorizedUser(mContext);
        }
        EventBus.getDefault().post(new VehicleListUpdateEvent(100025, responseCode == 200, responseCode));
        if (responseCode == 200) {
            // On the first launch the main screen syncs immobilized and parked vehicles now that
            // the devices are known. Posted here, on the main thread, as its subscriber needs.
            EventBus.getDefault().post(new SyncImmobilizeAndParkingVehicles(100042));
        }
        if (delegate != null) {
            delegate.shouldShowLoader(false);
        }
    }
}
