/*
 * Starts the scanner for a result, then turns the returned text into actions on devices, friends
 * or groups. handleActivityResult branches on the returned code: barcodes are checked by length or
 * by a check digit, text with the group prefix is split into key=value pairs, text with the device
 * prefix yields an IMEI or MEID, and other text of at most 16 characters is taken as a device id.
 * Device and friend results go to DeviceAdder through submitResult, with the groupId stored by
 * startCaptureFrom, so that call must come first. Group links instead call the join API, which
 * announces success on the event bus and through the callback.
 */
package com.alreza.common.zxing;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.R;
import com.alreza.common.device.DeviceAdder;
import com.alreza.common.event.group.GroupJoinEvent;
import com.alreza.common.group.GroupApi;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CapturePresenter {
    public enum AUTH {FRIEND, DEVICE}

    private int resultType = 0;
    private int fromType;
    private String groupId;
    /**
     * Reused by every scan. The barcode branches write only params[0], so params[1] and params[2]
     * keep whatever an earlier scan left in them.
     */
    private String[] params = new String[3];

    private Activity activity;
    private CaptureCallback callback;
    private AUTH authType;

    public interface CaptureCallback {
        void onDone();
    }

    public CapturePresenter(Activity activity, CaptureCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void startCaptureFrom(String groupId, int fromType) {
        this.fromType = fromType;
        this.groupId = groupId;
        Intent intent = new Intent(activity, CaptureActivity.class);
        intent.putExtra("GID", groupId);
        intent.putExtra("fromType", fromType);
        // Request code 10000 must match the check in handleActivityResult.
        activity.startActivityForResult(intent, 10000);
    }

    public void startCapture(String groupId) {
        // Uses fromType 100, which the scan screen maps to no page name.
        startCaptureFrom(groupId, 100);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 10000) {
            String text = data.getStringExtra("result");
            int code = data.getIntExtra("code", 0);
            resultType = 0;
            if (code == 1) {
                resultType = 1;
                // A barcode 14 or 15 characters long is sent as-is; any other length must pass
                // isValidCheckDigit and is sent without its last character.
                if (text.length() == 14 || text.length() == 15) {
                    params[0] = text;
                    submitResult(params, 1);
                } else {
                    if (isValidCheckDigit(text)) {
                        params[0] = text.substring(0, text.length() - 1);
                        submitResult(params, 1);
                    } else {
                        ToastUtils.show(activity, activity.getString(R.string.tip_codebar_err));
                    }
                }
            } else {
                if (text.startsWith("https://api.qrcode.example/g")) { // 群组
                    // Skips the first 29 characters and splits the rest on "&". Fewer than three
                    // pieces means the text is rejected.
                    String[] info = text.substring(Math.min(29, text.length())).split("&");
                    if (info == null || info.length < 3) {
                        ToastUtils.show(activity, activity.getString(R.string.tip_qr_err));
                        return;
                    }

                    boolean isGroup = false;

                    String uid = "";
                    String gid = "";
                    String date = "";
                    String sign = "";

                    // Keys are matched with contains and in this order, so a piece that contains
                    // "Date" anywhere counts as the date; for a repeated key, the last piece wins.
                    for (String s : info) {
                        if (s.contains("Date")) {
                            date = s.replace("Date=", "");
                        } else if (s.contains("GID")) {
                            isGroup = true;
                            gid = s.replace("GID=", "");
                        } else if (s.contains("UID")) {
                            uid = s.replace("UID=", "");
                        } else if (s.contains("Sign")) {
                            sign = s.replace("Sign=", "");
                        }
                    }

                    // The presence of a GID makes it a group join; without one, UID, Date and Sign
                    // are submitted as a friend request with type 0.
                    if (isGroup) {
                        // Date must parse as a long, otherwise the text is rejected.
                        long dateValue;
                        try {
                            dateValue = Long.valueOf(date);
                        } catch (NumberFormatException e) {
                            ToastUtils.show(activity, activity.getString(R.string.tip_qr_err));
                            return;
                        }
                        joinGroup(gid, dateValue, sign);
                    } else {
                        authType = AUTH.FRIEND;
                        params[0] = uid;
                        params[1] = date;
                        params[2] = sign;
                        submitResult(params, 0);
                    }

                } else if (text.startsWith("https://api.qrcode.example/d")) { // 设备
                    String[] info = text.substring(Math.min(29, text.length())).split("&");
                    authType = AUTH.DEVICE;
                    params[0] = "";
                    // The last piece that contains IMEI= or MEID= supplies the device id; with no
                    // match it stays "".
                    for (String inf : info) {
                        if (inf.contains("IMEI=")
                                || inf.contains("MEID=")) {
                            params[0] = inf.replaceAll("IMEI=|MEID=", "");
                        }
                    }
                    if (TextUtils.isEmpty(params[0])) {
                        params[0] = "";
                    }
                    params[1] = "0";
                    params[2] = "";
                    submitResult(params, 1);
                } else { // 不超过16个字符则默认为设备ID
                    if (text.length() <= 16) {
                        authType = AUTH.DEVICE;
                        params[0] = text;
                        params[1] = "0";
                        params[2] = "";
                        submitResult(params, 1);
                    } else {
                        ToastUtils.show(activity, activity.getResources().getString(R.string.tip_qr_err));
                    }

                }
            }
        }
    }

    private void submitResult(String[] result, int type) {
        // 服务调用
        DeviceAdder.handleScanResult(result, groupId, type);
    }

    /**
     * Calls the join API with the scanned group id, date and sign; a failure shows the server's
     * error message as a toast.
     */
    private void joinGroup(String groupId, long date, String sign) {
        GroupApi.getInstance(activity).joinGroup(groupId, date, sign,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(Exception ex,
                                           AsyncHttpResponse source, int status,
                                           Object data, String msgId, String msg) {
                        onJoinResult(ex, source, status, (JSONObject) data, msgId, msg);
                    }

                    public void onJoinResult(Exception ex,
                                             AsyncHttpResponse source, int status,
                                             JSONObject data, String msgId, String msg) {
                        // Only status 0 gives feedback. Any other status in a response is ignored.
                        if (status == ResponseCallback.OK) {
                            MobclickAgent.onEvent(activity, "V6_ACTION_JOIN_GROUP_SUS");
                            ToastUtils.show(activity, activity.getString(R.string.tip_join_sus));
                            EventBus.getDefault().post(new GroupJoinEvent(groupId, "0"));
                            if (callback != null)
                                callback.onDone();
                        }
                    }

                    @Override
                    public void onFailure(Exception ex,
                                        AsyncHttpResponse source, int status,
                                        String errorMsg, String errorCode, String rawResponse) {
                        ToastUtils.show(activity, errorMsg + " ");
                    }
                });
    }

    /**
     * Adds the character codes of every character except the last, then compares that sum modulo
     * 10 with the last character's numeric value. For "129", '1' + '2' = 49 + 50 = 99, and 99 % 10
     * = 9, which matches '9', so it returns true. Empty or null input returns false.
     */
    private boolean isValidCheckDigit(String codeStr) {
        if (TextUtils.isEmpty(codeStr)) return false;
        boolean flag = true;
        char[] code = codeStr.toCharArray();
        int sum = 0;
        for (int i = 0; i < code.length - 1; i++) {
            sum += code[i];
        }
        if (sum % 10 != Character.getNumericValue(code[code.length - 1])) {
            flag = false;
        }
        return flag;
    }


}
