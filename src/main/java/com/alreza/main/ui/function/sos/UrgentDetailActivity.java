/*
 * Runs the emergency-help screen: it sends the help request, then shows the sender's stored
 * position and address on a map. The flow starts in onCreate, which binds LocateService and may
 * request device location. It then creates the map, whose ready callback calls refreshMapAndData.
 * That method loads the avatar into avatarMarker, centres the camera and sends the request. The
 * request reports back through responseCallback, which switches between the progress, fail and ok
 * layouts and adds the marker on success. The retry button sends the same request again. A first
 * location fix is handed to the bound service for reverse geocoding.
 */
package com.alreza.main.ui.function.sos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.group.ImageController;
import com.alreza.common.group.MessageController;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.manager.DataManager;
import com.alreza.common.network.http.ApiCallback;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.service.LocateService;
import com.alreza.common.utils.BitmapUtils;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.main.R;

import org.json.JSONObject;

import sun.mappal.HybridMapView;
import sun.mappal.HybridMapFactory;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.HybridBitmapDescriptor;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarkerOptions;

@Route(path = "/main/sos/detail")
public class UrgentDetailActivity extends BaseActivity {
    /**
     * Supplies the latitude, longitude, address, location time and avatar id. The same stored
     * values are read both before the request is sent and again when it succeeds.
     */
    DataManager userInfo;
    MessageController networkClient;
    ImageController imageLoader;
    /**
     * Set asynchronously when the avatar load in refreshMapAndData finishes, and read by
     * onResponse when the marker is added. The marker therefore uses whatever descriptor has been
     * produced by the time the response arrives.
     */
    HybridBitmapDescriptor avatarMarker;
    /**
     * Null until locateConnection's onServiceConnected assigns it, and set back to null on
     * disconnect. The location listener checks it for that reason.
     */
    LocateService locateService;
    private RelativeLayout progressLayout;
    private RelativeLayout failLayout;
    private LinearLayout okLayout;
    private HybridMapView mapView;
    /**
     * Assigned only in mapReadyCallback. refreshMapAndData and onResponse both run after that
     * point.
     */
    private HybridMap mapController;
    private LocationManager locationManager;
    /**
     * Holds the in-flight request so resendUrgentHelp can cancel it before sending again.
     */
    private SimpleFuture pendingRequest;
    /**
     * One callback serves both the first send and every retry. onStart shows only the progress
     * layout, onError shows only the fail layout, and onResponse hides progress before checking
     * the status.
     */
    private ApiCallback<JSONObject> responseCallback = new ApiCallback<JSONObject>(){
        @Override
        public void onResponse(Exception error, AsyncHttpResponse response, int status, JSONObject result, String tag, String dialogContent) {
            progressLayout.setVisibility(View.GONE);
            // Only status 0 counts as success. For any other status the progress layout is hidden
            // and the fail and ok layouts keep their current visibility, which after onStart means
            // both stay hidden.
            if (status == 0) {
                failLayout.setVisibility(View.GONE);
                okLayout.setVisibility(View.VISIBLE);
                TextView tv_time = (TextView) findViewById(R.id.tv_time);
                tv_time.setText(DateUtils.formatTime(userInfo.getLocationTime()));
                TextView tv_addr = (TextView) findViewById(R.id.tv_addr);
                tv_addr.setText(userInfo.getAddress().fromAddress());
                final HybridMarkerOptions markerOptions = HybridMapFactory.newMarkerOptions();
                markerOptions.anchor(0.5f, 0.91282f);
                markerOptions.draggable(false);
                // The marker position is re-read from userInfo at response time, from the same
                // source used for the loading camera centre.
                HybridLatLng latLng = new HybridLatLng(userInfo.getLatitude(), userInfo.getLongitude());
                markerOptions.position(latLng);
                markerOptions.icon(avatarMarker);
                mapController.addMarker(markerOptions);
                // Animates to zoom 18, closer than the zoom 15 used while the request was pending.
                mapController.animateCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng,18));
            }
        }

        @Override
        public void onError(Exception error, AsyncHttpResponse response, int status, String message, String tag, String dialogContent) {
            progressLayout.setVisibility(View.GONE);
            failLayout.setVisibility(View.VISIBLE);
            okLayout.setVisibility(View.GONE);
        }

        @Override
        public void onStart(AsyncHttpResponse response, String tag, String dialogContent) {
            progressLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            okLayout.setVisibility(View.GONE);
        }
    };
    /**
     * A one-shot listener: the first non-null fix from either provider is geocoded, then the
     * listener stops receiving updates.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (location != null) {
                // Removing the listener here unregisters it from both the GPS and network
                // providers. Later fixes then cannot start further geocodes.
                locationManager.removeUpdates(locationListener);
                if (locateService != null) {
                    // Passes the fix together with the current wall-clock time in milliseconds.
                    locateService.reverseGeocode(location, System.currentTimeMillis());
                } else {
                    LogUtils.error("UrgentHelp2Activity", "mLocateService is null", new NullPointerException());
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };
    private ServiceConnection locateConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            locateService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                // Any failure of the binder cast or getService is logged and leaves locateService
                // null. Location fixes are then only logged, not geocoded.
                locateService = ((LocateService.LocationBinder) service).getService();
            } catch (Exception e) {
                Log.e("UrgentHelp2Activity", "bind  LocatePutBinder error", e);
            }

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_urgent_detail);
        mapView = (HybridMapView)findViewById(R.id.map);
        okLayout = (LinearLayout) findViewById(R.id.ll_ok);
        failLayout = (RelativeLayout) findViewById(R.id.rl_fail);
        progressLayout = (RelativeLayout) findViewById(R.id.rl_pro);

        // With BIND_AUTO_CREATE the service is created if it is not running. The binding is
        // released in onDestroy.
        bindService(new Intent(this, LocateService.class), locateConnection, Context.BIND_AUTO_CREATE);
        // Runs before the map exists, so device location can arrive independently of the help
        // request.
        startLocationIfNeeded();

        userInfo = DataManager.getInstance(getApplicationContext());
        networkClient = MessageController.getInstance(getApplicationContext());
        imageLoader = ImageController.getInstance(getApplicationContext());

        ((TextView)findViewById(R.id.tv_urgent_text)).setText(R.string.tip_urgent_2_ok);
        // The callback must be set before mapView.createMap so the ready event is not missed.
        mapView.setOnHybridMapReadyCallback(mapReadyCallback);
        // Map creation triggers mapReadyCallback, which starts the data load. Nothing touches
        // mapController before that callback runs.
        mapView.createMap(savedInstanceState, HybridMapFactory.getMapType());
        findViewById(R.id.iv_close).setOnClickListener(this::closePage);
        findViewById(R.id.bt_call2).setOnClickListener(this::onCallClick);
        findViewById(R.id.ll_fail_click).setOnClickListener(this::onRetryClick);
    }

    private void closePage(View view) {
        finish();
    }
    private void onCallClick(View view) {
        dialPolice();
    }
    private void onRetryClick(View view) {
        resendUrgentHelp();
    }
    /**
     * Called only from mapReadyCallback, so mapController is non-null here. The avatar load and
     * the help request both start here and finish in either order.
     */
    private void refreshMapAndData() {
        mapController.getUiSettings().setZoomControlsEnabled(false).setLogoOffset(-200, -100);
        imageLoader.loadBitmap(userInfo.getImgID(), new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // A null bitmap falls back to the bundled default avatar, so createMarker always
                // receives a bitmap.
                avatarMarker = createMarker(bitmap == null ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_avatar): bitmap);
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                avatarMarker = createMarker(BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_avatar));
            }
        });
        HybridLatLng loadCenter = new HybridLatLng(userInfo.getLatitude(), userInfo.getLongitude());
        // Centres on the stored coordinates at zoom 15 while the request is pending. onResponse
        // later moves to zoom 18 on the same point.
        mapController.moveCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(loadCenter, 15));
        // The returned future is kept so a retry can cancel it.
        pendingRequest = networkClient.sendUrgentHelp(responseCallback);
    }
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    protected void onDestroy() {
        // The map view is destroyed before the service is unbound and before super.onDestroy.
        mapView.onDestroy();
        // locationManager stays null when the map type is 1, because requestLocationUpdates never
        // ran. The null check covers that case.
        if (locationManager != null)
            locationManager.removeUpdates(locationListener);
        // Pairs with the bindService call in onCreate.
        unbindService(locateConnection);
        super.onDestroy();
    }

    private void startLocationIfNeeded() {
        // Map type 1 skips device location entirely. Every other map type requests updates.
        boolean gpsEnable = HybridMapFactory.getMapType() != 1;
        if (gpsEnable) {
            requestLocationUpdates();
        }
    }
    HybridMapView.MapReadyCallback mapReadyCallback = new HybridMapView.MapReadyCallback() {
        @Override
        public void onHybridMapReady(HybridMap map) {
            mapController = map;
            // Shows the progress layout right away, before the request's onStart callback fires.
            progressLayout.setVisibility(View.VISIBLE);
            failLayout.setVisibility(View.GONE);
            okLayout.setVisibility(View.GONE);
            refreshMapAndData();
        }
    };
    /**
     * Draws the avatar onto the marker background bitmap using four fractional values passed to
     * BitmapUtils.mergeBitmap. The result is wrapped as a map icon. The background is decoded
     * again on each call.
     */
    private HybridBitmapDescriptor createMarker(Bitmap bitmap) {
        return HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(BitmapUtils.mergeBitmap(
                bitmap,
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bg_green2),
                0.049169f,
                0.95129f,
                0.025972f,
                0.97443f));
    }

    /**
     * Registers the listener with every enabled provider. With both GPS and network enabled, it is
     * registered twice, and whichever fix arrives first wins.
     */
    private void requestLocationUpdates() {
        if (locationManager == null)
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // When neither provider is enabled, only a warning is logged and no listener is
        // registered.
        if (!isGPSEnabled && !isNetworkEnabled) {
            // no location provider is enabled
            LogUtils.warn("LocateService", "定位不可用");
        } else {
            if (isGPSEnabled)
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
            if (isNetworkEnabled)
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
        }
    }
    /**
     * Dials the fixed number directly through ACTION_CALL with no confirmation. Without call
     * permission, the dialer is opened with the number instead.
     */
    void dialPolice() {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri
                .parse("tel:" + "110"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            startActivity(intent);
        }
        catch (SecurityException e)
        {
            startActivity(new Intent(Intent.ACTION_DIAL, intent.getData()).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Cancels any earlier request before sending a new one with the same responseCallback.
     * pendingRequest afterwards always refers to the newest request.
     */
    void resendUrgentHelp() {
        if (pendingRequest != null) {
            pendingRequest.cancel();
            pendingRequest = null;
        }
        pendingRequest = networkClient.sendUrgentHelp(responseCallback);
    }
}
