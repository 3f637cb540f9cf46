/*
 * Shows one group member's profile and, when the viewer is the group creator, lets them edit,
 * power off or remove it. onCreate reads the member, creator flag and group id from the intent and
 * fills the views. For a member whose DType is 1 viewed by the creator, it also fetches device
 * details through loadDeviceInfo, which stores them in device and reveals the edit action and
 * family SIM list. deviceService and device are assigned only by that fetch, so powerOff,
 * editDevice and device removal depend on it having run first. Removal passes through a
 * confirmation dialog built on first use, then calls the device or group API according to DType.
 */
package com.alreza.main.ui.menu;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.group.GroupApi;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.manager.DataManager;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.main.R;
import com.alreza.main.api.device.DeviceService;
import com.alreza.main.manager.avatar.AvatarLoader;

import org.json.JSONObject;

/**
 * Registered with ARouter under /main/memberInfo; callers supply the extras member, isCreator and
 * groupID that onCreate reads.
 */
@Route(path = "/main/memberInfo")
public class MemberInfoActivity extends BaseActivity {

    private TextView functionView;
    private TextView vipIconView;
    private RelativeLayout removeLayout;
    private LinearLayout familySimLayout;
    private TextView familySimView;
    private TextView phoneView;
    private TextView fangIdView;
    private TextView titleView;
    private TextView nameView;
    private TextView tagView;
    private CircleImageView avatarView;
    /**
     * Built on the first removal request and reused on later ones.
     */
    private Dialog dialog;

    private DataManager userSession;
    private GroupApi groupService;
    private String groupId;
    private MemberModel member;
    /**
     * Null until loadDeviceInfo succeeds; editDevice passes it on as it stands.
     */
    private DeviceModel device;
    /**
     * Assigned only inside loadDeviceInfo, so it stays null unless the DType 1 creator branch in
     * onCreate ran.
     */
    private DeviceService deviceService;
    /**
     * Defaults to false when the extra is missing, which hides the removal row and the device
     * actions.
     */
    private boolean isCreator = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_info);
        AvatarLoader loader = AvatarLoader.getInstance(this);
        groupService = GroupApi.getInstance(this);
        userSession = DataManager.getInstance(this);
        // Without a member there is nothing to show, so the activity finishes, and the return
        // keeps the member calls below from running.
        member = (MemberModel) getIntent().getSerializableExtra("member");
        isCreator = getIntent().getBooleanExtra("isCreator", false);
        groupId = getIntent().getStringExtra("groupID");
        if (member == null) {
            finish();
            return;
        }

        avatarView = findViewById(R.id.civ_image);
        titleView = findViewById(R.id.tv_title_center);
        nameView = findViewById(R.id.tv_name);
        tagView = findViewById(R.id.tv_tag);
        removeLayout = findViewById(R.id.rl_member_remove);
        familySimLayout = findViewById(R.id.ll_fimily_sim);
        familySimView = findViewById(R.id.tv_fimily_sim);

        phoneView = findViewById(R.id.tv_phone);
        fangIdView = findViewById(R.id.tv_fang_id);
        functionView = findViewById(R.id.tv_function);
        vipIconView = findViewById(R.id.tv_vip_icon);

        // An empty SIM or tag shows a placeholder string rather than a blank view.
        phoneView.setText(TextUtils.isEmpty(member.getSIM()) ? getString(R.string.tip_nobind_sim) : member.getSIM());
        titleView.setText(member.getName());
        nameView.setText(member.getName());
        // Appending an empty string makes the WID a String, so setText never treats a numeric
        // value as a resource id.
        fangIdView.setText(member.getWID() + "");
        tagView.setText(TextUtils.isEmpty(member.getTag()) ? getString(R.string.app_sign) : member.getTag());
        loader.loadAvatar(member.getImgID(), avatarView);
        // The VIP badge needs both VIP == 1 and bit 0x10 set in AppRecord.channelFlags; for
        // example, flags 0x13 with VIP 1 shows it, while flags 0x03 hides it.
        vipIconView.setVisibility(member.getVIP() == 1 && ((AppRecord.channelFlags & 0x10) == 0x10) ? View.VISIBLE : View.GONE);

        // The edit action starts INVISIBLE and becomes visible only once device info arrives, so
        // it cannot be tapped while device is still null.
        if (member.getDType() == 1 && isCreator) {
            functionView.setText(R.string.ctrl_modify);
            functionView.setVisibility(View.INVISIBLE);
            loadDeviceInfo(member.getUID());
        } else {
            // Other members, or a viewer who is not the creator, never see the family SIM block or
            // the edit action.
            familySimLayout.setVisibility(View.GONE);
            functionView.setVisibility(View.INVISIBLE);
        }
        // The removal row is shown only when groupId is non-empty, the viewer is the creator, the
        // row is currently GONE and the member is not the signed-in user; every other case forces
        // it GONE.
        if (!(TextUtils.isEmpty(groupId) || !isCreator) && removeLayout.getVisibility() == View.GONE && !member.getUID().equals(userSession.getUserId())) {
            removeLayout.setVisibility(View.VISIBLE);
        } else {
            removeLayout.setVisibility(View.GONE);
        }

        functionView.setOnClickListener(this::onFunctionClick);
        findViewById(R.id.tv_power_off).setOnClickListener(this::onPowerOffClick);
        removeLayout.setOnClickListener(this::onRemoveClick);
        findViewById(R.id.ib_back).setOnClickListener(this::onBackClick);
    }

    private void onFunctionClick(View v) {
        editDevice();
    }

    private void onPowerOffClick(View v) {
        powerOff();
    }

    private void onRemoveClick(View v) {
        checkRemoveMember();
    }

    private void onBackClick(View v) {
        finish();
    }

    private void loadDeviceInfo(String deviceID) {
        deviceService = DeviceService.getInstance(this);

        deviceService.getDeviceInfo(deviceID, new ResponseCallback<DeviceModel>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int status, DeviceModel model, String msgId, String msg) {
                device = model;
                // The returned model gets this member's UID and image id, and editDevice later
                // hands it on with these values.
                device.setDeviceID(member.getUID());
                device.setImgID(member.getImgID());
                String emptySim = getString(R.string.tip_device_family_sim_no_bind);
                // SL holds comma-separated values, and each becomes its own line, so "a,b" shows
                // as two lines; an empty SL shows the not-bound tip instead.
                String familySims = !TextUtils.isEmpty(model.getSL()) ? model.getSL().replace(",", "\n") : emptySim;
                familySimView.setText(familySims);
                familySimLayout.setVisibility(View.VISIBLE);
                functionView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int status, String errorMsg, String errorCode, String rawResponse) {
                ToastUtils.show(MemberInfoActivity.this, errorMsg);
            }
        });
    }

    /**
     * 修改设备信息
     */
    void editDevice() {
        // device is non-null here because the only trigger becomes visible after loadDeviceInfo
        // succeeds; the screen closes right after handing the device to DeviceAdder.
        DeviceAdder.edit(device);
        finish();
    }

    void powerOff() {
        // Relies on deviceService set in loadDeviceInfo. The command counts as sent only with no
        // exception and status 0; any other result shows the failure tip.
        deviceService.powerOff(member.getUID(), new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse source, int status, JSONObject data, String msgId, String msg) {
                if (e != null || status != 0)
                    ToastUtils.show(MemberInfoActivity.this, getString(R.string.tip_power_off_send_fail));
                else {
                    ToastUtils.show(MemberInfoActivity.this, getString(R.string.tip_power_off_send));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int status, String errorMsg, String errorCode, String rawResponse) {
                ToastUtils.show(MemberInfoActivity.this, errorMsg);
            }
        });
    }

    /**
     * 成员删除
     */
    void checkRemoveMember() {
        // Only the creator gets the confirmation dialog; anyone else just sees the no-permission
        // tip.
        if (isCreator) {
            showRemoveDialog();
        } else {
            ToastUtils.show(this, getString(R.string.tip_no_right_remove_member));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing for analytics starts here and ends in onPause under the same name, so each
        // visible period is counted once.
        MobclickAgent.onPageStart("ACTION_HOME_GROUP_USER_INFO");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ACTION_HOME_GROUP_USER_INFO");

    }

    private void showRemoveDialog() {
        // Created lazily, so repeated taps reuse the same dialog instead of building a new one.
        if (dialog == null) {
            DialogBuilder builder = new DialogBuilder(this);
            dialog = builder.setTitle(getString(R.string.tips)).setMessage(getString(R.string.tip_remove_member)).setNegativeText(getString(R.string.ctrl_cancel)).setPositiveText(getString(R.string.ctrl_ok)).setListener(new DialogBuilder.DialogClickListener() {
                @Override
                public void onConfirm(DialogBuilder builder) {
                    // The dialog closes before the request starts; removeMember reports its own
                    // outcome by toast.
                    builder.dismiss();
                    removeMember();
                }

                @Override
                public void onCancel(DialogBuilder builder) {
                    builder.dismiss();
                }
            }).create();
        }
        dialog.show();
    }

    private void removeMember() {

        // DType 1 members are removed as devices through deviceService, which exists only if
        // loadDeviceInfo ran; all other members go through groupService.
        if (member.getDType() == 1) {
            LogUtils.d("GID", groupId + "\n" + member.getUID());
            deviceService.removeDevice(groupId, member.getUID(), new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(Exception e, AsyncHttpResponse source, int status, JSONObject data, String msgId, String msg) {
                    // Only status 0 confirms and closes the screen; a non-zero status in onSuccess
                    // leaves it open without a message.
                    if (status == 0) {
                        ToastUtils.show(MemberInfoActivity.this, getString(R.string.tip_ctrl_ok));
                        finish();
                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int status, String errorMsg, String errorCode, String rawResponse) {
                    ToastUtils.show(MemberInfoActivity.this, errorMsg);
                }
            });
        } else {
            // Same outcome handling as the device branch: status 0 confirms and finishes, and a
            // failure shows the server's error text.
            groupService.removeMember(groupId, member.getUID(), new ResponseCallback<JSONObject>() {
                @Override
                public void onSuccess(Exception exception, AsyncHttpResponse source, int status, JSONObject data, String msgId, String msg) {
                    if (status == 0) {
                        ToastUtils.show(MemberInfoActivity.this, getString(R.string.tip_ctrl_ok));
                        finish();
                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int status, String errorMsg, String errorCode, String rawResponse) {
                    ToastUtils.show(MemberInfoActivity.this, errorMsg);
                }
            });
        }
    }
}
