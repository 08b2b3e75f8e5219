/*
 * doInBackground runs the blocking lookup chain in findAddress. onPostExecute then writes the
 * result to Realm through updateTrackerAddress, and the list position comes back as the index
 * given to the delegate. findAddress and reverseGeocodeService are package-static so that
 * GetAddressForVehicleListAll can run the same chain for many trackers over one service.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.TrackerData;
import in.talvivio.bolt.helper.API;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.VehicleListAddressDelegate;
import in.talvivio.bolt.managers.RealmManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Looks up the address of one tracker's position, stores it on the tracker and then calls
 * delegate.getResult(position) on the main thread. Nothing happens for a null tracker.
 */
public class GetAddressForVehicleList extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private TrackerData trackerData;
    private int position;
    private VehicleListAddressDelegate delegate;

    public GetAddressForVehicleList(Context context, TrackerData trackerData, int position, VehicleListAddressDelegate delegate) {
        mContext = context;
        this.trackerData = trackerData;
        this.position = position;
        this.delegate = delegate;
    }

    @Override
    protected String doInBackground(Void... voids) {
        if (trackerData == null) {
            return null;
        }
        // Runs off the main thread because the geocoder and server calls inside findAddress block.
        return findAddress(mContext, reverseGeocodeService(), trackerData.getLatitude(), trackerData.getLongitude());
    }

    @Override
    protected void onPostExecute(String address) {
        super.onPostExecute(address);
        // findAddress returns a non-null string on every path, so null here only comes from the
        // missing tracker.
        if (address != null) {
            // The row position is passed through updateTrackerAddress and handed back as the index
            // for the delegate.
            RealmManager.getInstance().updateTrackerAddress(trackerData.getDeviceid(), address, index -> delegate.getResult(index), position);
        }
    }

    /**
     * Each call builds a new client with 45-second connect and read timeouts; callers doing many
     * lookups build it once and reuse it.
     */
    static RequestInterface reverseGeocodeService() {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS).build();
        return new Retrofit.Builder()
                .baseUrl(API.REVERSE_GEOCODE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(RequestInterface.class);
    }

    /**
     * Same order as DeviceListAddressService: a geofence name, else the device geocoder (not for
     * "2genie VTS"), else the server reverse geocoder; "No Address" when that fails too. Blocking,
     * so only for background threads.
     */
    static String findAddress(Context context, RequestInterface service, double latitude, double longitude) {
        // A geofence name wins over any street address, so a point inside a named geofence shows
        // that name.
        String nameForAddress = BoltCommonMethods.showGeofenceNameForAddress(latitude, longitude);
        if (nameForAddress != null && !nameForAddress.isEmpty()) {
            return nameForAddress;
        }

        String address = "";
        // For one particular app name the device geocoder is skipped; address stays empty and the
        // lookup falls through to the server.
        if (!context.getString(R.string.app_name).equals("2genie VTS")) {
            try {
                // This call blocks, and it can throw when no geocoding backend or network is
                // available; the catch lets the server lookup take over.
                List<Address> addresses = new Geocoder(context, Locale.getDefault()).getFromLocation(latitude, longitude, 1);
                if (addresses != null && addresses.size() > 0) {
                    address = addresses.get(0).getAddressLine(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A placeholder result is treated as missing: "Unnamed Road" lowercases to contain
        // "unnamed" and goes to the server. The "No address" match is case-sensitive.
        if (address != null && !address.isEmpty() && !address.contains("No address") && !address.toLowerCase().contains("unnamed")) {
            return address;
        }

        // The server takes a list of points, each with an id; the one point here uses 12012, and
        // the reply is read back under the same id as a string key.
        ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", 12012);
        hashMap.put("lat", latitude);
        hashMap.put("lng", longitude);
        hashMaps.add(hashMap);
        try {
            Response<ResponseBody> response = service.reverseGeocode(hashMaps).execute();
            if (response.body() != null) {
                // A reply without that key gives a null object, and the NullPointerException is
                // caught, giving "No Address". A missing display_name gives an empty string
                // instead.
                return new JSONObject(response.body().string()).optJSONObject("12012").optString("display_name");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on an empty body or any exception during the request or parsing.
        return "No Address";
    }
}
