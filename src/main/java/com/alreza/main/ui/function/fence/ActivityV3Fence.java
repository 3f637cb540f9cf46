/*
 * Shows one fence on a map and lets the user toggle its on/off switch and voice alerts, choose
 * which members it applies to, and remove it. onCreate takes the fence, group id and creator flag
 * from saved state or the launching intent, and closes when the fence or the group id is missing.
 * It then wires the click handlers, starts map creation and begins loading the fence's members.
 * Once the map reports ready, bindFence fills the texts and switches and draws the fence circle
 * with a dot marker from drawMarker. Each edit is sent to the server through PrefsHelper, and its
 * outcome is reported in a toast or dialog.
 */
package com.alreza.main.ui.function.fence;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.group.PrefsHelper;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.manager.DataManager;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.model.GroupModel;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.model.Fence.FenceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.main.R;
import com.alreza.main.ui.dialog.FenceVoiceDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import sun.mappal.HybridMapView;
import sun.mappal.models.HybridLatLng;
import sun.mappal.models.map.HybridMap;

/**
 * The activity is the OnCheckedChangeListener only for the fence on/off switch; the voice switch
 * uses its own method-reference listener.
 */
public class ActivityV3Fence extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private TextView nameView, radiusView, positionView, titleView;

    private SlideSwitchView switchView, voiceSwitch;
    private RelativeLayout removeLayout;
    private LinearLayout voiceLayout;
    HybridMapView mapView;
    private FenceModel fence;
    private Dialog dialog;
    private Bitmap markerBitmap;

    HybridMap map;
    private String groupId;
    private boolean isCreator;
    /**
     * Holds the member UIDs the fence currently applies to. loadFenceMembers fills it, and a
     * successful save replaces it; buildMemberList reads it to pre-tick members in the picker.
     */
    private ArrayList<String> fenceMembers = new ArrayList<>();
    private static String pageAction;

    /**
     * fromType is not put in the intent; it only sets the static pageAction, where 1 gives the
     * home name and anything else gives the group-and-device name.
     */
    public static void start(Context context, FenceModel fenceModel, String gID, boolean isCreator, int fromType) {
        Intent intent = new Intent(context, ActivityV3Fence.class);
        intent.putExtra("fence", fenceModel);
        intent.putExtra("gID", gID);
        intent.putExtra("isCreator", isCreator);
        context.startActivity(intent);
        pageAction = fromType == 1 ? "ACTION_HOME_FRNCR_SEE" : "ACTION_GROUP_AND_DEVICE_FRNCR_SEE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state takes priority over the intent, so a recreated activity keeps the fence it
        // was showing; the keys match those written in onSaveInstanceState.
        fence = null;
        if (savedInstanceState != null) {
            fence = (FenceModel) savedInstanceState.getSerializable("ActivityFence:fenceId");
            groupId = savedInstanceState.getString("gID");
            isCreator = savedInstanceState.getBoolean("isCreator");
        }
        if (fence == null) {
            fence = (FenceModel) getIntent().getSerializableExtra("fence");
        }
        // Group id and creator flag are read as a pair: the intent supplies both only when saved
        // state gave no group id.
        if (TextUtils.isEmpty(groupId)) {
            groupId = getIntent().getStringExtra("gID");
            isCreator = getIntent().getBooleanExtra("isCreator", false);
        }
        // Without a fence or a group id nothing can be shown or sent, so the screen closes before
        // any layout is set.
        if (fence == null || TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_v3_fence);
        mapView = (HybridMapView) findViewById(R.id.map);
        nameView = (TextView) findViewById(R.id.tv_name);
        radiusView = (TextView) findViewById(R.id.tv_radius);
        positionView = (TextView) findViewById(R.id.tv_position);
        switchView = (SlideSwitchView) findViewById(R.id.in_slideSwitch);
        removeLayout = (RelativeLayout) findViewById(R.id.rl_fence_remove);
        titleView = (TextView) findViewById(R.id.tv_title_center);
        voiceSwitch = (SlideSwitchView) findViewById(R.id.sv_voice);
        voiceLayout = (LinearLayout) findViewById(R.id.ll_voice_switch);


        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
        findViewById(R.id.rl_fence_remove).setOnClickListener(this::onRemoveClick);
        findViewById(R.id.rl_fence_setting).setOnClickListener(this::onSettingClick);
        // The voice row is made visible and wired only when the app code is none of the three
        // listed; otherwise its switch gets no listener here.
        if (!"NBZF".equals(AppRecord.appCode) && !"PAXY".equals(AppRecord.appCode) && !"HDFW".equals(AppRecord.appCode)) {
            voiceLayout.setVisibility(View.VISIBLE);
            voiceSwitch.setOnCheckedChangeWidgetListener(this::onVoiceSwitched);
        }

        // bindFence runs only from this ready callback, so texts, switches and overlays stay
        // unfilled until the map exists.
        mapView.setOnHybridMapReadyCallback(mapReadyCallback);
        mapView.createMap(savedInstanceState, sun.mappal.HybridMapFactory.getMapType());

        // Member loading starts at once and runs independently of map creation; the picker uses
        // whatever fenceMembers holds at the moment it is opened.
        loadFenceMembers();
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onRemoveClick(View view) {
        confirmRemoveFence();
    }

    private void onSettingClick(View view) {
        showMemberPicker();
    }

    private void onVoiceSwitched(CompoundButton widget, boolean isChecked) {
        setVoiceEnabled(isChecked);
    }

    HybridMapView.MapReadyCallback mapReadyCallback = new HybridMapView.MapReadyCallback() {
        @Override
        public void onHybridMapReady(HybridMap m) {
            map = m;
            bindFence();
        }
    };

    private void bindFence() {
        // The switch state is set before the listener is attached, so showing the stored value
        // does not trigger onCheckedChanged and send an update request.
        switchView.setChecked(fence.getSwitch() == 1);
        switchView.setOnCheckedChangeListener(this);
        positionView.setText(getString(R.string.tip_safe_region_pos, PrefsHelper.formatPosition(fence)));
        radiusView.setText(getString(R.string.tip_safe_region_con, fence.getRadius()));
        titleView.setText(fence.getName());
        nameView.setText(fence.getName());

        voiceSwitch.setChecked(fence.getDing() == 1);

        // drawMarker must run before the marker options below, because they read the markerBitmap
        // field it fills.
        drawMarker(null);
        map.getUiSettings().setZoomControlsEnabled(false);
        map.getUiSettings().setCompassEnabled(true).setLogoOffset(-200, -100);
        // Clearing first keeps a repeated bind from stacking a second circle and marker on the
        // map.
        map.clear();
        HybridLatLng markerPoi = new HybridLatLng(fence.getLat(), fence.getLon());
        sun.mappal.models.circle.HybridCircleOptions circleOptions = sun.mappal.HybridMapFactory.newCircleOptions();
        circleOptions.center(markerPoi);
        circleOptions.radius((float) fence.getRadius());
        circleOptions.fillColor((getResources().getColor(R.color.fence_border_content_color)));
        circleOptions.strokeColor(getResources().getColor(R.color.fence_border_color));
        circleOptions.strokeWidth(2);
        map.addCircle(circleOptions);

        sun.mappal.models.marker.HybridMarkerOptions markerOptions = sun.mappal.HybridMapFactory.newMarkerOptions();
        markerOptions.icon(sun.mappal.HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(this.markerBitmap));
        markerOptions.position(markerPoi);
        // Anchoring at the bitmap's centre puts the dot's centre on the fence centre, the same
        // point as the circle's centre.
        markerOptions.anchor(0.5f, 0.5f);
        map.addMarker(markerOptions);

        map.animateCamera(sun.mappal.HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(markerPoi, 15.0f));
    }

    /**
     * Stores the three values that onCreate reads back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("ActivityFence:fenceId", fence);
        outState.putString("gID", groupId);
        outState.putBoolean("isCreator", isCreator);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Only the creator gets the confirmation dialog; everyone else sees a no-permission toast, and
     * nothing is sent.
     */
    void confirmRemoveFence() {
        if (isCreator) {
            showRemoveDialog();
        } else {
            ToastUtils.showToast(this, getString(R.string.tip_no_right_remove_fence));
        }
    }

    /**
     * The picker is rebuilt on each open from buildMemberList, so its ticks reflect fenceMembers
     * at that moment. Confirm hands the chosen UIDs to updateFenceMembers; cancel just closes the
     * picker.
     */
    void showMemberPicker() {
            FenceMemberPicker defaultDialog = new FenceMemberPicker(this);
            defaultDialog.setMembers(buildMemberList())
                    .setSelectListener(new FenceMemberPicker.OnSelectListener() {
                        @Override
                        public void onConfirm(FenceMemberPicker dialog, List<String> selectList) {
                            updateFenceMembers(selectList);
                            dialog.dismiss();
                        }

                        @Override
                        public void onCancel(FenceMemberPicker dialog) {
                            dialog.dismiss();
                        }
                    });
            defaultDialog.build().show();
    }

    /**
     * fenceMembers is replaced only when the server returns code 0, so a rejected or failed save
     * leaves the next picker's ticks as they were.
     */
    private void updateFenceMembers(List<String> selectList) {
        showProgress(true);
        PrefsHelper.getInstance(this)
                .saveFenceMembers(fence.getFenceID(), selectList, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse source, int code, JSONObject data, String debugMsg, String timeStamp) {
                        showProgress(false);
                        if (code == 0) {
                            fenceMembers.clear();
                            fenceMembers.addAll(selectList);
                            ToastUtils.showToast(ActivityV3Fence.this, R.string.tip_ctrl_ok);
                        } else {
                            ToastUtils.showToast(ActivityV3Fence.this, R.string.tip_ctrl_no);
                        }
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse source, int code, String message, String errorCode, String rawResponse) {
                        showProgress(false);
                        ToastUtils.showToast(ActivityV3Fence.this, message);
                    }
                });
    }

    private void loadFenceMembers() {
        PrefsHelper.getInstance(this)
                .getFenceMembers(fence.getFenceID(), new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse source, int code, JSONObject data, String debugMsg, String timeStamp) {
                        // A non-zero code or a null body changes nothing and shows no message.
                        if (code == 0) {
                            if (data != null) {
                                LogUtils.debug("ActivityFence", data.toString());
                                fenceMembers.clear();
                                // fenceMembers has already been cleared here, so a missing RList
                                // leaves it empty. Entries are cast to String one by one, and a
                                // failed cast ends the loop but keeps the earlier entries: RList
                                // ["a","b",5] yields ["a","b"].
                                JSONArray rList = data.optJSONArray("RList");
                                if (rList == null) {
                                    return;
                                }
                                try {
                                    for (int i = 0; i < rList.length(); i++) {
                                        fenceMembers.add((String) rList.get(i));
                                    }
                                } catch (Exception e2) {
                                    LogUtils.debug("ActivityFence", e2.toString());
                                }
                                return;
                            }
                        }
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse source, int code, String message, String errorCode, String rawResponse) {
                        ToastUtils.showToast(ActivityV3Fence.this, message);
                    }
                });
    }

    /**
     * Draws a solid blue anti-aliased dot into markerBitmap, which bindFence uses as the
     * fence-centre marker.
     */
    private void drawMarker(Bitmap bitmap) {
        // size is the bitmap's side length in pixels, and the dot's radius is half of it.
        // At 20dp on a 3x screen the side is 60px, and the circle is centred at 30,30 with radius
        // 30.
        int size = AppUtils.dp2px(this, 20f);
        Bitmap mBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(mBitmap);
        Paint paint = new Paint();
        paint.setColor(Color.parseColor("#0088FF"));
        paint.setAntiAlias(true);//抗锯齿
        // size >> 1 halves the side with integer division, so an odd side of 61px gives a centre
        // and radius of 30.
        float cx = size >> 1;
        canvas.drawCircle(cx, cx, cx, paint);
        markerBitmap = mBitmap;
    }

    /**
     * The model's switch value is changed before the request is sent. groupId and the fence ID
     * identify the fence on the server, and the reply only hides the progress and shows a toast.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        fence.setSwitch(switchView.isChecked() ? 1 : 0);
        showProgressWithMessage(true, getString(R.string.tip_modifing));
        PrefsHelper.getInstance(getApplication())
                .updateSwitch(groupId, fence.getFenceID(), isChecked ? 1 : 0, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse source, int code, JSONObject data, String debugMsg, String timeStamp) {
                        showProgress(false);
                        showToast(getString(R.string.tip_modify_success));
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse source, int code, String message, String errorCode, String rawResponse) {
                        showProgress(false);
                        showToast(getString(R.string.tip_modify_faile));
                    }
                });
    }

    /**
     * The dialog is built once and cached in the field, so later removals reuse the same instance;
     * confirming dismisses it and then calls deleteFence.
     */
    private void showRemoveDialog() {
        if (dialog == null) {
            DialogBuilder builder = new DialogBuilder(this);
            builder.setTitle(getString(R.string.tips))
                    .setMessage(getString(R.string.tip_remove_fence))
                    .setNegativeButton(getString(R.string.ctrl_cancel))
                    .setPositiveButton(getString(R.string.ctrl_ok))
                    .setClickListener(new DialogBuilder.DialogClickListener() {
                        @Override
                        public void onPositiveClick(DialogBuilder dialog) {
                            dialog.dismiss();
                            deleteFence();
                        }

                        @Override
                        public void onNegativeClick(DialogBuilder dialog) {
                            dialog.dismiss();
                        }
                    });
            dialog = builder.create();
        }
        dialog.show();
    }

    /**
     * On success the screen closes; on failure it stays open with an error toast.
     */
    private void deleteFence() {
        PrefsHelper.getInstance(getApplication())
                .removeFence(groupId, fence.getFenceID(), new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse source, int code, JSONObject data, String debugMsg, String timeStamp) {
                        showProgress(false);
                        showToast(getString(R.string.tip_ctrl_ok));
                        finish();
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse source, int code, String message, String errorCode, String rawResponse) {
                        showProgress(false);
                        showToast(getString(R.string.tip_ctrl_no));
                    }
                });

    }

    /**
     * The signed-in user always comes first, built from DataManager rather than from the group
     * roster. Every group member with a non-null entry and a non-empty name follows, and each
     * one's fence flag is set by whether its UID is in fenceMembers.
     */
    private List<MemberModel> buildMemberList() {
        List<MemberModel> list = new ArrayList<>();
        GroupModel group = ContactDao.getInstance().getGroupById(groupId);
        MemberModel creator = new MemberModel();
        creator.setUID(DataManager.getInstance(this).getUid());
        creator.setName(DataManager.getInstance(this).getUserName());
        creator.setImgID(DataManager.getInstance(this).getAvatarId());
        creator.setFenceSwitch(fenceMembers.contains(creator.getUID()));

        list.add(creator);
        // A missing group, a missing roster or an empty roster still yields a one-item list
        // holding only the signed-in user.
        if (group == null || group.getMember() == null || group.getMember().size() == 0) {
            return list;
        }
        for (MemberModel m : group.getMember()) {
            if (m == null || TextUtils.isEmpty(m.getName())) {
                continue;
            }
            m.setFenceSwitch(fenceMembers.contains(m.getUID()));
            list.add(m);
        }
        return list;
    }

    /**
     * Runs only after a successful voice update; it logs an open or close analytics event and
     * shows a dialog whose title and text match that choice.
     */
    private void showVoiceTip(boolean isOpen) {
        if (voiceSwitch == null) {
            return;
        }
        MobclickAgent.onEvent(this, isOpen ? "V6_ACTION_FENCE_VOICE_OPEN" : "V6_ACTION_FENCE_VOICE_CLOSE");
        String voiceOpenTitle = getString(isOpen ? R.string.main_txt_fence_voice_open_title : R.string.main_txt_fence_voice_close_title);
        String voiceTipContent = getString(isOpen ? R.string.main_tip_fence_voice_open_desc : R.string.main_tip_fence_voice_close_desc);
        FenceVoiceDialog dialog = new FenceVoiceDialog(this, voiceOpenTitle, voiceTipContent);
        dialog.create().show();
    }

    /**
     * On failure the switch is set back to the opposite of the requested value, which is the state
     * before the tap, and the server message is shown; on success the explanatory dialog follows.
     */
    private void setVoiceEnabled(boolean enabled) {
        showProgress(true);
        PrefsHelper.getInstance(getApplication())
                .updateVoice(fence.getFenceID(), enabled ? 1 : 0, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse source, int code, JSONObject data, String debugMsg, String timeStamp) {
                        showProgress(false);
                        showVoiceTip(enabled);
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse source, int code, String message, String errorCode, String rawResponse) {
                        showProgress(false);
                        if (voiceSwitch == null) {
                            return;
                        }
                        voiceSwitch.setChecked(!enabled);
                        ToastUtils.showToast(ActivityV3Fence.this, message);
                    }
                });
    }
}
