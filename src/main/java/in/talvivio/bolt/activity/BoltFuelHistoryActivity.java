/*
 * Builds a read-only list of the vehicle's fuel records: each BoltFuelPojo returned by
 * RealmManager becomes one formatted string, and the strings feed a plain ArrayAdapter with
 * one-line rows. All of it happens once in onCreate, so the list is not rebuilt while the screen
 * stays open.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltFuelPojo;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;

import java.util.ArrayList;

/**
 * The fuel entries of the vehicle in "deviceId" (from BoltFuelActivity), newest first, as stored
 * by RealmManager (the server's history fetched at login plus the entries saved since).
 */
public class BoltFuelHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fuel_history);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_fuel_history);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());

        ArrayList<String> rows = new ArrayList<>();
        // The query is keyed by the device id and the logged-in user's id; without the "deviceId"
        // extra the id passed is 0.
        for (BoltFuelPojo fuel : RealmManager.getInstance().getFuelEntries(getIntent().getIntExtra("deviceId", 0),
                SessionManager.getInstance(this).getUserId())) {
            // Eight values fill the row template's placeholders in this order; the date uses a
            // 12-hour clock with an AM/PM marker.
            rows.add(getString(R.string.text_fuel_history_row,
                    BoltCommonMethods.convertDate(fuel.getTimestamp(), "dd MMM yyyy, hh:mm a", false),
                    fuel.getFuelType(), fuel.getLastFuelFilled(), fuel.getLastFilled(), fuel.getPricePerLitre(),
                    fuel.getTotalDistance(), fuel.getMileage(), fuel.getPaymentType()));
        }
        // The empty message shows when no entries came back, and the list is then bound to an
        // empty adapter.
        findViewById(R.id.text_emptyList).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        ((ListView) findViewById(R.id.list_fuelHistory)).setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }
}
