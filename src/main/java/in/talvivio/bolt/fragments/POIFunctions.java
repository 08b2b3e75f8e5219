package in.talvivio.bolt.fragments;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.appcompat.content.res.AppCompatResources;

import com.google.android.libraries.maps.GoogleMap;
import com.google.android.libraries.maps.model.BitmapDescriptor;
import com.google.android.libraries.maps.model.BitmapDescriptorFactory;
import com.google.android.libraries.maps.model.LatLng;
import com.google.android.libraries.maps.model.MarkerOptions;
import com.google.gson.Gson;

import java.util.List;
import java.util.concurrent.TimeUnit;

import in.talvivio.bolt.CommonMethods;
import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.interfaces.RealmDataUpdatedDelegate;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The user's points of interest: kept in Realm from the POI service and drawn on the map.
 */
public class POIFunctions {

    /** The POI service CreateNewPoiActivity posts new and edited POIs to. */
    private static final String POI_BASE_URL = "https://poi-service.example/api/v1/index.php/";

    /**
     * Replaces the stored POIs with the user's list from the POI service. The delegate is told
     * when the request is over, also when it failed (the stored list then stays as it was).
     */
    public static void fetchPoiListFromServer(Context context, RealmDataUpdatedDelegate delegate) {
        SessionManager sessionManager = SessionManager.getInstance(context);
        String credential = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC);
        OkHttpClient okClient = new OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS)
                .addInterceptor(interceptor).connectTimeout(45, TimeUnit.SECONDS).build();
        Retrofit retrofit = new Retrofit.Builder().baseUrl(POI_BASE_URL).client(okClient)
                .addConverterFactory(GsonConverterFactory.create()).build();

        retrofit.create(RequestInterface.class).getPOIList(credential).enqueue(new Callback<List<POIModel>>() {
            @Override
            public void onResponse(Call<List<POIModel>> call, Response<List<POIModel>> response) {
                if (response.code() == 200 && response.body() != null) {
                    RealmManager.getInstance().savePOIList(response.body());
                }
                delegate.realmDataUpdated();
            }

            @Override
            public void onFailure(Call<List<POIModel>> call, Throwable t) {
                t.printStackTrace();
                delegate.realmDataUpdated();
            }
        });
    }

    /**
     * Adds a marker for every stored POI. The title starts with "POI" and the snippet is the
     * POIModel as JSON, which is how the map's info windows recognise and show them. POIs
     * without a readable position are left out.
     */
    public static void plotMarkers(GoogleMap map, Context context) {
        if (map == null) {
            return;
        }
        Bitmap poiBitmap = CommonMethods.convertDrawableToBitmap(AppCompatResources.getDrawable(context, R.drawable.ic_vi_poi_green));
        BitmapDescriptor poiIcon = BitmapDescriptorFactory.fromBitmap(poiBitmap);
        Gson gson = new Gson();
        for (POIModel poiModel : RealmManager.getInstance().getAllPOI()) {
            LatLng position;
            try {
                position = new LatLng(Double.parseDouble(poiModel.getLat()), Double.parseDouble(poiModel.getLng()));
            } catch (NumberFormatException | NullPointerException e) {
                continue;
            }
            map.addMarker(new MarkerOptions()
                    .position(position)
                    .title("POI: " + poiModel.getTitle())
                    .snippet(gson.toJson(poiModel))
                    .icon(poiIcon));
        }
    }
}
