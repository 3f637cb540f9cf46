package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.device.DeviceTestSupport;
import com.alreza.device.model.HeartModel;
import com.alreza.device.ui.function.BloodOrOxyGenInfoActivity;
import com.alreza.device.ui.function.HeartOrBloodActivity;
import com.alreza.device.ui.function.HeartRateActivity;
import com.alreza.device.ui.function.SleepActivity;
import com.alreza.device.ui.function.SleepStateActivity;
import com.alreza.device.ui.function.TempRateActivity;
import com.alreza.device.ui.function.TempRateSettingActivity;
import com.alreza.device.ui.view.HeartLineChartView;
import com.alreza.device.ui.view.HistogramChartView;
import com.alreza.stubserver.ApiServer;
import com.handmark.pulltorefresh.PullToRefreshRecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** The health screens, against readings that the device reports to the API server. */
@RunWith(AppTestRunner.class)
public class HealthTest {
    private static int devices;
    private final String imei = "8612000000001" + (10 + devices++);
    private ApiServer server;
    private String deviceId;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        app = RuntimeEnvironment.getApplication();
        TestSupport.registerUser();
        deviceId = DeviceTestSupport.bindDevice("Watch", imei);
    }

    /** The device reports a reading, as a watch does ("Type=heart&H=72"). */
    private void report(String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + "health/report").openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("IMEI=" + imei + "&" + form).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());
    }

    private static String firstRow(PullToRefreshRecyclerView refresh) {
        RecyclerView list = refresh.getRefreshableView();
        View row = DeviceSettingsTest.row(list, 0);
        TextView content = row.findViewById(R.id.tv_con);
        return content == null ? "" : content.getText().toString();
    }

    @Test
    public void heartRateMeasuredNowAppearsOnceReported() throws Exception {
        Intent intent = new Intent(app, HeartOrBloodActivity.class).putExtra("type", 1).putExtra("ID", deviceId);
        HeartOrBloodActivity screen = Robolectric.buildActivity(HeartOrBloodActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_do).performClick();
        TestSupport.waitFor(() -> server.devices.commands(deviceId).contains("heart"));
        report("Type=heart&H=72");
        screen.findViewById(R.id.tv_function).performClick();
        PullToRefreshRecyclerView list = screen.findViewById(R.id.pull_refresh_listview);
        TestSupport.waitFor(() -> firstRow(list).contains("72"));
    }

    @Test
    public void pullingUpTheHeartListAddsTheOlderReadingsOnce() throws Exception {
        for (int i = 0; i < 25; i++) {
            report("Type=heart&H=" + (60 + i) + "&Time=" + (1700000000 + i * 60));
        }
        Intent intent = new Intent(app, HeartOrBloodActivity.class).putExtra("type", 1).putExtra("ID", deviceId);
        HeartOrBloodActivity screen = Robolectric.buildActivity(HeartOrBloodActivity.class, intent).setup().get();
        PullToRefreshRecyclerView refresh = screen.findViewById(R.id.pull_refresh_listview);
        RecyclerView list = refresh.getRefreshableView();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);
        DeviceSettingsTest.row(list, 19);
        long now = SystemClock.uptimeMillis();
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 900, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() > 20);
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            shown.add(((TextView) DeviceSettingsTest.row(list, i).findViewById(R.id.tv_con)).getText().toString());
        }
        assertEquals(25, list.getAdapter().getItemCount());
        assertEquals(25, shown.size());
    }

    @Test
    public void bloodPressureAndOxygenListTheirReadings() throws Exception {
        report("Type=blood&X=121&Y=79");
        report("Type=oxygen&O=97");
        Intent intent = new Intent(app, HeartOrBloodActivity.class).putExtra("type", 2).putExtra("ID", deviceId);
        HeartOrBloodActivity blood = Robolectric.buildActivity(HeartOrBloodActivity.class, intent).setup().get();
        PullToRefreshRecyclerView bloodList = blood.findViewById(R.id.pull_refresh_listview);
        TestSupport.waitFor(() -> firstRow(bloodList).contains("121"));

        intent = new Intent(app, BloodOrOxyGenInfoActivity.class).putExtra("TYPE", 2).putExtra("ID", deviceId);
        BloodOrOxyGenInfoActivity oxygen = Robolectric.buildActivity(BloodOrOxyGenInfoActivity.class, intent).setup().get();
        PullToRefreshRecyclerView oxygenList = oxygen.findViewById(R.id.pull_refresh_listview);
        TestSupport.waitFor(() -> firstRow(oxygenList).contains("97"));
    }

    /** Today's midnight, in seconds: a reading then is out of the chart's 1-hour window. */
    private static long midnight() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return day.parse(day.format(new Date())).getTime() / 1000;
    }

    @Test
    public void heartRateOfTheDayIsCharted() throws Exception {
        report("Type=heart&H=64&Time=" + midnight());
        report("Type=heart&H=80");
        Intent intent = new Intent(app, HeartRateActivity.class).putExtra("deviceID", deviceId);
        HeartRateActivity screen = Robolectric.buildActivity(HeartRateActivity.class, intent).setup().get();
        HeartLineChartView chart = screen.findViewById(R.id.line_chart_view);
        TestSupport.waitFor(() -> drawings(chart) > drawings(new HeartLineChartView(app, null)));
        ((Spinner) screen.findViewById(R.id.spinner)).setSelection(3);
        TestSupport.waitFor(() -> texts(chart).contains("00:00"));
    }

    @Test
    public void temperatureMeasuredNowIsShownOnceReported() throws Exception {
        report("Type=temp&W=36.4&Time=" + midnight());
        Intent intent = new Intent(app, TempRateActivity.class).putExtra("deviceID", deviceId);
        TempRateActivity screen = Robolectric.buildActivity(TempRateActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_measure).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_device_has_send_measure_temp));
        assertTrue(server.devices.commands(deviceId).contains("temp"));
        report("Type=temp&W=36.6");
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(60));
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("36.6", ((TextView) DeviceSettingsTest.row(list, 0).findViewById(R.id.tv_value)).getText().toString());
        assertEquals("36.6", ((TextView) screen.findViewById(R.id.tv_temp_value)).getText().toString());
    }

    /** Turns the screen's measuring on (the switch) and opens the rate setting from its interval row. */
    private static TempRateSettingActivity openRateSetting(Activity screen) throws Exception {
        View row = screen.findViewById(R.id.rl_num);
        TestSupport.waitFor(() -> !row.isClickable());
        screen.findViewById(R.id.sv_heart_switch).performClick();
        TestSupport.waitFor(row::isClickable);
        row.performClick();
        return TestSupport.follow(TempRateSettingActivity.class);
    }

    /** Saves the rate on the setting, which closes; the screen, back in front, shows it. */
    private void saveRate(TempRateSettingActivity setting, ActivityController<?> screen, String rate) throws Exception {
        ((EditText) setting.findViewById(R.id.et_pl)).setText(rate);
        setting.findViewById(R.id.tv_del).performClick();
        TestSupport.waitFor(setting::isFinishing);
        screen.pause().resume();
        TextView shown = screen.get().findViewById(R.id.tv_pl);
        TestSupport.waitFor(() -> (rate + app.getString(R.string.ctrl_time_s)).equals(shown.getText().toString()));
    }

    @Test
    public void rateSettingIsCheckedAndShownByItsScreen() throws Exception {
        ActivityController<TempRateActivity> temp = Robolectric.buildActivity(TempRateActivity.class,
                new Intent(app, TempRateActivity.class).putExtra("deviceID", deviceId)).setup();
        TempRateSettingActivity setting = openRateSetting(temp.get());
        EditText rate = setting.findViewById(R.id.et_pl);
        rate.setText("100");
        setting.findViewById(R.id.tv_del).performClick();
        TestSupport.waitForToast(app.getString(R.string.device_tip_input_right_time));
        saveRate(setting, temp, "900");

        ActivityController<HeartOrBloodActivity> heart = Robolectric.buildActivity(HeartOrBloodActivity.class,
                new Intent(app, HeartOrBloodActivity.class).putExtra("type", 1).putExtra("ID", deviceId)).setup();
        saveRate(openRateSetting(heart.get()), heart, "600");
        ActivityController<HeartOrBloodActivity> blood = Robolectric.buildActivity(HeartOrBloodActivity.class,
                new Intent(app, HeartOrBloodActivity.class).putExtra("type", 2).putExtra("ID", deviceId).putExtra("showFra", 1)).setup();
        saveRate(openRateSetting(blood.get()), blood, "900");
        ActivityController<BloodOrOxyGenInfoActivity> oxygen = Robolectric.buildActivity(BloodOrOxyGenInfoActivity.class,
                new Intent(app, BloodOrOxyGenInfoActivity.class).putExtra("TYPE", 2).putExtra("ID", deviceId).putExtra("showFra", 1)).setup();
        saveRate(openRateSetting(oxygen.get()), oxygen, "1200");
    }

    @Test
    public void sleepOfTheNightIsSummed() throws Exception {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        report("Type=sleep&DS=300&LS=125&AW=20&Day=" + today);
        Intent intent = new Intent(app, SleepActivity.class).putExtra("deviceID", deviceId);
        SleepActivity sleep = Robolectric.buildActivity(SleepActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ((TextView) sleep.findViewById(R.id.tv_sleep_num)).getText().toString().contains("20"));
        assertEquals(app.getString(R.string.tip_band_sleep_quality_1), ((TextView) sleep.findViewById(R.id.tv_sleep_qua)).getText().toString());

        intent = new Intent(app, SleepStateActivity.class).putExtra("deviceId", deviceId).putExtra("deviceID", deviceId);
        SleepStateActivity state = Robolectric.buildActivity(SleepStateActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> "05:00小时".equals(((TextView) state.findViewById(R.id.tv_deep)).getText().toString()));
        assertEquals("02:05小时", ((TextView) state.findViewById(R.id.tv_light)).getText().toString());
    }

    /** The view drawn on a canvas of 800 by 600. */
    private static ShadowCanvas drawn(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 800, 600);
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas);
    }

    /** The texts the view draws (a chart's labels). */
    private static List<String> texts(View view) {
        ShadowCanvas drawn = drawn(view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            texts.add(drawn.getDrawnTextEvent(i).text);
        }
        return texts;
    }

    /** What the view draws on a canvas: its lines, paths, circles, rectangles and texts. */
    private static int drawings(View view) {
        ShadowCanvas drawn = drawn(view);
        return drawn.getLinePaintHistoryCount() + drawn.getPathPaintHistoryCount() + drawn.getCirclePaintHistoryCount()
                + drawn.getRectPaintHistoryCount() + drawn.getTextHistoryCount();
    }

    @Test
    public void chartsDrawTheValuesGivenAndNoneWithout() {
        HeartLineChartView line = new HeartLineChartView(app, null);
        int empty = drawings(line);
        line.setData(new ArrayList<>(Arrays.asList(new HeartModel(70, "08:00"), new HeartModel(90, "09:30"))), 24, false, 0);
        line.refresh();
        assertTrue(drawings(line) > empty);

        HistogramChartView bars = new HistogramChartView(app, null);
        int noBars = drawings(bars);
        bars.setColumnName(new String[]{"1", "2", "3", "4", "5", "6", "7"});
        bars.setList(new int[]{10, 30, 80, 0, 0, 0, 5});
        assertTrue(drawings(bars) > noBars);
    }
}
