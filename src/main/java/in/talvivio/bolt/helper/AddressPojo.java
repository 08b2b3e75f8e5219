/*
 * Carries a device id and its position between Android components by writing them to a Parcel and
 * reading them back.
 */
package in.talvivio.bolt.helper;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One device whose address is to be resolved: the device id and its position. Handed to
 * {@link DeviceListAddressService} in an Intent extra, hence Parcelable.
 */
public class AddressPojo implements Parcelable {

    private String id;
    private double startLat;
    private double startLon;

    public AddressPojo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: id, then latitude, then longitude.
     * Changing one order without the other mixes up the values.
     */
    protected AddressPojo(Parcel in) {
        id = in.readString();
        startLat = in.readDouble();
        startLon = in.readDouble();
    }

    /**
     * The static CREATOR field is what Android's Parcelable contract uses to rebuild instances
     * from a Parcel and to size arrays of them.
     */
    public static final Creator<AddressPojo> CREATOR = new Creator<AddressPojo>() {
        @Override
        public AddressPojo createFromParcel(Parcel in) {
            return new AddressPojo(in);
        }

        @Override
        public AddressPojo[] newArray(int size) {
            return new AddressPojo[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLon() {
        return startLon;
    }

    public void setStartLon(double startLon) {
        this.startLon = startLon;
    }

    @Override
    public int describeContents() {
        // 0, because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeDouble(startLat);
        dest.writeDouble(startLon);
    }
}
