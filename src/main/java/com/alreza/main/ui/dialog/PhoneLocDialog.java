/*
 * Dialog that takes a phone number or a name and sends a locate request through ApiClient. The
 * click listener switches the input mode and stores it in type (1 phone, 2 QQ, 3 WeChat), which
 * both the request and its reply handler read; initView starts in phone mode with the mode list
 * hidden. On OK the trimmed text is sent, and a successful reply either shows a sent toast or
 * opens a share built from the server's Share text and Url. Progress is shown and hidden only when
 * the context is a BaseActivity.
 */
package com.alreza.main.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.api.client.ApiClient;
import com.alreza.common.base.BaseActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ShareUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;
import com.alreza.main.ui.function.redpacket.RedPacketActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class PhoneLocDialog extends Dialog {

    /**
     * Kept so callbacks can show toasts, start activities and share after the dialog has closed.
     */
    private Context context;
    private LinearLayout wayLayout;
    private LinearLayout inputLayout;
    private EditText valueEdit;

    /**
     * Read once when the request is built and again when its reply arrives, so the reply is
     * handled for the mode the request was sent with only if type is not changed in between.
     */
    private int type;
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Each mode button hides the mode list, shows the input row and sets type; only the
            // phone branch limits input to unsigned whole numbers with DigitsKeyListener(false,
            // false).
            if (v.getId() == R.id.tv_qq) {
                valueEdit.setHint(R.string.tip_input_name_edit);
                wayLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                type = 2;
            } else if (v.getId() == R.id.tv_weichat) {
                valueEdit.setHint(R.string.tip_input_name_edit);
                wayLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                type = 3;
            } else if (v.getId() == R.id.tv_phone) {
                valueEdit.setHint(R.string.tip_phone_loc_value_phone);
                valueEdit.setKeyListener(new DigitsKeyListener(false, false));
                wayLayout.setVisibility(View.GONE);
                inputLayout.setVisibility(View.VISIBLE);
                type = 1;
            } else if (v.getId() == R.id.tv_red) {
                context.startActivity(new Intent(context, RedPacketActivity.class));
            } else if (v.getId() == R.id.cancel) {
                dismiss();
            } else if (v.getId() == R.id.ok) {
                dismiss();
                String content = valueEdit.getText().toString().trim();
                if (!TextUtils.isEmpty(content)) {
                    sendLocateRequest(content);
                } else {
                    ToastUtils.show(context, context.getString(R.string.tip_phone_loc_not_emty));
                }
            }
        }
    };

    /**
     * Result listener for the QQ share: completion and error each show a toast when context is
     * set, and cancel does nothing.
     */
    private IUiListener uiListener = new IUiListener() {
        @Override
        public void onComplete(Object o) {
            if (context != null)
                ToastUtils.show(context, context.getString(R.string.tip_ctrl_ok));
        }

        @Override
        public void onError(UiError uiError) {
            if (context != null)
                ToastUtils.show(context, context.getString(R.string.tip_ctrl_no));
        }

        @Override
        public void onCancel() {

        }
    };

    /**
     * The view is built in the constructor, so the dialog is ready to show as soon as it is
     * created.
     */
    public PhoneLocDialog(Context context) {
        super(context, R.style.DefaultDialog);
        this.context = context;
        initView();
    }

    public void initView() {
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_phone_qq_weichat_loc);

        Window dialogWindow = getWindow();
        Display d = dialogWindow.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        //设置宽度
        lp.width = (int) (d.getWidth() * 0.8); // 宽度为屏幕宽度的80%
        // The width is 80% of the screen width, e.g. 576 px on a 720 px wide display, with the
        // window centred.
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        wayLayout = (LinearLayout) findViewById(R.id.ll_way);
        inputLayout = (LinearLayout) findViewById(R.id.ll_input);
        valueEdit = (EditText) findViewById(R.id.et_value);
        // Starts in phone mode: digit-only input, input row visible, mode list hidden, type 1.
        valueEdit.setHint(R.string.tip_phone_loc_value_phone);
        valueEdit.setKeyListener(new DigitsKeyListener(false, false));
        wayLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        type = 1;

        findViewById(R.id.tv_phone).setOnClickListener(clickListener);
        findViewById(R.id.tv_qq).setOnClickListener(clickListener);
        findViewById(R.id.tv_weichat).setOnClickListener(clickListener);
        findViewById(R.id.tv_weichat).setOnClickListener(clickListener);
        findViewById(R.id.tv_red).setOnClickListener(clickListener);
        findViewById(R.id.cancel).setOnClickListener(clickListener);
        findViewById(R.id.ok).setOnClickListener(clickListener);

    }

    /**
     * Sends value with the current type and fixed extra arguments (0 and two empty strings); both
     * callbacks hide the progress and dismiss the dialog.
     */
    private void sendLocateRequest(String value) {
        if (context instanceof BaseActivity)
            ((BaseActivity) context).showProgress(true);
        ApiClient.getInstance(context).locatePhone(value, type, 0, "", "", new ResponseCallback<JSONObject>() {

            @Override
            public void handleResponse(Exception ex, AsyncHttpResponse response, int code, JSONObject object, String msgId, String msg) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showProgress(false);
                }
                // The analytics event is logged for every reply that reaches handleResponse,
                // whatever its code.
                MobclickAgent.onEvent(context, "V6_ACTION_LOC_PHONE_SUS");
                // Code 0 counts as success, and any other code shows the generic failure toast.
                // optString gives an empty string for a missing Share or Url key rather than
                // throwing.
                if (code == 0) {
                    if (type == 1) {
                        ToastUtils.show(context, context.getString(R.string.tip_phone_loc_send));
                    } else if (type == 3) {
                        ShareUtils.shareToWeChat(context, false, context.getString(R.string.tip_share_app_str_title),
                                object.optString("Share"), object.optString("Url"));
                    } else if (type == 2) {
                        // The QQ share casts context to Activity, so type 2 needs an Activity
                        // context; it passes one fixed image address and uiListener for the
                        // result.
                        ShareUtils.shareToQQ(((Activity) context), false, context.getString(R.string.tip_share_app_str_title),
                                object.optString("Share"), new ArrayList<String>() {{
                                    add("https://api.example/images/app_logo.png");
                                }}, object.optString("Url"), uiListener);
                    }
                } else {
                    ToastUtils.show(context, context.getString(R.string.tip_ctrl_no));
                }
                // dismiss was already called on OK; calling it on a dialog that is no longer
                // showing has no effect.
                dismiss();
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, String errorMsg, String errorCode, String rawResponse) {
                if (context instanceof BaseActivity) {
                    ((BaseActivity) context).showProgress(false);
                }
                // On failure the toast shows the error message.
                ToastUtils.show(context, errorMsg);
                dismiss();
            }
        });
    }


}
