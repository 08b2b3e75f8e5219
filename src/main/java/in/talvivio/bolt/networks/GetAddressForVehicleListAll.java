/*
 * Resolves every address in one background pass over a single shared reverse-geocode service, one
 * blocking lookup at a time. Realm is written only in onPostExecute, and the delegate gets a
 * single call once all updates have been issued.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegateAll;
import in.talvivio.bolt.managers.RealmManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Looks up the address of every given device's tracker (as GetAddressForVehicleList does), stores
 * them and then calls delegate.getResult() once, on the main thread.
 */
public class GetAddressForVehicleListAll extends AsyncTask<Void, Void, LinkedHashMap<Integer, String>> {

    private Context mContext;
    private ArrayList<Integer> deviceIds;
    private VehicleListAddressDelegateAll delegate;

    public GetAddressForVehicleListAll(Context context, ArrayList<Integer> deviceIds, VehicleListAddressDelegateAll delegate) {
        mContext = context;
        this.deviceIds = deviceIds;
        this.delegate = delegate;
    }

    @Override
    protected LinkedHashMap<Integer, String> doInBackground(Void... voids) {
        LinkedHashMap<Integer, String> addresses = new LinkedHashMap<>();
        RequestInterface service = GetAddressForVehicleList.reverseGeocodeService();
        // Devices with no stored tracker are left out of the map and keep their old address. The
        // LinkedHashMap keeps the order of the input ids.
        for (Integer deviceId : deviceIds) {
            TrackerData trackerData = RealmManager.getInstance().getTrackerByDeviceId(deviceId);
            if (trackerData != null) {
                addresses.put(deviceId, GetAddressForVehicleList.findAddress(mContext, service, trackerData.getLatitude(), trackerData.getLongitude()));
            }
        }
        return addresses;
    }

    @Override
    protected void onPostExecute(LinkedHashMap<Integer, String> addresses) {
        super.onPostExecute(addresses);
        for (Map.Entry<Integer, String> entry : addresses.entrySet()) {
            // The callback does nothing and the position is 0, since this batch reports once
            // through getResult and not per row.
            RealmManager.getInstance().updateTrackerAddress(entry.getKey(), entry.getValue(), position -> {
            }, 0);
        }
        delegate.getResult();
    }
}
