/*
 * Sends one authenticated request in onCreate and drives the whole screen from its callback: on
 * success the data goes to RealmManager first and is then shown as one text row per payment type,
 * a 401 logs the user out, and any other outcome only shows a toast. Nothing is read from Realm
 * beforehand, so no rows appear until the answer arrives.
 */
package in.talvivio.bolt.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltUserPaymentData;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Credentials;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Transaction history of the call-credits screen (opened only online). The server's payment data
 * of the user is what the app can fetch: the price per credit of each payment type. It is shown
 * and stored, as BoltCallCreditsActivity stores it.
 */
public class BoltPaymentHistoryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_history);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_payment_history);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());

        SessionManager sessionManager = SessionManager.getInstance(this);
        // HTTP Basic credentials from the stored username and password.
        String token = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());
        Retrofit2Client.getInstance().getExploreService().getUserPaymentDetails(token).enqueue(new Callback<ResponseModel<List<BoltUserPaymentData>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltUserPaymentData>>> call, Response<ResponseModel<List<BoltUserPaymentData>>> response) {
                // The answer may come after the user left; views and logout are then left alone.
                if (isDestroyed()) {
                    return;
                }
                // A 200 whose body or data is null falls to the toast branch, like any other
                // non-401 code.
                if (response.code() == 200 && response.body() != null && response.body().getData() != null) {
                    RealmManager.getInstance().saveUserPaymentDetails(response.body().getData());
                    ArrayList<String> rows = new ArrayList<>();
                    for (BoltUserPaymentData payment : response.body().getData()) {
                        // "#.##" keeps at most two decimals and drops trailing zeros: a rate of
                        // 2.5 prints "2.5", 3.0 prints "3" and 1.256 prints "1.26".
                        rows.add(getString(R.string.text_payment_data_row, payment.getType(), new DecimalFormat("#.##").format(payment.getRate())));
                    }
                    // The empty message shows when the server returned an empty list; the list is
                    // then bound to no rows.
                    findViewById(R.id.text_emptyList).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
                    ((ListView) findViewById(R.id.list_paymentHistory)).setAdapter(new ArrayAdapter<>(BoltPaymentHistoryActivity.this, android.R.layout.simple_list_item_1, rows));
                } else if (response.code() == 401) {
                    BoltCommonMethods.logoutUnauthorizedUser(BoltPaymentHistoryActivity.this);
                } else {
                    Toast.makeText(BoltPaymentHistoryActivity.this, R.string.toast_request_failed_try_again, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltUserPaymentData>>> call, Throwable t) {
                // A network failure after the screen closed shows no toast.
                if (!isDestroyed()) {
                    Toast.makeText(BoltPaymentHistoryActivity.this, R.string.toast_network_conn_timeout_try_again, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
