/*
 * Shows a fixed list of place categories in a vertical RecyclerView, built from string resources
 * and passed to NearbyPlacesAdapter. A sixth category is added only when the app_name resource
 * equals one particular literal, so builds with other app names show five entries. The header back
 * icon and the system back key both just close the screen.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import in.talvivio.bolt.R;
import in.talvivio.bolt.adapters.NearbyPlacesAdapter;

import java.util.ArrayList;

public class NearbyPlacesActivity extends AppCompatActivity {

    // Bind Views
    @BindView(R.id.list_nearbyPlaces)
    RecyclerView nearbyPlacesRecycler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nearby_places);
        ButterKnife.bind(this);

        ArrayList<String> placesList = new ArrayList<>();
        placesList.add(getString(R.string.text_gas_station));
        placesList.add(getString(R.string.text_restroom));
        placesList.add(getString(R.string.text_restaurant));
        placesList.add(getString(R.string.text_medical_facility));
        placesList.add(getString(R.string.text_police_station));
        // The comparison uses the resolved resource text, so it must match the literal exactly.
        if(getString(R.string.app_name).equals("Road Vision")){
            placesList.add(getString(R.string.text_car_repair));
        }

        nearbyPlacesRecycler.setLayoutManager(new LinearLayoutManager(this));
        nearbyPlacesRecycler.setAdapter(new NearbyPlacesAdapter(this, placesList));
    }

    @OnClick(R.id.img_goBackNearbyPlaces)
    void onClickGoBack() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Keeps the default behaviour, which finishes the activity.
        super.onBackPressed();
    }
}
