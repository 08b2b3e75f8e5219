package in.talvivio.bolt.boltPojos;

import java.util.List;

/**
 * Cell towers and Wi-Fi access points a tracker saw. Its fields are those of a geolocation
 * request, so it is sent as such a request's body unchanged.
 */
public class NetworkPojo {

    private Integer homeMobileCountryCode;
    private Integer homeMobileNetworkCode;
    /**
     * "gsm", "cdma", "wcdma", "lte" or "nr".
     */
    private String radioType;
    private String carrier;
    private Boolean considerIp;
    private List<CellTower> cellTowers;
    private List<WifiAccessPoint> wifiAccessPoints;

    public static class CellTower {

        private Long cellId;
        private Integer locationAreaCode;
        private Integer mobileCountryCode;
        private Integer mobileNetworkCode;
        private Integer signalStrength;
    }

    public static class WifiAccessPoint {

        private String macAddress;
        private Integer signalStrength;
        private Integer channel;
    }
}
