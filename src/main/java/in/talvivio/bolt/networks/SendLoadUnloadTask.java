/*
 * Sends each locally stored load/unload record that is not yet sent, then uploads its start image
 * and optional end image. doInBackground reads the unsent list from Realm and calls sendLoadUnload
 * for each record while the session reports internet. A 200 or 400 reply leads to uploadFile; any
 * other reply, failure or exception marks the record not sent again. The record is marked done
 * only after a 200 from the image upload. The delegate's loadUnloadCompleted fires once for each
 * record whose request was sent, on whichever branch ends it.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import in.talvivio.bolt.R;
import in.talvivio.bolt.boltPojos.BoltLoadUnloadRequestPojo;
import in.talvivio.bolt.boltPojos.BoltLoadUnloadResponsePojo;
import in.talvivio.bolt.helper.BoltCommonMethods;
import in.talvivio.bolt.helper.ServiceGenerator;
import in.talvivio.bolt.interfaces.RequestInterface;
import in.talvivio.bolt.interfaces.SendLoadUnloadDelegate;
import in.talvivio.bolt.managers.RealmManager;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class SendLoadUnloadTask extends AsyncTask<Void, Void, String> {

    private Context mContext;
    private SendLoadUnloadDelegate delegate;
    private SessionManager mSessionManager;

    public SendLoadUnloadTask(Context context, SendLoadUnloadDelegate delegate) {
        mContext = context;
        mSessionManager = SessionManager.getInstance(mContext);
        this.delegate = delegate;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(Void... voids) {


        // The list is read once per run. Internet is checked again before each record, so if the
        // connection drops partway through, the remaining records are skipped here and their
        // status is left unchanged.
        List<BoltLoadUnloadRequestPojo> loadUnloadList = RealmManager.getInstance().getUnsentLoadUnloadList();

        for (final BoltLoadUnloadRequestPojo pojo : loadUnloadList) {

            if (mSessionManager.isInternetAvailable()) {
                sendLoadUnload(pojo);
            }
        }

        return null;
    }

    /**
     * A new OkHttp client and Retrofit service are built for every record, each with 30-second
     * connect and read timeouts.
     */
    private void sendLoadUnload(final BoltLoadUnloadRequestPojo pojo) {
        OkHttpClient okClient = new OkHttpClient.Builder()
                .readTimeout(30, TimeUnit.SECONDS)
                .connectTimeout(30, TimeUnit.SECONDS)
                .build();

        RequestInterface requestInterface = new Retrofit.Builder()
                .baseUrl("https://tracker.example:8300/")
                .addConverterFactory(GsonConverterFactory.create())
                .client(okClient)
                .build()
                .create(RequestInterface.class);
        // The status moves to in-progress before the request is queued. Every callback path below
        // then moves it on, to done, not sent, or into uploadFile.
        RealmManager.getInstance().updateLoadingDataStatusToInprogress(pojo.getUniqueId());
        requestInterface.loadUnloadRequest(pojo).enqueue(new Callback<ResponseModel<BoltLoadUnloadResponsePojo>>() {
            @Override
            public void onResponse(Call<ResponseModel<BoltLoadUnloadResponsePojo>> call, Response<ResponseModel<BoltLoadUnloadResponsePojo>> response) {
                // On 200 the server's insert id is saved against the record's unique id before the
                // images go up. On 400 no id is stored, but the images are still uploaded. Any
                // other code ends the record as not sent without uploading.
                if (response.code() == 200) {
                    RealmManager.getInstance().updateInsertRowIdForLoadingData(pojo.getUniqueId(), response.body().getData().getInsertId());
                    uploadFile(pojo);
                } else if (response.code() == 400) {
                    uploadFile(pojo);
                } else {
                    RealmManager.getInstance().updateLoadingDataStatusToNotSent(pojo.getUniqueId());
                    if (delegate != null)
                        delegate.loadUnloadCompleted();
                }
            }

            @Override
            public void onFailure(Call<ResponseModel<BoltLoadUnloadResponsePojo>> call, Throwable t) {
                RealmManager.getInstance().updateLoadingDataStatusToNotSent(pojo.getUniqueId());
                if (delegate != null)
                    delegate.loadUnloadCompleted();
            }
        });


    }

    private void uploadFile(BoltLoadUnloadRequestPojo pojo) {
        RealmManager.getInstance().getAllLoadUnloadData();
        try {
            // Names follow the pattern prefix + device id + "_" + start timestamp reformatted from
            // "yyyy-MM-dd HH:mm:ss" to "yyyyMMdd_HHmm" + ".jpg". A loading type equal to 1 gives
            // the LOAD_ prefix, and any other value gives UNLOAD_.
            String startImgNameChina = (pojo.getLoadingType().equals(1) ? "LOAD_START_" : "UNLOAD_START_") + pojo.getDeviceId() + "_" + BoltCommonMethods.convertChinaTime(pojo.getStartTimestamp(), "yyyy-MM-dd HH:mm:ss", "yyyyMMdd_HHmm") + ".jpg";
            String endImgNameChina = (pojo.getLoadingType().equals(1) ? "LOAD_STOP_" : "UNLOAD_STOP_") + pojo.getDeviceId() + "_" + BoltCommonMethods.convertChinaTime(pojo.getStartTimestamp(), "yyyy-MM-dd HH:mm:ss", "yyyyMMdd_HHmm") + ".jpg";


            // The start image is required. If its URI cannot be parsed, opened or read, the
            // exception jumps to the catch block, which marks the record not sent and notifies the
            // delegate.
            byte[] bytes = BoltCommonMethods.getBytes(mContext.getContentResolver().openInputStream(Uri.parse(pojo.getStartImg())));
            RequestBody requestFile = RequestBody.create(bytes, MediaType.parse("image/jpg"));

            List<MultipartBody.Part> parts = new ArrayList<>();

            parts.add(MultipartBody.Part.createFormData("start_img[]", startImgNameChina, requestFile));

            // The end image is optional and is added as an "end_img[]" part only when a path is
            // stored for it.
            if (pojo.getEndImg() != null) {
                byte[] endImgBytes = BoltCommonMethods.getBytes(mContext.getContentResolver().openInputStream(Uri.parse(pojo.getEndImg())));
                RequestBody endRequestFile = RequestBody.create(endImgBytes, MediaType.parse("image/jpg"));
                parts.add(MultipartBody.Part.createFormData("end_img[]", endImgNameChina, endRequestFile));
            }

            // The user id and the record's unique id go as plain form fields next to the image
            // parts. They let the server match the images to the record.
            HashMap<String, RequestBody> map = new HashMap<>();
            RequestBody userId = createPartFromString(mSessionManager.getUserId());
            RequestBody unique_id = createPartFromString(pojo.getUniqueId());

            map.put("userId", userId);
            map.put("unique_id", unique_id);


            // The upload goes through the service from ServiceGenerator, not through the Retrofit
            // instance built in sendLoadUnload.
            RequestInterface service = ServiceGenerator.createService();

            Call<ResponseBody> callUpload = service.uploadLoadUnloadImages(map, parts);
            callUpload.enqueue(new Callback<ResponseBody>() {


                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    // The delegate is told before the final status is written. A listener that
                    // reads Realm straight away can therefore still see the in-progress status.
                    if (delegate != null)
                        delegate.loadUnloadCompleted();

                    if (response.code() == 200) {
                        RealmManager.getInstance().updateLoadingDataStatusToDone(pojo.getUniqueId());
                    } else {
                        RealmManager.getInstance().updateLoadingDataStatusToNotSent(pojo.getUniqueId());
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    RealmManager.getInstance().updateLoadingDataStatusToNotSent(pojo.getUniqueId());
                    if (delegate != null)
                        delegate.loadUnloadCompleted();
                }
            });


        } catch (Exception e) {
            // Any exception while naming, reading or packaging the images ends the record as not
            // sent. This keeps it eligible for a later run.
            e.printStackTrace();
            RealmManager.getInstance().updateLoadingDataStatusToNotSent(pojo.getUniqueId());
            if (delegate != null)
                delegate.loadUnloadCompleted();
        }
    }

    private RequestBody createPartFromString(String string) {
        // Wraps a string as a text body typed multipart/form-data, for use as a named field in the
        // multipart upload.
        return RequestBody.create(okhttp3.MultipartBody.FORM, string);
    }

    /**
     * Uses the app-named folder under external Pictures, or "TalviVio_Bolt" when the app name is
     * "Bolt". Falls back to the cache dir when external storage is not mounted, and creates the
     * folder if it is missing.
     */
    private File getDirectory(Context context) {
        File mDirectory;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            if (mContext.getString(R.string.app_name).equals("Bolt"))
                mDirectory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "TalviVio_Bolt");
            else
                mDirectory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), mContext.getString(R.string.app_name));
        } else
            mDirectory = context.getCacheDir();

        if (!mDirectory.exists())
            mDirectory.mkdirs();

        return mDirectory;
    }

}
