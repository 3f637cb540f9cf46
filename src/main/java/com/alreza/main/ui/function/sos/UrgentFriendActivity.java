/*
 * Shows an emergency message identified by the "fmsgId" intent extra. The message is looked up
 * through MessageController, and its sender, time, address and location fill the screen and a map
 * marker. When the sender is the current user, the user's own stored name, avatar, time, address
 * and coordinates from DataManager are used instead of the message fields. onCreate builds a
 * MemberModel for the track screen, fills the text views and creates the map. The map-ready
 * callback then centres on friendLocation and adds an avatar marker once the image load finishes.
 * The activity finishes early when the id or the message is missing.
 */
package com.alreza.main.ui.function.sos;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.alreza.common.group.ImageController;
import com.alreza.common.group.MessageController;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.db.model.V3LocationMsg;
import com.alreza.common.manager.DataManager;
import com.alreza.common.utils.BitmapUtils;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.main.R;
import com.alreza.main.ui.function.track.TrackActivity;

import sun.mappal.HybridMapView;
import sun.mappal.HybridMapFactory;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.HybridBitmapDescriptor;
import sun.mappal.models.map.HybridMap;
import sun.mappal.models.marker.HybridMarkerOptions;

@Route(path = "/main/sos/friendDetail")
public class UrgentFriendActivity extends BaseActivity {
    private HybridMapView mapView;
    private CircleImageView avatarView;
    private TextView infoView;
    private TextView addressView;
    private TextView timeView;
    private HybridMap mapController;
    /**
     * Read by the map-ready callback and by both image-load outcomes to place the camera and the
     * marker.
     */
    HybridLatLng friendLocation;
    String avatarUrl;
    /**
     * Cached by getMarkerBackground so the background resource is decoded at most once per
     * activity.
     */
    Bitmap markerBackground;
    String messageId;
    String senderUid;
    /**
     * Passed to TrackActivity by openTrack. It is filled in onCreate from the message and the
     * chosen avatar.
     */
    MemberModel member = new MemberModel();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            // The value restored here is replaced by the intent extra on the next statement. A
            // missing extra therefore finishes the activity even when saved state held an id.
            messageId = savedInstanceState.getString("UrgentFriendActivity:fmsgId", null);
        }
        messageId = getIntent().getStringExtra("fmsgId");
        if (messageId == null) {
            // finish() here runs before setContentView, so mapView stays null. Android then goes
            // straight to onDestroy without onResume or onPause, which is why only onDestroy
            // checks mapView for null.
            finish();
            Log.e("UrgentFriendActivity", "msg find is null");
            return;
        }
        setContentView(R.layout.activity_urgent_friend);
        mapView = (HybridMapView)findViewById(R.id.map);
        timeView = (TextView)findViewById(R.id.tv_time);
        addressView = (TextView)findViewById(R.id.tv_addr);
        infoView = (TextView)findViewById(R.id.tv_info);
        avatarView = (CircleImageView)findViewById(R.id.iv_head);
        // A null result, meaning no stored message with this id, ends the screen the same way as a
        // missing id.
        V3LocationMsg msg = MessageController.getInstance(getApplicationContext()).getMsgById(messageId);
        if (msg == null) {
            finish();
            Log.e("UrgentFriendActivity", "msg find is null");
            return;
        }
        double friendLatitude;
        double friendLongitude;
        String addrStr;
        String info;
        String dnStr;

        senderUid = msg.getUID();
        // For the user's own message, the screen shows the user's current stored data rather than
        // the values carried by the message.
        if (msg.getUID().equals(DataManager.getInstance(getApplicationContext()).getUid())) {
            dnStr = DataManager.getInstance(UrgentFriendActivity.this).getName();
            avatarUrl = DataManager.getInstance(UrgentFriendActivity.this).getImgID();
            info = DataManager.getInstance(UrgentFriendActivity.this).getLocationTime();
            addrStr = DataManager.getInstance(UrgentFriendActivity.this).getAddress().fromAddress();
            friendLatitude = DataManager.getInstance(UrgentFriendActivity.this).getLatitude();
            friendLongitude = DataManager.getInstance(UrgentFriendActivity.this).getLongitude();

        } else {
            dnStr = msg.getName();
            friendLatitude = msg.getLat();
            friendLongitude = msg.getLon();
            // The address shown is the two message fields joined with no separator.
            addrStr = msg.getDist() + msg.getStr();
            info = msg.getTime();
            avatarUrl = msg.getImgID();
        }
        member.setUID(senderUid);
        member.setImgID(avatarUrl);
        // The member name always comes from the message, even in the own-message branch where the
        // displayed name comes from DataManager.
        member.setName(msg.getName());
        member.setGid(msg.getGID());
        // Loads the avatar into the header image, separately from the marker bitmap loaded later
        // in the map-ready callback.
        ImageController.getInstance(getApplicationContext()).loadImage(avatarUrl, avatarView);
        timeView.setText(DateUtils.formatTime(info));
        addressView.setText(addrStr);
        showInfo(dnStr);
        mapView.setOnHybridMapReadyCallback(mapReadyCallback);
        mapView.createMap(savedInstanceState, HybridMapFactory.getMapType());
        // friendLocation is assigned after mapView.createMap, so the ready callback must fire later
        // than this line or the camera gets a null position.
        friendLocation = new HybridLatLng(friendLatitude, friendLongitude);
        findViewById(R.id.iv_close).setOnClickListener(this::closePage);
        findViewById(R.id.tv_blue_goto).setOnClickListener(this::onTrackClick);
        findViewById(R.id.bt_call).setOnClickListener(this::onCallClick);

    }

    private void closePage(View view) {
        finish();
    }

    private void onTrackClick(View view) {
        openTrack();
    }

    private void onCallClick(View view) {
        dialPolice();
    }
    /**
     * Configures the map, centres it at zoom 15 and starts the avatar load. Both load outcomes end
     * in showFriendMarker, so a marker is added in either case.
     */
    HybridMapView.MapReadyCallback mapReadyCallback = new HybridMapView.MapReadyCallback() {
        @Override
        public void onHybridMapReady(HybridMap controller) {
            mapController = controller;

            mapController.getUiSettings().setZoomControlsEnabled(false).setLogoOffset(-200, -100);
            mapController.moveCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(friendLocation, 15));
            ImageController.getInstance(getApplicationContext()).loadBitmap(avatarUrl, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                    Bitmap head = bitmap;
                    // A null bitmap falls back to the bundled default avatar, as onLoadFailed
                    // does.
                    if (bitmap == null)
                        head = BitmapFactory.decodeResource(UrgentFriendActivity.this.getResources(), R.drawable.ic_default_avatar);
                    showFriendMarker(head ,friendLocation);
                }

                @Override
                public void onLoadFailed(Drawable placeholder) {
                    showFriendMarker(BitmapFactory.decodeResource(UrgentFriendActivity.this.getResources(), R.drawable.ic_default_avatar) ,friendLocation);
                }
            });

        }
    };
    /**
     * Adds one non-draggable marker at the given position, using an icon built from the avatar. It
     * needs mapController, so it runs only after the map is ready.
     */
    private void showFriendMarker(Bitmap bitmap, HybridLatLng friendLatlng) {
        final HybridMarkerOptions markerOptions = HybridMapFactory.newMarkerOptions();

        markerOptions.anchor(0.5f, 0.91282f);
        markerOptions.draggable(false);
        markerOptions.position(friendLatlng);
        markerOptions.icon(createMarker(bitmap));
        mapController.addMarker(markerOptions);
    }
    /**
     * Uses the same merge fractions as the detail screen, but takes the cached background instead
     * of decoding it each time.
     */
    private HybridBitmapDescriptor createMarker(Bitmap bitmap) {
        return HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(BitmapUtils.mergeBitmap(
                bitmap,
                getMarkerBackground(),
                0.049169f,
                0.95129f,
                0.025972f,
                0.97443f));
    }

    private Bitmap getMarkerBackground() {
        if (markerBackground == null) {
            markerBackground = BitmapFactory.decodeResource(getResources(), R.drawable.ic_marker_bg_green2);
        }
        return markerBackground;
    }

    private void showInfo(String dnStr) {
        String template = getString(R.string.tip_urgent_message);
        // The string resource is a format template that receives the display name. Its result is
        // parsed as HTML, so tags in the template render as styling.
        String html = String.format(template, dnStr);
        infoView.setText(Html.fromHtml(html));
    }
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Stored under the same key that onCreate reads back.
        savedInstanceState.putString("UrgentFriendActivity:fmsgId", messageId);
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
    protected void onDestroy() {
        super.onDestroy();
        // mapView is null when onCreate finished early, before the layout was set.
        if (mapView != null)
            mapView.onDestroy();
    }
    void openTrack() {
        // Opens the track screen for the sender built in onCreate.
        TrackActivity.start(UrgentFriendActivity.this, member);
    }
    /**
     * Calls the fixed number directly. A SecurityException from missing call permission falls
     * back to opening the dialer with the number.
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
}
