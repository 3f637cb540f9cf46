package com.alreza.common.location;

import android.location.Address;
import android.location.Geocoder;

import com.alreza.common.base.BaseApplication;
import com.alreza.common.model.UserLocation;
import com.alreza.common.utils.LogUtils;

import java.util.List;
import java.util.Locale;

import sun.mappal.models.HybridLatLng;

/**
 * Looks up the address of a point on the map with the platform's geocoder, on a worker thread, and tells the
 * listener there. A point whose address is not found is told with its coordinates only.
 */
public class LocationTracker {

    public interface OnLocationListener {
        void onLocationRefresh(UserLocation location);
    }

    private final OnLocationListener listener;

    public LocationTracker(OnLocationListener listener) {
        this.listener = listener;
    }

    public void queryLocation(HybridLatLng latLng) {
        if (latLng == null) {
            return;
        }
        new Thread(() -> listener.onLocationRefresh(lookUp(latLng.latitude, latLng.longitude)), "LocationTracker").start();
    }

    private static UserLocation lookUp(double latitude, double longitude) {
        UserLocation location = new UserLocation(latitude, longitude);
        try {
            List<Address> found = new Geocoder(BaseApplication.getInstance(), Locale.getDefault())
                    .getFromLocation(latitude, longitude, 1);
            if (found != null && !found.isEmpty()) {
                Address address = found.get(0);
                location.setProvince(nonNull(address.getAdminArea()));
                location.setCity(nonNull(address.getLocality()));
                location.setDistrict(nonNull(address.getSubLocality()));
                location.setStreet(nonNull(address.getThoroughfare()));
                location.setFAddr(nonNull(address.getAddressLine(0)));
            }
        } catch (Exception e) {
            LogUtils.warn("LocationTracker", "no address for " + latitude + "," + longitude + ": " + e);
        }
        return location;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }
}
