/*
 * Shows a seven-column sleep histogram for one device and rates the newest day's value. The screen
 * is opened through start with a device id and a sleep time string, and it closes at once without
 * a device id. onCreate draws an empty chart, and every onResume requests data through DeviceApi.
 * The success callback fills the shared columnNames and sleepValues arrays, restarts the chart
 * animation and updates the summary views. The sleepTime field is refreshed from each response and
 * handed to SleepTimeSettingActivity when the function button is tapped.
 */
package com.alreza.device.ui.function;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.SimpleFuture;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.umeng.analytics.MobclickAgent;
import com.alreza.common.base.BaseApplication;
import com.alreza.common.base.BaseMeActivity;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.utils.DateUtils;
import com.alreza.common.utils.ToastUtils;
import com.alreza.device.R;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.model.SleepDataModel;
import com.alreza.device.ui.view.HistogramChartView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SleepActivity extends BaseMeActivity {
    private String deviceId;
    private String sleepTime;
    private DeviceApi deviceApi;

    private TextView sleepNumView;
    private ImageView sleepImage;
    private ImageView qualityImage;
    private TextView qualityView;
    private TextView timeView;
    private HistogramChartView histogramView;
    /**
     * Seven slots, one per chart column, all zero until data arrives; index 0 holds the newest
     * day, which gets the label for today from formatDateLabel(0).
     */
    private int[] sleepValues = new int[]{0, 0, 0, 0, 0, 0, 0};
    /**
     * Blank labels leave the empty chart's columns unlabeled until the first response replaces
     * them.
     */
    private String[] columnNames = new String[]{" ", " ", " ", " ", " ", " ", " "};
    /**
     * The extras keys "deviceID" and "SleepT" must match the ones read in onCreate;
     * SleepTimeSettingActivity.start uses the same pair.
     */
    public static void start(Activity activity, String deviceId, String sleepTime) {
        activity.startActivity(new Intent(activity, SleepActivity.class)
                .putExtra("deviceID", deviceId).putExtra("SleepT", sleepTime));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater.from(this).inflate(R.layout.activity_device_sleep, container);
        deviceId = getIntent().getStringExtra("deviceID");
        sleepTime = getIntent().getStringExtra("SleepT");
        // With no device id there is nothing to query, so the activity closes before any view
        // setup.
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        sleepImage = (ImageView) findViewById(R.id.iv_sleep_img);
        qualityImage = (ImageView) findViewById(R.id.iv_sleep_qua_img);
        sleepNumView = (TextView) findViewById(R.id.tv_sleep_num);
        qualityView = (TextView) findViewById(R.id.tv_sleep_qua);
        timeView = (TextView) findViewById(R.id.tv_time);
        histogramView = (HistogramChartView) findViewById(R.id.histogram_chart_view);
        MobclickAgent.onEvent(BaseApplication.getInstance(), "V6_ACTION_VIEW_SLEEP_SUS");
        titleView.setText(R.string.ctrl_device_sleep);
        functionView.setText(R.string.ctrl_setting);
        functionView.setVisibility(View.VISIBLE);
        // The placeholder chart is drawn before any network result arrives so the view is not
        // blank.
        histogramView.setColumnName(columnNames);
        histogramView.setList(sleepValues);
        histogramView.invalidate();
        deviceApi = DeviceApi.getInstance(this);
        // Shows today's date; the response does not change this view.
        timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading on every resume means that coming back from the settings screen fetches fresh
        // data.
        loadSleepData();
    }

    private void loadSleepData() {
        showProgress(true);
        SimpleFuture future = deviceApi.getSleepData(deviceId, new ResponseCallback<SleepDataModel>() {
            @Override
            public void onSuccess(Exception exception, AsyncHttpResponse response, int resultType, SleepDataModel data, String resultCode, String resultMsg) {
                showProgress(false);
                if (data != null&&data.getData()!=null){
                    int size=data.getData().size();
                    // Keeps the server's sleep time so the settings screen opens with the current
                    // range.
                    sleepTime=data.getSleepT();
                    // Index i is written into both arrays, and slots past size keep their earlier
                    // values; formatDateLabel must be called with i counting up from 0 because it
                    // advances shared calendar state.
                    for (int i=0;i<size;i++){
                        columnNames[i]=formatDateLabel(i);
                        sleepValues[i]=data.getData().get(i);
                    }
                    histogramView.setColumnName(columnNames);
                    histogramView.setList(sleepValues);
                    histogramView.startAnimation();
                    //最后一天的数据显示在页面上
                    int lastData= sleepValues[0];
                    sleepNumView.setText(getString(R.string.ctrl_device_sleep_num,lastData));
                    // Thresholds: 0 means no data, 1 to 25 gives the good grade, 26 to 75 normal,
                    // and above 75 bad; for example 25 is good and 26 is normal.
                    if (lastData==0){
                        qualityView.setText(R.string.tip_not_data);
                        qualityImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_no_data));
                    }else if (lastData<=25){
                        qualityView.setText(R.string.tip_band_sleep_quality_1);
                        qualityImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_sleep_grade_good));
                    }else if (lastData<=75){
                        qualityView.setText(R.string.tip_band_sleep_quality_2);
                        qualityImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_sleep_grade_normal));
                    }else {
                        qualityView.setText(R.string.tip_band_sleep_quality_3);
                        qualityImage.setBackgroundDrawable(getResources().getDrawable(R.drawable.day_icon_sleep_grade_bad));
                    }
                }
            }

            @Override
            public void onFailure(Exception exception, AsyncHttpResponse response, int resultType, String resultCode, String resultMsg, String content) {
                // Failure only hides the progress indicator and shows the server message; the
                // chart keeps whatever it last drew.
                showProgress(false);
                ToastUtils.show(SleepActivity.this, resultMsg);
            }
        });
        // The future is kept in the inherited pendingRequests collection.
        pendingRequests.add(future);
    }

    /**
     * Shared between successive formatDateLabel calls; each call with i greater than 0 derives its
     * date from the value the previous call left here.
     */
    Calendar calendar;
    private String formatDateLabel(int i) {
        SimpleDateFormat sdf =new SimpleDateFormat("MM/dd");
        // i == 0 resets to the current time, so a full pass starts with today's MM/dd and each
        // later label comes from DateUtils.getPreviousDay applied to the one before.
        if (i==0){
             calendar =Calendar.getInstance();
        }else {
           calendar= DateUtils.getPreviousDay(calendar);
        }
        return sdf.format(calendar.getTime());
    }

    @Override
    public void onFunctionClick() {
        // Passes the latest sleepTime, which is the intent value until a response replaces it.
        SleepTimeSettingActivity.start(this, deviceId, sleepTime);
    }
}
