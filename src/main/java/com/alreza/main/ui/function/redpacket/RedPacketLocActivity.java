/*
 * Shows where a red packet was placed: its radius, creation time and address as text, plus a map
 * with a filled circle of that radius and a dot at its centre. onCreate reads the "model" extra
 * and finishes if it is absent, styles the header, then starts creating the map asynchronously.
 * Only when the map-ready callback fires does the code store the map and call bindData, so both
 * the labels and the map drawing wait for the map. createDot builds the marker bitmap that
 * bindData then hands to the marker.
 */
package com.alreza.main.ui.function.redpacket;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.DistanceUtils;
import com.alreza.main.R;
import com.alreza.main.model.redpacket.RedPacketModel;

import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.map.HybridMap;

public class RedPacketLocActivity extends BaseActivity {
    RelativeLayout headLayout;
    ImageView backImage;
    TextView titleText;
    HybridMapView mapView;
    TextView radiusText;
    TextView timeText;
    TextView positionText;
    private RedPacketModel packetModel;
    /**
     * Rebuilt by createDot on every bindData call and used as the marker icon.
     */
    private Bitmap dotBitmap;
    /**
     * Null until the ready callback runs; bindData dereferences it, so bindData must only be
     * reached through that callback.
     */
    private HybridMap map;
    private HybridMapView.MapReadyCallback mapReadyListener = new HybridMapView.MapReadyCallback() {

        @Override
        public void onHybridMapReady(HybridMap hybridMap) {
            map = hybridMap;
            // The text labels are filled inside bindData too, so they stay empty until the map is
            // ready.
            bindData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_packet_loc);
        initViews();
        packetModel = getIntent().getParcelableExtra("model");
        if (packetModel == null) {
            finish();
            return;
        }
        titleText.setText(R.string.ctrl_red_packet_loc_result);
        titleText.setTextColor(Color.WHITE);
        applyStatusBarColor(getResources().getColor(R.color.title_red_bg));
        headLayout.setBackgroundColor(getResources().getColor(R.color.title_red_bg));
        backImage.setBackgroundResource(R.drawable.icon_back_white);
        // The ready listener is registered before mapView.createMap is called.
        mapView.setOnHybridMapReadyCallback(mapReadyListener);
        // Passes the saved state and the map type chosen by the factory.
        mapView.createMap(savedInstanceState, sun.mappal.HybridMapFactory.getMapType());
    }

    private void initViews() {
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        backImage = (ImageView) findViewById(R.id.iv_back);
        titleText = (TextView) findViewById(R.id.tv_title_center);
        mapView = (HybridMapView) findViewById(R.id.map);
        radiusText = (TextView) findViewById(R.id.tv_radius);
        timeText = (TextView) findViewById(R.id.tv_time);
        positionText = (TextView) findViewById(R.id.tv_position);
        findViewById(R.id.ib_back).setOnClickListener(this::onClick);
    }

    void onClick(View v) {
        if (v.getId() == R.id.ib_back) {
            finish();
        }
    }

    private void bindData() {
        // The same getRadius value labels the text here and sizes the circle below, so the two
        // always agree.
        radiusText.setText(getString(R.string.tip_red_packet_loc_radius, DistanceUtils.formatDistance(packetModel.getRadius())));
        timeText.setText(getString(R.string.tip_red_packet_create_time, DateUtils.formatDateTime(packetModel.getTime() * 1000L)));
        positionText.setText(getString(R.string.tip_red_packet_loc_address, formatAddress(packetModel)));

        // Must run before the marker options are built, because the icon is made from dotBitmap.
        createDot();
        HybridLatLng latLng = new HybridLatLng(packetModel.getLat(), packetModel.getLon());
        // Turns off the zoom buttons and shifts the map logo by a fixed offset.
        map.getUiSettings().setZoomControlsEnabled(false).setLogoOffset(-200, -100);
        final sun.mappal.models.circle.HybridCircleOptions circle = sun.mappal.HybridMapFactory.newCircleOptions();
        circle.center(latLng);
        circle.radius(packetModel.getRadius());
        circle.fillColor(getResources().getColor(R.color.fence_border_content_color));
        circle.strokeColor(getResources().getColor(R.color.fence_border_color));
        circle.strokeWidth(2);
        map.addCircle(circle);

        sun.mappal.models.marker.HybridMarkerOptions marker = sun.mappal.HybridMapFactory.newMarkerOptions();
        marker.icon(sun.mappal.HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(dotBitmap));
        marker.position(latLng);
        // A 0.5/0.5 anchor puts the centre of the dot on the coordinate, so it sits in the middle
        // of the circle.
        marker.anchor(0.5f, 0.5f);
        map.addMarker(marker);
        // Animates to the packet location at zoom level 15.
        map.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(latLng, 15f));
    }

    private void createDot() {
        // The bitmap is square and 10 dp on a side; if dp2px returns 30, dimen >> 1 gives 15, so
        // the circle is centred at (15, 15) with radius 15 and fills the bitmap edge to edge.
        int dimen = AppUtils.dp2px(this, 10f);
        // ARGB_8888 has an alpha channel, so the corners outside the drawn circle stay transparent
        // on the map.
        dotBitmap = Bitmap.createBitmap(dimen, dimen, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dotBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#0088FF"));
        paint.setAntiAlias(true);
        canvas.drawCircle(dimen >> 1 ,dimen >> 1, dimen >> 1,paint);
    }

    /**
     * Joins the getCity, getDist and getStr values in that order with no separator, skipping any
     * that are null or empty; a null model or three empty parts gives "".
     */
    private String formatAddress(RedPacketModel model) {
        if (model == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(model.getCity())) {
            sb.append(model.getCity());

        }
        if (!TextUtils.isEmpty(model.getDist())) {
            sb.append(model.getDist());
        }
        if (!TextUtils.isEmpty(model.getStr())) {
            sb.append(model.getStr());
        }
        return sb.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking starts here and is ended under the same name in onPause.
        MobclickAgent.onPageStart("ACTION_ME_SET_REDBAD_END");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_ME_SET_REDBAD_END");
    }
}
