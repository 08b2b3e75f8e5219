/*
 * Sends one authenticated request for the driver mobile number of the session's selected device
 * and reports the outcome only as a short toast. The constructor takes the shared SessionManager
 * instance. Each callDriverDialog() call builds a new HTTP client and Retrofit service,
 * authenticates with the stored username and password through an interceptor, and also sends the
 * stored bearer token. The response body is not read; only the status code picks the message.
 */
package in.talvivio.bolt.helper;

import android.content.Context;
import android.widget.Toast;

import in.talvivio.bolt.boltPojos.MobileNumberPojo;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.AuthenticationInterceptor;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Get data's regarding driver from server
 * {@link CallDriver#callDriverDialog()}
 */
public class CallDriver {
    /**
     * Source of the credentials, bearer token and selected device id read on every request.
     */
    private SessionManager sessionManager;
    /**
     * Used for both the session lookup and the toasts, so it must still be valid when the
     * asynchronous response arrives.
     */
    private Context mContext;

    /**
     * Initialize variables of {@link CallDriver}
     */

    public CallDriver(Context context) {
        mContext = context;
        sessionManager = SessionManager.getInstance(mContext);
    }

    /**
     * Request the driver mobile number of the selected vehicle and toast the result
     */

    public void callDriverDialog(){

        // Credentials.basic encodes username and password into a Basic Authorization header value
        // that the interceptor adds to each request.
        String basicAuth = Credentials.basic(sessionManager.getUsername(), sessionManager.getPassword());
        AuthenticationInterceptor authenticationInterceptor = new AuthenticationInterceptor(basicAuth);

        // Read and connect each wait at most 30 seconds before onFailure runs.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(authenticationInterceptor)
                .build();

        Retrofit driverService = new Retrofit.Builder()
                .baseUrl(API.AUTH_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();

        RequestInterface driverRequestInterface = driverService.create(RequestInterface.class);
        // The bearer token and device id are read from the session at call time, so a device
        // chosen later is not picked up by a call already made.
        Call<ResponseModel<List<MobileNumberPojo>>> driverMobileNo = driverRequestInterface.getMobileNo(
                sessionManager.getBearerToken(),sessionManager.getSelectedDeviceId());

        // enqueue returns at once; on Android, Retrofit delivers these callbacks on the main
        // thread, which is why Toast can be shown directly.
        driverMobileNo.enqueue(new Callback<ResponseModel<List<MobileNumberPojo>>>() {
            @Override
            public void onResponse(Call<ResponseModel<List<MobileNumberPojo>>> call, Response<ResponseModel<List<MobileNumberPojo>>> response) {
                // Only exactly 200 counts as success; any other code, such as 201 or 404, shows
                // the fail message.
                if (response.code() == 200){
                    Toast.makeText(mContext,"sucess",Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext,"fail",Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<List<MobileNumberPojo>>> call, Throwable t) {
                // Runs on network errors or when the converter cannot parse the body.
                Toast.makeText(mContext,"error",Toast.LENGTH_SHORT).show();

            }
        });

    }
}
