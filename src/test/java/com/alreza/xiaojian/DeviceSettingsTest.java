package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alreza.device.DeviceTestSupport;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.common.widget.WheelView;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.ui.function.AddAlarmActivity;
import com.alreza.device.ui.function.AddFreqActivity;
import com.alreza.device.ui.function.AddSilenceActivity;
import com.alreza.device.ui.function.AlarmActivity;
import com.alreza.device.ui.function.BootOffActivity;
import com.alreza.device.ui.function.DeviceEditInputActivity;
import com.alreza.device.ui.function.DeviceManagerListActivity;
import com.alreza.device.ui.function.timeZone.TimeZoneActivity;
import com.alreza.device.ui.function.timeZone.TimeZoneListActivity;
import com.alreza.device.ui.function.SilenceActivity;
import com.alreza.device.ui.function.SleepTimeSettingActivity;
import com.alreza.device.ui.function.WifiActivity;
import com.alreza.device.ui.function.WifiChooseActivity;
import com.alreza.stubserver.ApiServer;
import com.koushikdutta.async.http.AsyncHttpResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

/** The device's settings screens, each opened as the device's info screen opens it, against the API server. */
@RunWith(AppTestRunner.class)
public class DeviceSettingsTest {
    private static int devices;
    private final String imei = "8611000000001" + (10 + devices++);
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

    /** The device's settings as the app reads them from the server. */
    static DeviceModel info(String deviceId) throws InterruptedException {
        AtomicReference<DeviceModel> model = new AtomicReference<>();
        DeviceApi.getInstance(RuntimeEnvironment.getApplication()).getDeviceInfo(deviceId, new ResponseCallback<DeviceModel>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, DeviceModel data, String msgId, String msg) {
                model.set(data);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                throw new AssertionError(errorMsg);
            }
        });
        TestSupport.waitFor(() -> model.get() != null);
        return model.get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void pickTime(BootOffActivity screen, int row, int hour, int minute) {
        screen.findViewById(row).performClick();
        ((WheelView) screen.findViewById(R.id.region_option1)).setCurrentItem(hour);
        ((WheelView) screen.findViewById(R.id.region_option2)).setCurrentItem(minute);
        screen.findViewById(R.id.tv_ok).performClick();
    }

    @Test
    public void bootOffTimesAreSentAndShownAgain() throws Exception {
        Intent intent = new Intent(app, BootOffActivity.class).putExtra("deviceID", deviceId).putExtra("BO", info(deviceId).getBO());
        BootOffActivity screen = Robolectric.buildActivity(BootOffActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_please_chose_time));

        pickTime(screen, R.id.rl_boot_time, 7, 30);
        pickTime(screen, R.id.rl_off_time, 22, 5);
        ((SlideSwitchView) screen.findViewById(R.id.sv_bootoff)).performClick();
        screen.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_setting_success));
        assertEquals("1,07:30,22:05", server.devices.setting(deviceId, "BO"));

        intent = new Intent(app, BootOffActivity.class).putExtra("deviceID", deviceId).putExtra("BO", info(deviceId).getBO());
        BootOffActivity again = Robolectric.buildActivity(BootOffActivity.class, intent).setup().get();
        assertEquals("07:30", text(again, R.id.tv_boot_time));
        assertEquals("22:05", text(again, R.id.tv_off_time));
        assertEquals(true, ((SlideSwitchView) again.findViewById(R.id.sv_bootoff)).isChecked());
    }

    @Test
    public void wifiChosenFromTheListIsSent() throws Exception {
        ScanResult home = new ScanResult();
        home.SSID = "Home";
        home.level = -40;
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setScanResults(new ArrayList<>(Collections.singletonList(home)));
        Intent intent = new Intent(app, WifiActivity.class).putExtra("deviceID", deviceId).putExtra("wifi", info(deviceId).getWifi());
        WifiActivity screen = Robolectric.buildActivity(WifiActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_input_not_emty));

        screen.findViewById(R.id.tv_scan).performClick();
        Intent chooser = TestSupport.nextStarted(WifiChooseActivity.class);
        WifiChooseActivity list = Robolectric.buildActivity(WifiChooseActivity.class, chooser).setup().get();
        androidx.recyclerview.widget.RecyclerView rows = list.findViewById(R.id.lv_wifi) instanceof androidx.recyclerview.widget.RecyclerView
                ? list.findViewById(R.id.lv_wifi)
                : ((com.handmark.pulltorefresh.PullToRefreshRecyclerView) list.findViewById(R.id.lv_wifi)).getRefreshableView();
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.getChildAt(0).performClick();
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        assertEquals("Home", text(screen, R.id.et_phone));
        ((EditText) screen.findViewById(R.id.et_pwd)).setText("secret");
        screen.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_setting_success));
        assertEquals("Home,secret", info(deviceId).getWifi());
    }

    @Test
    public void sleepTimeIsSentAndKept() throws Exception {
        Intent intent = new Intent(app, SleepTimeSettingActivity.class).putExtra("deviceID", deviceId).putExtra("SleepT", info(deviceId).getSleepT());
        SleepTimeSettingActivity screen = Robolectric.buildActivity(SleepTimeSettingActivity.class, intent).setup().get();
        screen.findViewById(R.id.tv_start_time).performClick();
        android.app.Dialog picker = ShadowDialog.getLatestDialog();
        ((NumberPicker) picker.findViewById(R.id.np_hour)).setValue(21);
        ((NumberPicker) picker.findViewById(R.id.np_minute)).setValue(45);
        picker.findViewById(R.id.tv_select).performClick();
        assertEquals("21:45", text(screen, R.id.tv_start_time));
        screen.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_ctrl_ok));
        assertEquals("21:45-00:00", info(deviceId).getSleepT());
    }

    /** Lays the list out so that its rows exist, and gives the row at position. */
    static View row(RecyclerView list, int position) {
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(position);
        int width = Math.max(list.getWidth(), 1000), height = Math.max(list.getHeight(), 1000);
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, width, height);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** A tap (long: a long press) in the middle of the list's row. */
    static void touch(RecyclerView list, int position, boolean longPress) {
        View row = row(list, position);
        float x = row.getLeft() + 10, y = (row.getTop() + row.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        if (longPress) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The result the screen set, handed to the screen that started it, as the system does when it closes. */
    static void returnResult(Activity from, Activity to, Intent started) {
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), parceled(shadowOf(from).getResultIntent()));
    }

    /** The intent as another activity receives it: a copy through a parcel, as the system hands it on. */
    static Intent parceled(Intent intent) {
        android.os.Parcel parcel = android.os.Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    private void setTime(ViewGroup picker, int hour, int minute) {
        ((NumberPicker) picker.getChildAt(1)).setValue(hour);
        ((NumberPicker) picker.getChildAt(3)).setValue(minute);
    }

    private AlarmActivity openAlarms() throws InterruptedException {
        Intent intent = new Intent(app, AlarmActivity.class).putExtra("clock", info(deviceId).getClock()).putExtra("id", deviceId);
        return Robolectric.buildActivity(AlarmActivity.class, intent).setup().get();
    }

    @Test
    public void alarmsAreAddedSwitchedEditedAndDeleted() throws Exception {
        AlarmActivity alarms = openAlarms();
        RecyclerView list = alarms.findViewById(R.id.id_recyclerview);
        assertEquals(app.getString(R.string.tip_device_alarm_none), ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());

        alarms.findViewById(R.id.tv_function).performClick();
        Intent started = TestSupport.nextStarted(AddAlarmActivity.class);
        AddAlarmActivity add = Robolectric.buildActivity(AddAlarmActivity.class, parceled(started)).setup().get();
        setTime(add.findViewById(R.id.date_picker), 7, 30);
        ListView repeat = add.findViewById(R.id.lv_alarm_frequency);
        repeat.performItemClick(null, 1, 1);
        add.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_submit_ok));
        assertEquals("07:30-1-2", server.devices.setting(deviceId, "Clock"));
        returnResult(add, alarms, started);
        assertEquals("07:30", ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(app.getString(R.string.ctrl_every_day), ((TextView) row(list, 0).findViewById(R.id.tv_repeat)).getText().toString());

        View switched = row(list, 0);
        switched.findViewById(R.id.sv_switch).performClick();
        // the app has the server's answer when it draws the row anew
        RecyclerView rows = list;
        TestSupport.waitFor(() -> row(rows, 0) != switched);
        assertEquals("07:30-0-2", server.devices.setting(deviceId, "Clock"));

        touch(list, 0, true);
        started = TestSupport.nextStarted(AddAlarmActivity.class);
        AddAlarmActivity edit = Robolectric.buildActivity(AddAlarmActivity.class, parceled(started)).setup().get();
        setTime(edit.findViewById(R.id.date_picker), 8, 15);
        edit.findViewById(R.id.tv_function).performClick();
        TestSupport.waitFor(() -> "08:15-0-2".equals(server.devices.setting(deviceId, "Clock")));

        alarms = openAlarms();
        list = alarms.findViewById(R.id.id_recyclerview);
        assertEquals("08:15", ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());
        assertEquals(false, ((SlideSwitchView) row(list, 0).findViewById(R.id.sv_switch)).isChecked());
        touch(list, 0, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        RecyclerView shown = list;
        TestSupport.waitFor(() -> app.getString(R.string.tip_device_alarm_none).equals(
                ((TextView) row(shown, 0).findViewById(R.id.tv_time)).getText().toString()));
        assertEquals("", server.devices.setting(deviceId, "Clock"));
    }

    @Test
    public void emptyRowsStayWhenTheAddScreenIsLeftByBack() throws Exception {
        emptyRowStays(openAlarms(), R.string.tip_device_alarm_none, AddAlarmActivity.class);
        emptyRowStays(openSilence(), R.string.tip_device_silence_none, AddSilenceActivity.class);
    }

    /** Opens the add screen from the list's empty row, backs out of it with no data and taps the row. */
    private void emptyRowStays(Activity screen, int noneText, Class<? extends Activity> addScreen) throws Exception {
        RecyclerView list = screen.findViewById(R.id.id_recyclerview);
        String none = app.getString(noneText);
        assertEquals(none, ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());
        screen.findViewById(R.id.tv_function).performClick();
        shadowOf(screen).receiveResult(TestSupport.nextStarted(addScreen), Activity.RESULT_CANCELED, null);
        touch(list, 0, false);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(none, ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());
    }

    private SilenceActivity openSilence() throws InterruptedException {
        Intent intent = new Intent(app, SilenceActivity.class).putExtra("ST2", info(deviceId).getST2()).putExtra("id", deviceId);
        return Robolectric.buildActivity(SilenceActivity.class, intent).setup().get();
    }

    @Test
    public void silencePeriodsAreAddedWithTheirDaysSwitchedAndDeleted() throws Exception {
        SilenceActivity silence = openSilence();
        silence.findViewById(R.id.tv_function).performClick();
        Intent started = TestSupport.nextStarted(AddSilenceActivity.class);
        AddSilenceActivity add = Robolectric.buildActivity(AddSilenceActivity.class, parceled(started)).setup().get();
        ((TextView) add.findViewById(R.id.tv_start_time)).setText("09:00");
        ((TextView) add.findViewById(R.id.tv_end_time)).setText("08:00");
        add.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_device_disturb_err));

        ((TextView) add.findViewById(R.id.tv_end_time)).setText("11:30");
        add.findViewById(R.id.ll_diy).performClick();
        Intent days = TestSupport.nextStarted(AddFreqActivity.class);
        AddFreqActivity freq = Robolectric.buildActivity(AddFreqActivity.class, parceled(days)).setup().get();
        ListView week = freq.findViewById(R.id.ll_freq);
        week.performItemClick(null, 1, 1);
        week.performItemClick(null, 6, 6);
        freq.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_submit_ok));
        assertEquals("09:00-11:30-1-0011111", server.devices.setting(deviceId, "ST2"));
        returnResult(freq, add, days);
        returnResult(add, silence, started);
        RecyclerView list = silence.findViewById(R.id.id_recyclerview);
        assertEquals("09:00-11:30", ((TextView) row(list, 0).findViewById(R.id.tv_time)).getText().toString());

        row(list, 0).findViewById(R.id.sv_switch).performClick();
        TestSupport.waitFor(() -> "09:00-11:30-0-0011111".equals(server.devices.setting(deviceId, "ST2")));

        silence = openSilence();
        list = silence.findViewById(R.id.id_recyclerview);
        assertEquals(false, ((SlideSwitchView) row(list, 0).findViewById(R.id.sv_switch)).isChecked());
        touch(list, 0, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(() -> "".equals(server.devices.setting(deviceId, "ST2")));
    }

    @Test
    public void timeZoneIsChosenFromTheListAndKept() throws Exception {
        Intent intent = new Intent(app, TimeZoneActivity.class).putExtra("deviceId", deviceId)
                .putExtra("time", String.valueOf(info(deviceId).getTZone()));
        TimeZoneActivity screen = Robolectric.buildActivity(TimeZoneActivity.class, intent).setup().get();
        assertEquals("0", text(screen, R.id.tv_zone));
        screen.findViewById(R.id.ll_time_zone).performClick();
        Intent started = TestSupport.nextStarted(TimeZoneListActivity.class);
        TimeZoneListActivity list = Robolectric.buildActivity(TimeZoneListActivity.class, parceled(started)).setup().get();
        View beijing = row(list.findViewById(R.id.recyclerview), 20);
        assertEquals("Beijing", ((TextView) beijing.findViewById(R.id.tv_name)).getText().toString());
        beijing.findViewById(R.id.rl_root).performClick();
        returnResult(list, screen, started);
        assertEquals("+8", text(screen, R.id.tv_zone));
        screen.findViewById(R.id.tv_save).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_setting_success));
        assertEquals(8, info(deviceId).getTZone());
    }

    @Test
    public void deviceNameIsEditedAndShownInTheGroup() throws Exception {
        DeviceEditInputActivity.DeviceInfoTempData data = new DeviceEditInputActivity.DeviceInfoTempData(deviceId, "Watch", "13800000000", "Grandpa");
        Intent intent = new Intent(app, DeviceEditInputActivity.class).putExtra("type", 0).putExtra("data", data);
        DeviceEditInputActivity screen = Robolectric.buildActivity(DeviceEditInputActivity.class, intent).setup().get();
        EditText name = screen.findViewById(R.id.et_content);
        assertEquals("Watch", name.getText().toString());
        name.setText("");
        assertEquals(false, screen.findViewById(R.id.tv_save).isEnabled());
        name.setText("Blue watch");
        screen.findViewById(R.id.tv_save).performClick();
        TestSupport.waitForToast(app.getString(R.string.tip_modify_success));
        assertEquals("Blue watch", info(deviceId).getName());
        assertEquals("13800000000", info(deviceId).getSIM());
    }

    private static <T> ResponseCallback<T> into(AtomicReference<T> value) {
        return new ResponseCallback<T>() {
            @Override
            public void onSuccess(Exception e, AsyncHttpResponse response, int status, T data, String msgId, String msg) {
                value.set(data);
            }

            @Override
            public void onFailure(Exception e, AsyncHttpResponse response, int status, String errorMsg, String errorCode, String raw) {
                throw new AssertionError(errorMsg);
            }
        };
    }

    @Test
    public void membersAreListedAndRemovedByTheGroupsCreator() throws Exception {
        String friend = TestSupport.registerUser();
        TestSupport.registerUser();
        TestSupport.bindDevices("Band", imei + "9");
        AtomicReference<org.json.JSONArray> groups = new AtomicReference<>();
        com.alreza.common.api.client.ApiClient.getInstance(app).post("group/list", org.json.JSONArray.class, into(groups));
        TestSupport.waitFor(() -> groups.get() != null);
        String gid = groups.get().getJSONObject(0).getString("GID");
        AtomicReference<org.json.JSONObject> added = new AtomicReference<>();
        com.alreza.common.group.GroupApi.getInstance(app).addMember(gid, friend, 0, "", into(added));
        TestSupport.waitFor(() -> added.get() != null);

        Intent intent = new Intent(app, DeviceManagerListActivity.class).putExtra("groupId", gid);
        DeviceManagerListActivity screen = Robolectric.buildActivity(DeviceManagerListActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Ann", ((TextView) row(list, 0).findViewById(R.id.tv_chat_name)).getText().toString());
        row(list, 0).findViewById(R.id.rl_root).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 0);

        AtomicReference<com.alreza.common.db.model.GroupModel> group = new AtomicReference<>();
        com.alreza.common.group.GroupApi.getInstance(app).getGroupInfo(gid, into(group));
        TestSupport.waitFor(() -> group.get() != null);
        for (com.alreza.common.db.model.MemberModel member : group.get().getMember()) {
            assertTrue(!friend.equals(member.getUID()));
        }
    }
}
