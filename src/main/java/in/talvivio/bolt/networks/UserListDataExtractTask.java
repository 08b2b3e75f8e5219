/*
 * Downloads the session user's hierarchy and flattens its nested JSON into three maps that are
 * saved as JSON strings in the session. The data object nests four levels: super user id, then sub
 * user id, then a third-level key, then device id keys. The three saved maps are super user id to
 * its list of sub user ids, sub user id to the last third-level key read under it, and third-level
 * key to its device ids. The call runs synchronously with execute(), and the response or
 * IOException is fed into the callback by hand. Parsing and saving therefore finish inside
 * doInBackground, and onPostExecute then tells the delegate to read the results.
 */
package in.talvivio.bolt.networks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;

import in.talvivio.bolt.interfaces.AsyncDeligate;
import in.talvivio.bolt.managers.SessionManager;
import in.talvivio.bolt.retrofit.Retrofit2Client;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.Credentials;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserListDataExtractTask extends AsyncTask<Void, Void, String> {

    /**
     * Class which process user hierarchy.
     */

    private SessionManager mSessionManager;
    /**
     * Called from onPostExecute on every run, including failed requests and non-success statuses.
     */
    private AsyncDeligate asyncDeligate;
    private ArrayList<String> userArray;

    public UserListDataExtractTask(Context context, AsyncDeligate requestInterface) {
        asyncDeligate = requestInterface;
        mSessionManager = SessionManager.getInstance(context);
        userArray = new ArrayList<>();
    }

    @Override
    protected String doInBackground(Void... voids) {
        requestUserHierarchy();
        return null;
    }

    private void requestUserHierarchy() {
        // Renewed per run and again after each super user, so each list stored in the super-user
        // map holds only that super user's sub ids.
        userArray = new ArrayList<>();
        String webUserId = mSessionManager.getUserId();
        String basicAuth = Credentials.basic(mSessionManager.getUsername(), mSessionManager.getPassword());

        Call<ResponseBody> call = Retrofit2Client.getInstance().getExploreService().getUserHierarchy(basicAuth,webUserId);
        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    JSONObject object1;
                    ArrayList<String> mSuperUsers;
                    ArrayList<String> deviceIds;
                    HashMap<String, ArrayList<String>> devicesBySuperUserHashMap;
                    HashMap<String, ArrayList<String>> usersBySuperUserHashMap;
                    HashMap<String, String> superUserIdAndName;
                    int mSize;
                    Iterator<String> mUerIdIterator;
                    String deviceId;
                    try {
                        JSONObject jsonObjectRoot = new JSONObject(response.body().string());
                        // A non-success status returns before anything is saved, so maps saved by
                        // an earlier run stay as they were.
                        if (!jsonObjectRoot.getString("status").equals("success")) {
                            return;
                        }
                        object1 = jsonObjectRoot.getJSONObject("data");

                        JSONObject superUserJsonData = new JSONObject();
                        JSONObject subUserWithdDeviceList = new JSONObject();
                        JSONObject superUserNameAgainstIds = new JSONObject();
                        ArrayList<String> deviceListUnderSuperUser = new ArrayList<String>();


                        // Saved before the loops because each iterator remove() below deletes that
                        // key from the JSON object itself, which leaves object1 empty once the
                        // walk ends.
                        mSessionManager.saveRawUserJson(object1.toString());
                        mSuperUsers = new ArrayList<>();
                        deviceIds = new ArrayList<>();
                        devicesBySuperUserHashMap = new LinkedHashMap<>();
                        usersBySuperUserHashMap = new LinkedHashMap<>();
                        superUserIdAndName = new LinkedHashMap<>();

                        // The size is read before any removal. Removals go through the same
                        // iterator, so the count still matches the keys it yields.
                        mSize = object1.length();
                        mUerIdIterator = object1.keys();
                        deviceId = "";
                    } catch (Exception e) {
                        // unreadable response: nothing is stored
                        return;
                    }

                    try {
                        for (int i = 0; i < mSize && mUerIdIterator.hasNext(); i++) {
                            String superUserId = mUerIdIterator.next();

                            mSuperUsers.add(superUserId);

                            // a failing super user is skipped without storing its sub users
                            try {
                                JSONObject m11IdObject = object1.getJSONObject(mSuperUsers.get(i));
                                int mSubSize = m11IdObject.length();
                                Iterator<String> mSubUserIterator = m11IdObject.keys();
                                for (int j = 0; j < mSubSize; j++) {
                                    if (mSubUserIterator.hasNext()) {
                                        userArray.add(mSubUserIterator.next());
                                        // userArray.get(j) is the sub id just added, because the
                                        // list gains one entry per j step. The has() check runs
                                        // before that key is removed.
                                        if (m11IdObject.has(userArray.get(j))) {
                                            // a failing sub user keeps what was read so far but gets no name entry
                                            try {
                                                JSONObject jsonObject = m11IdObject.getJSONObject(userArray.get(j));
                                                int subm22Size = jsonObject.length();
                                                Iterator<String> mSubUserIDIterator = jsonObject.keys();
                                                for (int k = 0; k < subm22Size; k++) {
                                                    if (mSubUserIDIterator.hasNext()) {
                                                        deviceId = mSubUserIDIterator.next();
                                                        if (jsonObject.has(deviceId)) {
                                                            // a failing device list is skipped
                                                            try {
                                                                JSONObject deviceObjectJSON = jsonObject.getJSONObject(deviceId);
                                                                int m22Size = deviceObjectJSON.length();
                                                                Iterator<String> deviceListIterator = deviceObjectJSON.keys();
                                                                for (int l = 0; l < m22Size; l++) {
                                                                    if (deviceListIterator.hasNext()) {
                                                                        deviceIds.add(deviceListIterator
                                                                                .next());
                                                                        // Removes the device key from deviceObjectJSON as it
                                                                        // is read.
                                                                        deviceListIterator.remove();
                                                                    }
                                                                }
                                                                // Keyed by the third-level key alone, so the same
                                                                // key under a later sub user replaces the earlier
                                                                // list. Example: key A with devices 1 and 2, then A
                                                                // again with device 3, ends as A mapped to [3].
                                                                devicesBySuperUserHashMap.put(deviceId,
                                                                        deviceIds);
                                                                // A new list is needed because the map keeps a
                                                                // reference to the old one, and reusing it would
                                                                // merge later devices into that entry.
                                                                deviceIds = new ArrayList<>();
                                                            } catch (Exception e) {
                                                            }
                                                        }
                                                        mSubUserIDIterator.remove();
                                                    }
                                                }
                                                // deviceId now holds the last third-level key read
                                                // under this sub user; for keys X then Y it stores
                                                // Y, or "" if there were none. The reset stops that
                                                // value from carrying over to the next sub user.
                                                superUserIdAndName.put(userArray.get(j), deviceId);
                                                deviceId = "";
                                            } catch (Exception e) {
                                            }
                                        }
                                        mSubUserIterator.remove();
                                    }
                                }
                                // Stores the sub ids collected so far, then starts a new list so
                                // the stored one is not extended by the next super user.
                                usersBySuperUserHashMap.put(superUserId, userArray);
                                userArray = new ArrayList<>();
                            } catch (Exception e) {
                            }

                            mUerIdIterator.remove();
                        }

                        // The maps are saved only after every super user has been walked, even
                        // when some entries were skipped by the inner catches.
                        mSessionManager.saveIdsAgainstSuperUsers(new Gson().toJson(usersBySuperUserHashMap));
                        mSessionManager.saveUserNameAgainstId(new Gson().toJson(superUserIdAndName));
                        mSessionManager.saveDeviceIdAgainstUserName(new Gson().toJson(devicesBySuperUserHashMap));
                        Log.d("aaaaaaaaaa", "aaaaaaaaaaa");
                    } catch (Exception e) {
                        // results are not stored when walking the super users fails
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        };
        try {
            // execute() blocks this background thread, and routing its result through the same
            // callback makes parsing and saving complete before doInBackground returns.
            callback.onResponse(call, call.execute());
        } catch (IOException e) {
            callback.onFailure(call, e);
        }
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        // Runs when doInBackground returns, which is after the response has been handled and the
        // maps are saved.
        asyncDeligate.getResult();
    }
}
