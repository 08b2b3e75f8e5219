/*
 * Builds its own client for the map API base URL and sends the app's map key as a query parameter
 * on each request. Positions are located one at a time with blocking calls. The coordinates are
 * written into the given PositionResponse objects, so the caller's list items change too. All
 * located positions are saved in a single call.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.helper.API;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Locates watch positions that came without a GPS fix from the cell towers and Wi-Fi they saw
 * (geolocation service), then stores them like socket positions. They stay marked invalid, so the
 * tracker shows as an LBS location. Positions that cannot be located are dropped.
 */
public class GetLBSLocationTask extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private List<PositionResponse> positions;

    public GetLBSLocationTask(Context context, List<PositionResponse> positions) {
        mContext = context;
        this.positions = positions;
    }

    @Override
    protected String doInBackground(Void... voids) {
        // Each request can wait up to 30 seconds to connect and 30 more to read, so a long list
        // can keep this task busy for minutes.
        OkHttpClient client = new OkHttpClient.Builder().readTimeout(30, TimeUnit.SECONDS).connectTimeout(30, TimeUnit.SECONDS).build();
        RequestInterface requestInterface = new Retrofit.Builder().baseUrl(API.MAP_URL).addConverterFactory(GsonConverterFactory.create()).client(client).build()
                .create(RequestInterface.class);
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        // One parameter map serves every request in the loop.
        params.put("key", mContext.getString(R.string.google_map_key));

        List<PositionResponse> located = new ArrayList<>();
        for (PositionResponse position : positions) {
            // Positions without network data cannot be located and are not saved.
            if (position.getNetwork() == null) {
                continue;
            }
            try {
                Response<ResponseBody> response = requestInterface.getLBSLocations(params, position.getNetwork()).execute();
                if (response.code() == 200 && response.body() != null) {
                    // {"location":{"lat":…,"lng":…},"accuracy":…}
                    JSONObject location = new JSONObject(response.body().string()).optJSONObject("location");
                    // A reply without a "location" object drops the position.
                    if (location != null) {
                        // optDouble gives NaN when "lat" or "lng" is absent.
                        position.setLatitude(location.optDouble("lat"));
                        position.setLongitude(location.optDouble("lng"));
                        located.add(position);
                    }
                }
            } catch (Exception e) {
                // A failure on one position only drops that position; the loop continues with the
                // rest.
                e.printStackTrace();
            }
        }

        // The save is skipped when nothing was located.
        if (located.size() > 0) {
            RealmManager.getInstance().savePositions(located, 2);
        }
        return null;
    }
}
