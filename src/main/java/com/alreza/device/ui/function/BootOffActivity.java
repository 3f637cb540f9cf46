/*
 * Edits a device's timed power-on and power-off setting and sends it to the server. The starting
 * value comes from the "BO" extra as "switch,boot,off" and is parsed by bindSettings into the
 * shared times array and the on-screen texts. The switch listener and the hour and minute wheels
 * then update that array. Tapping a time row records which row was picked and opens the wheels at
 * that row's time, and OK writes the wheel choice back to that row. The title bar's function
 * button calls submit, which joins times back into the same format and posts it with setTimer.
 */
package com.alreza.device.ui.function;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.AppUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.common.widget.WheelView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;

import java.util.ArrayList;

import org.json.JSONObject;

public class BootOffActivity extends BaseMeActivity {
    private SlideSwitchView bootSwitch;
    private TextView bootTimeText;
    private TextView offTimeText;
    private WheelView hourWheel;
    private WheelView minuteWheel;
    private WheelView thirdWheel;
    private LinearLayout wheelLayout;

    private DeviceApi deviceApi;
    private String deviceId;

    private ArrayList<String> hours = new ArrayList<>();
    private ArrayList<String> minutes = new ArrayList<>();

    /**
     * Index 0 holds "1" or "0" for the switch, and indexes 1 and 2 hold "HH:mm", or "--" when
     * unset; submit refuses to send while either time is "--".
     */
    private String[] times = new String[]{"0", "--", "--"};// switch, bootTime, offTime
    /**
     * Holds the id of the last tapped time row, so applyWheelTime knows which text and slot to
     * update; it is 0 until a row is tapped.
     */
    private int pickedId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_device_bootoff, container);
        deviceId = getIntent().getStringExtra("deviceID");
        String existingBOConfig = getIntent().getStringExtra("BO");
        if (TextUtils.isEmpty(deviceId)) {
            finish();
        }

        deviceApi = DeviceApi.getInstance(this);
        bindSettings(existingBOConfig);

        // Fills the hour and minute lists, which showWheel and applyWheelTime index into.
        initTimeLists();
        findViewById(R.id.rl_boot_time).setOnClickListener(v -> onBootTimeClick(v));
        findViewById(R.id.rl_off_time).setOnClickListener(v -> onOffTimeClick(v));
        findViewById(R.id.tv_ok).setOnClickListener(v -> onOkClick(v));
        findViewById(R.id.tv_cancle).setOnClickListener(v -> onCancelClick(v));
    }


    /**
     * showWheel is given the row's current value so the wheels open on it, or on 00:00 when it is
     * "--".
     */
    private void onBootTimeClick(View v) {
        pickedId = R.id.rl_boot_time;
        showWheel(times[1]);
    }

    private void onOffTimeClick(View v) {
        pickedId = R.id.rl_off_time;
        showWheel(times[2]);
    }

    private void onOkClick(View v) {
        applyWheelTime();
    }

    private void onCancelClick(View v) {
        wheelLayout.setVisibility(View.GONE);
    }

    /**
     * Indexes the lists by the wheel positions, so initTimeLists must already have filled them;
     * while pickedId is still 0, nothing is stored and the wheels just close.
     */
    void applyWheelTime() {
        // Format: hour:minute
        StringBuilder builder = new StringBuilder();
        builder.append(hours.get(hourWheel.getCurrentItem()));
        builder.append(":");
        builder.append(minutes.get(minuteWheel.getCurrentItem()));

        if (pickedId == R.id.rl_boot_time) {
            bootTimeText.setText(builder.toString());
            times[1] = builder.toString();
        } else if (pickedId == R.id.rl_off_time) {
            offTimeText.setText(builder.toString());
            times[2] = builder.toString();
        }
        wheelLayout.setVisibility(View.GONE);
    }

    private CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            times[0] = isChecked ? "1" : "0";
        }
    };

    private void bindSettings(String existingConfig) {
        bootSwitch = (SlideSwitchView) findViewById(R.id.sv_bootoff);

        bootTimeText = (TextView) findViewById(R.id.tv_boot_time);
        offTimeText = (TextView) findViewById(R.id.tv_off_time);

        hourWheel = (WheelView) findViewById(R.id.region_option1);
        minuteWheel = (WheelView) findViewById(R.id.region_option2);
        thirdWheel = (WheelView) findViewById(R.id.region_option3);
        wheelLayout = (LinearLayout) findViewById(R.id.ll_wheel);
        // Only hours and minutes are picked, so the third wheel stays hidden.
        thirdWheel.setVisibility(View.GONE);

        functionView.setText(R.string.ctrl_submit);
        functionView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.ctrl_device_bootoff);
        wheelLayout.setVisibility(View.GONE);

        if (TextUtils.isEmpty(existingConfig)) {
            setTimeText(bootTimeText, "");
            setTimeText(offTimeText, "");
        } else {
            // Example: "1,07:30,22:00" turns the switch on and fills both times; any other part
            // count shows both times as "--" and leaves times at its defaults.
            String[] parts = existingConfig.split(",");
            if (parts.length == 3) {
                bootSwitch.setChecked(parts[0].equals("1"));
                times[0] = parts[0];
                setTimeText(bootTimeText, parts[1]);
                times[1] = parts[1];
                setTimeText(offTimeText, parts[2]);
                times[2] = parts[2];
            } else {
                setTimeText(bootTimeText, "");
                setTimeText(offTimeText, "");
            }
        }

        // The listener is attached after the initial setChecked, so loading the config does not
        // run it; times[0] is assigned directly instead.
        bootSwitch.setOnCheckedChangeListener(switchListener);
    }

    private void setTimeText(TextView textView, String string) {
        textView.setText(TextUtils.isEmpty(string) ? "--" : string);
    }

    @Override
    public void onFunctionClick() {
        submit();
    }

    /**
     * Supplies wheel text from a list; an index outside the list returns null, and four rows are
     * visible unless another count is given.
     */
    class WheelAdapter<T> implements WheelView.ItemProvider {
        private ArrayList<T> items;
        private int visibleCount;

        public WheelAdapter(ArrayList<T> listData) {
            this(listData, 4);
        }

        public WheelAdapter(ArrayList<T> listData, int visibleCount) {
            this.items = listData;
            this.visibleCount = visibleCount;
        }

        @Override
        public String getItem(int index) {
            if (index >= 0 && index < items.size()) {
                return items.get(index).toString();
            }
            return null;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getVisibleCount() {
            return visibleCount;
        }
    }

    private void showWheel(String defaultText) {
        WheelAdapter<String> hourAdapter = new WheelAdapter<String>(hours);
        hourWheel.setAdapter(hourAdapter);
        hourWheel.setLabel(getString(R.string.ctrl_time_hour));
        // Integer division drops the remainder before multiplying: a 1080-pixel-wide screen gives
        // 10 * 4 = 40.
        int size = AppUtils.getScreenWidth(this) / 100 * 4;
        hourWheel.textSize = size;
        hourWheel.setCyclic(true);

        WheelAdapter<String> minuteAdapter = new WheelAdapter<String>(minutes);
        minuteWheel.setAdapter(minuteAdapter);
        minuteWheel.setLabel(getString(R.string.ctrl_time_min));
        minuteWheel.textSize = size;
        minuteWheel.setCyclic(true);

        // Because the labels are zero-padded and start at 00, the parsed number equals the list
        // index: "07" parses to 7, the position of "07". A "--" value splits into one part, so
        // both wheels start at 0.
        String[] parts = defaultText.split(":");
        if (parts.length == 2) {
            hourWheel.setCurrentItem(Integer.valueOf(parts[0]));
            minuteWheel.setCurrentItem(Integer.valueOf(parts[1]));
        } else {
            hourWheel.setCurrentItem(0);
            minuteWheel.setCurrentItem(0);
        }

        hourWheel.setVisibleItems(5);
        minuteWheel.setVisibleItems(5);

        wheelLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds zero-padded labels from 00 to 59, putting the first 24 into hours and all 60 into
     * minutes. Returns early when both lists are already filled, so repeated calls add no
     * duplicates.
     */
    private void initTimeLists() {
        if (hours.size() > 0 && minutes.size() > 0) {
            return;
        }
        hours.clear();
        minutes.clear();
        int maxTime = 60;
        for (int i = 0; i < maxTime; i++) {
            String label = null;
            label = i < 10 ? ("0" + i) : ("" + i);
            if (i < 24) {
                hours.add(label);
            }
            minutes.add(label);
        }
    }

    private void submit() {
        showProgress(true);

        // check empty data
        if ("--".equals(times[1]) || "--".equals(times[2])) {
            showProgress(false);
            ToastUtils.show(this, R.string.tip_please_chose_time);
            return;
        }

        // Joined in the same "switch,boot,off" order that bindSettings parses, for example
        // "0,07:30,22:00".
        String config = times[0] + "," + times[1] + "," + times[2];

        deviceApi.setTimer(deviceId, config, new ResponseCallback() {

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, Object response, String responseString, String reasonPhrase) {
                onSettingResult(e, asyncHttpResponse, statusCode, (JSONObject) response, responseString, reasonPhrase);
            }

            public void onSettingResult(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, JSONObject response, String responseString, String reasonPhrase) {
                showProgress(false);
                // The success toast and analytics event fire only on status 0; any other status
                // just hides the progress.
                if (statusCode == 0) {
                    ToastUtils.show(BootOffActivity.this, getString(R.string.tip_setting_success));
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_SETTING_TIMED_SHUTDOWN_SUS");
                }
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int statusCode, String erroString, String responseString, String reasonPhrase) {
                ToastUtils.show(BootOffActivity.this, erroString);
                showProgress(false);
            }
        });
    }
}
