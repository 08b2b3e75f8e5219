/*
 * Shows the user's vehicles with their subscription state, lets the user tick several and pays for
 * their renewal through Razorpay. onCreate builds the rows from Realm and, when online, refreshes
 * the stored prices. onClickRenew turns the ticked rows into device ids and multiplies their count
 * by the stored subscription rate. requestPaymentOrderId gets an order id from the payments
 * server, and openCheckout starts the payment with it. Razorpay then calls onPaymentSuccess or
 * onPaymentError on this activity, and mOrderId carries the order id from the order request to
 * verification.
 */
package in.talvivio.bolt.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltUserPaymentData;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The vehicles with their subscription expiry (RealmManager), to pick and renew. Renewal is paid
 * like call credits (BoltCallCreditsActivity): the server makes an order at the stored price of
 * the "subscription" payment type, Razorpay checkout takes the payment, the server verifies it.
 * "isDeviceAlreadySelected" ticks the vehicles BoltMainActivity stored as expired.
 */
public class BoltSubscriptionsActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    /**
     * Payment type of a renewal, as the server names its price in the user's payment data.
     */
    private static final String SUBSCRIPTION_TYPE = "subscription";
    /**
     * Base address of the payments service, separate from the main Retrofit client; paymentService
     * builds its client from it.
     */
    private static final String PAYMENTS_URL = "https://payments.example/api/v1/index.php/";

    private SessionManager mSessionManager;
    private ListView mVehicleList;
    /**
     * Same order as the list rows, so a list position is also an index here.
     */
    private ArrayList<DevicesResponse> mDevices;
    private ProgressDialog mProgressDialog;
    /**
     * Set when the server returns an order and read by openCheckout and onPaymentSuccess; empty
     * until an order request succeeds.
     */
    private String mOrderId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscriptions);
        ((TextView) findViewById(R.id.text_headerDefault)).setText(R.string.text_subscriptions);
        findViewById(R.id.img_goBackDefault).setOnClickListener(v -> finish());
        findViewById(R.id.btn_renewSubscriptions).setOnClickListener(v -> onClickRenew());
        mSessionManager = SessionManager.getInstance(this);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.progress_please_wait_));
        // Preloads checkout resources so the payment screen opens faster later.
        Checkout.preload(getApplicationContext());

        HashMap<String, Long> expired = RealmManager.getInstance().getVehicleSubscriptionExpiryDetails();
        HashMap<String, Long> aboutToExpire = RealmManager.getInstance().getVehicleSubscriptionAboutToExpire();
        mDevices = RealmManager.getInstance().getDeviceArrayListWithExpired();
        ArrayList<String> rows = new ArrayList<>();
        for (DevicesResponse device : mDevices) {
            String id = String.valueOf(device.getId());
            // The expired map is checked first, so a vehicle present in both maps shows its expiry
            // as past. A vehicle in neither map gets just its name.
            if (expired.containsKey(id)) {
                rows.add(device.getName() + "\n" + getString(R.string.text_subscription_expired_on, BoltCommonMethods.convertDate(expired.get(id), "dd MMM yyyy", false)));
            } else if (aboutToExpire.containsKey(id)) {
                rows.add(device.getName() + "\n" + getString(R.string.text_subscription_expires_on, BoltCommonMethods.convertDate(aboutToExpire.get(id), "dd MMM yyyy", false)));
            } else {
                rows.add(device.getName());
            }
        }
        findViewById(R.id.text_emptyList).setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
        mVehicleList = findViewById(R.id.list_subscriptions);
        // Multiple choice mode keeps one checked flag per position, which onClickRenew reads back.
        mVehicleList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mVehicleList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        if (getIntent().getBooleanExtra("isDeviceAlreadySelected", false)) {
            List<Integer> selected = mSessionManager.getSubscriptionVehicleList();
            for (int i = 0; i < mDevices.size(); i++) {
                // Every row is set explicitly, so vehicles not in the stored list end up
                // unchecked. With no stored list, all rows are unchecked.
                mVehicleList.setItemChecked(i, selected != null && selected.contains(mDevices.get(i).getId()));
            }
        }

        // The price may have changed since it was stored; offline the stored one is used.
        if (mSessionManager.isInternetAvailable()) {
            // Only the saved copy in Realm changes. onClickRenew reads the rate from there, so a
            // renewal started before this returns uses the older price; failures are ignored.
            Retrofit2Client.getInstance().getExploreService().getUserPaymentDetails(basicAuth()).enqueue(new Callback<ResponseModel<List<BoltUserPaymentData>>>() {
                @Override
                public void onResponse(Call<ResponseModel<List<BoltUserPaymentData>>> call, Response<ResponseModel<List<BoltUserPaymentData>>> response) {
                    if (response.code() == 200 && response.body() != null && response.body().getData() != null) {
                        RealmManager.getInstance().saveUserPaymentDetails(response.body().getData());
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel<List<BoltUserPaymentData>>> call, Throwable t) {
                }
            });
        }
    }

    /**
     * Built from the stored username and password on each call, so a credential change takes
     * effect on the next request.
     */
    private String basicAuth() {
        return Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
    }

    /**
     * Builds a fresh Retrofit client on every call, with Gson for request and response bodies.
     */
    private RequestInterface paymentService() {
        return new Retrofit.Builder().baseUrl(PAYMENTS_URL).addConverterFactory(GsonConverterFactory.create())
                .build().create(RequestInterface.class);
    }

    private void onClickRenew() {
        ArrayList<Integer> selected = new ArrayList<>();
        // Positions never checked are absent from the array and read as false.
        SparseBooleanArray checked = mVehicleList.getCheckedItemPositions();
        for (int i = 0; i < mDevices.size(); i++) {
            if (checked.get(i)) {
                selected.add(mDevices.get(i).getId());
            }
        }
        BoltUserPaymentData price = RealmManager.getInstance().getSingleVehicleRateDetailsByType(SUBSCRIPTION_TYPE);
        // The checks run in this order, so with nothing ticked the user sees that message first,
        // even when offline or without a price.
        if (selected.isEmpty()) {
            showToast(getString(R.string.toast_please_select_vehicle));
        } else if (!mSessionManager.isInternetAvailable()) {
            showToast(getString(R.string.toast_no_internet_connection));
        } else if (price == null) {
            showToast(getString(R.string.toast_renewal_price_unavailable));
        } else {
            // Example: 3 vehicles at a rate of 499.5 give 1498.5, shown as "1498.5" by the #.##
            // format and sent as 149850 paise.
            double amount = selected.size() * price.getRate();
            new AlertDialog.Builder(this)
                    .setTitle(R.string.text_subscriptions)
                    .setMessage(getString(R.string.text_renew_confirm, selected.size(), new DecimalFormat("#.##").format(amount)))
                    .setPositiveButton(R.string.alert_btn_yes, (dialog, which) -> requestPaymentOrderId(selected, amount))
                    .setNegativeButton(R.string.alert_btn_no, null)
                    .show();
        }
    }

    /**
     * Asks the server for an order of the amount in paise for these vehicles, then opens checkout.
     */
    private void requestPaymentOrderId(ArrayList<Integer> deviceIds, double amount) {
        // The selection is stored before the order request, so it is kept even if the request or
        // the payment then fails.
        mSessionManager.saveSubscriptionVehicleList(deviceIds);
        HashMap<String, Object> map = new HashMap<>();
        // The amount in paise, rounded to a whole number. The same expression is passed to
        // checkout, so the order amount and the payment amount match.
        map.put("value", Math.round(amount * 100));
        map.put("type", SUBSCRIPTION_TYPE);
        map.put("deviceIds", deviceIds);
        map.put("appName", getString(R.string.app_name));
        mProgressDialog.show();
        paymentService().submitPaymentOrderId(basicAuth(), map).enqueue(new Callback<ResponseModel<String>>() {
            @Override
            public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                hideProgress();
                // Only a 200 with a body starts checkout; any other status, or a network failure,
                // shows the same error toast.
                if (response.code() == 200 && response.body() != null) {
                    mOrderId = response.body().getData();
                    openCheckout(Math.round(amount * 100));
                } else {
                    showToast(getString(R.string.toast_unable_to_start_payment_process));
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<String>> call, Throwable t) {
                hideProgress();
                showToast(getString(R.string.toast_unable_to_start_payment_process));
            }
        });
    }

    private void openCheckout(long amountInPaise) {
        try {
            JSONObject options = new JSONObject();
            // The checkout's merchant name is a fixed name when the app name equals one particular
            // built-in value, and the app name otherwise.
            options.put("name", getString(R.string.app_name).equals("Bolt") ? "Acme Payments Ltd." : getString(R.string.app_name));
            options.put("description", getString(R.string.text_subscription_renewal_charges));
            options.put("order_id", mOrderId);
            options.put("currency", "INR");
            options.put("amount", amountInPaise);
            JSONObject prefill = new JSONObject();
            prefill.put("email", mSessionManager.getEmail());
            prefill.put("name", mSessionManager.getName());
            options.put("prefill", prefill);
            // Checkout reports back through this activity's PaymentResultWithDataListener methods;
            // JSON or launch errors land in the catch.
            new Checkout().open(this, options);
        } catch (Exception e) {
            e.printStackTrace();
            showToast(getString(R.string.toast_unable_to_start_payment_process));
        }
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Clears checkout's saved user data on this device before anything else.
        Checkout.clearUserData(this);
        // Paid only once the server has checked the order id, payment id and signature.
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", mOrderId);
        map.put("payment_id", paymentData.getPaymentId());
        map.put("signature", paymentData.getSignature());
        map.put("type", SUBSCRIPTION_TYPE);
        map.put("appName", getString(R.string.app_name));
        mProgressDialog.show();
        // The order, payment and signature go to the server for checking. Only a 200 reply closes
        // the screen as renewed; any other reply or a failure leaves it open with an error.
        paymentService().verifyCallCreditPayment(basicAuth(), map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                hideProgress();
                if (response.code() == 200) {
                    showToast(getString(R.string.toast_subscription_renewed));
                    finish();
                } else {
                    showToast(getString(R.string.toast_payment_verification_failed));
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                showToast(getString(R.string.toast_payment_verification_failed));
            }
        });
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // The error code and description are not shown; every failure gives the same toast.
        Checkout.clearUserData(this);
        showToast(getString(R.string.toast_payment_failed));
    }

    private void hideProgress() {
        // Callbacks may arrive after the activity is gone, and dismissing is skipped then.
        if (!isDestroyed() && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    private void showToast(String message) {
        if (!isDestroyed()) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }
}
