/*
 * Provides the app's persisted login details, device selections, map and notification settings and
 * per-device watch settings through typed getters and setters. Every getter reads straight from
 * one SharedPreferences file through a few private helpers, and every setter writes through put
 * helpers that call apply. Structured values go through Gson: some setters take a JSON string the
 * caller has already built, others serialise a list or map here, and the getters parse it back.
 * The branch methods combine three stored maps and a list of selected names to derive sub-user and
 * device lists. The parking-mode and watch-data methods read a whole stored collection, change it
 * and rewrite it on each call.
 */
package in.talvivio.bolt.managers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.talvivio.bolt.boltPojos.BoltWatchDataPojo;
import in.talvivio.bolt.boltPojos.SubUserPojo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * The app's settings and login state, kept in one SharedPreferences file. List and map values are
 * stored as Gson JSON strings; their getters parse them and give an empty list or map when
 * nothing is stored.
 */
public class SessionManager {

    /**
     * Name of the preferences file. Changing it would leave every saved value in the old file, and
     * all getters would start again from their defaults.
     */
    private static final String PREF_NAME = "BoltSession";

    /**
     * These strings are the keys actually written to disk. Renaming a constant is harmless, but
     * changing its string value makes saved data unreachable, and the matching getter falls back
     * to its default.
     */
    private static final String KEY_AC_STATE = "AcState";
    private static final String KEY_ACTIVATED_GEOFENCE_IDS = "ActivatedGeofenceIdList";
    private static final String KEY_BEARER_REFRESH_TOKEN = "BearerRefreshToken";
    private static final String KEY_BEARER_TOKEN = "BearerToken";
    private static final String KEY_CALL_CREDIT_ACTIVE = "CallCreditActive";
    private static final String KEY_CALL_CREDIT_KEY = "CallCreditKey";
    private static final String KEY_CALL_CREDITS = "CallCredits";
    private static final String KEY_COMPLETE_LOGIN = "CompleteLogin";
    private static final String KEY_COUNTRY_CODE = "CountryCode";
    private static final String KEY_APP_STORE_VERSION = "CurrentAppVersionOnAppStore";
    private static final String KEY_NOTIFICATION_SOUND = "CurrentNotificationSound";
    private static final String KEY_DEVICE_COUNT = "DeviceCount";
    private static final String KEY_DEVICE_IDS_BY_USER_NAME = "DeviceIdAgainstUserName";
    private static final String KEY_DEVICE_TASK_RUNNING = "DeviceTaskRunning";
    private static final String KEY_DOOR_STATE = "DoorState";
    private static final String KEY_EMAIL = "Email";
    private static final String KEY_FORCED_UPDATE_VERSION = "ForcedUpdateVersion";
    private static final String KEY_FRAGMENT_SELECTED = "FragmentSelected";
    private static final String KEY_GCM_TOKEN = "GCMToken";
    private static final String KEY_GROUP_ID = "GroupId";
    private static final String KEY_IDS_BY_SUPER_USER = "IdsAgainstSuperUsers";
    private static final String KEY_IMMOBILISE_PASSWORD = "ImmobilisePasswordEnabled";
    private static final String KEY_IMMOBILIZED_BLE_LIST = "ImmobilizedBleVehicleList";
    private static final String KEY_IMMOBILIZED_FAILURE_LIST = "ImmobilizedFailureList";
    private static final String KEY_IMMOBILIZED_LIST = "ImmobilizedVehicleList";
    private static final String KEY_INTERNET_AVAILABLE = "InternetAvailable";
    private static final String KEY_LANGUAGE = "LanguagePreference";
    private static final String KEY_LAST_CONFIG_REQUEST = "LastConfigRequestTime";
    private static final String KEY_LAST_MAP_UPDATE = "LastMapUpdateTimeInMillis";
    private static final String KEY_LAST_IMMOBILIZE = "LastMobilizeImmobilizeTime";
    private static final String KEY_LAST_NOTIFICATION_DEVICE = "LastNotificationDeviceName";
    private static final String KEY_LOGIN_COOKIE = "LoginCookie";
    private static final String KEY_LOGIN_TYPE = "LoginType";
    private static final String KEY_LOW_VOLUME_SHOWN = "LowVolumeVisibility";
    private static final String KEY_MARKER_LABEL = "MarkerLabelVisible";
    private static final String KEY_MULTIPLE_SELECTION = "MultipleSelectionAllowed";
    private static final String KEY_NAME = "Name";
    private static final String KEY_NEW_NOTIFICATION_TYPE = "NewNotificationType";
    private static final String KEY_NOTIFICATION_CHOICE = "NotificationChoice";
    private static final String KEY_NOTIFICATION_FILTER = "NotificationFilterState";
    private static final String KEY_NOTIFICATION_SOUND_URI = "NotificationSoundUri";
    private static final String KEY_NOTIFICATION_TONE_SILENT = "NotificationToneSilent";
    private static final String KEY_ONLINE_COLOR = "OnlineVehicleColorCode";
    /**
     * Holds a JSON array of integer device ids, which only the parking-mode add and remove methods
     * rewrite.
     */
    private static final String KEY_PARKING_MODE_IDS = "ParkingModeActivatedDeviceIdList";
    private static final String KEY_PARKING_MODE_ACTIVE = "ParkingModeActive";
    private static final String KEY_PARKING_MODE_OPENED = "ParkingModeOpened";
    private static final String KEY_PASSWORD = "Password";
    private static final String KEY_POSITION = "Position";
    private static final String KEY_PROMOTION_IMAGE = "PromotionImagePath";
    private static final String KEY_PROMOTION_MESSAGE = "PromotionInfoMessage";
    private static final String KEY_PROMOTION_TITLE = "PromotionInfoTitle";
    private static final String KEY_PROMOTION_RECEIVED = "PromotionTypeNotificationReceived";
    /**
     * The value is kept as the raw text it was saved as and is never parsed here.
     */
    private static final String KEY_RAW_USER_JSON = "RawUserJson";
    private static final String KEY_READY_STATUS = "ReadyStatus";
    private static final String KEY_SELECTED_BRANCHES = "SelectedBranchList";
    private static final String KEY_DATE_FROM = "SelectedDateFrom";
    private static final String KEY_DATE_TO = "SelectedDateTo";
    private static final String KEY_SELECTED_DEVICE = "SelectedDeviceId";
    private static final String KEY_SELECTED_DEVICES = "SelectedDeviceIdList";
    private static final String KEY_SELECTED_IMAGE = "SelectedImageString";
    private static final String KEY_SHOW_LOW_CREDIT_POPUP = "ShowLowCallCreditPopup";
    private static final String KEY_SHOW_CLUSTER = "ShowMarkerCluster";
    private static final String KEY_SHOW_VOICE_NOTIFICATION = "ShowVoiceNotification";
    private static final String KEY_SIREN_STATE = "SirenState";
    private static final String KEY_SMOOTH_ANIMATION = "SmoothAnimationEnabled";
    private static final String KEY_SPY_MODE = "SpyModeState";
    private static final String KEY_STOP_DURATION = "StopDurationReport";
    private static final String KEY_SUBSCRIPTION_VEHICLES = "SubscriptionVehicleList";
    private static final String KEY_TRACEABLE = "Traceable";
    private static final String KEY_UPDATING_DEVICES = "UpdatingDevices";
    private static final String KEY_USER_ID = "UserId";
    private static final String KEY_USERNAME = "Username";
    private static final String KEY_USER_NAME_BY_ID = "UserNameAgainstId";
    private static final String KEY_ICON_TYPE = "VehicleIconType";
    private static final String KEY_LIST_SORT_TYPE = "VehicleListSortType";
    private static final String KEY_VEHICLE_STATE = "VehicleStateSelected";
    /**
     * Holds one JSON object for all devices, keyed by device id written as a string, because JSON
     * object keys are always strings.
     */
    private static final String KEY_WATCH_DATA = "WatchData";

    /**
     * Shared instance handed out by getInstance. It is replaced whenever a caller's application
     * context is a different object from the one it holds.
     */
    private static SessionManager sInstance;

    /**
     * Holds the application context when there is one, so the static instance does not keep an
     * Activity alive.
     */
    private final Context mContext;
    private final SharedPreferences mPreferences;
    /**
     * One Gson object is reused for every JSON read and write; it keeps no per-call state.
     */
    private final Gson mGson = new Gson();

    /**
     * Any number of instances may exist. They all open the same named file, and Android returns
     * the same SharedPreferences object for a given name within a process, so a value written
     * through one instance is visible through the others.
     */
    public SessionManager(Context context) {
        // Falls back to the given context when getApplicationContext() returns null, which can
        // happen for a Context that is not yet attached.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mPreferences = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that two threads calling at once cannot both build an instance. A new
     * instance is made when none exists, or when the passed context's application context differs
     * from the held one. A null context reuses an existing instance, but a null context on the
     * very first call reaches the constructor and throws a NullPointerException.
     */
    public static synchronized SessionManager getInstance(Context context) {
        if (sInstance == null || (context != null && sInstance.mContext != context.getApplicationContext())) {
            sInstance = new SessionManager(context);
        }
        return sInstance;
    }

    /**
     * Removes every key in one edit, so afterwards each getter returns its default and
     * isCompleteLogin reads false. apply updates the in-memory values at once and writes the file
     * in the background.
     */
    public void clearSharedPref() {
        mPreferences.edit().clear().apply();
    }

    // ---- plain values ----

    private String getString(String key, String defaultValue) {
        return mPreferences.getString(key, defaultValue);
    }

    private void putString(String key, String value) {
        // Each put helper opens its own editor and applies a single change, so calling several
        // setters in a row makes separate writes, not one transaction. Passing null to putString
        // removes the key, after which the getter returns its default.
        mPreferences.edit().putString(key, value).apply();
    }

    private boolean getBoolean(String key, boolean defaultValue) {
        return mPreferences.getBoolean(key, defaultValue);
    }

    private void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }

    private int getInt(String key, int defaultValue) {
        return mPreferences.getInt(key, defaultValue);
    }

    private void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    private long getLong(String key) {
        // Longs have no per-key default: every long getter reads 0 for a key that was never saved.
        return mPreferences.getLong(key, 0L);
    }

    private void putLong(String key, long value) {
        mPreferences.edit().putLong(key, value).apply();
    }

    /**
     * Parses the JSON stored under key; gives null when nothing (or "") is stored.
     */
    private <T> T fromJson(String key, Type type) {
        // An absent key and a stored empty string both take the null branch. Malformed JSON is not
        // caught, so Gson's exception reaches the caller.
        String json = mPreferences.getString(key, "");
        return json == null || json.isEmpty() ? null : mGson.fromJson(json, type);
    }

    /**
     * Replaces the null from fromJson with a new empty list, so callers can iterate and add
     * without a null check. Gson builds a fresh list on each call, so changing the returned list
     * does not change what is saved until it is written back.
     */
    private <T> ArrayList<T> jsonList(String key, TypeToken<ArrayList<T>> type) {
        ArrayList<T> list = fromJson(key, type.getType());
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Works like jsonList but for maps. LinkedHashMap keeps the entries in the order their keys
     * appear in the stored JSON.
     */
    private <K, V> LinkedHashMap<K, V> jsonMap(String key, TypeToken<LinkedHashMap<K, V>> type) {
        LinkedHashMap<K, V> map = fromJson(key, type.getType());
        return map != null ? map : new LinkedHashMap<>();
    }

    // ---- login ----

    public String getUsername() { return getString(KEY_USERNAME, ""); }
    /**
     * Every login string here defaults to empty and is stored exactly as given.
     */
    public void saveUsername(String username) { putString(KEY_USERNAME, username); }

    public String getPassword() { return getString(KEY_PASSWORD, ""); }
    public void setPassword(String password) { putString(KEY_PASSWORD, password); }

    public String getName() { return getString(KEY_NAME, ""); }
    public void setName(String name) { putString(KEY_NAME, name); }

    public String getEmail() { return getString(KEY_EMAIL, ""); }
    public void setEmail(String email) { putString(KEY_EMAIL, email); }

    public String getUserId() { return getString(KEY_USER_ID, ""); }
    public void setUserId(String userId) { putString(KEY_USER_ID, userId); }

    public String getCountryCode() { return getString(KEY_COUNTRY_CODE, ""); }
    public void saveCountryCode(String countryCode) { putString(KEY_COUNTRY_CODE, countryCode); }

    public String getGroupId() { return getString(KEY_GROUP_ID, ""); }
    public void saveGroupId(String groupId) { putString(KEY_GROUP_ID, groupId); }

    public String getLoginType() { return getString(KEY_LOGIN_TYPE, ""); }
    public void saveLoginType(String loginType) { putString(KEY_LOGIN_TYPE, loginType); }

    public String getLoginCookie() { return getString(KEY_LOGIN_COOKIE, ""); }
    public void setLoginCookie(String cookie) { putString(KEY_LOGIN_COOKIE, cookie); }

    public String getBearerToken() { return getString(KEY_BEARER_TOKEN, ""); }
    public void saveBearerToken(String token) { putString(KEY_BEARER_TOKEN, token); }

    public String getRefreshBearerToken() { return getString(KEY_BEARER_REFRESH_TOKEN, ""); }
    public void saveBearerRefreshToken(String refreshToken) { putString(KEY_BEARER_REFRESH_TOKEN, refreshToken); }

    public String getGCMToken() { return getString(KEY_GCM_TOKEN, ""); }
    public void saveGCMToken(String token) { putString(KEY_GCM_TOKEN, token); }

    /**
     * Defaults to false, so a fresh install, or a session after clearSharedPref, reads as not
     * logged in.
     */
    public boolean isCompleteLogin() { return getBoolean(KEY_COMPLETE_LOGIN, false); }
    public void setIsCompleteLogin(boolean completeLogin) { putBoolean(KEY_COMPLETE_LOGIN, completeLogin); }

    public String getRawUserJson() { return getString(KEY_RAW_USER_JSON, ""); }
    public void saveRawUserJson(String json) { putString(KEY_RAW_USER_JSON, json); }

    public String getTraceable() { return getString(KEY_TRACEABLE, ""); }

    /**
     * Defaults to -1, which cannot be confused with a saved index of 0 or above.
     */
    public int getPosition() { return getInt(KEY_POSITION, -1); }
    public void savePosition(int position) { putInt(KEY_POSITION, position); }

    // ---- connection and app state ----

    public boolean isInternetAvailable() { return getBoolean(KEY_INTERNET_AVAILABLE, true); }
    /**
     * Connectivity defaults to true, so until something records otherwise the stored state says
     * the network is available.
     */
    public void setInternetAvailable(boolean available) { putBoolean(KEY_INTERNET_AVAILABLE, available); }

    public boolean isDeviceTaskRunning() { return getBoolean(KEY_DEVICE_TASK_RUNNING, false); }
    public void setIsDeviceTaskRunning(boolean running) { putBoolean(KEY_DEVICE_TASK_RUNNING, running); }

    public boolean isUpdatingDevices() { return getBoolean(KEY_UPDATING_DEVICES, false); }
    public void setIsUpdatingDevices(boolean updating) { putBoolean(KEY_UPDATING_DEVICES, updating); }

    public boolean getReadyStatus() { return getBoolean(KEY_READY_STATUS, false); }
    public void setReadyStatus(boolean ready) { putBoolean(KEY_READY_STATUS, ready); }

    public int getDeviceCount() { return getInt(KEY_DEVICE_COUNT, 0); }
    public void setDeviceCount(int count) { putInt(KEY_DEVICE_COUNT, count); }

    public String getFragmentSelected() { return getString(KEY_FRAGMENT_SELECTED, ""); }
    public void setFragmentSelected(String fragment) { putString(KEY_FRAGMENT_SELECTED, fragment); }

    /**
     * Locale.ENGLISH.getLanguage() gives "en", so English is returned until a language is saved.
     */
    public String getLanguagePreference() { return getString(KEY_LANGUAGE, Locale.ENGLISH.getLanguage()); }
    public void saveLanguagePreference(String language) { putString(KEY_LANGUAGE, language); }

    public int getCurrentAppVersionOnAppStore() { return getInt(KEY_APP_STORE_VERSION, 0); }
    public void saveCurrentAppVersionOnAppStore(int version) { putInt(KEY_APP_STORE_VERSION, version); }

    public int getForcedUpdateVersion() { return getInt(KEY_FORCED_UPDATE_VERSION, 0); }
    public void saveForcedUpdateVersion(int version) { putInt(KEY_FORCED_UPDATE_VERSION, version); }

    public long getLastConfigRequestTime() { return getLong(KEY_LAST_CONFIG_REQUEST); }
    public void saveLastConfigRequestTime(long time) { putLong(KEY_LAST_CONFIG_REQUEST, time); }

    public long getLastMapUpdateTimeInMillis() { return getLong(KEY_LAST_MAP_UPDATE); }
    public void saveLastMapUpdateTimeInMillis(long time) { putLong(KEY_LAST_MAP_UPDATE, time); }

    public boolean isParkingModeOpened() { return getBoolean(KEY_PARKING_MODE_OPENED, false); }
    public void setParkingModeOpen(boolean opened) { putBoolean(KEY_PARKING_MODE_OPENED, opened); }

    public boolean getLowVolumeVisibility() { return getBoolean(KEY_LOW_VOLUME_SHOWN, false); }
    public void saveLowVolumeAlertShown(boolean shown) { putBoolean(KEY_LOW_VOLUME_SHOWN, shown); }

    // ---- call credits ----

    public String getCallCredits() { return getString(KEY_CALL_CREDITS, "0"); }
    /**
     * Credits are kept as text and default to "0", not to an empty value.
     */
    public void saveCallCredits(String credits) { putString(KEY_CALL_CREDITS, credits); }

    public String getCallCreditKey() { return getString(KEY_CALL_CREDIT_KEY, ""); }
    public void saveCallCreditKey(String key) { putString(KEY_CALL_CREDIT_KEY, key); }

    public boolean isCallCreditActive() { return getBoolean(KEY_CALL_CREDIT_ACTIVE, false); }
    public void setIsCallCreditActive(boolean active) { putBoolean(KEY_CALL_CREDIT_ACTIVE, active); }

    /**
     * Defaults to true, so the popup flag stays on until it is explicitly turned off.
     */
    public boolean shouldShowLowCallCreditPopup() { return getBoolean(KEY_SHOW_LOW_CREDIT_POPUP, true); }
    public void setShowLowCallCreditPopUp(boolean show) { putBoolean(KEY_SHOW_LOW_CREDIT_POPUP, show); }

    // ---- map and list settings ----

    public boolean isMarkerLabelVisible() { return getBoolean(KEY_MARKER_LABEL, false); }
    public void setIsMarkerLabelVisible(boolean visible) { putBoolean(KEY_MARKER_LABEL, visible); }

    public boolean shouldShowMarkerCluster() { return getBoolean(KEY_SHOW_CLUSTER, false); }
    public void setShowMarkerCluster(boolean show) { putBoolean(KEY_SHOW_CLUSTER, show); }

    public boolean isMultipleSelectionAllowed() { return getBoolean(KEY_MULTIPLE_SELECTION, false); }
    public void setIsMultipleSelectionAllowed(boolean allowed) { putBoolean(KEY_MULTIPLE_SELECTION, allowed); }

    /**
     * The icon type defaults to 1, not 0, as does the selected vehicle state below.
     */
    public int getVehicleIconType() { return getInt(KEY_ICON_TYPE, 1); }
    public void saveVehicleIconType(int type) { putInt(KEY_ICON_TYPE, type); }

    public int getVehicleListSortType() { return getInt(KEY_LIST_SORT_TYPE, 0); }
    public void saveVehicleListSortType(int sortType) { putInt(KEY_LIST_SORT_TYPE, sortType); }

    public int getVehicleStateSelected() { return getInt(KEY_VEHICLE_STATE, 1); }
    public void setVehicleStateSelected(int state) { putInt(KEY_VEHICLE_STATE, state); }

    public int getOnlineVehicleColorCode() { return getInt(KEY_ONLINE_COLOR, 0); }
    public void saveOnlineVehicleColorCode(int color) { putInt(KEY_ONLINE_COLOR, color); }

    public boolean isSmoothAnimationEnabled() { return getBoolean(KEY_SMOOTH_ANIMATION, false); }
    public void setSmoothAnimationEnabled(boolean enabled) { putBoolean(KEY_SMOOTH_ANIMATION, enabled); }

    public boolean isAcSate() { return getBoolean(KEY_AC_STATE, false); }

    public boolean isDoorState() { return getBoolean(KEY_DOOR_STATE, false); }

    public boolean isSirenSate() { return getBoolean(KEY_SIREN_STATE, false); }

    /**
     * Stored as text and defaults to "5".
     */
    public String getStopDurationReport() { return getString(KEY_STOP_DURATION, "5"); }
    public void saveStopDurationReport(String minutes) { putString(KEY_STOP_DURATION, minutes); }

    public int getSelectedDeviceId() { return getInt(KEY_SELECTED_DEVICE, 0); }
    /**
     * A device id of 0 means no device has been saved.
     */
    public void setSelectedDeviceId(int deviceId) { putInt(KEY_SELECTED_DEVICE, deviceId); }

    public ArrayList<Integer> getSelectedDeviceIdList() {
        // The setter below stores whatever JSON text it is given, and this getter parses it as a
        // list of integers. For example, "[3,7]" reads back as [3, 7], while text that is not an
        // integer array makes Gson throw.
        return jsonList(KEY_SELECTED_DEVICES, new TypeToken<ArrayList<Integer>>() {});
    }
    public void saveSelectedDeviceIdList(String json) { putString(KEY_SELECTED_DEVICES, json); }

    public String getSelectedDateFrom() { return getString(KEY_DATE_FROM, ""); }
    public void saveSelectedDateFrom(String date) { putString(KEY_DATE_FROM, date); }

    public String getSelectedDateTo() { return getString(KEY_DATE_TO, ""); }
    public void saveSelectedDateTo(String date) { putString(KEY_DATE_TO, date); }

    public ArrayList<Integer> getActivatedGeofenceIdList() {
        // Unlike the selected-device list, this setter serialises the list itself. Saving null
        // writes "null", which Gson reads back as null, so the getter returns an empty list.
        return jsonList(KEY_ACTIVATED_GEOFENCE_IDS, new TypeToken<ArrayList<Integer>>() {});
    }
    public void saveActivatedGeofenceIdList(ArrayList<Integer> geofenceIds) {
        putString(KEY_ACTIVATED_GEOFENCE_IDS, mGson.toJson(geofenceIds));
    }

    // ---- branches (user hierarchy) ----

    /**
     * Super user id to the ids of its sub users.
     */
    public LinkedHashMap<String, ArrayList<String>> getIdsAgainstSuperUsers() {
        // Parses caller-built JSON such as {"0":["12","15"],"12":["20"]}: id "0" has sub users 12
        // and 15, and 12 has sub user 20.
        return jsonMap(KEY_IDS_BY_SUPER_USER, new TypeToken<LinkedHashMap<String, ArrayList<String>>>() {});
    }
    public void saveIdsAgainstSuperUsers(String json) { putString(KEY_IDS_BY_SUPER_USER, json); }

    /**
     * Sub user id to its user name.
     */
    public LinkedHashMap<String, String> getUserNameAgainstId() {
        // Parses caller-built JSON such as {"12":"north"}. getSubUserListFromId uses it to attach
        // names to ids.
        return jsonMap(KEY_USER_NAME_BY_ID, new TypeToken<LinkedHashMap<String, String>>() {});
    }
    public void saveUserNameAgainstId(String json) { putString(KEY_USER_NAME_BY_ID, json); }

    /**
     * User name to the ids of the devices under it.
     */
    public LinkedHashMap<String, ArrayList<String>> getDeviceIdAgainstUserName() {
        // Parses caller-built JSON such as {"north":["101","102"]}.
        // getDeviceIdListAgainstUsernameList looks it up by each selected branch name.
        return jsonMap(KEY_DEVICE_IDS_BY_USER_NAME, new TypeToken<LinkedHashMap<String, ArrayList<String>>>() {});
    }
    public void saveDeviceIdAgainstUserName(String json) { putString(KEY_DEVICE_IDS_BY_USER_NAME, json); }

    /**
     * User names of the selected branches.
     */
    public ArrayList<String> getSelectedBranchList() {
        // Stores caller-built JSON such as ["north","south"]. The names here are looked up as keys
        // of the device-id map.
        return jsonList(KEY_SELECTED_BRANCHES, new TypeToken<ArrayList<String>>() {});
    }
    public void saveSelectedBranchList(String json) { putString(KEY_SELECTED_BRANCHES, json); }

    public String getSelectedBranchesUserNameString() {
        // Joins the names in their stored order with a comma and a space; ["north","south"] gives
        // "north, south".
        return String.join(", ", getSelectedBranchList());
    }

    /**
     * Device ids under the selected branches, each once.
     */
    public ArrayList<String> getDeviceIdListAgainstUsernameList() {
        // The map is parsed once, before the loop, so each branch lookup inside the loop is an
        // in-memory get rather than a new JSON parse.
        LinkedHashMap<String, ArrayList<String>> devicesByUserName = getDeviceIdAgainstUserName();
        ArrayList<String> deviceIds = new ArrayList<>();
        for (String userName : getSelectedBranchList()) {
            List<String> ids = devicesByUserName.get(userName);
            // A selected name with no entry in the map adds nothing and does not fail.
            if (ids == null) continue;
            for (String id : ids) {
                // The contains check drops repeated ids and keeps the order in which ids are first
                // seen. For example, branches [a, b] with a→[1,2] and b→[2,3] give [1, 2, 3]. The
                // check scans the whole list each time.
                if (!deviceIds.contains(id)) deviceIds.add(id);
            }
        }
        return deviceIds;
    }

    /**
     * The sub users of the given super user id ("0" is the top of the hierarchy), with their names.
     */
    public ArrayList<SubUserPojo> getSubUserListFromId(String superUserId) {
        // Names are read first so that each sub user found below can be labelled without parsing
        // the JSON again.
        LinkedHashMap<String, String> namesById = getUserNameAgainstId();
        ArrayList<SubUserPojo> subUsers = new ArrayList<>();
        // An id with no entry, including any id when nothing is stored, yields an empty list
        // rather than null.
        List<String> subUserIds = getIdsAgainstSuperUsers().get(superUserId);
        if (subUserIds != null) {
            for (String subUserId : subUserIds) {
                String name = namesById.get(subUserId);
                // A sub user with no stored name gets an empty name instead of null. With the
                // example maps, "0" gives (12, "north") and (15, "").
                subUsers.add(new SubUserPojo(subUserId, name != null ? name : ""));
            }
        }
        return subUsers;
    }

    // ---- immobilize, parking, spy mode ----

    public String getImmobilizedVehicleList() { return getString(KEY_IMMOBILIZED_LIST, ""); }
    /**
     * The immobilize lists are kept as caller-built JSON text and are not parsed here.
     */
    public void setImmobilizedVehicleList(String json) { putString(KEY_IMMOBILIZED_LIST, json); }

    public String getImmobilizedFailureList() { return getString(KEY_IMMOBILIZED_FAILURE_LIST, ""); }
    public void setImmobilizedFailureList(String json) { putString(KEY_IMMOBILIZED_FAILURE_LIST, json); }

    public String getImmobilizedBleVehicleList() { return getString(KEY_IMMOBILIZED_BLE_LIST, ""); }

    public boolean isImmobilisePasswordEnabled() { return getBoolean(KEY_IMMOBILISE_PASSWORD, false); }
    public void setImmobilisePasswordEnabled(boolean enabled) { putBoolean(KEY_IMMOBILISE_PASSWORD, enabled); }

    public long getLastMobilizeImmobilizeTime() { return getLong(KEY_LAST_IMMOBILIZE); }
    public void saveLastMobilizeImmobilizeTime(long time) { putLong(KEY_LAST_IMMOBILIZE, time); }

    public boolean getSpyModeState() { return getBoolean(KEY_SPY_MODE, false); }
    public void setSpyModeState(boolean state) { putBoolean(KEY_SPY_MODE, state); }

    public boolean isParkingModeActive() { return getBoolean(KEY_PARKING_MODE_ACTIVE, false); }
    public void setParkingModeActive(boolean active) { putBoolean(KEY_PARKING_MODE_ACTIVE, active); }

    public List<Integer> getParkingModeActivatedDeviceIdList() {
        // Returns the parsed ArrayList as a List, so the add and remove methods below can change
        // it before writing it back.
        return jsonList(KEY_PARKING_MODE_IDS, new TypeToken<ArrayList<Integer>>() {});
    }

    public void addDeviceIdForParkingMode(int deviceId) {
        List<Integer> deviceIds = getParkingModeActivatedDeviceIdList();
        // contains compares boxed Integers by value, so an id appears at most once. Starting from
        // [4], adding 4 leaves [4], and adding 9 gives [4, 9].
        if (!deviceIds.contains(deviceId)) deviceIds.add(deviceId);
        // Writes the list back even when it did not change.
        putString(KEY_PARKING_MODE_IDS, mGson.toJson(deviceIds));
    }

    public void removeDeviceIdFromParkingModeList(int deviceId) {
        List<Integer> deviceIds = getParkingModeActivatedDeviceIdList();
        // Integer.valueOf makes Java choose remove(Object). With a plain int, remove(int) would
        // treat the id as a position and either drop the wrong element or throw. Removing an id
        // that is absent leaves the list unchanged.
        deviceIds.remove(Integer.valueOf(deviceId));
        putString(KEY_PARKING_MODE_IDS, mGson.toJson(deviceIds));
    }

    /**
     * Device ids whose subscription the user chose to renew.
     */
    public ArrayList<Integer> getSubscriptionVehicleList() {
        // Serialised here from the list. Null is written as "null" and reads back as an empty
        // list.
        return jsonList(KEY_SUBSCRIPTION_VEHICLES, new TypeToken<ArrayList<Integer>>() {});
    }
    public void saveSubscriptionVehicleList(ArrayList<Integer> deviceIds) {
        putString(KEY_SUBSCRIPTION_VEHICLES, mGson.toJson(deviceIds));
    }

    // ---- watch settings, one per device ----

    public BoltWatchDataPojo getParticularWatchData(int deviceId) {
        // Looks up the device id as a string key. An unknown device gets a new BoltWatchDataPojo
        // for that id, which is not stored until saveWatchData is called with it.
        BoltWatchDataPojo watchData = getWatchData().get(String.valueOf(deviceId));
        return watchData != null ? watchData : new BoltWatchDataPojo(deviceId);
    }

    public void saveWatchData(BoltWatchDataPojo watchData) {
        LinkedHashMap<String, BoltWatchDataPojo> watchDataById = getWatchData();
        // A device that already has an entry is replaced in place; a new device is added at the
        // end of the map's order. The whole map is then serialised again.
        watchDataById.put(String.valueOf(watchData.getDeviceId()), watchData);
        putString(KEY_WATCH_DATA, mGson.toJson(watchDataById));
    }

    private LinkedHashMap<String, BoltWatchDataPojo> getWatchData() {
        // Private, so callers reach entries only one device id at a time through the two methods
        // above.
        return jsonMap(KEY_WATCH_DATA, new TypeToken<LinkedHashMap<String, BoltWatchDataPojo>>() {});
    }

    // ---- notifications and promotions ----

    public boolean getNotificationChoice() { return getBoolean(KEY_NOTIFICATION_CHOICE, false); }
    public void setNotificationChoice(boolean choice) { putBoolean(KEY_NOTIFICATION_CHOICE, choice); }

    public HashMap<String, Boolean> getNotificationFilterState() {
        // Parses into a LinkedHashMap, which is a HashMap subclass, so the return type fits and
        // the stored key order is kept.
        return jsonMap(KEY_NOTIFICATION_FILTER, new TypeToken<LinkedHashMap<String, Boolean>>() {});
    }
    public void saveNotificationFilterState(HashMap<String, Boolean> filterState) {
        // Any HashMap is serialised whole. A null map is written as "null" and reads back as an
        // empty map.
        putString(KEY_NOTIFICATION_FILTER, mGson.toJson(filterState));
    }

    public String getNotificationSoundUri() { return getString(KEY_NOTIFICATION_SOUND_URI, ""); }
    public void saveNotificationSoundUri(String uri) { putString(KEY_NOTIFICATION_SOUND_URI, uri); }

    public String getCurrentNotificationSound() { return getString(KEY_NOTIFICATION_SOUND, ""); }
    /**
     * This key is separate from the sound URI key above; each getter reads only its own key.
     */
    public void setCurrentNotificationSound(String uri) { putString(KEY_NOTIFICATION_SOUND, uri); }

    public boolean isNotificationToneSilent() { return getBoolean(KEY_NOTIFICATION_TONE_SILENT, false); }
    public void setNotificationToneSilent(boolean silent) { putBoolean(KEY_NOTIFICATION_TONE_SILENT, silent); }

    public boolean shouldShowVoiceNotification() { return getBoolean(KEY_SHOW_VOICE_NOTIFICATION, false); }
    public void setShowVoiceNotification(boolean show) { putBoolean(KEY_SHOW_VOICE_NOTIFICATION, show); }

    public String getNewNotificationType() { return getString(KEY_NEW_NOTIFICATION_TYPE, ""); }
    public void setNewNotificationType(String type) { putString(KEY_NEW_NOTIFICATION_TYPE, type); }

    public String getLastNotificationDeviceName() { return getString(KEY_LAST_NOTIFICATION_DEVICE, ""); }
    public void saveLastNotificationDeviceName(String name) { putString(KEY_LAST_NOTIFICATION_DEVICE, name); }

    public boolean isPromotionTypeNotificationReceived() { return getBoolean(KEY_PROMOTION_RECEIVED, false); }
    /**
     * Defaults to false until a promotion notification is recorded. The promotion image, title and
     * message below are stored as separate keys and all default to empty.
     */
    public void setIsPromotionTypeNotificationReceived(boolean received) { putBoolean(KEY_PROMOTION_RECEIVED, received); }

    public String getPromotionImagePath() { return getString(KEY_PROMOTION_IMAGE, ""); }
    public void savePromotionImagePath(String path) { putString(KEY_PROMOTION_IMAGE, path); }

    public String getPromotionInfoTitle() { return getString(KEY_PROMOTION_TITLE, ""); }
    public void savePromotionInfoTitle(String title) { putString(KEY_PROMOTION_TITLE, title); }

    public String getPromotionInfoMessage() { return getString(KEY_PROMOTION_MESSAGE, ""); }
    public void savePromotionInfoMessage(String message) { putString(KEY_PROMOTION_MESSAGE, message); }

    public String getSelectedImageString() { return getString(KEY_SELECTED_IMAGE, ""); }
    /**
     * Kept as plain text under its own key and defaults to empty.
     */
    public void saveSelectedImageString(String image) { putString(KEY_SELECTED_IMAGE, image); }
}
