/*
 * Lets the user set the device's location upload interval. The caller passes the current value and
 * a style flag through launch. initViews reads them back and prefills the input. On OK, submitTime
 * checks the number against the range for that style and hands it to requestModify. requestModify
 * sends a change request only when the value differs from dataManager's stored uptime. Success
 * shows a toast and closes the screen, and failure shows the server's error message.
 */
package com.alreza.main.ui.me.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.main.R;

import org.json.JSONObject;

/**
 * 设置定位频率 Activity
 */
public class LocFreqSettingActivity extends BaseMeActivity {

    private EditText timeInput;
    /**
     * Current interval passed by the caller; 0 when the extra is missing, in which case the input
     * is left empty.
     */
    private int nowTime;
    /**
     * Style 2 uses a minimum-only rule in submitTime; every other value uses the 1 to 60 range.
     */
    private int freqStyle = 0;

    /**
     * The extra keys "nowTime" and "thisStyle" must match the ones read in initViews.
     */
    public static void launch(Activity activity, int nowTime, int freqStyle) {
        activity.startActivity(new Intent(activity, LocFreqSettingActivity.class)
                .putExtra("nowTime", nowTime).putExtra("thisStyle",freqStyle));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_freq_setting, container);
        initViews();
    }

    @Override
    public void onFunctionClick() {
    }

    private void initViews() {
        titleView.setText(R.string.tip_change_device_uptime);
        nowTime = getIntent().getIntExtra("nowTime", 0);
        freqStyle = getIntent().getIntExtra("thisStyle", 0);
        timeInput = (EditText) findViewById(R.id.et_time);
        // Only a positive value is shown, so a caller passing 0 gets an empty field with its hint.
        if (nowTime > 0) {
            timeInput.setText(String.valueOf(nowTime));
        }
        findViewById(R.id.tv_ok).setOnClickListener(this::onOkClick);
    }

    private void onOkClick(View v) {
        submitTime();
    }

    private void submitTime() {
        String s = timeInput.getText().toString().trim();
        if (TextUtils.isEmpty(s)) {
            ToastUtils.show(this, getString(R.string.tip_time_not_null));
            return;
        }
        int time = Integer.valueOf(s);
        // Examples: with style 2, input 5 is rejected and 10 or 500 are accepted because there is
        // no upper limit; with any other style, 0 and 61 are rejected and 1 and 60 are accepted.
        if ( freqStyle == 2) {
            if (time < 10) {
                ToastUtils.show(this, getString(R.string.tip_time_int_3));
                return;
            }
        } else {
            if (time <= 0 || time > 60) {
                ToastUtils.show(this, getString(R.string.tip_time_int_));
                return;
            }
        }
        requestModify(time);
    }

    private void requestModify(int time) {
        // When the value equals the stored uptime, nothing is sent, no message appears and the
        // screen stays open.
        if (time != dataManager.getUptime()) {
            // The request is added to pendingRequests, a collection kept by the base activity,
            // rather than being dropped after sending.
            pendingRequests.add(AccountHelper.getInstance(this).modifyUptime(time, new ResponseCallback() {
                @Override
                public void onResponse(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object result, String json, String
                        requestID) {
                    // The generic result is cast to JSONObject and routed to onSuccess, which
                    // ignores it and only confirms and closes.
                    onSuccess(e, asyncHttpResponse, statusCode, (JSONObject) result, json, requestID);
                }

                public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, JSONObject result, String json, String
                        requestID) {
                    ToastUtils.show(LocFreqSettingActivity.this, getString(R.string.tip_modify_success));
                    finish();
                }

                @Override
                public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int errorCode, String errorMessage,
                                      String json, String requestID) {
                    ToastUtils.show(LocFreqSettingActivity.this, errorMessage + " ");
                }

            }));
        }
    }
}
