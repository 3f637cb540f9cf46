/*
 * Shows one shared location on a map. start passes a ShareAddr as the "addr" extra, and setupViews
 * reads it back and asks the map view to create its map. The ready callback then stores the map
 * and calls drawLocation, which draws a shaded circle of the address's radius and a dot marker
 * built by createMarkerIcon, then animates the camera to the point. Drawing depends on both the
 * map and addr fields being set first. The lifecycle overrides forward resume, pause and destroy
 * to the map view.
 */
package com.alreza.main.ui.function.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alreza.common.model.pos.ShareModel;
import com.alreza.common.utils.AppUtils;
import com.alreza.main.R;
import com.alreza.main.base.BaseMainActivity;

import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.map.HybridMap;

@Route(path = "/main/shareloc/detail")
public class ShareLocationDetailActivity extends BaseMainActivity {
    HybridMapView mapView;
    private HybridMap map;
    private ShareModel.ShareAddr addr;
    private Bitmap markerIcon;

    /**
     * The ShareAddr travels through the Intent as a Serializable extra under the key "addr", which
     * setupViews reads back with getSerializableExtra.
     */
    public static void start(Activity activity, ShareModel.ShareAddr addr) {
        activity.startActivity(new Intent(activity, ShareLocationDetailActivity.class)
                .putExtra("addr", addr));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_share_location_detail, container, true);
        setupViews(savedInstanceState);
    }

    /**
     * Field initialisers run before onCreate, so this callback already exists when setupViews
     * registers it; it is the only place map gets assigned, so all drawing waits for it.
     */
    HybridMapView.MapReadyCallback readyCallback = new HybridMapView.MapReadyCallback() {
        @Override
        public void onHybridMapReady(HybridMap hybridMap) {
            map = hybridMap;
            drawLocation();
        }
    };

    private void setupViews(Bundle savedInstanceState) {

        mapView = (HybridMapView) findViewById(R.id.mapView);

        titleView.setText("定位结果地图");
        addr = (ShareModel.ShareAddr) getIntent().getSerializableExtra("addr");
        // Without an address there is nothing to draw, so the screen closes before the map is
        // created and the callback is never registered.
        if (addr == null) {
            finish();
            return;
        }

        // The callback is registered first; createMap then builds a map of the type the factory
        // reports, passing the saved state through.
        mapView.setOnHybridMapReadyCallback(readyCallback);
        mapView.createMap(savedInstanceState, sun.mappal.HybridMapFactory.getMapType());
    }

    @Override
    public void onFunctionClick() {

    }

    private void drawLocation() {

        // The icon bitmap is rebuilt on every call, before the marker options below read
        // markerIcon.
        createMarkerIcon();

        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true).setLogoOffset(-200, -100);
        // Clearing first means a repeated ready callback does not stack duplicate circles and
        // markers.
        map.clear();

        // The circle, the marker and the camera target all share this one point.
        HybridLatLng latLng = new HybridLatLng(Double.valueOf(addr.getLat()), Double.valueOf(addr.getLon()));
        {
            // the circle
            sun.mappal.models.circle.HybridCircleOptions circle = sun.mappal.HybridMapFactory.newCircleOptions();
            circle.center(latLng);
            circle.radius(Float.valueOf(addr.getRadius()));
            circle.fillColor(getResources().getColor(R.color.fence_border_content_color));
            circle.strokeColor(getResources().getColor(R.color.fence_border_color));
            circle.strokeWidth(2);
            map.addCircle(circle);
        }

        {
            // the marker
            sun.mappal.models.marker.HybridMarkerOptions marker = sun.mappal.HybridMapFactory.newMarkerOptions();
            marker.icon(sun.mappal.HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(markerIcon));
            marker.position(latLng);
            // Anchoring at (0.5, 0.5) puts the middle of the round dot on the location instead of
            // its top-left corner.
            marker.anchor(0.5f, 0.5f);
            map.addMarker(marker);
        }

        {
            // set center point
            map.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng, 15f));
        }

    }

    private void createMarkerIcon() {
        int size = AppUtils.dp2px(this, 20.0F);
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        final int color = Color.parseColor("#0088FF");
        final Paint paint = new Paint();

        paint.setColor(color);
        // 防止锯齿
        paint.setAntiAlias(true);

        // If dp2px yields 60 px, half is 30, and a circle of radius 30 centred at (30, 30) fills
        // the square bitmap edge to edge.
        int half = size >> 1;
        canvas.drawCircle(half, half, half, paint);

        markerIcon = output;
    }

    @Override
    protected void onDestroy() {
        if (null != mapView) {
            mapView.onDestroy();
        }
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        if (null != mapView) {
            mapView.onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Unlike onResume and onDestroy this has no null guard; setupViews assigns mapView before
        // the addr check, so it is set once onCreate has run.
        mapView.onPause();
        super.onPause();
    }

}
