/*
 * Resolves a start address for each device in the intent's "address" list and publishes each
 * result on EventBus as a DeviceListAddressEvent tagged "START". For every device it first tries a
 * geofence name, then the platform Geocoder, and falls back to a server reverse geocode request
 * when both give nothing usable. The first two steps run on the IntentService worker thread and
 * post normal events. The server fallback is asynchronous and posts sticky events from its
 * callback. Results carry the device id because they can arrive in any order.
 */
package in.talvivio.bolt.helper;

import android.app.IntentService;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;

import in.talvivio.bolt.R;
import in.talvivio.bolt.eventBus.DeviceListAddressEvent;
import in.talvivio.bolt.interfaces.RequestInterface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Resolve the address of each device (geofence name, device geocoder, then server side
 * reverse geocode) and post it as a {@link DeviceListAddressEvent}
 */
public class DeviceListAddressService extends IntentService {

    /**
     * Passed to the superclass, which uses it to name the worker thread.
     */
    private static final String IDENTIFIER = DeviceListAddressService.class.getSimpleName();

    public DeviceListAddressService() {
        super(IDENTIFIER);
    }

    /**
     * Delegates unchanged; the superclass queues the intent for onHandleIntent and stops the
     * service once the queue is empty.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Reads the list the caller stored under the "address" key; each item supplies an id and
        // start coordinates.
        List<AddressPojo> addressPojoList = intent.getParcelableArrayListExtra("address");
        for (AddressPojo addressPojo : addressPojoList) {
            // Starts empty so that a skipped Geocoder step or an IOException leaves the filter
            // below failing, which sends the device to the server.
            String address = "";
            String nameForAddress = BoltCommonMethods.showGeofenceNameForAddress(addressPojo.getStartLat(), addressPojo.getStartLon());
            // A non-empty geofence name wins and no geocoding is done for that device.
            if (nameForAddress != null && !nameForAddress.isEmpty()) {
                EventBus.getDefault().post(new DeviceListAddressEvent(addressPojo.getId(), nameForAddress, "START"));
            } else {
                // When app_name equals one particular value, the Geocoder step is skipped and that
                // app relies on the server lookup.
                if (!getResources().getString(R.string.app_name).equals("2genie VTS")) {
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    try {
                        // Requests at most one result; getFromLocation blocks, which is acceptable
                        // on this worker thread.
                        List<Address> start = geocoder.getFromLocation(addressPojo.getStartLat(), addressPojo.getStartLon(), 1);
                        if (start.size() > 0) {
                            address = start.get(0).getAddressLine(0);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // Rejects empty text, text containing "No address", and any case of "unnamed"; for
                // example, "Unnamed Road, Town" lowercases to contain "unnamed" and goes to the
                // server.
                if (address != null && !address.isEmpty() && !address.contains("No address") && !address.toLowerCase().contains("unnamed")) {
                    EventBus.getDefault().post(new DeviceListAddressEvent(addressPojo.getId(), address, "START"));
                } else {
                    getAddressFromServer(addressPojo);
                }
            }
        }
    }

    /**
     * if we get no address then we will call server side reverse geocoder to get address
     *
     * @param addressPojo model which hold address details of device
     */
    private void getAddressFromServer(AddressPojo addressPojo) {
        // The body is a list holding one map; the key 12012 sent as id is the same key read back
        // from the response, so the two must match.
        final ArrayList<HashMap<String, Object>> hashMaps = new ArrayList<>();
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", 12012);
        hashMap.put("lat", addressPojo.getStartLat());
        hashMap.put("lng", addressPojo.getStartLon());
        hashMaps.add(hashMap);
        // BODY level logs full request and response contents, including the coordinates.
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().
                setLevel(HttpLoggingInterceptor.Level.BODY);
        // Read and connect each wait at most 45 seconds before onFailure runs.
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(loggingInterceptor)
                .connectTimeout(45, TimeUnit.SECONDS).build();

        Retrofit reverseGeodeService = new Retrofit.Builder()
                .baseUrl(API.REVERSE_GEOCODE_URL)
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        RequestInterface requestInterface = reverseGeodeService.create(RequestInterface.class);
        Call<ResponseBody> addressResponseBodyCall = requestInterface.reverseGeocode(hashMaps);
        // One request per device that needed the fallback; callbacks arrive on the main thread in
        // any order.
        addressResponseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call,
                                   Response<ResponseBody> response) {
                if (response.body() != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // getJSONObject throws JSONException when the key is absent, which leads
                        // to "No Address"; optString gives an empty string when display_name is
                        // missing.
                        String address = jsonObject.getJSONObject("12012").optString("display_name");
                        // postSticky keeps the latest event of this class, so a subscriber
                        // registering later still receives it; with several devices only the last
                        // one is retained.
                        EventBus.getDefault().postSticky(new DeviceListAddressEvent(addressPojo.getId(), address, "START"));

                    } catch (IOException | JSONException e) {
                        EventBus.getDefault().postSticky(new DeviceListAddressEvent(addressPojo.getId(), "No Address", "START"));
                        e.printStackTrace();
                    }
                } else {
                    // A null body, as with a non-2xx status, also yields "No Address".
                    EventBus.getDefault().postSticky(new DeviceListAddressEvent(addressPojo.getId(), "No Address", "START"));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call,
                                  Throwable t) {
                // Network failures post the same "No Address" placeholder so the device still gets
                // a result.
                EventBus.getDefault().postSticky(new DeviceListAddressEvent(addressPojo.getId(), "No Address", "START"));
            }
        });
    }
}
