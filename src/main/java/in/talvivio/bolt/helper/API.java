/*
 * Holds the service base addresses used to build Retrofit clients across the app, plus one
 * user-facing timeout message, all as public static final strings.
 */
package in.talvivio.bolt.helper;

public class API {
    public static final String TRACK_IMAGE_URL = "https://web.tracker.example/";
    public static final String TRACK_URL = "https://web.tracker.example/api/v1/index.php/";
    /**
     * Base URL for the driver mobile number request made in CallDriver.
     */
    public static final String AUTH_URL = "https://api-auth.tracker.example/api/v1/auth/";
    public static final String TRACK_WATCH_IMAGE_URL = "https://api.tracker.example";
    public static final String ROADSIDE_ASSISTANCE_URL = "https://assistance-stage.partner.example/api/client/";
    /**
     * Base URL for the server side reverse geocode fallback in DeviceListAddressService.
     */
    public static final String REVERSE_GEOCODE_URL = "https://geocode.tracker.example/";
    public static final String OPEN_ROUTE_URL = "https://api.openrouteservice.org/";
    public static final String DRIVER_URL = "https://api-driver.tracker.example/api/v1/auth/";
  
    public static final String TRACK_LOADING_URL = "https://web.tracker.example:8300/";
    public static final String TRACKAPI_URL = "https://api.tracker.example/api/";
    public static final String MAP_URL = "https://www.googleapis.com/geolocation/v1/";
    /**
     * Message text for timed-out network requests.
     */
    public static final String NETWORK_TIMED_OUT = "Network Connection Timeout. Please try again";
}
