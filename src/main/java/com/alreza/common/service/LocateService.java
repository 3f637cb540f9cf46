package com.alreza.common.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;

import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.location.LocationTracker;
import com.alreza.common.manager.DataManager;
import com.alreza.common.utils.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sun.mappal.models.HybridLatLng;

/**
 * Locates the phone: listens to the platform's location manager (GPS and network) while it runs and keeps each
 * position with its address (looked up by {@link LocationTracker}) and time in {@link DataManager}.
 */
public class LocateService extends Service implements LocationListener {

    public class LocationBinder extends Binder {
        public LocateService getService() {
            return LocateService.this;
        }
    }

    private final IBinder binder = new LocationBinder();
    private LocationManager locationManager;

    @Override
    public void onCreate() {
        super.onCreate();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                if (locationManager.isProviderEnabled(provider)) {
                    locationManager.requestLocationUpdates(provider, 60000, 10, this, Looper.getMainLooper());
                }
            } catch (SecurityException e) {
                LogUtils.warn("LocateService", "no location permission");
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        locationManager.removeUpdates(this);
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {
        reverseGeocode(location, location.getTime() > 0 ? location.getTime() : System.currentTimeMillis());
    }

    /** Keeps the position located at time (ms) with its address. */
    public void reverseGeocode(Location location, long time) {
        String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
        DataManager user = DataManager.getInstance(this);
        user.setLocation(location.getLatitude(), location.getLongitude(), "", when);
        AccountHelper.getInstance(this).notifyStateChanged(2);
        new LocationTracker(found -> user.setLocation(found.getLatitude(), found.getLongitude(), found.fromAddress(), when))
                .queryLocation(new HybridLatLng(location.getLatitude(), location.getLongitude()));
    }
}
