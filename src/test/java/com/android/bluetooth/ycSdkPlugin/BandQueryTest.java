package com.android.bluetooth.ycSdkPlugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSONObject;
import com.android.bluetooth.ycSdkPlugin.BandHostExample.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandQueryTest {

    @Test
    public void queriesAnswerWhatTheConnectedBandHolds() {
        Page page = new Page(RuntimeEnvironment.getApplication());
        page.call("initPlugin", "[]");
        page.connect("YC Band J");
        String mac = page.call("queryDeviceMacAddress", "[]").last().getJSONObject("data").getString("macAddress");
        assertEquals(JSONObject.parseObject("{\"deviceModel\":\"YC-J1\",\"deviceName\":\"YC Band J\"}"),
                page.call("queryDeviceModel", "[]").last().get("data"));
        assertEquals(3, page.call("queryDeviceMCU", "[]").last().getJSONObject("data").get("chipScheme"));
        assertEquals(true, page.call("getDeviceFeature", "[]").last().getJSONObject("data").get("watchFaceByName"));
        assertEquals(80, page.call("queryDeviceBasicInfo", "[]").last().getJSONObject("data").get("deviceBatteryValue"));
        assertEquals(360, page.call("queryDeviceDisplayParametersInfo", "[]").last().getJSONObject("data").get("width"));
        assertEquals(360, page.call("queryDeviceCustomWatchFaceInfo", "[\"" + mac + "\"]").last().getJSONObject("data").get("height"));
        assertEquals("WATCH1", page.call("queryWatchFaceInfo", "[]").last().getJSONObject("data").getJSONArray("list").get(0));

        page.call("setDeviceTheme", "[2]");
        assertEquals(2, page.call("queryDeviceTheme", "[]").last().getJSONObject("data").get("index"));
        page.call("updateJieLiDeviceContacts", "[[{\"name\":\"Mum\",\"phone\":\"5550100\"}]]");
        assertEquals("5550100", ((java.util.Map<?, ?>) page.call("queryJieLiDeviceContacts", "[]").last()
                .getJSONObject("data").getJSONArray("list").get(0)).get("phone"));
        page.call("sendBusinessCard", "[[1, \"wxid_mum\"]]");
        assertEquals("wxid_mum", page.call("queryBusinessCard", "[1]").last().getJSONObject("data").get("content"));

        page.call("disconnectDevice", "[]");
        JSONObject notConnected = page.call("queryDeviceModel", "[]").last();
        assertEquals(2, notConnected.get("code"));
        assertEquals("", notConnected.get("data"));
    }
}
