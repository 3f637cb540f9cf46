/*
 * Immutable latitude/longitude pair that by default wraps longitude into [-180, 180), clamps
 * latitude to [-90, 90] and rounds both to six decimals. An out-of-range latitude prints a stack
 * trace but still yields a clamped value. Passing checkRange false stores the raw values. It is
 * Parcelable, writing latitude then longitude.
 */
package sun.mappal.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.amap.api.maps.AMapException;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public final class HybridLatLng implements Parcelable {
    /**
     * US symbols keep '.' as the decimal separator, so Double.parseDouble can read the formatted
     * text back in any default locale.
     */
    private  static DecimalFormat formatter = new DecimalFormat("0.000000", new DecimalFormatSymbols(Locale.US));

    public final double latitude;
    public final double longitude;

    public HybridLatLng() {
        this(0.0, 0.0, true);
    }

    public HybridLatLng(double latitude, double longitude) {
        this(latitude, longitude, true);
    }

    public HybridLatLng(double latitude, double longitude, boolean checkRange) {
        if (checkRange) {
            if (longitude < -180 || longitude >= 180) {
                // Adding 360 before the second modulo cancels Java's negative remainders: 190
                // gives -170, -190 gives 170 and 180 gives -180.
                this.longitude = round(((longitude - 180) % 360 + 360) % 360 - 180);
            } else {
                this.longitude = round(longitude);
            }
            if (latitude < -90 || latitude > 90){
                try {
                    throw new AMapException("非法坐标值");
                } catch (AMapException e) {
                    e.printStackTrace();
                }

            }
            // Clamped after the warning, so 95 becomes 90 and -100 becomes -90.
            this.latitude = round(Math.max(-90, Math.min(90, latitude)));

        }
        else {
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    /**
     * Rounds by formatting to six decimals and parsing back, e.g. 12.3456789 gives 12.345679; if
     * either step fails, the input is returned unchanged.
     */
    private static double round(double num) {
        try {
                return Double.parseDouble(formatter.format(num));

        } catch (Throwable e) {
            return num;
        }
    }

    @Override
    public String toString() {
        return "lat/lng: (" + this.latitude + "," + this.longitude + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
    }

    /**
     * Reads in the same order writeToParcel writes and skips the range check, so values are
     * restored exactly as stored.
     */
    protected HybridLatLng(Parcel in) {
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
    }

    public static final Creator<HybridLatLng> CREATOR = new Creator<HybridLatLng>() {
        @Override
        public HybridLatLng createFromParcel(Parcel source) {
            return new HybridLatLng(source);
        }

        @Override
        public HybridLatLng[] newArray(int size) {
            return new HybridLatLng[size];
        }
    };
}
