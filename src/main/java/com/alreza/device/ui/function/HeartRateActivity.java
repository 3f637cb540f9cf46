/*
 * Shows one device's heart-rate or temperature readings for a chosen day as a line chart; the
 * "type" extra picks the mode (0 heart rate, 1 temperature). updateDate checks the chosen day and
 * sets the date label, the Boolean today tag and the hour-range spinner, then loadData fetches
 * that day's readings. The callbacks fill the shared heartModels list and measureInterval, then
 * call refreshChart, which draws the chart and syncs the switch. Toggling the switch writes a new
 * interval to the device. In temperature mode a handler repeats a silent reload and a measure
 * request every 30 seconds while the screen is resumed. selectedCalendar is only set once onResume
 * has called updateDate, so day navigation and refresh depend on that order.
 */
package com.alreza.device.ui.function;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.common.utils.LogUtils;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.model.HeartModel;
import com.alreza.device.ui.view.HeartLineChartView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 心率
 */
public class HeartRateActivity extends BaseMeActivity {
    private HeartLineChartView chartView;
    private SlideSwitchView heartSwitch;
    private Spinner timeSpinner;
    /**
     * dateView's tag holds a Boolean that is true only when today is shown; refreshChart unboxes
     * it, so it has to be set by updateDate before any redraw.
     */
    private TextView dateView, tempValueView, switchLabel, intervalView;
    private LinearLayout heartSwitchLayout, tempLayout;
    private DeviceApi deviceService;
    /**
     * 设备ID
     */
    private String deviceId;
    /**
     * Set from spinner positions 0 to 3, and forced to 24 for any day other than today.
     */
    private int timeRange = 1; // 时间段：1->一小时，2->两小时，5->五小时,24->24小时
    /**
     * Shared reading list: loadHeartRate or loadTempInterval clears and refills it, and
     * refreshChart reads it; in temperature mode its first entry supplies today's displayed value.
     */
    private List<HeartModel> heartModels = new ArrayList<>();

    private int type;//0:心率，1:温度

    /**
     * In heart mode it holds the "Hrt" interval instead. A value of 0 means measuring is off and
     * leaves the switch unchecked; any positive value enables the settings tap in temperature
     * mode.
     */
    private int measureInterval;//温度采集周期


    /**
     * 请求温度时的当前选定的时间
     */
    private String selectedDate;
    /**
     * 用户选择的日历
     */
    private Calendar selectedCalendar;
    /**
     * Acts only on message 0. Each pass removes other queued copies, reloads the selected day
     * silently, requests a measurement and posts itself again 30000 ms later, so at most one
     * refresh stays pending until onPause or onDestroy removes it.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                this.removeMessages(0);
                // Passing isCheckToday true keeps the user's spinner choice when today is shown;
                // isSilentRequest suppresses progress and error toasts.
                updateDate(selectedCalendar, true, true);
                requestTempMeasure(true);
                this.sendEmptyMessageDelayed(0, 30000L);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates into the base class's container rather than calling setContentView.
        getLayoutInflater().inflate(R.layout.activity_watch_heart_rate, container, true);
        deviceId = getIntent().getStringExtra("deviceID");
        type = getIntent().getIntExtra("type", 0);
        // The analytics event is logged before the device id check, so it fires even when the
        // screen closes at once.
        MobclickAgent.onEvent(BaseApplication.getInstance(), type == 1 ? "V6_ACTION_REMOTE_TEMP_SUS" : "V6_ACTION_REMOTE_HEART_RATE_SUS");
        // Without a device id nothing can be requested; the return skips all view setup.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        chartView = (HeartLineChartView) findViewById(R.id.line_chart_view);
        heartSwitch = (SlideSwitchView) findViewById(R.id.sv_heart_switch);
        timeSpinner = (Spinner) findViewById(R.id.spinner);
        dateView = (TextView) findViewById(R.id.tv_time);
        tempValueView = (TextView) findViewById(R.id.tv_temp_value);
        heartSwitchLayout = (LinearLayout) findViewById(R.id.ll_heart_switch);
        tempLayout = (LinearLayout) findViewById(R.id.ll_temp);
        switchLabel = (TextView) findViewById(R.id.tv_switch_label);
        intervalView = (TextView) findViewById(R.id.tv_pl);
        findViewById(R.id.bt_before).setOnClickListener(v -> onBeforeClick(v));
        findViewById(R.id.bt_after).setOnClickListener(v -> onAfterClick(v));
        findViewById(R.id.tv_temp).setOnClickListener(v -> onTempClick(v));
        // Heart mode shows the switch and hides the temperature panel. Temperature mode hides the
        // switch until loadTempInterval finds the interval is 0, and hides the interval label
        // until the interval is positive.
        if (type == 0) {
            titleView.setText(R.string.ctrl_watch_heart_rate);
            heartSwitch.setVisibility(View.VISIBLE);
            tempLayout.setVisibility(View.GONE);
            heartSwitchLayout.setVisibility(View.GONE);
        } else {
            titleView.setText(R.string.ctrl_device_temp);
            heartSwitch.setVisibility(View.GONE);
            tempLayout.setVisibility(View.VISIBLE);
            switchLabel.setText(R.string.device_txt_temp_rate_setting);
            intervalView.setVisibility(View.GONE);
        }
        // The title-bar function button acts as refresh through onFunctionClick.
        functionView.setVisibility(View.VISIBLE);
        functionView.setText(R.string.ctrl_refresh);
        deviceService = DeviceApi.getInstance(this);
        timeSpinner.setOnItemSelectedListener(timeSelectedListener);
    }

    private void onBeforeClick(View view) {
        showPreviousDay();
    }

    private void onAfterClick(View view) {
        showNextDay();
    }

    private void onTempClick(View view) {
        requestTempMeasure(false);
    }

    /**
     * Called each time a positive temperature interval is shown; setting the listener again just
     * replaces the earlier one.
     */
    private void bindNumClick() {
        findViewById(R.id.rl_num).setOnClickListener(v -> onNumClick(v));
    }

    /**
     * Settings open only while measuring is on, and the current interval is passed along.
     */
    private void onNumClick(View view) {
        if (measureInterval > 0)
            TempRateSettingActivity.launch(this, deviceId, measureInterval);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume starts from today with isCheckToday false, which resets the spinner to its
        // first option, the one-hour range.
        updateDate(Calendar.getInstance(), false, false);
        // Only temperature mode auto-refreshes; the first pass runs 30 seconds after resuming.
        if (type == 1)
            refreshHandler.sendEmptyMessageDelayed(0, 30000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the refresh chain so no silent requests run while the screen is not in front.
        refreshHandler.removeMessages(0);
    }

    /**
     * Formats the day, rejects it if out of range, then sets label, tag and range, then loads.
     * Tomorrow is rejected with a toast. So is any day whose midnight lies 604800000 ms (seven
     * days) or more before today's midnight. In both cases selectedCalendar and the chart keep the
     * previous day. For example, six days back loads, while seven days back shows the week-limit
     * toast.
     */
    private void updateDate(Calendar calendar, boolean isCheckToday, boolean isSilentRequest) {
        selectedDate = formatDate(calendar);
        String currentCalendarFormat = formatDate(DateUtils.nextDay(Calendar.getInstance()));
        if (selectedDate.equals(currentCalendarFormat)) {
            ToastUtils.show(this, getString(R.string.track_data_next_day_not_come));
            return;
        }else {
            // Both sides are parsed from yyyy-MM-dd strings, so the difference counts whole days
            // between local midnights.
            if (parseDate(formatDate(Calendar.getInstance())) - parseDate(selectedDate) >= 604800000L) {
                ToastUtils.show(this, getString(R.string.tip_band_show_week_data));
                return;
            }
        }
        selectedCalendar = calendar;
        currentCalendarFormat = formatDate(DateUtils.previousDay(Calendar.getInstance()));
        // Yesterday and older days get a full 24-hour chart, with the spinner locked on position
        // 3, which maps to timeRange 24 in timeSelectedListener.
        if (selectedDate.equals(currentCalendarFormat)) {
            dateView.setText(R.string.ctrl_yesterday);
            dateView.setTag(false);
            timeRange = 24;
            timeSpinner.setSelection(3);
            timeSpinner.setEnabled(false);
        } else {
            currentCalendarFormat = formatDate(Calendar.getInstance());
            if (selectedDate.equals(currentCalendarFormat)) {
                dateView.setText(R.string.ctrl_today);
                // A true tag tells the chart and refreshChart that today is shown, which enables
                // the live temperature readout.
                dateView.setTag(true);
                if (!isCheckToday)
                    timeSpinner.setSelection(0);
                timeSpinner.setEnabled(true);
            } else {
                dateView.setText(selectedDate);
                dateView.setTag(false);
                timeRange = 24;
                timeSpinner.setSelection(3);
                timeSpinner.setEnabled(false);
            }
        }
        // The request date drops the dashes, so yyyy-MM-dd becomes yyyyMMdd.
        loadData(selectedDate.replaceAll("-", ""), isSilentRequest);
    }

    /**
     * Draws the current list with the hour range and the today flag, then syncs the switch to
     * measureInterval. The listener is detached meanwhile, so this change made in code does not
     * send a new interval to the device.
     */
    private void refreshChart() {
        chartView.setData(heartModels, timeRange, (boolean) dateView.getTag(), type);
        chartView.refresh();

        heartSwitch.setOnCheckedChangeListener(null);
        heartSwitch.setChecked(measureInterval != 0);
        heartSwitch.setOnCheckedChangeListener(switchListener);
        if (type == 1) {
            // Temperature mode shows the first reading as the current value only when today is
            // displayed; an empty list leaves the last shown value in place.
            if (heartModels != null && heartModels.size() > 0 && (boolean) dateView.getTag()) {
                showTemp(heartModels.get(0).getViewH());
            }
        }
    }

    private void showTemp(float temp) {
        tempValueView.setText(getString(R.string.ctrl_device_temp_unit, String.valueOf(temp)));
        // Readings above 37 or below 35 turn red and the rest green: 36.5 is green, 37.2 and 34.9
        // are red, and 35 and 37 themselves are green.
        tempValueView.setTextColor(getResources().getColor((temp > 37 || temp < 35) ? R.color.red : R.color.green2));
    }


    /**
     * Writes 300 when switched on and 0 when off, to the heart or temperature setting according to
     * type. On failure the switch is flipped back with its listener detached, so the undo does not
     * trigger another write.
     */
    CompoundButton.OnCheckedChangeListener switchListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            showProgress(true);
            SimpleFuture future;
            if (type == 0) {
                future = deviceService.setHeartRateInterval(deviceId, (isChecked ? 300 : 0), new ResponseCallback<JSONObject>() {
                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String error, String error_code, String error_param) {
                        showProgress(false);
                        heartSwitch.setOnCheckedChangeListener(null);
                        heartSwitch.setChecked(!heartSwitch.isChecked());
                        heartSwitch.setOnCheckedChangeListener(switchListener);
                        ToastUtils.show(HeartRateActivity.this, error);
                    }

                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject json, String error, String error_code) {
                        showProgress(false);
                        // The heart-rate write counts as done only with code 0; any other code
                        // reverts the switch as a failure does.
                        if (code == 0) {
                            measureInterval = isChecked ? 300 : 0;
                            ToastUtils.show(HeartRateActivity.this, getString(R.string.tip_setting_success));
                        } else {
                            heartSwitch.setOnCheckedChangeListener(null);
                            heartSwitch.setChecked(!heartSwitch.isChecked());
                            heartSwitch.setOnCheckedChangeListener(switchListener);
                            ToastUtils.show(HeartRateActivity.this, getString(R.string.tip_setting_failed));
                        }
                    }
                });
            } else {
                future = deviceService.setTempMeasure(deviceId, isChecked ? 300 : 0, new ResponseCallback<JSONObject>() {
                    @Override
                    public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String error, String error_code, String error_param) {
                        showProgress(false);
                        heartSwitch.setOnCheckedChangeListener(null);
                        heartSwitch.setChecked(!heartSwitch.isChecked());
                        heartSwitch.setOnCheckedChangeListener(switchListener);
                        ToastUtils.show(HeartRateActivity.this, error);
                    }

                    @Override
                    public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject json, String error, String error_code) {
                        showProgress(false);
                        // The temperature write records the new interval on any success callback;
                        // a positive interval swaps the switch for the interval label and enables
                        // the settings tap.
                        measureInterval = isChecked ? 300 : 0;
                        if (measureInterval > 0) {
                            intervalView.setText(measureInterval + getString(R.string.ctrl_time_s));
                            intervalView.setVisibility(View.VISIBLE);
                            heartSwitch.setVisibility(View.INVISIBLE);
                            bindNumClick();
                        }
                    }
                });
            }
            pendingRequests.add(future);
        }
    };

    /**
     * Picks the endpoint by type. Only the temperature path honours isSilentRequest; heart-rate
     * loads always show progress.
     */
    private void loadData(String date, boolean isSilentRequest) {
        if (type == 0)
            loadHeartRate(date);
        else {
            loadTempInterval(date, isSilentRequest);
        }
    }

    /**
     * Spinner position 0 gives 1 hour, 1 gives 2, 2 gives 5 and 3 gives 24; any other position
     * keeps the current range. Each selection redraws from heartModels without a new request.
     */
    private AdapterView.OnItemSelectedListener timeSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            switch (position) {
                case 0:
                    timeRange = 1;
                    break;
                case 1:
                    timeRange = 2;
                    break;
                case 2:
                    timeRange = 5;
                    break;
                case 3:
                    timeRange = 24;
                    break;
                default:
                    break;
            }
            refreshChart();
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private void loadHeartRate(String date) {
        showProgress(true);
        SimpleFuture future = deviceService.getHeartRateData(deviceId, date, new ResponseCallback<JSONObject>() {
            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String error, String error_code, String error_param) {
                showProgress(false);
                ToastUtils.show(HeartRateActivity.this, error);
            }

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject json, String error, String error_code) {
                showProgress(false);
                // A nonzero code or a null body closes the screen after a toast.
                if (code != 0 || json == null || heartSwitchLayout == null) {
                    ToastUtils.show(HeartRateActivity.this, getString(R.string.tip_connect_failuer_toast));
                    finish();
                } else {
                    LogUtils.d("HrtInfo", json.toString());
                    JSONArray array = json.optJSONArray("HrtInfo");
                    measureInterval = json.optInt("Hrt");
                    int heartModel = json.optInt("H");
                    // A top-level "H" of 1 hides the switch row, so the interval cannot be changed
                    // here.
                    heartSwitchLayout.setVisibility(heartModel == 1 ? View.GONE : View.VISIBLE);
                    heartModels.clear();
                    // The try wraps the whole loop, so a missing array or the first malformed
                    // entry stops parsing. Entries added before it are kept, and the chart is
                    // still redrawn.
                    try {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject childJson = array.getJSONObject(i);
                            heartModels.add(new HeartModel(childJson.getInt("H"), childJson.getString("T")));
                        }
                    } catch (Exception e2) {
                    }
                    refreshChart();
                }
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Works like loadHeartRate but reads "WD" and "WDInfo". A silent request shows no progress,
     * shows no toast and does not close the screen on error.
     */
    private void loadTempInterval(String date, boolean isSilentRequest) {
        if (!isSilentRequest)
            showProgress(true);
        SimpleFuture future = deviceService.getTempData(deviceId, date, new ResponseCallback<JSONObject>() {
            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String error, String error_code, String error_param) {
                showProgress(false);
                if (!isSilentRequest)
                    ToastUtils.show(HeartRateActivity.this, error);
            }

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject json, String error, String error_code) {
                showProgress(false);
                if (code != 0 || json == null) {
                    if (!isSilentRequest) {
                        ToastUtils.show(HeartRateActivity.this, getString(R.string.tip_connect_failuer_toast));
                        finish();
                    }
                } else {
                    LogUtils.d("WDD", json.toString());
                    JSONArray array = json.optJSONArray("WDInfo");
                    measureInterval = json.optInt("WD");
                    // A positive interval replaces the switch with the interval label and makes
                    // the row open settings; 0 brings the switch back so measuring can be turned
                    // on.
                    if (measureInterval > 0) {
                        intervalView.setText(measureInterval + getString(R.string.ctrl_time_s));
                        intervalView.setVisibility(View.VISIBLE);
                        heartSwitch.setVisibility(View.INVISIBLE);
                        bindNumClick();
                    } else {
                        intervalView.setVisibility(View.GONE);
                        heartSwitch.setVisibility(View.VISIBLE);
                    }
                    heartModels.clear();
                    // Each entry is parsed in its own try, so a bad entry is skipped alone; a
                    // missing array leaves the list empty.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        try {
                            JSONObject childJson = array.getJSONObject(i);
                            heartModels.add(new HeartModel((float) childJson.optDouble("W"), childJson.getString("T")));
                        } catch (Exception e2) {
                        }
                    }
                    refreshChart();
                }
            }
        });
        pendingRequests.add(future);
    }

    /**
     * Passes 1 to setTempMeasure and shows the returned "W" value. A nonzero code is dropped
     * without a message, and a null body only toasts when the user made the request.
     */
    private void requestTempMeasure(boolean isSilentRequest) {
        if (!isSilentRequest)
            updateProgress(false, true, "");
        SimpleFuture future = deviceService.setTempMeasure(deviceId, 1, new ResponseCallback<JSONObject>() {
            @Override
            public void onFailure(Exception e, AsyncHttpResponse asyncHttpResponse, int code, String error, String error_code, String error_param) {
                showProgress(false);
                if (!isSilentRequest)
                    ToastUtils.show(HeartRateActivity.this, error);
            }

            @Override
            public void onSuccess(Exception e, AsyncHttpResponse asyncHttpResponse, int code, JSONObject json, String error, String error_code) {
                showProgress(false);
                if (code != 0) {
                    return;
                }
                if (json == null) {
                    if (!isSilentRequest)
                        ToastUtils.show(HeartRateActivity.this, R.string.tip_device_has_send_measure_temp);
                } else {
                    // A response without "W" shows NaN, because optDouble returns NaN for a
                    // missing key.
                    showTemp((float) json.optDouble("W"));
                }
            }
        });
        pendingRequests.add(future);
    }

    /**
     * 跳转到-->前一天
     */
    void showPreviousDay() {
        // selectedCalendar is first set by the updateDate call in onResume; the rules in
        // updateDate stop steps back past the one-week limit.
        updateDate(DateUtils.previousDay(selectedCalendar), false, false);
    }

    /**
     * 跳转到-->后一天
     */
    void showNextDay() {
        // Stepping forward from today targets tomorrow, which updateDate rejects with a toast.
        updateDate(DateUtils.nextDay(selectedCalendar), false, false);
    }

    @Override
    public void onFunctionClick() {
        // Reloads the current day; isCheckToday true keeps the chosen spinner range when today is
        // shown.
        updateDate(selectedCalendar, true, false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any refresh still queued so the handler does not run after the screen is
        // destroyed.
        refreshHandler.removeMessages(0);
    }

    /**
     * Uses the default locale and time zone, the same pattern parseDate reads, so the strings
     * round-trip.
     */
    private String formatDate(Calendar calendar) {
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    private long parseDate(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
        } catch (Exception e) {
        }
        // A string that cannot be parsed yields 0, the epoch.
        return 0;
    }
}
