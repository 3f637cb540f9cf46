/*
 * Starts a WeChat or Alipay payment from a server response and turns each outcome into one
 * callback carrying the order number, channel, status and message. setup must run first, because
 * every path uses the stored activity, success message and callback. handlePayResponse keeps the
 * order number and then branches. WeChat replies arrive as a PAY_DONE broadcast caught by
 * PayReceiver, and Alipay replies come from a worker thread through the main-looper handler; both
 * end in dispatchResult. showResult and showResultDialog present a message to the user, and
 * unregister releases the receiver.
 */
package com.alreza.common.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.alreza.common.AppRecord;
import com.alreza.common.R;
import com.alreza.common.dialog.DialogBuilder;
import com.alreza.common.model.PayResultParser;

import java.util.Map;

import org.json.JSONObject;

public class PayUtil {

    private Activity activity;
    private PayReceiver receiver;
    private PayResultCallback resultCallback;
    /**
     * Taken from the BNO field of the latest response and passed to every callback until the next
     * response replaces it.
     */
    private String orderNo;
    private String successMessage;

    public PayUtil setup(Activity activity, String successMessage, PayResultCallback callback) {
        this.activity = activity;
        this.successMessage = successMessage;
        this.resultCallback = callback;
        return this;
    }

    /**
     * payType 1 means WeChat and uses rst itself; any other value means Alipay, using the order
     * string stored under the Alipay key.
     */
    public void handlePayResponse(int payType, JSONObject rst) {
        orderNo = rst.optString("BNO");
        if (payType == 1) {
            payWechat(rst);
        } else {
            String str = rst.optString("Alipay");
            LogUtils.d("Alipay", str);
            payAlipay(str);
        }
    }

    /**
     * With buy true the activity finishes: at once after the toast, or when a dialog button is
     * pressed.
     */
    public void showResult(boolean dialog, String msg, boolean buy) {
        if (dialog) {
            showResultDialog(msg, buy);
        } else {
            ToastUtils.show(activity, msg);
            if (buy) {
                activity.finish();
            }
        }
    }

    /**
     * Runs on the main looper, so the Alipay result produced on a worker thread is parsed and
     * dispatched on the main thread as channel 2.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    PayResultParser parser = new PayResultParser((Map<String, String>) msg.obj);
                    String resultInfo = parser.getResultStatus();
                    dispatchResult(2, resultInfo);
                    break;
            }
        }
    };

    /**
     * payV2 returns only when the Alipay flow ends, so it runs on a new thread and hands its
     * result map to the handler as message what 1.
     */
    private void payAlipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                Log.i("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * The receiver is registered before sendReq so the reply broadcast is not missed. Each call
     * first unregisters the receiver of an earlier call, so one broadcast reaches one receiver.
     */
    private void payWechat(JSONObject rst) {
        unregister();
        receiver = new PayReceiver();
        IntentFilter intentFilter = new IntentFilter("PAY_DONE");
        activity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);

        IWXAPI msgApi = WXAPIFactory.createWXAPI(activity, AppRecord.wechatAppId);

        try {
            // A response without retcode becomes a PayReq, one with retcode shows its retmsg, and
            // null shows a server error; the receiver stays registered in every case.
            if (rst != null) {
                if (rst != null && !rst.has("retcode")) {
                    LogUtils.d("PAY", rst.toString());
                    PayReq req = new PayReq();
                    req.appId = AppRecord.wechatAppId;
                    // A missing field makes getString throw JSONException, which the catch shows
                    // as a toast before any request is sent.
                    req.partnerId = rst.getString("partnerid");
                    req.prepayId = rst.getString("prepayid");
                    req.nonceStr = rst.getString("noncestr");
                    req.timeStamp = rst.getString("timestamp");
                    req.packageValue = rst.getString("package");
                    req.sign = rst.getString("sign");
                    msgApi.sendReq(req);
                } else {
                    LogUtils.error("PAY_GET", "返回错误" + rst.getString("retmsg"));
                    ToastUtils.show(activity, "返回错误" + rst.getString("retmsg"));
                }
            } else {
                LogUtils.error("PAY_GET", "服务器请求错误");
                ToastUtils.show(activity, "服务器请求错误");
            }
        } catch (Exception e) {
            LogUtils.d("PAY_GET", "异常：" + e.getMessage());
            ToastUtils.show(activity, "异常：" + e.getMessage());
        }
    }

    /**
     * A missing errCode extra reads as -1, which dispatchResult reports as a failure.
     */
    public class PayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            int rst = intent.getIntExtra("errCode", -1);
            dispatchResult(1, String.valueOf(rst));
        }

    }

    // 显示第三方支付结果
    private void showResultDialog(String msg, final boolean isOpenVip) {
        // Nothing is shown when the activity is null or finishing; otherwise the receiver is
        // released before the dialog appears.
        if (activity != null && !activity.isFinishing()) {
            unregister();
            // The dialog is not cancelable, so only a button closes it, and either button finishes
            // the activity when isOpenVip is true.
            final DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(activity.getString(isOpenVip ? R.string.tip_vip_open_vip_sus : R.string.tips))
                    .setMessage(msg)
                    .setPositiveText(activity.getString(isOpenVip ? R.string.common_ctrl_i_know : R.string.ctrl_ok))
                    .setCancelable(false)
                    .setOnDialogClickListener(new DialogBuilder.DialogClickListener() {
                        @Override
                        public void onNegativeClick(DialogBuilder builder) {
                            builder.dismiss();
                            if (isOpenVip)
                                activity.finish();
                        }

                        @Override
                        public void onPositiveClick(DialogBuilder builder) {
                            builder.dismiss();
                            if (isOpenVip)
                                activity.finish();
                        }
                    });
            Dialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Statuses are 1 for success with successMessage, 0 for cancel, and -1 for failure with the
     * raw code appended. Channel 2 compares Alipay strings (9000, 6001), while other channels
     * parse an int (0, -2). Example: WeChat code -1 gives status -1 and the fail text followed by
     * -1.
     */
    private String dispatchResult(int channel, String errCode) {
        String msg;
        int code = 0;
        if (channel == 2) {
            if (TextUtils.equals(errCode, "9000")) {
                code = 1;
                msg = successMessage;
            } else if (TextUtils.equals(errCode, "6001")) {
                msg = activity.getString(R.string.tip_price_pay_cancal);
            } else {
                code = -1;
                msg = activity.getString(R.string.tip_price_pay_fail) + errCode;
            }
        } else {
            // The only channel 1 caller passes String.valueOf(int), so parseInt does not fail
            // here.
            int result = Integer.parseInt(errCode);
            if (result == 0) {
                code = 1;
                msg = successMessage;
            } else if (result == -2) {
                msg = activity.getString(R.string.tip_price_pay_cancal);
            } else {
                code = -1;
                msg = activity.getString(R.string.tip_price_pay_fail) + errCode;
            }
        }
        if (resultCallback != null) {
            resultCallback.onPayResult(orderNo, channel, code, msg);
        }
        return msg;
    }

    public void unregister() {
        // Does nothing before the first WeChat payment; exceptions from unregistering, such as for
        // a receiver already removed, are caught and printed.
        if (receiver != null) {
            try {
                activity.unregisterReceiver(receiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public interface PayResultCallback {

        /**
         * channel is 1 for WeChat and 2 for Alipay; status is 1, 0 or -1 as set by dispatchResult.
         */
        void onPayResult(String orderNo, int channel, int status, String result);

    }


}
