package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alreza.common.model.device.DeviceModel;
import com.alreza.common.network.http.ResponseCallback;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.common.widget.WheelView;
import com.alreza.device.api.DeviceApi;
import com.alreza.device.ui.function.BootOffActivity;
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
        TestSupport.bindDevices("Watch", imei);
        deviceId = server.devices.deviceId(imei);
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
}
