/*
 * Shows one scanned or looked-up code for confirmation and, on the bind button, either adds that
 * code's user to a group or binds it as a device. start packs a three-element array, a group id
 * and a type into the intent. onResume reads them back and fills the views each time, unless a
 * group choice has just returned. refreshBindButton enables the button only when the shown number
 * and group id (and, for devices, a name) are filled in. onBindClick sends one of three requests:
 * addMember through GroupApi, bindDevice with a group, or bindDeviceToUser without one under the
 * GZXJ app code. On success each path posts a GroupJoinEvent and finishes; a device already bound
 * on the group-less path offers to send requestBind instead.
 */
package com.alreza.main.ui.menu.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.AppRecord;
import com.alreza.common.group.GroupApi;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.db.dao.ContactDao;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.event.group.GroupJoinEvent;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.RouteUtil;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.zxing.CapturePresenter;
import com.alreza.main.R;
import com.alreza.main.api.device.DeviceService;

import java.net.URLDecoder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Route(path = "/main/scanSus")
public class ScanSusActivity extends BaseMeActivity {

    /**
     * onResume reads the extras "value", "gid" and "type" back. start always puts fromId as false,
     * so success analytics from this entry count as the scan path.
     */
    public static void start(Activity activity, String[] valueStr, String gId, int type) {
        activity.startActivity(new Intent(activity, ScanSusActivity.class)
                .putExtra("value", valueStr)
                .putExtra("gid", gId)
                .putExtra("type", type)
                .putExtra("fromId", false));
    }

    private TextView groupNameText;

    private String groupId;
    /**
     * Set when a group choice comes back through onActivityResult, so that the next onResume keeps
     * the chosen group instead of reloading the extras. Only onNewIntent clears it.
     */
    private boolean resultReturned;

    /**
     * Index 0 is the shown number (a user id or an IMEI) and index 1 must parse as a long for
     * addMember. Index 2 is passed through as the last add-member argument. V2AddByIdActivity
     * fills indexes 1 and 2 with "0" and "".
     */
    private String[] scanResult;
    /**
     * 0 means member mode and any other value means device mode. It is read from the "type" extra
     * with a default of 0.
     */
    private int type;

    private LinearLayout userContainer;
    private ImageView avatarView;
    private TextView numberText;
    private TextView bindButton;
    private EditText nameInput;
    private EditText phoneInput;

    private CapturePresenter capturePresenter;
    /**
     * Chooses between the ID and scan variants of the success analytics event in both bindDevice
     * and addMember.
     */
    private boolean fromId = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated into the base class's container before initViews runs,
        // or every findViewById there returns null.
        LayoutInflater.from(this).inflate(R.layout.activity_scan_sus, container);
        initViews();
    }

    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent makes the onResume that follows read the new extras instead of the first
        // launch's. Clearing the flag lets that onResume run in full even after an earlier group
        // choice.
        setIntent(intent);
        resultReturned = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onActivityResult runs before onResume. Rereading "gid" here would overwrite the group id
        // that was just chosen.
        if (resultReturned) {
            return;
        }
        resultReturned = false;
        groupId = getIntent().getStringExtra("gid");
        type = getIntent().getIntExtra("type", 0);
        scanResult = (String[]) getIntent().getCharSequenceArrayExtra("value");
        fromId = getIntent().getBooleanExtra("fromId", false);
        // type 0 adds a member, any other type binds a device
        if (type == 0) {
            bindButton.setText(R.string.main_tip_scan_sus_confirm_add);
            avatarView.setImageResource(R.drawable.main_icon_scan_member);
            userContainer.setVisibility(View.GONE);
        } else {
            avatarView.setImageResource(R.drawable.main_icon_scan_device);
            userContainer.setVisibility(View.VISIBLE);
            nameInput.addTextChangedListener(textWatcher);
            phoneInput.addTextChangedListener(textWatcher);
        }
        if (!TextUtils.isEmpty(groupId)) {
            groupNameText.setText(ContactDao.getInstance().getGroupName(groupId));
        }
        // The number label is filled only when the array has exactly three elements. Otherwise it
        // keeps its previous text, and if that text is empty refreshBindButton keeps the button
        // disabled.
        if (scanResult != null && scanResult.length == 3) {
            numberText.setText(scanResult[0]);
        }
        
        //该版本的组id直接使用appCode
        if ("GZXJ".equals(AppRecord.appCode) && TextUtils.isEmpty(groupId)){
            groupId = AppRecord.appCode;
        }
        
        // Runs last so that it sees groupId, scanResult and the number label as just set.
        refreshBindButton();
    }

    private void initViews() {
        // Created once and reused by onScanClick and onActivityResult; onActivityResult needs it
        // to be non-null.
        capturePresenter = new CapturePresenter(this, null);
        titleView.setText(R.string.ctrl_add);
        userContainer = findViewById(R.id.ll_user);
        avatarView = findViewById(R.id.iv_img);
        numberText = findViewById(R.id.tv_num);
        groupNameText = findViewById(R.id.tv_group_name);
        bindButton = findViewById(R.id.tv_bind);
        nameInput = findViewById(R.id.et_name);
        phoneInput = findViewById(R.id.et_phone);

        // groupId has not yet been read from the extras here. This value lasts only until onResume
        // reassigns it and repeats the same fallback.
        if ("GZXJ".equals(AppRecord.appCode)) {
            findViewById(R.id.ll_group).setVisibility(View.GONE);
            
            if (TextUtils.isEmpty(groupId)) {
                groupId = AppRecord.appCode;
            }
        }

        findViewById(R.id.iv_scan).setOnClickListener(this::onScanClick);
        findViewById(R.id.ll_group).setOnClickListener(this::onGroupClick);
        bindButton.setOnClickListener(this::onBindClick);
    }


    private void onScanClick(View v) {
        // Starts a new capture with the current group id and type 0. The capture result is handled
        // by capturePresenter in onActivityResult.
        capturePresenter.startCaptureFrom(groupId,0);
    }

    private void onGroupClick(View v) {
        DeviceAdder.chooseGroup(this, 3, getString(R.string.tip_choose_group), 1);
    }

    /**
     * Type 0 adds a member. Device mode calls bindDeviceToUser, which sends no group, under the
     * GZXJ app code, and bindDevice with groupId otherwise. The trimmed number label, not
     * scanResult[0], is sent as the IMEI.
     */
    private void onBindClick(View v) {
        if (type == 0) {
            addMember();
        }else {
            if ("GZXJ".equals(AppRecord.appCode)) {
                bindDeviceToUser(numberText.getText().toString().trim());
            }else {
                bindDevice(numberText.getText().toString().trim());
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result goes to the capture presenter first, including a group choice. After that,
        // request code 1 with RESULT_OK is read as a group choice with the extras GID and GNAME.
        capturePresenter.handleActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1  && resultCode == Activity.RESULT_OK) {
            // onResume runs after this and sees the flag, so it leaves the new group id alone.
            resultReturned = true;

            //该版本不需要选择组，所以组id不变
            if (!"GZXJ".equals(AppRecord.appCode)) {
                groupId = intent.getStringExtra("GID");
            }
            // The name label is updated even under GZXJ, where the group row is hidden and groupId
            // stays the same.
            groupNameText.setText(intent.getStringExtra("GNAME"));
            refreshBindButton();
        }
    }

    @Override
    public void onFunctionClick() {

    }

    /**
     * Member mode needs the shown number, a group id and a non-empty scanResult[0]. Device mode
     * also needs a non-empty trimmed name, and the phone is never required. Example: in device
     * mode with a number and a group but an empty name, the button stays disabled until typing a
     * name fires textWatcher.
     */
    private void refreshBindButton() {
        if (type == 0) {
            setBindEnabled(!TextUtils.isEmpty(numberText.getText().toString().trim()) && !TextUtils.isEmpty(groupId) && scanResult != null && !TextUtils.isEmpty(scanResult[0]));
        } else {
            setBindEnabled(!TextUtils.isEmpty(numberText.getText().toString().trim()) && !TextUtils.isEmpty(nameInput.getText().toString().trim()) && !TextUtils.isEmpty(groupId) && scanResult != null && !TextUtils.isEmpty(scanResult[0]));
        }
    }

    /**
     * Both the enabled state and clickability are toggled, so a disabled button ignores taps.
     */
    private void setBindEnabled(boolean enabled) {
        bindButton.setEnabled(enabled);
        bindButton.setClickable(enabled);
    }

    private void bindDevice(String imei) {
        updateProgress(false, true, "");
        // Sends the group id, IMEI, trimmed phone and trimmed name. The callbacks check
        // isFinishing first, so a screen that is closing shows no toast and saves nothing.
        DeviceService.getInstance(this).bindDevice(groupId, imei, phoneInput.getText().toString().trim(), nameInput.getText().toString().trim(), new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object resultObj, String msgId, String msg) {
                handleBindResult(e, response, resultCode, (DeviceModel) resultObj, msgId, msg);
            }

            public void handleBindResult(Exception e, AsyncHttpResponse response, int resultCode, DeviceModel deviceModel, String msgId, String msg) {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                // Result code 0 is success. The device is saved locally under groupId, and the
                // GroupJoinEvent makes the add screens that subscribe to it close before this one
                // finishes. Any other code shows a generic failure toast.
                if (resultCode == 0) {
                    MobclickAgent.onEvent(ScanSusActivity.this, "V6_ACTION_ADD_DEVICE_SUS");
                    MobclickAgent.onEvent(ScanSusActivity.this, fromId ? "V6_ACTION_ADD_ID_DEVICE_SUS" : "V6_ACTION_ADD_SCAN_DEVICE_SUS");

                    ToastUtils.show(ScanSusActivity.this, getString(R.string.tip_bind_completed));
                    DeviceAdder.saveDevice(deviceModel, groupId);
                    EventBus.getDefault().post(new GroupJoinEvent(groupId, deviceModel.getDeviceID()));
                    finish();
                } else {
                    ToastUtils.show(ScanSusActivity.this, getString(R.string.tip_bind_failed));
                }
            }

            @Override
            public void onFailure(Exception error, AsyncHttpResponse response, int statusCode, String errorMsg, String errorCode, String rawResponse) {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                // Transport or server failures show the message supplied with the failure.
                ToastUtils.show(ScanSusActivity.this, errorMsg);
            }
        });
    }

    private void bindDeviceToUser(String imei) {
        updateProgress(false, true, "");
        // Under GZXJ no group id is sent. On success the stack is cleared back to the Main class,
        // resolved by name, and the event carries an empty group id.
        DeviceService.getInstance(this).bindDeviceWithoutGroup(imei, phoneInput.getText().toString().trim(), nameInput.getText().toString().trim(), new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object resultObj, String msgId, String msg) {
                handleBindResult(e, response, resultCode, (DeviceModel) resultObj, msgId, msg);
            }

            public void handleBindResult(Exception e, AsyncHttpResponse response, int resultCode, DeviceModel deviceModel, String msgId, String msg) {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                if (resultCode == 0) {
                    ToastUtils.show(ScanSusActivity.this, getString(R.string.tip_bind_completed));
                    Intent intent = new Intent(ScanSusActivity.this, RouteUtil.classForName("com.alreza.xiaojian.ui.Main"));
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above an existing Main
                    // instance, so the add screens do not stay under it.
                    startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    EventBus.getDefault().post(new GroupJoinEvent("", deviceModel.getDeviceID()));
                    finish();
                } else {
                    ToastUtils.show(ScanSusActivity.this, getString(R.string.tip_bind_failed));
                }
            }

            @Override
            public void onFailure(Exception error, AsyncHttpResponse response, int statusCode, String errorMsg, String errorCode, String rawResponse) {
                if (isFinishing()) {
                    return;
                }
                showProgress(false);
                // 3: the device is already bound
                switch (statusCode){
                    case 3:
                        showAlreadyBoundDialog(imei);
                        break;
                    default:
                        // Every status other than 3 shows the failure message as a toast.
                        ToastUtils.show(ScanSusActivity.this, errorMsg + " ");
                        break;
                }
            }
        });
    }

    /**
     * Attached only in device mode. Any edit to the name or phone field re-checks the bind button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            refreshBindButton();
        }
    };


    /**
     * Sends the add-member request. scanResult must hold three elements; a non-numeric second
     * element is refused as not a code of this app before any request.
     */
    public void addMember() {
        long date;
        try {
            // Long.valueOf also throws NumberFormatException for null or "", so those take the
            // same error path. "0", as sent by V2AddByIdActivity, parses to 0.
            date = Long.valueOf(scanResult[1]);
        } catch (NumberFormatException e) {
            ToastUtils.show(this, getString(com.alreza.common.R.string.tip_qr_err));
            return;
        }
        showProgressWithMessage(true, getString(com.alreza.common.R.string.tip_adding));

        // Sends the group id, scanResult[0] as the id to add, the parsed number and scanResult[2].
        GroupApi.getInstance(this).addMember(groupId, scanResult[0], date, scanResult[2], new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object resultObj, String msgId, String msg) {
                handleAddResult(e, response, resultCode, (JSONObject) resultObj, msgId, msg);
            }

            public void handleAddResult(Exception e, AsyncHttpResponse response, int resultCode, JSONObject jsonObj, String msgId, String msg) {
                showProgress(false);
                // A result code other than 0 or ERROR_SERVER only hides the progress.
                if (resultCode == 0) {
                    MobclickAgent.onEvent(ScanSusActivity.this, "V6_ACTION_ADD_MEMBER_SUS");
                    MobclickAgent.onEvent(ScanSusActivity.this, fromId ? "V6_ACTION_ADD_ID_MEMBER_SUS" : "V6_ACTION_ADD_SCAN_MEMBER_SUS");

                    ToastUtils.show(ScanSusActivity.this, getString(com.alreza.common.R.string.tip_add_success));
                    // The event carries the added id, scanResult[0], so the add screens close;
                    // then the main page opens anew in place of the one below the add screens.
                    EventBus.getDefault().post(new GroupJoinEvent(groupId, scanResult[0]));
                    startActivity(new Intent(ScanSusActivity.this, RouteUtil.classForPath("/main/page")).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                    finish();
                } else if (resultCode == ResponseCallback.ERROR_SERVER) {
                    try {
                        ToastUtils.show(ScanSusActivity.this, URLDecoder.decode(response.headers().get("err"), "UTF-8"));
                    } catch (Exception ex) {
                        ToastUtils.show(ScanSusActivity.this, getString(com.alreza.common.R.string.tip_qr_str_invite_fail));
                    }
                }
            }

            @Override
            public void onFailure(Exception error, AsyncHttpResponse response, int statusCode, String errorMsg, String errorCode, String rawResponse) {
                showProgress(false);
                ToastUtils.show(ScanSusActivity.this, errorMsg + " ");
            }
        });
    }
    
    /**
     * OK sends a bind request for the same IMEI. Cancel only closes the dialog, and the screen
     * stays open.
     */
    private void showAlreadyBoundDialog(final String imei){
        new DialogBuilder(this)
                .setTitle(getString(R.string.tips))
                .setMessage(getString(R.string.xj_tip_device_has_bind))
                .setNegativeText(getString(R.string.ctrl_cancel))
                .setPositiveText(getString(R.string.ctrl_ok))
                .setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                    @Override
                    public void onPositiveClick(DialogBuilder dialog) {
                        dialog.dismiss();
                        sendBindRequest(imei);
                    }

                    @Override
                    public void onNegativeClick(DialogBuilder dialog) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }
    
    /**
     * handleSendResult ignores resultCode, so any success callback shows the "request sent" toast
     * and returns to Main. Only onFailure leaves the screen open.
     */
    private void sendBindRequest(String imei){
        showProgress(true);
        DeviceService.getInstance(this).requestBind(imei, new ResponseCallback() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int resultCode, Object resultObj, String msgId, String msg) {
                handleSendResult(e, response, resultCode, (JSONObject) resultObj, msgId, msg);
            }

            public void handleSendResult(Exception e, AsyncHttpResponse response, int resultCode, JSONObject jsonObject, String msgId, String msg) {
                showProgress(false);
                ToastUtils.show(ScanSusActivity.this, R.string.xj_tip_has_send_ask);
                Intent intent = new Intent(ScanSusActivity.this, RouteUtil.classForName("com.alreza.xiaojian.ui.Main"));
                startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            }

            @Override
            public void onFailure(Exception error, AsyncHttpResponse response, int statusCode, String errorMsg, String errorCode, String rawResponse) {
                showProgress(false);
                ToastUtils.show(ScanSusActivity.this, errorMsg + " ");
            }
        });
    }
}
