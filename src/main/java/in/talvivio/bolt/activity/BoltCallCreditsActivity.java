/*
 * Lets the user choose how many call credits to buy (at least 100), shows the price, and runs a
 * three-step purchase: ask the payment server for an order id, open Razorpay Checkout for that
 * order, then send the returned payment id, order id and signature back to the server for
 * verification. The chosen count lives in `number`, with `mValue` as the working copy stepped by
 * the press-and-hold repeater. Each count change goes through handleMinusButton, which recomputes
 * the displayed price from the per-credit rate in `paymentData`. That rate is read from Realm on
 * create and re-read after getUserPaymentDetails stores fresh server data. The payment id fields
 * are written by the order request and onPaymentSuccess and read by verifyPayment, so verification
 * only makes sense after a successful checkout.
 */
package in.talvivio.bolt.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;
import butterknife.OnTouch;

import com.razorpay.Checkout;
import com.razorpay.PaymentData;
import com.razorpay.PaymentResultWithDataListener;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltUserPaymentData;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Activity to display users credits and payment gateway
 */
public class BoltCallCreditsActivity extends AppCompatActivity implements PaymentResultWithDataListener {

    /**
     * Rate record looked up by the session's call-credit key. When it is null, every price and
     * payment amount falls back to the credit count itself, so 150 credits cost 150.
     */
    BoltUserPaymentData paymentData;

    @BindView(R.id.text_availableCredits)
    TextView mCreditsLeft;

    @BindView(R.id.text_creditCount)
    TextView mCreditCount;

    @BindView(R.id.text_amountForCredits)
    TextView mCreditPayment;

    @BindView(R.id.text_completePayment)
    TextView mCompletePayment;

    @BindView(R.id.text_callCreditCharges)
    TextView text_callCreditCharges;

    @BindView(R.id.img_minusCredits)
    AppCompatImageView mMinusImage;

    SessionManager mSessionManager;

    /**
     * Milliseconds between repeated steps while plus or minus is held, so the count moves by about
     * 20 per second.
     */
    private static final long REP_DELAY = 50;
    private Handler repeatUpdateHandler = new Handler();
    /**
     * Working count that RptUpdater steps. The long-click handlers copy `number` into it first, so
     * a hold continues from the count on screen.
     */
    public long mValue = 100;
    /**
     * Selected credit count that prices and payment amounts use. Minus clicks, the hold repeater
     * and the edit dialog never take it below 100 themselves.
     */
    public long number = 100;
    /**
     * Flags polled by RptUpdater on each step; clearing them on touch-up or cancel ends the repeat
     * chain.
     */
    private boolean mAutoIncrement = false;
    private boolean mAutoDecrement = false;
    /**
     * Filled by requestPaymentOrderId and onPaymentSuccess, then sent together by verifyPayment.
     */
    private String paymentOrderId = "";
    private String paymentId = "";
    private String paymentSignature = "";
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_call_credits);
        ButterKnife.bind(this);

        progressDialog = new ProgressDialog(BoltCallCreditsActivity.this);
        // Not cancelable, so the user cannot dismiss it while a network call is pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.progress_please_wait));

        mSessionManager = SessionManager.getInstance(BoltCallCreditsActivity.this);

        /*
         * To ensure faster loading of the Checkout form,
         * Call this method as early as possible in your checkout flow.
         */
        Checkout.preload(getApplicationContext());
        // Reads the cached rate before any network call, so a price can be shown at once, even
        // offline.
        paymentData = RealmManager.getInstance().getSingleVehicleRateDetailsByType(mSessionManager.getCallCreditKey());
        handleMinusButton();
        mCreditsLeft.setText("Available credits : " + mSessionManager.getCallCredits());
        if (paymentData != null) {
            // DecimalFormat("#") prints the rate with no decimal places.
            text_callCreditCharges.setText("Lifetime validity. Each credit costs INR " + (new DecimalFormat("#").format(paymentData.getRate())));
            // Uses 100 because `number` starts at 100; with a rate of 2 this shows "INR 200".
            mCreditPayment.setText("INR " + (new DecimalFormat("#").format(paymentData.getRate() * 100L)));
        } else {
            mCreditPayment.setText("INR " + number);
        }

        // Refreshes rates only when online; otherwise the cached or fallback price stays.
        if (mSessionManager.isInternetAvailable()) {
            getUserPaymentDetails();
        }

    }

    /**
     * Fetches the user's payment rate records with basic auth and saves them to Realm. It then
     * re-selects the call-credit record and reprices the current count. On failure only the dialog
     * is dismissed and the earlier price stays.
     */
    private void getUserPaymentDetails() {

        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }

        String token = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        Retrofit2Client.getInstance().getExploreService().getUserPaymentDetails(token).enqueue(new Callback<ResponseModel<List<BoltUserPaymentData>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<BoltUserPaymentData>>> call, Response<ResponseModel<List<BoltUserPaymentData>>> response) {
                // The callback can arrive after the activity is destroyed, so the dialog is only
                // touched while it still exists.
                if (progressDialog != null && !isDestroyed()) {
                    progressDialog.dismiss();
                }
                // Only HTTP 200 replaces the stored rates; any other code leaves Realm and the
                // screen unchanged.
                if (response.code() == 200) {
                    RealmManager.getInstance().saveUserPaymentDetails(response.body().getData());
                    paymentData = RealmManager.getInstance().getSingleVehicleRateDetailsByType(mSessionManager.getCallCreditKey());
                    // Reprices the current count with the new rate, not just the default 100.
                    handleMinusButton();
                    if (paymentData != null) {
                        text_callCreditCharges.setText("Lifetime validity. Each credit costs INR " + (new DecimalFormat("#").format(paymentData.getRate())));
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<BoltUserPaymentData>>> call, Throwable t) {
                if (progressDialog != null && !isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
        });

    }

    /**
     * Method to update the minus button state and the payable amount based on credits value
     */
    private void handleMinusButton() {
        // At exactly 100 the minus button is disabled and greyed; above 100 it is enabled. Then
        // the price is rate times count: rate 2 and 150 credits give "INR 300", and with no rate
        // it shows "INR 150".
        if (number == 100) {
            mMinusImage.setEnabled(false);
            mMinusImage.setImageResource(R.drawable.ic_minus_freeze);
        } else if (number > 100) {
            mMinusImage.setEnabled(true);
            mMinusImage.setImageResource(R.drawable.ic_minus);
        }
        if (paymentData != null) {
            mCreditPayment.setText("INR " + (new DecimalFormat("#").format(paymentData.getRate() * number)));
        } else {
            mCreditPayment.setText("INR " + number);
        }
    }


    @Override
    public void onBackPressed() {
        // Back always starts the settings screen with a new intent instead of simply finishing.
        moveToSettingsActivity();
    }

    @Override
    public void onPaymentSuccess(String s, PaymentData paymentData) {
        // Clears checkout's stored user data, then keeps the gateway's three values for server
        // verification.
        Checkout.clearUserData(this);
        paymentId = paymentData.getPaymentId();
        paymentOrderId = paymentData.getOrderId();
        paymentSignature = paymentData.getSignature();
        // Credits are only reported as purchased after the server answers this verification with
        // 200.
        verifyPayment();
    }

    @Override
    public void onPaymentError(int i, String s, PaymentData paymentData) {
        // Only a toast is shown. The next purchase attempt requests a fresh order id anyway.
        Checkout.clearUserData(this);
        showToast("Payment Failed.");
    }

    @OnClick(R.id.img_goBackCallCredits)
    void onClickGoBack() {
        moveToSettingsActivity();
    }

    @OnClick(R.id.img_minusCredits)
    void onClickMinus() {
        // At the 100 floor nothing is subtracted; the button state and the text are just
        // refreshed.
        if (number == 100) {
            handleMinusButton();
            mCreditCount.setText(String.valueOf(number));
        } else {
            number--;
            handleMinusButton();
            mCreditCount.setText(String.valueOf(number));
        }
    }

    @OnLongClick(R.id.img_minusCredits)
    boolean onLongClickMinus() {
        // A long press at the floor does not start repeating.
        if (number == 100) {
            mAutoDecrement = false;
            handleMinusButton();
        } else {
            // continue repeating from the currently shown count
            mValue = number;
            mAutoDecrement = true;
            // Starts the RptUpdater chain on the main thread right away; it keeps reposting itself
            // while mAutoDecrement is true.
            repeatUpdateHandler.post(new RptUpdater());
        }
        // Returns false, so the long press is not reported as consumed.
        return false;
    }

    @OnClick(R.id.img_plusCredits)
    void onClickPlus() {
        // There is no upper bound on the count.
        number++;
        handleMinusButton();
        mCreditCount.setText(String.valueOf(number));
    }

    @OnLongClick(R.id.img_plusCredits)
    boolean onLongClickPlus() {
        // continue repeating from the currently shown count
        mValue = number;
        mAutoIncrement = true;
        // Starts the repeating increment chain, which runs until onTouchPlus clears
        // mAutoIncrement.
        repeatUpdateHandler.post(new RptUpdater());
        return false;
    }

    @OnTouch(R.id.img_plusCredits)
    boolean onTouchPlus(View view, MotionEvent motionEvent) {
        // Releasing or cancelling the touch stops the repeat. The method returns false so click
        // and long-click detection still run.
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                && mAutoIncrement) {
            mAutoIncrement = false;
        }
        return false;
    }

    @OnTouch(R.id.img_minusCredits)
    boolean onTouchMinus(View view, MotionEvent motionEvent) {
        if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                && mAutoDecrement) {
            // Both branches clear the flag; at a count of 1000 the minus button and the price are
            // also refreshed.
            if (number == 1000) {
                mAutoDecrement = false;
                handleMinusButton();
            } else {
                mAutoDecrement = false;
            }
        }
        return false;
    }

    @OnClick(R.id.text_creditCount)
    void onClickCreditsCount() {
        // Opens a dialog where the count can be typed instead of stepped.
        Dialog dialog = new Dialog(BoltCallCreditsActivity.this, R.style.ThemeWithCorners);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater li = LayoutInflater.from(BoltCallCreditsActivity.this);
        View view = li.inflate(R.layout.dialog_edit_credit_count, null);

        AppCompatEditText editText = view.findViewById(R.id.edt_amountForCredits);
        editText.setText("" + number);

        view.findViewById(R.id.btn_submitAmountForCredits).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values shorter than three characters, such as "99", are rejected before parsing.
                // "099" passes this check but parses to 99, which the next check rejects.
                if (editText.getText().toString().trim().length() < 3) {
                    showToast(getString(R.string.text_enter_valid_amount));
                    return;
                }
                long creditCount = Long.parseLong(editText.getText().toString().trim());
                if (creditCount < 100) {
                    showToast(getString(R.string.text_enter_valid_amount));
                    return;
                }
                number = creditCount;
                // Keeps mValue in step, so a later hold continues from the typed value.
                mValue = number;
                mCreditCount.setText("" + number);
                handleMinusButton();
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        dialog.setCancelable(true);
        dialog.show();
    }

    @OnClick(R.id.text_completePayment)
    void onClickCompletePayment() {
        // Asks for confirmation only when online; offline it just shows a toast.
        if (mSessionManager.isInternetAvailable()) {
            showPaymentConformationDialog();
        } else {
            showToast(getString(R.string.toast_no_internet_connection));
        }
    }

    @OnClick(R.id.img_callCreditsTransactionHistory)
    void onClickTransactionHistory() {
        if (mSessionManager.isInternetAvailable()) {
            openTransactionHistoryActivity();
        } else {
            showToast(getString(R.string.toast_no_internet_connection));
        }
    }

    private void openTransactionHistoryActivity() {
        Intent intent = new Intent(BoltCallCreditsActivity.this, BoltPaymentHistoryActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    private void showToast(String message) {
        // showToast is also called from network callbacks, so it skips toasts once the activity is
        // destroyed.
        if (!isDestroyed()) {
            Toast.makeText(BoltCallCreditsActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void showPaymentConformationDialog() {
        new AlertDialog.Builder(BoltCallCreditsActivity.this)
                .setCancelable(false)
                .setTitle(getString(R.string.text_buy_call_credits))
                .setMessage(getString(R.string.alert_are_you_sure))
                .setPositiveButton(getString(R.string.alert_btn_yes), (dialog, which) -> {
                    dialog.dismiss();
                    // "Yes" only requests the order id. The gateway opens later, from that
                    // request's success callback.
                    requestPaymentOrderId();
                })
                .setNegativeButton(getString(R.string.alert_btn_no), (dialog, which) -> {
                    dialog.dismiss();
                })
                .create().show();

    }

    /**
     * Starts the settings screen; this activity is not finished here.
     */
    private void moveToSettingsActivity() {
        Intent intent = new Intent(BoltCallCreditsActivity.this, BoltAppSettingsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Each run does one step and posts a new instance after REP_DELAY while its flag holds. Once
     * both flags are false nothing reposts, so the chain stops. Increment is checked first.
     */
    class RptUpdater implements Runnable {
        public void run() {
            if (mAutoIncrement) {
                increment();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            } else if (mAutoDecrement) {
                decrement();
                repeatUpdateHandler.postDelayed(new RptUpdater(), REP_DELAY);
            }
        }
    }

    public void decrement() {
        // At or below 100 it stops the repeat and syncs `number`. Otherwise it steps down by one:
        // a hold from 102 shows 101, then 100, and the next run stops.
        if (mValue <= 100) {
            mAutoDecrement = false;
            number = mValue;
            handleMinusButton();
        } else {
            mValue = mValue - 1;
            number = mValue;
            handleMinusButton();
            mCreditCount.setText("" + mValue);
        }
    }

    public void increment() {
        // Steps up by one with no upper limit, keeping `number` and the text in step with mValue.
        mValue = mValue + 1;
        number = mValue;
        handleMinusButton();
        mCreditCount.setText("" + mValue);
    }

    /**
     * Method to start payment action using Razorpay GateWay
     */
    private void makePaymentViaRazorPay() {
        final Checkout co = new Checkout();
        try {
            JSONObject options = new JSONObject();
            // Chooses the name shown in checkout from the app_name string resource.
            if (getString(R.string.app_name).equals("Bolt")) {
                options.put("name", "Acme Payments Ltd.");
            } else {
                options.put("name", getResources().getString(R.string.app_name));
            }
            options.put("description", "Call Credit Charges");
            // The server-issued order id ties this checkout to the order created in
            // requestPaymentOrderId.
            options.put("order_id", paymentOrderId);
            options.put("currency", "INR");
            if (paymentData == null) {
                // With no rate, each credit is charged as one unit, so 150 credits send 15000
                // subunits.
                options.put("amount", number * 100L);
            } else {
                // With rate 2 and 150 credits this sends 150 × 2 × 100 = 30000.
                options.put("amount", number * paymentData.getRate() * 100L); //pass amount in currency subunits
            }
            JSONObject prefill = new JSONObject();
            prefill.put("email", mSessionManager.getEmail());
            prefill.put("name", mSessionManager.getName());
            options.put("prefill", prefill);

            // The outcome arrives through onPaymentSuccess or onPaymentError, because this
            // activity is the result listener.
            co.open(BoltCallCreditsActivity.this, options);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("TAG", "Error in starting Razorpay Checkout", e);
            showToast("Some error occurred in opening payment gateway, Please contact admin.");
        }
    }


    /**
     * Method to fetch OrderId from server
     */
    private void requestPaymentOrderId() {
        // Creates a server-side order for the current amount and, on HTTP 200, opens checkout with
        // the returned id.
        showProgress();
        String token = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        HashMap<String, Object> map = new HashMap<>();
        if (paymentData == null) {
            // Uses the same amount formula as makePaymentViaRazorPay, so the order value and the
            // checkout amount match; change them together.
            map.put("value", number * 100L);
        } else {
            map.put("value", number * paymentData.getRate() * 100L);
        }
        map.put("type", mSessionManager.getCallCreditKey());
        map.put("appName", getResources().getString(R.string.app_name));


        // Builds its own client with 45-second connect and read timeouts instead of using
        // Retrofit2Client.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://payments.example/api/v1/index.php/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);
        Call<ResponseModel<String>> call = requestInterface.submitPaymentOrderId(token, map);
        call.enqueue(new Callback<ResponseModel<String>>() {
            @Override
            public void onResponse(Call<ResponseModel<String>> call, Response<ResponseModel<String>> response) {
                hideProgress();
                if (response.code() == 200) {
                    // The response's data field is the order id that makePaymentViaRazorPay puts
                    // into the checkout options.
                    paymentOrderId = response.body().getData();
                    makePaymentViaRazorPay();
                    showToast("Server authorization complete, Taking you to payment gateway.");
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

    /**
     * Method to verify payment
     */
    private void verifyPayment() {
        // Sends the gateway's order id, payment id and signature, plus the credit type and app
        // name, for server-side verification.
        showProgress();
        String token = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());
        HashMap<String, String> map = new HashMap<>();
        map.put("order_id", paymentOrderId);
        map.put("payment_id", paymentId);
        map.put("signature", paymentSignature);
        map.put("type", mSessionManager.getCallCreditKey());
        map.put("appName", getResources().getString(R.string.app_name));


        OkHttpClient okHttpClient = new OkHttpClient.Builder().readTimeout(45, TimeUnit.SECONDS)
                .connectTimeout(45, TimeUnit.SECONDS)
                .build();
        Retrofit retrofit = new retrofit2.Retrofit.Builder()
                .baseUrl("https://payments.example/api/v1/index.php/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient).build();
        RequestInterface requestInterface = retrofit.create(RequestInterface.class);

        Call<ResponseBody> call = requestInterface.verifyCallCreditPayment(token, map);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    hideProgress();
                    showToast("Credits Purchased successfully");
                    // On success it goes to settings through the same path as the back button.
                    onBackPressed();
                } else {
                    hideProgress();
                    showToast("Credits purchase verification failed.");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                hideProgress();
                showToast("Credits purchase verification failed.");
            }
        });

    }

    /**
     * Method to show progress bar
     */
    private void showProgress() {
        // Skips showing when the dialog is already visible or the activity is destroyed.
        if (progressDialog != null && !progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.show();
        }
    }

    /**
     * Method to hide progress bar
     */
    private void hideProgress() {
        // Dismisses only a dialog that is showing, and only while the activity is alive.
        if (progressDialog != null && progressDialog.isShowing() && !isDestroyed()) {
            progressDialog.dismiss();
        }
    }

    @OnClick(R.id.text_knowMore)
    void onClickKnowMore() {
        Intent intent = new Intent(BoltCallCreditsActivity.this, BoltCallCreditsInfoActivity.class);
        // setFlags replaces any flags already on the intent with NEW_TASK alone.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
