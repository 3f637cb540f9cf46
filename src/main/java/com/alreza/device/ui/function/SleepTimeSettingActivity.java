/*
 * Lets the user edit or clear a device's sleep time range, stored as one "start-end" string such
 * as "22:30-07:00". The range arrives in the "SleepT" extra and is split into the start and end
 * views. Each view opens a time-only picker that writes the chosen HH:mm back into it. The
 * function button joins the two views and the clear button sends an empty string, and both go
 * through saveSleepTime, which posts to DeviceApi and closes the screen on success.
 */
package com.alreza.device.ui.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.datePicker.CustomDatePicker;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;

import org.json.JSONObject;

public class SleepTimeSettingActivity extends BaseMeActivity {
    private TextView startTimeView;
    private TextView endTimeView;
    private String deviceId;
    private String sleepTime;

    public static void start(Activity activity, String deviceId, String sleepTime) {
        activity.startActivity(new Intent(activity, SleepTimeSettingActivity.class)
                .putExtra("deviceID", deviceId).putExtra("SleepT", sleepTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_device_sleep_time_setting, container);
        deviceId = getIntent().getStringExtra("deviceID");
        sleepTime = getIntent().getStringExtra("SleepT");
        // Without a device id there is no target for the request, so the screen closes before
        // initViews.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        startTimeView = (TextView) findViewById(R.id.tv_start_time);
        endTimeView = (TextView) findViewById(R.id.tv_end_time);
        titleView.setText(R.string.ctrl_setting_sleep_time);
        functionView.setText(R.string.ctrl_complete);
        functionView.setVisibility(View.VISIBLE);
        // A missing range falls back to midnight for both ends, which also makes the split below
        // yield two parts.
        if (TextUtils.isEmpty(sleepTime)){
            sleepTime="00:00-00:00";
        }
        // Index 0 is the start and index 1 is the end: "22:30-07:00" gives "22:30" and "07:00".
        String[] str = sleepTime.split("-");
        startTimeView.setText(str[0]);
        endTimeView.setText(str[1]);
        startTimeView.setOnClickListener(v -> onStartTimeClick(v));
        endTimeView.setOnClickListener(v -> onEndTimeClick(v));
        findViewById(R.id.tv_clear).setOnClickListener(v -> onClearClick(v));
    }

    private void onStartTimeClick(View view) {
        showStartTimePicker();
    }

    private void onEndTimeClick(View view) {
        showEndTimePicker();
    }

    private void onClearClick(View view) {
        // The clear action sends an empty string as the range.
        saveSleepTime("");
    }

    /*选择开始时间*/
    void showStartTimePicker() {
        // The picker works with full date-time strings, so a fixed date is put in front of the
        // shown HH:mm; "07:00" becomes "1951-01-01 07:00", and only the time part is used.
        String time = "1951-01-01 " + startTimeView.getText().toString().trim();
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.DatePickerListener() {
            @Override
            public void onTimeSelected(String time) {
                // The selected value keeps the "date time" shape; the part after the space is the
                // HH:mm written to the view.
                String str = time.split(" ")[1];
                startTimeView.setText(str);
            }
        }, "1951-01-01 00:00", "1951-01-01 23:59");
        customDatePicker.setTitle("");
        customDatePicker.setUnitText(getString(R.string.ctrl_time_min));
        // The date columns are hidden so only hours and minutes can be picked.
        customDatePicker.setDateVisible(false);
        customDatePicker.setTimeVisible(true);
        customDatePicker.setLoop(true);
        // The picker opens preset to the time currently shown.
        customDatePicker.show(time);
    }

    void showEndTimePicker() {
        // The end picker uses the same fixed-date handling as the start picker, applied to the end
        // view.
        String time = "1951-01-01 " + endTimeView.getText().toString().trim();
        CustomDatePicker customDatePicker = new CustomDatePicker(this, new CustomDatePicker.DatePickerListener() {
            @Override
            public void onTimeSelected(String time) {
                String str = time.split(" ")[1];
                endTimeView.setText(str);
            }
        }, "1951-01-01 00:00", "1951-01-01 23:59");
        customDatePicker.setTitle("");
        customDatePicker.setUnitText(getString(R.string.ctrl_time_min));
        customDatePicker.setDateVisible(false);
        customDatePicker.setTimeVisible(true);
        customDatePicker.setLoop(true);
        customDatePicker.show(time);
    }

    @Override
    public void onFunctionClick() {
        String startTime = startTimeView.getText().toString().trim();
        String endTime = endTimeView.getText().toString().trim();

        // Any two times are accepted, including a range that crosses midnight such as
        // "23:00-06:30".
        String time = startTime + "-" + endTime;
        saveSleepTime(time);
    }

    /**
     * data is either "start-end" or empty for clear; onSuccess uses the empty value to tell the
     * two callers apart.
     */
    private void saveSleepTime(String data) {
        showProgress(true);
        SimpleFuture future = DeviceApi.getInstance(this).setSleepTime(deviceId, data, new ResponseCallback<JSONObject>() {
            @Override
            public void onSuccess(Exception exception, AsyncHttpResponse response, int resultType, JSONObject result, String resultCode, String resultMsg) {
                showProgress(false);
                // Only the clear path resets both views to "00:00", the same default used when no
                // range exists.
                if (TextUtils.isEmpty(data)) {
                    startTimeView.setText("00:00");
                    endTimeView.setText("00:00");
                }
                // Success closes the screen; SleepActivity, if it sits below, reloads in onResume
                // and takes the new range from its response.
                finish();
                ToastUtils.show(SleepTimeSettingActivity.this, R.string.tip_ctrl_ok);
            }

            @Override
            public void onFailure(Exception exception, AsyncHttpResponse response, int resultType, String resultCode, String resultMsg, String content) {
                showProgress(false);
                // On failure the screen stays open with the server message so the user can retry.
                ToastUtils.show(SleepTimeSettingActivity.this, resultMsg);
            }
        });
        // The future is kept in the inherited pendingRequests collection.
        pendingRequests.add(future);
    }
}
