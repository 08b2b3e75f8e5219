package in.talvivio.bolt.interfaces;

import in.talvivio.bolt.boltPojos.BoltBottomSheetPojo;
import in.talvivio.bolt.boltPojos.BoltDevicePathPojo;
import in.talvivio.bolt.boltPojos.BoltDistanceReportPojo;
import in.talvivio.bolt.boltPojos.BoltLoadUnloadRequestPojo;
import in.talvivio.bolt.boltPojos.BoltLoadUnloadResponsePojo;
import in.talvivio.bolt.boltPojos.BoltNotificationStatus;
import in.talvivio.bolt.boltPojos.BoltReportPathPojo;
import in.talvivio.bolt.boltPojos.BoltStopReportPojo;
import in.talvivio.bolt.boltPojos.BoltSummaryReportPojo;
import in.talvivio.bolt.boltPojos.BoltTripReportPojo;
import in.talvivio.bolt.boltPojos.BoltUserPaymentData;
import in.talvivio.bolt.boltPojos.DevicesResponse;
import in.talvivio.bolt.boltPojos.Fields;
import in.talvivio.bolt.boltPojos.FuelDetailsResponsePojo;
import in.talvivio.bolt.boltPojos.GeofenceResponse;
import in.talvivio.bolt.boltPojos.LastIgnitionTimePojo;
import in.talvivio.bolt.boltPojos.LoginSessionResponse;
import in.talvivio.bolt.boltPojos.MobileNumberPojo;
import in.talvivio.bolt.boltPojos.NetworkPojo;
import in.talvivio.bolt.boltPojos.POIModel;
import in.talvivio.bolt.boltPojos.PositionResponse;
import in.talvivio.bolt.boltPojos.ReachabilityReport;
import in.talvivio.bolt.retrofit.ResponseModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.PartMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Every server call of the app. One interface serves all hosts, so each path is relative to the
 * base url the caller builds its Retrofit with. Tracking-server calls (session, geofences,
 * permissions, commands) use that server's REST paths below a base ending in "/api/"; the
 * reports use its report paths (reports/stops, reports/trips, reports/summary). The vendor's
 * calls use a path named after the method. Auth arguments go in the Authorization header.
 */
public interface RequestInterface {

    // Tracking server

    /**
     * Opens a session; the answer is the user and a Set-Cookie header for the socket.
     */
    @FormUrlEncoded
    @POST("session")
    Call<ResponseBody> sessionRequest(@Header("Authorization") String auth, @FieldMap HashMap<String, Object> user);

    @GET("devices")
    Call<List<DevicesResponse>> getDevices(@Header("Authorization") String auth, @Query("id") Integer deviceId);

    @GET("positions")
    Call<List<PositionResponse>> getPositions(@Header("Authorization") String auth, @Query("deviceId") Integer deviceId);

    @GET("users/{id}")
    Call<ResponseBody> getUserInfo(@Header("Authorization") String auth, @Path("id") String userId);

    @GET("reports/events")
    Call<ResponseBody> getEvents(@Header("Authorization") String auth, @Query("deviceId") List<Integer> deviceIds, @Query("from") String from, @Query("to") String to);

    @GET("geofences")
    Call<List<GeofenceResponse>> getDeviceGeofences(@Header("Authorization") String auth, @Query("deviceId") int deviceId);

    /**
     * Links a geofence to a device: body {deviceId, geofenceId}.
     */
    @POST("permissions")
    Call<ResponseBody> linkGeofence(@Header("Authorization") String auth, @Body LinkedHashMap<String, Integer> permission);

    @HTTP(method = "DELETE", path = "permissions", hasBody = true)
    Call<ResponseBody> unlinkGeofence(@Header("Authorization") String auth, @Body LinkedHashMap<String, Integer> permission);

    /**
     * Sends a command to a tracker: body {deviceId, type, textChannel, id, attributes, description}.
     */
    @POST("commands/send")
    Call<ResponseBody> sendConfiguration(@Header("Authorization") String auth, @Body Map<String, Object> command);

    @GET("reports/stops")
    Call<ResponseModel<List<BoltStopReportPojo>>> getStopReports(@Header("Authorization") String auth, @Query("deviceId") String deviceId, @Query("from") String from, @Query("to") String to);

    @GET("reports/trips")
    Call<ResponseModel<List<BoltTripReportPojo>>> getTripReports(@Header("Authorization") String auth, @Query("deviceId") String deviceId, @Query("from") String from, @Query("to") String to);

    /**
     * deviceIds is one id or several joined by commas.
     */
    @GET("reports/summary")
    Call<ResponseModel<List<BoltSummaryReportPojo>>> getSummaryReports(@Header("Authorization") String auth, @Query("deviceId") String deviceIds, @Query("from") String from, @Query("to") String to);

    // Vendor

    /**
     * Answers {"token", "refresh_token"}.
     */
    @POST("login")
    Call<ResponseBody> login(@Body HashMap<String, Object> credentials);

    @FormUrlEncoded
    @POST("refreshToken")
    Call<ResponseBody> refreshToken(@Field("refresh_token") String refreshToken);

    @POST("sendLoginResponse")
    Call<ResponseModel<LoginSessionResponse>> sendLoginResponse(@Body HashMap<String, Object> loginDetails);

    @GET("getUserHierarchy")
    Call<ResponseBody> getUserHierarchy(@Header("Authorization") String auth, @Query("userId") String userId);

    @GET("getUserIds")
    Call<ResponseBody> getUserIds(@Header("Authorization") String auth, @Header("Cookie") String cookie);

    @GET("getNotificationStatus")
    Call<BoltNotificationStatus> getNotificationStatus(@Header("Authorization") String bearerToken);

    @GET("getUserPaymentDetails")
    Call<ResponseModel<List<BoltUserPaymentData>>> getUserPaymentDetails(@Header("Authorization") String auth);

    /**
     * Creates a payment order of {value, type, appName}; data is the order id.
     */
    @POST("submitPaymentOrderId")
    Call<ResponseModel<String>> submitPaymentOrderId(@Header("Authorization") String auth, @Body HashMap<String, Object> order);

    @POST("verifyCallCreditPayment")
    Call<ResponseBody> verifyCallCreditPayment(@Header("Authorization") String auth, @Body HashMap<String, String> payment);

    @GET("getFuelDetails")
    Call<ResponseModel<List<FuelDetailsResponsePojo>>> getFuelDetails(@Header("Authorization") String auth);

    @POST("saveDeviceFuelRequest")
    Call<ResponseBody> saveDeviceFuelRequest(@Header("Authorization") String auth, @Body HashMap<String, Object> fuel);

    @GET("getNetworkDetails")
    Call<ResponseModel<NetworkPojo>> getNetworkDetails(@Header("Authorization") String auth, @Query("deviceId") String deviceId);

    @GET("getDevicePath")
    Call<ResponseModel<List<BoltDevicePathPojo>>> getDevicePath(@Header("Authorization") String auth, @Query("deviceId") String deviceId);

    @GET("getDevicePathDaily")
    Call<ResponseModel<List<BoltDevicePathPojo>>> getDevicePathDaily(@Header("Authorization") String auth, @Query("deviceId") String deviceId, @Query("daily") String daily);

    /**
     * The Basic credentials come from the client's interceptor.
     */
    @GET("getPlaybackPath")
    Call<ResponseModel<List<BoltReportPathPojo>>> getPlaybackPath(@Query("deviceId") int deviceId, @Query("from") String from, @Query("to") String to, @Query("daily") String daily);

    @GET("getBottomSheetItems")
    Call<ResponseModel<BoltBottomSheetPojo>> getBottomSheetItems(@Header("Authorization") String auth, @Query("deviceId") String deviceId, @Query("date") String date);

    /**
     * Last ignition change of every device of the user.
     */
    @GET("getLastIgnitiontime")
    Call<ResponseModel<List<LastIgnitionTimePojo>>> getLastIgnitiontime(@Header("Authorization") String auth, @Query("userId") String userId);

    @GET("getSingleDeviceLastIgnitionTime")
    Call<ResponseModel<List<LastIgnitionTimePojo>>> getSingleDeviceLastIgnitionTime(@Query("userId") String userId, @Query("deviceId") String deviceId);

    /**
     * deviceIds is one id or several joined by commas; dates are "yyyy-MM-dd".
     */
    @GET("getDistanceReport")
    Call<ResponseModel<List<BoltDistanceReportPojo>>> getDistanceReport(@Header("Authorization") String auth, @Query("deviceId") String deviceIds, @Query("from") String from, @Query("to") String to);

    @GET("getReachabilityReports")
    Call<ResponseModel<List<ReachabilityReport>>> getReachabilityReports(@Header("Authorization") String auth, @Query("deviceId") String deviceId, @Query("from") String from, @Query("to") String to);

    @POST("postReachabilityAlert")
    Call<ResponseBody> postReachabilityAlert(@Header("Authorization") String auth, @Body HashMap<String, Object> alert);

    @POST("updateDeviceData")
    Call<ResponseBody> updateDeviceData(@Header("Authorization") String auth, @Query("deviceId") String deviceId, @Query("update") String update, @Body HashMap<String, String> details);

    /**
     * The user's points of interest.
     */
    @GET("getPOIList")
    Call<List<POIModel>> getPOIList(@Header("Authorization") String auth);

    @POST("postPOI")
    Call<ResponseBody> postPOI(@Header("Authorization") String auth, @Body HashMap<String, String> poi);

    @POST("updatePOI")
    Call<ResponseBody> updatePOI(@Header("Authorization") String auth, @Body HashMap<String, String> poi, @Query("id") String poiId);

    @GET("getMobileNo")
    Call<ResponseModel<List<MobileNumberPojo>>> getMobileNo(@Header("Authorization") String bearerToken, @Query("deviceId") int deviceId);

    /**
     * Creates a live-location share of one device until expiry; data is the share token.
     */
    @GET("getMultipleShare")
    Call<ResponseModel<String>> getMultipleShare(@Header("Authorization") String bearerToken, @Query("deviceId") int deviceId, @Query("expiry") String expiry, @Query("name") String name, @Query("category") String category);

    /**
     * Creates a share of {ttl (hours), deviceid}; the Basic credentials come from the client's
     * interceptor.
     */
    @POST("getVehicleSharingUniqueId")
    Call<ResponseBody> getVehicleSharingUniqueId(@Body HashMap<String, Object> share);

    /**
     * Immobilizes or releases a vehicle; the Basic credentials come from the client's interceptor.
     */
    @POST("owlMode")
    Call<ResponseBody> owlMode(@Body Fields fields);

    @POST("parkingModeRequest")
    Call<ResponseModel<Boolean>> parkingModeRequest(@Header("Authorization") String auth, @Body HashMap<String, String> parking);

    @POST("loadUnloadRequest")
    Call<ResponseModel<BoltLoadUnloadResponsePojo>> loadUnloadRequest(@Body BoltLoadUnloadRequestPojo loadUnload);

    @Multipart
    @POST("uploadMultipleWithParams")
    Call<ResponseModel<String>> uploadMultipleWithParams(@PartMap HashMap<String, RequestBody> params, @Part List<MultipartBody.Part> files);

    @Multipart
    @POST("uploadLoadUnloadImages")
    Call<ResponseBody> uploadLoadUnloadImages(@PartMap HashMap<String, RequestBody> params, @Part List<MultipartBody.Part> files);

    /**
     * Body: [{"id", "lat", "lng"}, …]; answer: {"<id>": {"display_name": "…"}, …}.
     */
    @POST("reverseGeocode")
    Call<ResponseBody> reverseGeocode(@Body ArrayList<HashMap<String, Object>> positions);

    // Geolocation service

    /**
     * Locates a tracker from the cell towers and Wi-Fi it saw; query {key}.
     */
    @POST("geolocate")
    Call<ResponseBody> getLBSLocations(@QueryMap LinkedHashMap<String, String> params, @Body NetworkPojo network);

    @GET("checkAppVersion")
    Call<ResponseBody> checkAppVersion(@Query("appName") String appName);

    @GET("getUserConfig")
    Call<ResponseBody> getUserConfig(@Header("Authorization") String auth, @Query("userId") String userId);

    @GET("getParkingModeAdditionalSettings")
    Call<ResponseBody> getParkingModeAdditionalSettings(@Header("Authorization") String auth, @Query("userId") String userId);

    @POST("setNotificationStatus")
    Call<ResponseBody> setNotificationStatus(@Header("Authorization") String bearerToken, @Body HashMap<String, Boolean> status);
}
