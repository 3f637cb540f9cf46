/*
 * Shows one tracked device's profile, a grid of its functions and a grid of its settings, and
 * sends the user's changes to the server. The screen starts from a DeviceModel, a MemberModel or a
 * bare device id passed in the intent. It fetches a fresh DeviceModel on every onResume and picks
 * one of four layouts from the loaded models. Grid taps dispatch on item ids to screens, dialogs
 * or DeviceApi/DeviceSettingApi calls; a successful toggle flips the matching field of the shared
 * device model and the adapter switch, while a failure reloads the device. Avatar changes go
 * camera or gallery, then crop, then upload.
 */
package com.alreza.device.ui.function;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.allcam.AllCamManager;
import com.alreza.common.group.ImageController;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.db.dao.DeviceDao;
import com.alreza.common.db.model.MemberModel;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.dialog.ListDialogBuilder;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.sp.UserGuideSp;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.BitmapUtils;
import com.alreza.common.utils.EncodeUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.PathUtils;
import com.alreza.common.utils.FileUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.widget.CircleImageView;
import com.alreza.common.widget.CustomGridView;
import com.alreza.common.widget.MarqueeTextView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.api.DeviceSettingApi;
import com.alreza.device.ui.adapter.DeviceFunctionAdapter;
import com.alreza.device.ui.dialog.ContactSelector;
import com.alreza.device.ui.dialog.ContactInfoDialog;
import com.alreza.device.ui.dialog.LocationFrequencyDialog;
import com.alreza.device.ui.dialog.GuarderDialog;
import com.alreza.device.ui.dialog.ProfileDialog;
import com.alreza.device.ui.dialog.SilenceDialog;
import com.alreza.device.ui.dialog.SosDialog;
import com.alreza.device.ui.function.phone.DevicePhoneListActivity;
import com.alreza.device.ui.function.timeZone.TimeZoneActivity;
import com.alreza.device.ui.im.VideoCallActivity;
import com.alreza.device.ui.im.VoiceCallActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Registered with ARouter under this path, so the screen can be opened by route as well as through
 * start(); both routes must supply a groupID extra or onCreate closes the screen at once.
 */
@Route(path = "/device/manager")
public class DeviceInfoActivity2 extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private TextView titleView;
    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView idView;
    private TextView signView;
    private TextView widView;
    private TextView functionView;
    private CustomGridView functionGrid;
    private CustomGridView settingGrid;
    private MarqueeTextView vipTimeView;
    private LinearLayout priceLayout;
    private TextView settingLabelView;

    /**
     * Built in onCreate in a fixed order of four labels; showProfileDialog depends on that order
     * to turn a stored profile number back into a list position and a tapped position into a
     * profile number.
     */
    private CharSequence[] profileNames;
    /**
     * Shared device model. It comes from the intent first and is replaced by every successful
     * loadDevice; toggles and dialogs read and flip its fields in place, so between reloads it
     * holds the state the UI shows.
     */
    private DeviceModel device;
    /**
     * When present, its UID is the id sent to most server calls instead of device.getDeviceID(),
     * and its name, SIM, WID, image, H5 url and DCT take precedence for display and mode choice.
     */
    private MemberModel member;
    /**
     * settingAdapter is created only in the full layout (not watch, H5 or DCT 12 mode), so
     * anything that touches it, such as bindDeviceInfo, the toggle callbacks and the BLE handler,
     * can only do so when that layout is active.
     */
    private DeviceFunctionAdapter functionAdapter, settingAdapter;
    private DeviceApi deviceService;
    private DeviceSettingApi deviceSettingService;
    private Dialog confirmDialog, avatarDialog;
    private GuarderDialog guarderDialog;
    private ContactInfoDialog infoDialog;
    private ContactSelector contactSelector;
    private ContactSelector.Callback contactCallback = new ContactSelector.Callback() {};
    /**
     * deviceId is the intent's deviceId extra: onResume falls back to it when neither model yields
     * an id, and loadDevice treats a non-empty value as the sign that the layout must be built
     * from the fetched model. groupId is required and feeds removal and history.
     */
    private String deviceId, groupId;
    /**
     * Working files of the avatar flow; cropImage sets cropFile to the crop output file, which the
     * 103 result later reads back by the same fixed path.
     */
    private File cameraFile, galleryCropFile, cropFile;
    /**
     * Mode flags are recomputed by each setupViews call; together they decide which grids are
     * visible, what a function tap does and whether bindDeviceInfo feeds the adapters.
     */
    private boolean isH5Mode = false;
    private boolean isMemberType12 = false;
    private boolean isWatchType = false;
    private int resId;

    /**
     * Puts only the model and the group into the intent, no deviceId extra, so onCreate can build
     * the layout at once and later loads refresh data without rebuilding it.
     */
    public static void start(Activity activity, DeviceModel device, String groupId) {
        Intent intent = new Intent(activity, DeviceInfoActivity2.class);
        intent.putExtra("deviceModel", device);
        intent.putExtra("groupID", groupId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info2);
        deviceService = DeviceApi.getInstance(this);
        deviceSettingService = DeviceSettingApi.getInstance(this);
        // Three possible sources of the device: start() sets only deviceModel and groupID, while
        // other callers may pass a serialized member or a bare deviceId.
        device = getIntent().getParcelableExtra("deviceModel");
        member = (MemberModel) getIntent().getSerializableExtra("member");
        deviceId = getIntent().getStringExtra("deviceId");
        groupId = getIntent().getStringExtra("groupID");
        // Leaves when nothing identifies the device or the group is missing. Example: a deviceId
        // with a groupID passes; a member with an empty groupID finishes immediately.
        if ((null == member && null == device && TextUtils.isEmpty(deviceId)) || TextUtils.isEmpty(groupId)) {
            finish();
            return;
        }
        initViews();
        // The top-right text action is always device removal on this screen; its click goes
        // through confirmRemove to the shared confirm dialog with isRemove true.
        functionView.setText(getString(R.string.ctrl_device_remove));
        functionView.setVisibility(View.VISIBLE);
        profileNames = new CharSequence[]{getString(R.string.ctrl_device_alarm_r_v), getString(R.string.ctrl_device_alarm_r),
                getString(R.string.ctrl_device_alarm_v), getString(R.string.ctrl_device_alarm_silent)};
        titleView.setText(getString(R.string.ctrl_device_info));
        // With only a deviceId there is no model yet, so the layout is built later by loadDevice,
        // which onResume calls right after this.
        if (null != member || null != device) {
            setupViews();
        }
    }

    /**
     * Fills the header from member when present, otherwise from device, so at least one of them
     * must be non-null. The check order sets precedence: watch (DCT 11) over H5 url, over member
     * DCT 12, over the full two-grid layout. It can run more than once, and each run creates fresh
     * adapters and listeners.
     */
    private void setupViews() {
        ImageController.getInstance(this).load(member == null ? device.getImgID() : member.getImgID(), avatarView);
        // Each value is prefixed with an HTML paragraph holding its label, so Html.fromHtml places
        // the label on its own line above the value.
        String name = member == null ? device.getName() : member.getName(),
                sim = "<p>" + getString(R.string.ctrl_user_phone) + "</p>" + (member == null ? device.getSIM() : member.getSIM()),
                wid = "<p>" + getString(R.string.ctrl_user_id_me) + "</p>" + (member == null ? device.getWID() : member.getWID());
        nicknameView.setText(Html.fromHtml(name));
        idView.setText(Html.fromHtml(sim));
        widView.setText(Html.fromHtml(wid));
        // The three flags must be set before the layout choice below and before bindDeviceInfo and
        // the item listeners read them.
        isH5Mode = hasH5Url();
        isMemberType12 = isMemberType12Check();
        isWatchType = isWatchTypeCheck();
        // Watch mode hides both grids and both labels, leaving only the header, price row and the
        // removal action.
        if (isWatchType) {
            settingLabelView.setVisibility(View.GONE);
            settingGrid.setVisibility(View.GONE);
            findViewById(R.id.tv_fun_label).setVisibility(View.GONE);
            functionGrid.setVisibility(View.GONE);
        } else if (isH5Mode) {
            functionAdapter = new DeviceFunctionAdapter(this);
            functionAdapter.initH5Items();
            functionGrid.setAdapter(functionAdapter);
            functionGrid.setOnItemClickListener(functionItemListener);
            settingLabelView.setVisibility(View.GONE);
            settingGrid.setVisibility(View.GONE);
        } else if (isMemberType12) {
            functionAdapter = new DeviceFunctionAdapter(this);
            functionAdapter.initCameraItems();
            functionGrid.setAdapter(functionAdapter);
            functionGrid.setOnItemClickListener(functionItemListener);
            settingLabelView.setVisibility(View.GONE);
            settingGrid.setVisibility(View.GONE);
        } else {
            functionAdapter = new DeviceFunctionAdapter(this);
            settingAdapter = new DeviceFunctionAdapter(this);
            functionGrid.setAdapter(functionAdapter);
            settingGrid.setAdapter(settingAdapter);
            functionGrid.setOnItemClickListener(functionItemListener);
            settingGrid.setOnItemClickListener(settingItemListener);
        }
    }

    /**
     * Looks up the views and wires the five click targets; it must run before setupViews,
     * bindDeviceInfo or any callback that writes to these fields.
     */
    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title_center);
        avatarView = (CircleImageView) findViewById(R.id.iv_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_me_nickname);
        idView = (TextView) findViewById(R.id.tv_me_id);
        signView = (TextView) findViewById(R.id.tv_me_sign);
        widView = (TextView) findViewById(R.id.tv_me_wid);
        functionView = (TextView) findViewById(R.id.tv_function);
        functionGrid = (CustomGridView) findViewById(R.id.gv_fun);
        settingGrid = (CustomGridView) findViewById(R.id.gv_setting);
        vipTimeView = (MarqueeTextView) findViewById(R.id.tv_vip_time);
        priceLayout = (LinearLayout) findViewById(R.id.ll_device_price);
        settingLabelView = (TextView) findViewById(R.id.tv_setting_label);
        findViewById(R.id.tv_charge).setOnClickListener(v -> onChargeClick(v));
        findViewById(R.id.iv_avatar).setOnClickListener(v -> onAvatarClick(v));
        findViewById(R.id.rl_device_info).setOnClickListener(v -> onInfoClick(v));
        findViewById(R.id.tv_function).setOnClickListener(v -> onFunctionClick(v));
        findViewById(R.id.ib_back).setOnClickListener(v -> onBackClick(v));
    }

    private void openTimeZone() {
        // The device's stored time zone value is passed to the time zone screen in string form
        // together with the device id.
        TimeZoneActivity.launch(device.getDeviceID(), String.valueOf(device.getTZone()), this);
    }

    private void onChargeClick(View v) {
        openCharge();
    }

    private void onAvatarClick(View v) {
        showAvatarDialog();
    }

    private void onInfoClick(View v) {
        showContactInfoDialog();
    }

    private void onFunctionClick(View v) {
        confirmRemove();
    }

    @SuppressWarnings("WeakerAccess")
    private void onBackClick(View v) {
        finish();
    }

    /**
     * Paints the values that only the server copy is used for here: MID as the sign line, expiry,
     * and the grid contents. The null checks guard against a call before initViews has run.
     */
    private void bindDeviceInfo(DeviceModel deviceModel) {
        if (null != functionGrid && null != signView) {
            signView.setText(deviceModel.getMID());
            // The expiry text and the whole price row appear only when OverT is non-empty;
            // otherwise the row is hidden.
            if (!TextUtils.isEmpty(deviceModel.getOverT())) {
                vipTimeView.setText(Html.fromHtml(getString(R.string.tip_device_exp, deviceModel.getOverT())));
                priceLayout.setVisibility(View.VISIBLE);
            } else {
                priceLayout.setVisibility(View.GONE);
            }
            // Only the full layout owns both adapters; in the other modes settingAdapter is null,
            // so this guard keeps it from being fed.
            if (!isH5Mode && !isMemberType12 && !isWatchType) {
                functionAdapter.setData(deviceModel, true);
                settingAdapter.setData(deviceModel, false);
            }
        }
    }

    /**
     * A non-empty member url decides first; otherwise the device url decides. Example: member url
     * empty and device url set gives true; member and device both null gives false.
     */
    private boolean hasH5Url() {
        String url = member != null ? member.getH5Url() : null;
        if (!TextUtils.isEmpty(url)) return true;
        url = device != null ? device.getH5Url() : url;
        return !TextUtils.isEmpty(url);
    }

    /**
     * Only a member can put the screen in this mode; a device alone never does, whatever its DCT.
     */
    private boolean isMemberType12Check() {
        if (null != member) {
            return member.getDCT() == 12;
        }
        return false;
    }

    /**
     * The member's DCT is checked first, and the device's only when there is no member.
     */
    private boolean isWatchTypeCheck() {
        if (null != member) {
            return member.getDCT() == 11;
        } else if (null != device) {
            return device.getDCT() == 11;
        }
        return false;
    }

    /**
     * In H5 mode position 0 opens RH5Url and any other position opens H5Url, both titled with the
     * device name. In DCT 12 mode any tap opens the camera view for the device MID. Otherwise the
     * adapter's item id, not the position, picks the action, so item order does not affect
     * behaviour.
     */
    private AdapterView.OnItemClickListener functionItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            if (isH5Mode) {
                DeviceAdder.openWeb(device.getName(), i == 0 ? device.getRH5Url() : device.getH5Url());
            } else if (isMemberType12) {
                AllCamManager.getInstance().open(DeviceInfoActivity2.this, device.getMID());
            } else {
                // Ids are matched against the ids DeviceFunctionAdapter gives its items. An id of
                // 524288, and any id not listed, takes no action.
                if (id == 4096L) {
                    openPedometer();
                } else if (id == 8192L) {
                    openHeartRate();
                } else if (id == 256L) {
                    openListen();
                } else if (id == 65536L) {
                    showPowerOffDialog();
                } else if (id == 32L) {
                    requestLocate();
                } else if (id == 16384L) {
                    openCall();
                } else if (id == 64L) {
                    requestFind();
                } else if (id != 524288L) {
                    if (id == 1048576L) {
                        // Opens the heart/blood screen with type 2 and the SB value, whereas
                        // openHeartRate uses type 1 and no SB value.
                        HeartOrBloodActivity.startWithFra(DeviceInfoActivity2.this, member == null ? device.getDeviceID() : member.getUID(), device.getSB(), 2);
                    } else if (id == 2097152L) {
                        openBloodOxygen(2);
                    } else if (id == 4194304L) {
                        openTempRate();
                    } else if (id == 0L) {
                        openDeviceHistory();
                    } else if (id == 268435456L) {
                        openSleep();
                    } else if (id == 5L) {
                        openTuling();
                    }
                }
            }
        }
    };

    /**
     * Branches first on the tapped item's status: status 0 uses the main id table, and any other
     * status uses a short second table where the same ids mean other actions. Example: id 2048
     * toggles wear at status 0 but the vital key otherwise; id 1024 opens profiles at status 0 but
     * resets the device otherwise.
     */
    private AdapterView.OnItemClickListener settingItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
            if (settingAdapter.getFunction(i).status == 0) {
                if (id == 16L) {
                    openGuarderDialog();
                } else if (id == 8L) {
                    openSosDialog();
                } else if (id == 4L) {
                    openPhoneCallList();
                } else if (id == 131072L) {
                    openPhoneSmsList();
                } else if (id == 512L) {
                    openSilence();
                } else if (id == 2L) {
                    toggleLowBattery();
                } else if (id == 2048L) {
                    toggleWear();
                } else if (id == 32768L) {
                    toggleFall();
                } else if (id == 262144L) {
                    // true makes bindBle check the BLE address and show progress before it
                    // connects or disconnects.
                    bindBle(true);
                } else if (id == 1L) {
                    openLocationFrequency();
                } else if (id == 1024L) {
                    openProfile();
                } else if (id == 128L) {
                    openAlarm();
                } else if (id == 8388608L) {
                    toggleShake();
                } else if (id == 16777216L) {
                    openBootOff();
                } else if (id == 33554432L) {
                    openWifi();
                } else if (id == 67108864L) {
                    toggleKeyboard();
                } else if (id == 134217728L) {
                    openSilenceSettings();
                } else if (id == 536870912L) {
                    toggleRemoteRecord();
                } else if (id == 3L) {
                    toggleAiRecord();
                } else if (id == 6L) {
                    openTimeZone();
                } else if (id == 7L) {
                    DeviceAdder.openDevice(device.getDeviceID());
                }
            } else {
                if (id == 2048L) {
                    toggleVitalKey();
                } else if (id == 1024L) {
                    resetDevice();
                } else if (id == 2L) {
                    toggleWalkKey();
                }
            }
        }
    };

    void openTempRate() {
        TempRateActivity.start(this, device.getDeviceID());
    }

    @SuppressWarnings("WeakerAccess")
    void openPedometer() {
        // Without a device model there is no PEDO value to pass, so the tap is ignored.
        if (null == device) {
            return;
        }
        // The target id is the member UID when a member exists; PEDO is passed along as the
        // current value.
        DeviceAdder.openPedometer(member == null ? device.getDeviceID() : member.getUID(), device.getPEDO());
    }

    void openCharge() {
        DeviceAdder.openCharge(2, device.getDeviceID());
    }

    @SuppressWarnings("WeakerAccess")
    void openHeartRate() {
        if (null == device) return;
        HeartOrBloodActivity.start(DeviceInfoActivity2.this, member == null ? device.getDeviceID() : member.getUID(), 1);
    }

    @SuppressWarnings("WeakerAccess")
    void openListen() {
        // Listening needs a guarder number; without one only a tip is shown. Setting a guarder
        // through the guarder dialog makes the else branch reachable without a reload.
        if (null == device || TextUtils.isEmpty(device.getGuarder())) {
            ToastUtils.show(this, getString(R.string.tip_device_listen));
        } else {
            startListen(member == null ? device.getDeviceID() : member.getUID());
        }
    }

    @SuppressWarnings("WeakerAccess")
    void openAlarm() {
        if (null == device) return;
        // The alarm screen receives the device's stored clock value and the same member-first
        // target id as the other calls.
        AlarmActivity.start(this, device.getClock(),
                member == null ? device.getDeviceID() : member.getUID());
    }

    @SuppressWarnings("WeakerAccess")
    void requestLocate() {
        sendLocate();
    }

    @SuppressWarnings("WeakerAccess")
    void requestFind() {
        sendFind();
    }

    @SuppressWarnings("WeakerAccess")
    void openCall() {
        // The device's CC and TO values are passed to the call screen along with an empty second
        // argument and true.
        DeviceAdder.openCall(device.getDeviceID(), "", device.getCC(), device.getTO(), true);
    }

    @SuppressWarnings("WeakerAccess")
    void showPowerOffDialog() {
        // Power-off shares the confirm dialog with removal; false selects the power-off message
        // and, on OK, powerOffDevice.
        showConfirmDialog(false);
    }

    @SuppressWarnings("WeakerAccess")
    void openPhoneCallList() {
        // Same screen as openPhoneSmsList, told apart only by the last argument, 1 here and 0
        // there.
        DevicePhoneListActivity.startActivity(this, device.getDeviceID(), 1);
    }

    @SuppressWarnings("WeakerAccess")
    void openPhoneSmsList() {
        DevicePhoneListActivity.startActivity(this, device.getDeviceID(), 0);
    }

    @SuppressWarnings("WeakerAccess")
    void openGuarderDialog() {
        showGuarderDialog();
    }

    @SuppressWarnings("WeakerAccess")
    void openSosDialog() {
        showSosDialog();
    }

    @SuppressWarnings("WeakerAccess")
    void openBloodOxygen(int type) {
        // The blood oxygen screen receives the stored SO value and the type given by the caller, 2
        // from the function grid.
        BloodOrOxyGenInfoActivity.start(this, device.getDeviceID(), device.getSO(), type);
    }

    @SuppressWarnings("WeakerAccess")
    void openDeviceHistory() {
        // Looks up the stored contact for groupId and passes whatever ContactDao returns straight
        // to the group screen with 1.
        DeviceAdder.openGroup(ContactDao.getInstance().find(groupId), 1);
    }

    void openSleep() {
        SleepActivity.start(this, device.getDeviceID(), device.getSleepT());
    }

    @SuppressWarnings("WeakerAccess")
    void openLocationFrequency() {
        showLocationFrequency();
    }

    @SuppressWarnings("WeakerAccess")
    void openSilence() {
        showSilenceDialog();
    }

    @SuppressWarnings("WeakerAccess")
    void openProfile() {
        showProfileDialog();
    }

    void openSilenceSettings() {
        SilenceActivity.start(this, device.getDeviceID(), device.getST2());
    }

    @SuppressWarnings("WeakerAccess")
    void confirmRemove() {
        showConfirmDialog(true);
    }

    void openTuling() {
        // The stored url gets &client=android appended as-is and opens in the shared web view
        // screen.
        BaseWebViewActivity.start(this, getString(R.string.ctrl_device_tuling), device.getTulinUrl() + "&client=android");
    }

    /**
     * Reloads on every resume, so the model is refreshed after returning from any screen started
     * here. Id order: member UID, then the model's device id, then the intent deviceId.
     */
    @Override
    protected void onResume() {
        super.onResume();
        String deviceId;
        if (member != null) {
            deviceId = member.getUID();
        } else {
            deviceId = device != null ? device.getDeviceID() : null;
        }
        // The local variable shadows the field; this.deviceId is the intent extra, used only when
        // neither model gives an id.
        loadDevice(TextUtils.isEmpty(deviceId) ? this.deviceId : deviceId);
    }

    /**
     * Toggle pattern shared by the switch methods below: request the opposite of the current value
     * (non-zero sends 0, zero sends 1), flip the local field only when the server answers code 0,
     * then update the adapter switch. A failure reloads the device so the switch shows the server
     * state. Example: LowBat 1 sends 0; on code 0 LowBat becomes 0 and the switch turns off.
     */
    private void toggleLowBattery() {
        showProgress(true);
        SimpleFuture future = deviceService.setLowBattery(member == null ? device.getDeviceID() : member.getUID(), device.getLowBat() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                // onResult is this callback's own typed helper; the cast sets the result type this
                // endpoint is handled with, a String here.
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setLowBat(device.getLowBat() == 1 ? 0 : 1);
                    settingAdapter.setLowBatOn(device.getLowBat() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                    // The analytics event name is chosen from the new value, after the local flip
                    // above.
                    MobclickAgent.onEvent(BaseApplication.getInstance(), device.getLowBat() == 1 ? "V6_ACTION_OPEN_LOW_POWER_SUS" : "V6_ACTION_CLOSE_LOW_POWER_SUS");
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        // The future is added to the inherited pendingRequests list together with the other
        // requests this screen starts.
        pendingRequests.add(future);
    }

    @SuppressWarnings("WeakerAccess")
    private void toggleWear() {
        showProgress(true);
        SimpleFuture future = deviceService.setWear(member == null ? device.getDeviceID() : member.getUID(), device.getWear() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setWear(device.getWear() == 0 ? 1 : 0);
                    settingAdapter.setWearOn(device.getWear() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                    MobclickAgent.onEvent(BaseApplication.getInstance(), device.getWear() == 1 ? "V6_ACTION_OPEN_WEAR_SUS" : "V6_ACTION_CLOSE_WEAR_SUS");
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Reached only from a setting item with non-zero status and id 2048; same toggle pattern on VK
     * through DeviceSettingApi, without an analytics event.
     */
    private void toggleVitalKey() {
        showProgress(true);
        SimpleFuture future = deviceSettingService.setVk(member == null ? device.getDeviceID() : member.getUID(), device.getVK() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setVK(device.getVK() == 0 ? 1 : 0);
                    settingAdapter.setVkOn(device.getVK() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Reached from a setting item with non-zero status and id 2; toggles WLKEY through
     * DeviceSettingApi the same way.
     */
    private void toggleWalkKey() {
        showProgress(true);
        SimpleFuture future = deviceSettingService.setWlKey(member == null ? device.getDeviceID() : member.getUID(), device.getWLKEY() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setWLKEY(device.getWLKEY() == 0 ? 1 : 0);
                    settingAdapter.setWlKeyOn(device.getWLKEY() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Reached from a setting item with non-zero status and id 1024. It always targets
     * device.getDeviceID(), even with a member; the model is not changed on success, and only the
     * toast reflects the server code.
     */
    private void resetDevice() {
        // Progress starts with a single-space message here; the callbacks end it with
        // showProgress(false).
        updateProgress(false, true, " ");
        deviceSettingService.reset(device.getDeviceID(), new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code == 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                } else {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_no));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.showError(DeviceInfoActivity2.this, err);
            }
        });
    }

    /**
     * Same toggle pattern on the Fall field, with open/close analytics events chosen after the
     * flip.
     */
    private void toggleFall() {
        showProgress(true);
        SimpleFuture future = deviceService.setFall(member == null ? device.getDeviceID() : member.getUID(), device.getFall() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setFall(device.getFall() == 0 ? 1 : 0);
                    settingAdapter.setFallOn(device.getFall() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                    MobclickAgent.onEvent(BaseApplication.getInstance(), device.getFall() == 1 ? "V6_ACTION_OPEN_FALL_SUS" : "V6_ACTION_CLOSE_FALL_SUS");
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Same toggle pattern on Shake; this endpoint's result is handled as a JSONObject rather than
     * a String.
     */
    private void toggleShake() {
        showProgress(true);
        SimpleFuture future = deviceService.setShake(member == null ? device.getDeviceID() : member.getUID(), device.getShake() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (JSONObject) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setShake(device.getShake() == 0 ? 1 : 0);
                    settingAdapter.setShakeOn(device.getShake() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                    MobclickAgent.onEvent(BaseApplication.getInstance(), device.getShake() == 1 ? "V6_ACTION_OPEN_SHAKE_SUS" : "V6_ACTION_CLOSE_SHAKE_SUS");
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Hands the device id and the current BO value to the boot-off screen as extras named deviceID
     * and BO.
     */
    private void openBootOff() {
        Intent intent = new Intent(this, BootOffActivity.class);
        intent.putExtra("deviceID", device.getDeviceID());
        intent.putExtra("BO", device.getBO());
        startActivity(intent);
    }

    /**
     * Hands the device id and the stored wifi value to the Wi-Fi screen as extras named deviceID
     * and wifi.
     */
    private void openWifi() {
        Intent intent = new Intent(this, WifiActivity.class);
        intent.putExtra("deviceID", device.getDeviceID());
        intent.putExtra("wifi", device.getWifi());
        startActivity(intent);
    }

    /**
     * Same toggle pattern on Keybrd, with open/close analytics events chosen after the flip.
     */
    private void toggleKeyboard() {
        showProgress(true);
        SimpleFuture future = deviceService.setKeyboard(member == null ? device.getDeviceID() : member.getUID(), device.getKeybrd() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (JSONObject) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setKeybrd(device.getKeybrd() == 0 ? 1 : 0);
                    settingAdapter.setKeyboardOn(device.getKeybrd() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                    MobclickAgent.onEvent(BaseApplication.getInstance(), device.getKeybrd() == 1 ? "V6_ACTION_OPEN_KEYBRD_SUS" : "V6_ACTION_CLOSE_KEYBRD_SUS");
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Same toggle pattern on Record; its single analytics event is sent before the flip and for
     * both directions.
     */
    private void toggleRemoteRecord() {
        showProgress(true);
        SimpleFuture future = deviceService.setRecord(member == null ? device.getDeviceID() : member.getUID(), device.getRecord() != 0 ? 0 : 1, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (JSONObject) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REMOTE_RECORD_SUS");
                    device.setRecord(device.getRecord() == 0 ? 1 : 0);
                    settingAdapter.setRecordOn(device.getRecord() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * The request value is computed from getAIRecord(); on code 0 the AIRec field is flipped and
     * the switch is set from AIRec.
     */
    private void toggleAiRecord() {
        showProgress(true);
        SimpleFuture future = deviceService.setAiRecord(member == null ? device.getDeviceID() : member.getUID(), device.getAIRecord() != 0 ? 0 : 1, new ResponseCallback() {
            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (JSONObject) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, String msg, String data) {
                showProgress(false);
                if (code != 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_submit_no);
                } else {
                    device.setAIRec(device.getAIRec() == 0 ? 1 : 0);
                    settingAdapter.setAiRecordOn(device.getAIRec() == 1);
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.show(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Opens the frequency picker with type 2, a seconds unit and FQCY as the preset; the choice
     * goes to locationFreqListener.
     */
    private void showLocationFrequency() {
        LocationFrequencyDialog dialog = new LocationFrequencyDialog(this);
        dialog.setType(2);
        dialog.setUnit(R.string.ctrl_time_s);
        dialog.setValue(device.getFQCY());
        dialog.setListener(locationFreqListener);
        dialog.create().show();
    }

    private LocationFrequencyDialog.FrequencyListener locationFreqListener = new LocationFrequencyDialog.FrequencyListener() {
        @Override
        public void onSelected(int frequency) {
            showProgress(true);
            // The picked frequency is sent unchanged; FQCY is updated only on code 0, and a
            // non-zero code just hides progress with no toast.
            SimpleFuture future = deviceService.setLocationFrequency(member == null ? device.getDeviceID() : member.getUID(), frequency, new ResponseCallback() {

                @Override
                public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                    onResult(e, asyncHttpResponse, code, (String) result, msg, data);
                }

                public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                    showProgress(false);
                    if (code == 0) {
                        device.setFQCY(frequency);
                        ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_LOC_FRE_SUS");
                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                    showProgress(false);
                    reloadDevice();
                    ToastUtils.showError(DeviceInfoActivity2.this, err);
                }
            });
            pendingRequests.add(future);
        }
    };

    private void showSilenceDialog() {
        // The dialog is prefilled with the stored ST string, and the confirmed string is sent and
        // stored unchanged.
        new SilenceDialog(this, device.getST(), silenceListener).create().show();
    }

    private SilenceDialog.SilenceListener silenceListener = new SilenceDialog.SilenceListener() {

        @Override
        public void onConfirm(String value) {
            showProgress(true);
            // Unlike most calls here it always targets device.getDeviceID(), even when a member is
            // present.
            SimpleFuture future = deviceService.setSilenceTime(device.getDeviceID(), value, new ResponseCallback() {

                @Override
                public void onResponse(Exception e, AsyncHttpResponse source, int code, Object result, String msg, String data) {
                    onResult(e, source, code, (String) result, msg, data);
                }

                public void onResult(Exception e, AsyncHttpResponse source, int code, String result, String msg, String data) {
                    showProgress(false);
                    if (code == 0) {
                        device.setST(value);
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_DISTURB_SUS");
                        ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_device_setting_disturb_sus));
                    } else {
                        ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_setting_failed));
                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                    showProgress(false);
                    reloadDevice();
                    ToastUtils.showError(DeviceInfoActivity2.this, err);
                }
            });
            pendingRequests.add(future);
        }
    };

    /**
     * Prefills the stored SOS number; sosListener sends the edited number and stores it locally
     * only on code 0.
     */
    private void showSosDialog() {
        SosDialog dialog = new SosDialog(this);
        dialog.setPhone(device.getSOS()).setListener(sosListener);
        dialog.create().show();
    }

    private SosDialog.SosListener sosListener = new SosDialog.SosListener() {
        @Override
        public void onConfirm(String sosPhone) {
            updateProgress(false, true, " ");
            // The SOS request always uses device.getDeviceID(), and its future is not added to
            // pendingRequests.
            deviceService.setSos(device.getDeviceID(), sosPhone, new ResponseCallback() {

                @Override
                public void onResponse(Exception e, AsyncHttpResponse source, int code, Object result, String msg, String data) {
                    onResult(e, source, code, (String) result, msg, data);
                }

                public void onResult(Exception e, AsyncHttpResponse source, int code, String result, String msg, String data) {
                    showProgress(false);
                    if (code == 0) {
                        device.setSOS(sosPhone);
                        ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                    } else {
                        ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_no));
                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                    showProgress(false);
                    reloadDevice();
                    ToastUtils.showError(DeviceInfoActivity2.this, err);
                }
            });
        }
    };

    /**
     * ProfileDialog is put in its MD mode when MD equals 1. The preselected row is the stored
     * profile minus one, or DEFAULT_PROFILE_INDEX when no profile is stored. Example: profile 3
     * preselects index 2; profile 0 preselects index 1.
     */
    private void showProfileDialog() {
        ProfileDialog dialog = new ProfileDialog(this);
        dialog.setMode(device.getMD() == 1);
        dialog.setItems(profileNames, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, final int which) {
                dialog.dismiss();
                showProgress(true);
                // which is 0-based and profiles are stored 1-based, so the first entry of
                // profileNames is sent as 1 and the fourth as 4.
                deviceService.setProfile(device.getDeviceID(), which + 1, new ResponseCallback() {
                    @Override
                    public void onResponse(Exception e, AsyncHttpResponse source, int code, Object result, String msg, String data) {
                        onResult(e, source, code, (String) result, msg, data);
                    }

                    public void onResult(Exception e, AsyncHttpResponse source, int code, String result, String msg, String data) {
                        showProgress(false);
                        if (code == 0) {
                            // The local profile is updated with the same one-based number that was
                            // sent, only when the server answers code 0.
                            device.setProfile(which + 1);
                            ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                        } else {
                            ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_no));
                        }
                    }

                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                        showProgress(false);
                        reloadDevice();
                        ToastUtils.showError(DeviceInfoActivity2.this, err);
                    }
                });
            }
        }).setTitle(getString(R.string.tip_device_scene_setting)).setSelection(device.getProfile() != 0 ? device.getProfile() - 1 : DEFAULT_PROFILE_INDEX);
        dialog.create().show();
    }

    /**
     * Uses request code 1, which onActivityResult hands to readContacts. It is called when
     * permission request 205 is granted.
     */
    private void pickContact() {
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 1);
    }

    @SuppressWarnings("WeakerAccess")
    private void showGuarderDialog() {
        if (guarderDialog == null) {
            guarderDialog = new GuarderDialog(this);
            guarderDialog.setListener(guarderListener);
        }
        String guarder = TextUtils.isEmpty(device.getGuarder()) ? getString(R.string.tip_not_bind) : device.getGuarder();
        if (!getString(R.string.tip_not_bind).equals(guarder)) {
            guarderDialog.setPhone(guarder);
        }
        guarderDialog.create().show();
    }

    private GuarderDialog.GuarderListener guarderListener = new GuarderDialog.GuarderListener() {
        @Override
        public void onConfirm(String guarder) {
            showProgress(true);
            // The server receives the encoded number, while the local model keeps the number as
            // typed.
            SimpleFuture future = deviceService.setGuarder(member == null ? device.getDeviceID() : member.getUID(), EncodeUtils.encode(guarder), new ResponseCallback() {

                @Override
                public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                    onResult(e, asyncHttpResponse, code, (String) result, msg, data);
                }

                public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                    showProgress(false);
                    if (code == 0) {
                        device.setGuarder(guarder);
                        ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_submit_ok));
                        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_GUARD_PHONE_SUS");
                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                    showProgress(false);
                    reloadDevice();
                    ToastUtils.showError(DeviceInfoActivity2.this, err);
                }
            });
            pendingRequests.add(future);
        }
    };

    /**
     * The dialog is created once and refilled on every open from member or device, in the order
     * name, SIM, tag.
     */
    private void showContactInfoDialog() {
        if (null == infoDialog) {
            infoDialog = new ContactInfoDialog(this);
            infoDialog.setListener(contactInfoListener);
        }
        if (member != null) {
            infoDialog.setValues(new CharSequence[]{member.getName(), member.getSIM(), member.getTag()});
        } else {
            infoDialog.setValues(new CharSequence[]{device.getName(), device.getSIM(), device.getTag()});
        }
        infoDialog.create().show();
    }

    private ContactInfoDialog.ContactInfoListener contactInfoListener = new ContactInfoDialog.ContactInfoListener() {

        @Override
        public void onConfirm(String nickname, String sim, String tag) {
            showProgress(true);
            // Success updates only the header views; member and device objects keep their old
            // name, SIM and tag until the next load replaces the device.
            SimpleFuture future = deviceService.updateInfo(member == null ? device.getDeviceID() : member.getUID(), sim, nickname, tag, new ResponseCallback() {

                @Override
                public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                    onResult(e, asyncHttpResponse, code, (JSONObject) result, msg, data);
                }

                public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, String msg, String data) {
                    showProgress(false);
                    if (code == 0) {
                        ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_ctrl_ok));
                        // Rebuilds the header lines with label paragraphs as setupViews does,
                        // adding a grey font tag in front of each label.
                        nicknameView.setText(Html.fromHtml("<p><font color=\"#787878\">" + getString(R.string.ctrl_user_name) + "</p>" + nickname));
                        idView.setText(Html.fromHtml("<p><font color=\"#787878\">" + getString(R.string.ctrl_user_phone) + "</p>" + sim));
                        signView.setText(tag);
                    }
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                    showProgress(false);
                    ToastUtils.showError(DeviceInfoActivity2.this, err);
                }
            });
            pendingRequests.add(future);
        }
    };

    /**
     * One yes/no dialog for both removal and power-off, where isRemove picks the message and the
     * OK action. A new dialog is built on every call and kept in confirmDialog.
     */
    private void showConfirmDialog(final boolean isRemove) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(getString(R.string.tips)).setMessage(getString(isRemove ? R.string.tip_remove_device : R.string.tip_is_power_off))
                .setCancelText(getString(R.string.ctrl_cancel)).setOkText(getString(R.string.ctrl_ok))
                .setListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onConfirm(DialogBuilder dialog) {
                        dialog.dismiss();
                        if (isRemove) {
                            removeDeviceRequest();
                        } else {
                            powerOffDevice();
                        }
                    }

                    @Override
                    public void onCancel(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                });
        confirmDialog = builder.create();
        confirmDialog.show();
    }

    /**
     * Removes the device or member from groupId on the server. The screen closes only on code 0
     * and only if it is not already finishing.
     */
    private void removeDeviceRequest() {
        showProgress(true);
        deviceService.removeDevice(groupId, member == null ? device.getDeviceID() : member.getUID(), new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (JSONObject) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, String msg, String data) {
                showProgress(false);
                if (code == 0 && !isFinishing()) {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_ctrl_ok));
                    finish();
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                ToastUtils.showError(DeviceInfoActivity2.this, err);
            }
        });
    }

    /**
     * Success needs both a null exception and code 0; any other result shows the failure toast,
     * and onFailure also reloads the device.
     */
    private void powerOffDevice() {
        showProgress(true);
        deviceService.powerOff(member == null ? device.getDeviceID() : member.getUID(), new ResponseCallback() {
            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (JSONObject) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, String msg, String data) {
                showProgress(false);
                if (e == null && code == 0) {
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_REMOTE_SHUTDOWN_SUS");
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_power_off_send));
                } else {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_power_off_send_fail));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.showError(DeviceInfoActivity2.this, err);
            }
        });
    }

    /**
     * Fetches the device by id and makes the result the shared model. When the screen was opened
     * with a deviceId, every successful load also runs setupViews, because the first build had no
     * model. bindDeviceInfo then fills the server-only fields, and the BLE address and name are
     * saved in DeviceDao.
     */
    private void loadDevice(final String deviceId) {
        showProgress(true);
        deviceService = DeviceApi.getInstance(this);
        SimpleFuture future = deviceService.getDevice(deviceId, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (DeviceModel) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, DeviceModel deviceModel, String msg, String data) {
                showProgress(false);
                if (code == 0) {
                    device = deviceModel;
                    if (!TextUtils.isEmpty(DeviceInfoActivity2.this.deviceId)) {
                        setupViews();
                    }
                    bindDeviceInfo(device);
                    // bindBle later asks DeviceDao whether this BLE address is connected to decide
                    // between connecting and disconnecting.
                    DeviceDao.getInstance().save(device.getBLE(), device.getName());
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                ToastUtils.showError(DeviceInfoActivity2.this, err);
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Explains the request before asking; OK requests CAMERA with code 202, which
     * onPermissionsGranted turns into openCamera(101). It is not cancelable, so only the two
     * buttons close it.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.common_tip_permission_dialog_tip)
                .setMessage(getString(R.string.common_tip_permission_dialog_camera, AppUtils.getAppName(this)))
                .setPositiveButton(getString(com.alreza.common.R.string.ctrl_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        EasyPermissions.requestPermissions(DeviceInfoActivity2.this, getString(R.string.tip_permission_camera), 202, Manifest.permission.CAMERA);
                    }
                }).setNegativeButton(getString(com.alreza.common.R.string.ctrl_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }).setCancelable(false).create().show();
    }

    /**
     * The list dialog is built once and reused. Item 0 opens the camera, gated on the CAMERA
     * permission; item 1 opens the gallery with request code 102.
     */
    void showAvatarDialog() {
        if (null == avatarDialog) {
            String[] header = new String[]{getString(R.string.ctrl_setting_avatar_from_camera), getString(R.string.ctrl_setting_avatar_from_grallery)};
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    switch (which) {
                        case 0:
                            if (!EasyPermissions.hasPermissions(DeviceInfoActivity2.this, Manifest.permission.CAMERA)) {
                                showCameraPermissionDialog();
                            } else {
                                openCamera(101);
                            }
                            break;
                        case 1:
                            openGallery(102);
                            break;
                    }
                }
            };

            this.avatarDialog = new ListDialogBuilder(this).setTitle(getString(R.string.ctrl_setting_avatar)).setItems(header, listener).create();
        }
        this.avatarDialog.show();
    }

    /**
     * Creates the cache directory if it is missing, then gives the camera an output location. From
     * Android N a file Uri sent to another app raises FileUriExposedException, so a FileProvider
     * content Uri with read and write grants is used there, and a plain file Uri before N.
     */
    private void openCamera(int requestCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Fixed cache path, so each capture overwrites the previous one. The crop result
        // (request code 103) deletes it.
        cameraFile = FileUtils.getInstance().getFile("/cache/tempHead.jpg");
        if (!cameraFile.getParentFile().exists()) {
            try {
                cameraFile.getParentFile().mkdirs();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, FileUtils.getAuthority(), cameraFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Asks for any image through the system picker under request code 102; an output Uri for
     * gallCrop.jpg is attached only on N and later.
     */
    private void openGallery(int requestCode) {
        galleryCropFile = FileUtils.getInstance().getFile("/cache/gallCrop.jpg");
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, FileUtils.getAuthority(), galleryCropFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivityForResult(intent, requestCode);
    }

    /**
     * Starts the system crop action with a 1:1 aspect and size × size JPEG output into
     * tempCrop.jpg, returning under requestCode. A null source only logs and returns, with
     * cropFile already set.
     */
    private void cropImage(Uri uri, int requestCode, int size) {
        cropFile = FileUtils.getInstance().getFile("/cache/tempCrop.jpg");
        if (uri == null) {
            LogUtils.warn("go2CropImage", "The uri is not exist.");
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        Uri mUri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mUri = FileProvider.getUriForFile(this, FileUtils.getAuthority(), cropFile);
            intent.setDataAndType(uri, "image");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
            // The ClipData carries the output Uri so the grant flags below also apply to it, which
            // lets the crop app write into this app's file.
            intent.setClipData(ClipData.newRawUri(MediaStore.EXTRA_OUTPUT, mUri));
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            mUri = Uri.fromFile(cropFile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // getPathFromUri gives an empty string when no path is found, so new File receives
                // an empty path rather than null.
                String url = getPathFromUri(mUri);
                intent.setDataAndType(Uri.fromFile(new File(url)), "image");
            } else {
                intent.setDataAndType(uri, "image");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mUri);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size);
        intent.putExtra("outputY", size);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Returning an empty string instead of null keeps new File(path) from throwing
     * NullPointerException in the gallery result branch.
     */
    private String getPathFromUri(Uri uri) {
        String path = FileUtils.getPath(this, uri);
        return path == null ? "" : path;
    }

    /**
     * Dispatches the results of this screen's own requests: 1 contact pick, 101 camera, 102
     * gallery, 103 crop, 104 closes the screen. Camera and gallery both lead to a 200-pixel crop
     * under 103, which uploads the avatar. Any exception along the way is caught and only printed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == 1) {
                if (resultCode == RESULT_OK) {
                    List<String> list = readContacts(data);
                    // readContacts puts the name first and numbers after it, so each number is
                    // added under that name. Example: [Home, 111, 222] adds 111 and 222, both
                    // under Home. Nothing is added while contactSelector is null.
                    if (list != null && list.size() != 0 && contactSelector != null) {
                        for (int i = 1; i < list.size(); i++) {
                            contactSelector.addContact(list.get(i), list.get(0));
                        }
                    }
                }
            } else if (requestCode == 101) {
                if (resultCode == RESULT_OK) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri uri = FileProvider.getUriForFile(this, FileUtils.getAuthority(), FileUtils.getInstance().getFile("/cache/tempHead.jpg"));
                        // Rebuilds the same content Uri from the file openCamera used. 200
                        // gives a 200 × 200 crop.
                        cropImage(uri, 103, 200);
                    } else {
                        // Before N the camera wrote to a plain file; the file Uri is built from
                        // tempHead.jpg only when that file exists.
                        File file = FileUtils.getInstance().exists("/cache/tempHead.jpg") ? FileUtils.getInstance().getFile("/cache/tempHead.jpg") : null;
                        Uri uri = Uri.fromFile(file);
                        cropImage(uri, 103, 200);
                    }
                }
            } else if (requestCode == 102) {
                if (resultCode == RESULT_OK) {
                    if (resultCode == RESULT_OK) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            Uri uri;
                            // On N and later the picked document is turned into a local path and
                            // wrapped by FileProvider; when that path is outside FileProvider's
                            // configured roots, getUriForFile throws IllegalArgumentException and
                            // the picker's own Uri is used instead.
                            File file = new File(getPathFromUri(data.getData()));
                            try {
                                uri = FileProvider.getUriForFile(this, FileUtils.getAuthority(), file);
                            } catch (IllegalArgumentException e) {
                                uri = data.getData();
                            }
                            cropImage(uri, 103, 200);
                        } else {
                            cropImage(data.getData(), 103, 200);
                        }
                    }
                }
            } else if (requestCode == 103) {
                if (resultCode == RESULT_OK) {
                    // The crop output is read by its fixed path through FileProvider, not through
                    // the cropFile field.
                    Uri uri = FileProvider.getUriForFile(this, FileUtils.getAuthority(), FileUtils.getInstance().getFile("/cache/tempCrop.jpg"));
                    Bitmap bm = null;
                    try {
                        bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    // The camera temp file is deleted whether or not decoding worked.
                    PathUtils.getInstance().delete("/cache/tempHead.jpg");
                    if (bm == null) {
                        ToastUtils.show(this, getString(R.string.tip_avatar_get_failed));
                        return;
                    }
                    final Bitmap source = bm;
                    // Scaling, PNG encoding and starting the upload run off the main thread;
                    // progress, views and toasts are updated through runOnUiThread.
                    new Thread() {
                        @Override
                        public void run() {
                            Bitmap bitmap = BitmapUtils.scale(source);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // PNG is lossless, so the quality value of 100 is ignored by
                            // Bitmap.compress.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                            final byte[] imgBytes = baos.toByteArray();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showProgressWithMessage(true, getString(R.string.tip_saving));
                                }
                            });
                            SimpleFuture future = deviceService.uploadAvatar(member == null ? device.getDeviceID() : member.getUID(), imgBytes, new ResponseCallback() {
                                @Override
                                public void onResponse(Exception exception, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String extra) {
                                    onResult(exception, asyncHttpResponse, code, (JSONObject) result, msg, extra);
                                }

                                // Progress is hidden on every path through onResult, including a
                                // non-null exception; toasts appear only when the exception is
                                // null.
                                public void onResult(Exception exception, AsyncHttpResponse asyncHttpResponse, int code, JSONObject jsonObject, final String msg, String extra) {
                                    if (null == exception) {
                                        if (code == 0) {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // On success the header shows the uploaded bytes
                                                    // themselves, so the new avatar appears without
                                                    // waiting for a reload.
                                                    avatarView.setImageBitmap(null == imgBytes ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_default_head) : BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length));
                                                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_avatar_upload_success));
                                                }
                                            });
                                        } else {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_avatar_uoload_failed));
                                                }
                                            });
                                        }
                                    }
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            showProgress(false);
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Exception e, AsyncHttpResponse response, int code, String err, String msg, String extra) {
                                    showProgress(false);
                                    ToastUtils.showError(DeviceInfoActivity2.this, err);
                                }
                            });
                            pendingRequests.add(future);
                        }
                    }.start();
                }
            } else if (requestCode == 104 && resultCode == RESULT_OK) {
                // A 104 result with RESULT_OK closes this screen too.
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server to locate the device; only code 0 gives feedback, and other codes just hide
     * progress.
     */
    private void sendLocate() {
        showProgress(true);
        deviceService.locate(member == null ? device.getDeviceID() : member.getUID(), new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code == 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_gps_send));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.showError(DeviceInfoActivity2.this, err);
            }
        });
    }

    /**
     * Asks the server to make the device findable in the same way; only code 0 shows the sent
     * toast.
     */
    private void sendFind() {
        showProgress(true);
        deviceService.find(member == null ? device.getDeviceID() : member.getUID(), new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code == 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_find_send));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.showError(DeviceInfoActivity2.this, err);
            }
        });
    }

    /**
     * When the user type is not 1 and AppUtils.getType() is 0, the listen screen is opened through
     * DeviceAdder and no request is sent; otherwise the server is asked to start listening and the
     * result code is toasted.
     */
    private void startListen(String uid) {
        if (UserGuideSp.getInstance().getUserType() != 1 && AppUtils.getType() == 0) {
            DeviceAdder.openListen(uid);
            return;
        }
        showProgress(true);
        DeviceApi.getInstance(this).listen(uid, new ResponseCallback() {

            @Override
            public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int code, Object result, String msg, String data) {
                onResult(e, asyncHttpResponse, code, (String) result, msg, data);
            }

            public void onResult(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String result, String msg, String data) {
                showProgress(false);
                if (code == 0) {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_listen_send));
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_AUDIO_GUARD_SUS");
                } else {
                    ToastUtils.show(DeviceInfoActivity2.this, getString(R.string.tip_listen_err));
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse source, int code, String err, String msg, String data) {
                showProgress(false);
                reloadDevice();
                ToastUtils.showError(DeviceInfoActivity2.this, err);
            }
        });
    }

    /**
     * CALL_TYPE_VOICE opens the voice call screen and any other value the video call screen; both
     * receive the device and isComingCall false.
     */
    private void startCall(int flag) {
        if (flag == CALL_TYPE_VOICE) {
            startActivity(new Intent(this, VoiceCallActivity.class).putExtra("device", device).putExtra("isComingCall", false));
        } else {
            startActivity(new Intent(this, VideoCallActivity.class).putExtra("device", device).putExtra("isComingCall", false));
        }

    }

    /**
     * Needs API 18, the first level with Bluetooth LE APIs. The first call binds DeviceBleService;
     * onServiceConnected stores the Messenger and calls back here with false, which skips the
     * address check and progress. With a Messenger the call toggles on DeviceDao's connection
     * state and arms an 8000 ms timeout.
     */
    private void bindBle(boolean isConnect) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ToastUtils.show(this, R.string.tip_device_ble_sup);
            return;
        }
        if (isConnect) {
            if (TextUtils.isEmpty(device.getBLE())) {
                ToastUtils.show(this, R.string.tip_device_ble_err);
                return;
            }
            showProgress(true);
        }
        if (null == bleMessenger) {
            bindService(new Intent(this, DeviceBleService.class), bleConnection, BIND_AUTO_CREATE);
        } else {
            if (DeviceDao.getInstance().isConnected(device.getBLE())) {
                disconnectBle();
            } else {
                sendBleConnect();
            }
            // If no reply reaches bleHandler within 8 s, this message fires and shows the
            // connection error; any earlier reply removes it.
            bleHandler.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 8000);
        }
    }

    /**
     * Sends MSG_CONNECT with the BLE address as obj and a reply Messenger on bleHandler, so the
     * service's state replies arrive there.
     */
    private void sendBleConnect() {
        if (null == bleMessenger || TextUtils.isEmpty(device.getBLE())) {
            ToastUtils.show(this, R.string.tip_device_ble_err);
        } else {
            try {
                Message msg = Message.obtain();
                msg.what = MSG_CONNECT;
                msg.replyTo = new Messenger(bleHandler);
                msg.obj = device.getBLE();
                bleMessenger.send(msg);
            } catch (RemoteException e) {
                LogUtils.debug(TAG, e.toString());
            }
        }
    }

    /**
     * Same message shape as sendBleConnect with MSG_DIS_CONNECT; here any exception from send is
     * caught and logged.
     */
    private void disconnectBle() {
        if (null == bleMessenger || TextUtils.isEmpty(device.getBLE())) {
            ToastUtils.show(this, R.string.tip_device_ble_err);
        } else {
            try {
                Message msg = Message.obtain();
                msg.what = MSG_DIS_CONNECT;
                msg.replyTo = new Messenger(bleHandler);
                msg.obj = device.getBLE();
                bleMessenger.send(msg);
            } catch (Exception e) {
                LogUtils.debug(TAG, e.toString());
            }
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so it runs there. Every
     * message first ends the progress and cancels the pending timeout. Connected and disconnected
     * update the BLE switch in settingAdapter, which exists in the full layout this path is
     * reached from.
     */
    private Handler bleHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            showProgress(false);
            removeMessages(MSG_CONNECT_TIMEOUT);
            switch (msg.what) {
                case MSG_STATE_CONNECTING:
                    LogUtils.debug(TAG, "连接中");
                    break;
                case MSG_STATE_CONNECTED:
                    LogUtils.debug(TAG, "连接成功");
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_BT_LOSE_SUS");
                    settingAdapter.setBleOn(true);
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_device_ble_open);
                    break;
                case MSG_STATE_DISCONNECTED:
                    LogUtils.debug(TAG, "断开连接");
                    settingAdapter.setBleOn(false);
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_device_ble_close);
                    break;
                case MSG_CONNECT_TIMEOUT:
                    ToastUtils.show(DeviceInfoActivity2.this, R.string.tip_device_ble_con_err);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * A service disconnect is ignored, so bleMessenger keeps its last value.
     */
    private ServiceConnection bleConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName comp) {
        }

        @Override
        public void onServiceConnected(ComponentName comp, IBinder binder) {
            // Storing the Messenger before calling bindBle(false) makes bindBle take the send
            // branch instead of binding again.
            bleMessenger = new Messenger(binder);
            bindBle(false);
        }
    };

    /**
     * Null until the service is bound; once set, bindBle sends messages directly instead of
     * binding.
     */
    private Messenger bleMessenger;

    /**
     * unbindService throws IllegalArgumentException when the connection was never bound, hence the
     * empty catch. Removing pending messages keeps the 8 s timeout from reaching a destroyed
     * screen.
     */
    @Override
    protected void onDestroy() {
        try {
            unbindService(bleConnection);
        } catch (Exception e) {
        }
        bleHandler.removeMessages(MSG_CONNECT_TIMEOUT);
        bleHandler.removeMessages(MSG_CONNECT);
        bleHandler.removeMessages(MSG_DIS_CONNECT);
        super.onDestroy();
    }

    /**
     * Returns null when the query gives no cursor, an empty list when it has no row, and otherwise
     * [display name, number, number…]. The phone query filters on the picked contact's _ID.
     */
    private List<String> readContacts(Intent data) {
        ContentResolver cr = getContentResolver();
        Cursor cursor = managedQuery(data.getData(), null, null, null, null);
        if (cursor == null) {
            return null;
        }
        List<String> arrContacts = new ArrayList<String>();
        if (cursor.moveToFirst()) {
            String contactId = cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts._ID));
            Cursor phone = cr.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
                            + contactId, null, null);
            arrContacts.add(cursor.getString(cursor
                    .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
            while (phone.moveToNext()) {
                String strPhoneNumber = phone
                        .getString(phone
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                // normalizePhone returns its input unchanged, so numbers are kept exactly as
                // stored in the contacts.
                strPhoneNumber = normalizePhone(strPhoneNumber);
                arrContacts.add(strPhoneNumber);
            }
        }
        return arrContacts;
    }

    /**
     * Forwards the result so EasyPermissions calls onPermissionsGranted or onPermissionsDenied on
     * this activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Permission request codes: 205 goes on to pickContact, 202 opens the camera, and 101 starts a
     * call whose type follows resId.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        if (requestCode == 205) {
            pickContact();
        } else if (requestCode == 101) {
            if (resId == R.string.ctrl_device_voice) {
                startCall(CALL_TYPE_VOICE);
            } else if (resId == R.string.ctrl_device_call) {
                startCall(CALL_TYPE_VIDEO);
            }
        } else if (requestCode == 202) {
            openCamera(101);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {

    }

    /**
     * Called after failures to pull the server state back; it does nothing until initViews has
     * run, and uses the same member-first id as the requests.
     */
    private void reloadDevice() {
        if (null != nicknameView) {
            loadDevice(member == null ? device.getDeviceID() : member.getUID());
        }
    }

    private String normalizePhone(String phone) {
        return phone;
    }

    private static final String TAG = "DeviceInfoActivity2";
    // States reported back by DeviceBleService
    private static final int MSG_STATE_CONNECTING = 1;
    private static final int MSG_STATE_CONNECTED = 2;
    private static final int MSG_STATE_DISCONNECTED = 3;
    // Commands sent to DeviceBleService
    private static final int MSG_CONNECT = 100;
    private static final int MSG_DIS_CONNECT = 101;
    /**
     * Posted by bindBle to bleHandler itself, not sent to the service.
     */
    private static final int MSG_CONNECT_TIMEOUT = 104;
    /**
     * Values passed to startCall to choose the voice or the video call screen.
     */
    private static final int CALL_TYPE_VOICE = 0;
    private static final int CALL_TYPE_VIDEO = 1;
    /**
     * Index into profileNames used when the device has no profile (0), i.e. the second entry.
     */
    private static final int DEFAULT_PROFILE_INDEX = 1;
}
