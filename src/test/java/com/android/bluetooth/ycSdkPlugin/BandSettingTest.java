package com.android.bluetooth.ycSdkPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bluetooth.ycSdkPlugin.BandHostExample.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandSettingTest {

    @Test
    public void settingsAreAnsweredWithTheBandsResultAndShortOptionsWithCodeOne() {
        Page page = new Page(RuntimeEnvironment.getApplication());
        page.call("initPlugin", "[]");
        page.connect("YC Band");
        assertEquals(JSONObject.parseObject("{\"code\":0,\"data\":0}"), page.call("setDeviceStepGoal", "[8000]").last());
        assertEquals(0, page.call("setDeviceUnit", "[[0, 0, 0, 0, 1, 0]]").last().get("data"));
        assertEquals(0, page.call("setDevicePeriodicReminderTask", "[[2025, 6, 1, 1, 8, 30, 1, \"pills\"]]").last().get("data"));
        assertEquals(0, page.call("sendTodayWeather", "[[18, 26, 22, 1]]").last().get("data"));
        // the band refuses a theme it does not have
        assertEquals(1, page.call("setDeviceTheme", "[7]").last().get("data"));
        // nested lists reach the band as lists of numbers
        JSONObject ppg = page.call("appConfigureRealTimePpg", "[[[1, 2], 1, [3], [4], [5], [6], [7], [8]]]").last();
        assertEquals(JSON.parse("[1, 2]"), JSON.toJSON(ppg.getJSONObject("data").get("channels")));
        page.call("appMemsSwitch", "[[1, [0, 2]]]");
        assertEquals(JSON.parse("[0, 2]"), JSON.toJSON(page.call("appQueryMems", "[[]]").last().getJSONObject("data").get("axes")));

        JSONObject missing = page.call("setDeviceSedentary", "[[1, 60, 9, 0, 12, 0]]").last();
        assertEquals(1, missing.get("code"));
        assertFalse(missing.containsKey("data"));
        assertEquals(1, page.call("findDevice", "[[1]]").last().get("code"));

        page.call("disconnectDevice", "[]");
        assertEquals(2, page.call("setDeviceLanguage", "[1]").last().get("data"));
    }
}
