package com.android.bluetooth.ycSdkPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.bluetooth.ycSdkPlugin.BandHostExample.Js;
import com.android.bluetooth.ycSdkPlugin.BandHostExample.Page;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandHealthDataTest {
    private Page page;

    @Before
    public void connect() {
        page = new Page(RuntimeEnvironment.getApplication());
        page.call("initPlugin", "[]");
        page.connect("YC Band");
    }

    @Test
    public void measurementsAndUploadsReachThePageAndTheStoredData() {
        page.call("deleteDeviceHealthData", "[0]");
        page.call("appControlMeasureHealthData", "[[true, 0]]");
        assertEquals(72, page.last.get("HeartEvent").get("heartValue"));
        assertTrue(page.names.contains("deviceMeasurementResult"));
        JSONArray stored = page.call("queryDeviceHealthData", "[0]").last().getJSONArray("data");
        assertEquals(72, ((Map<?, ?>) stored.get(0)).get("heartValue"));
        assertEquals(0, page.call("deleteDeviceHealthData", "[0]").last().get("data"));
        assertTrue(page.call("queryDeviceHealthData", "[0]").last().getJSONArray("data").isEmpty());

        page.call("realTimeDataUpload", "[[true, 3]]");
        Map<String, Object> temp = page.last.get("tempEvent");
        assertEquals(36, temp.get("tempInteger"));
        assertEquals("5.7", temp.get("bloodGlucose"));

        assertEquals(1, page.call("bloodPressureCalibration", "[[135]]").last().get("code"));
        assertEquals(0, page.call("bloodPressureCalibration", "[[135, 85]]").last().get("data"));
        page.call("appStartBloodMeasurement", "[[1]]");
        JSONObject blood = (JSONObject) page.last.get("BloodDataEvent");
        assertEquals(135, blood.getJSONObject("data").get("bloodSBP"));
        assertEquals(0, page.call("bloodGlucoseCalibration", "[[62, 1]]").last().get("data"));
        page.call("realTimeDataUpload", "[[true, 3]]");
        assertEquals("6.2", page.last.get("tempEvent").get("bloodGlucose"));
    }

    @Test
    public void anEcgTestStreamsThenIsCollectedAndDiagnosed() {
        Js ecg = page.call("startECGMeasurement", "[]");
        assertEquals(0, ecg.answers.get(0).get("data"));
        assertTrue(ecg.answers.get(1).getJSONObject("data").containsKey("deviceRealECGFilteredData"));
        page.call("stopECGMeasurement", "[]");

        JSONObject list = page.call("collectEcgList", "[]").last().getJSONObject("data");
        Object index = ((Map<?, ?>) list.getJSONArray("list").get(list.getIntValue("count") - 1)).get("index");
        JSONObject result = page.call("getEcgResultWithIndex", "[[" + index + "]]").last().getJSONObject("data");
        assertEquals(72, result.getIntValue("hearRate"));
        assertEquals(1, result.get("qrsType"));
        assertTrue(result.containsKey("dataList"));

        assertEquals(0, page.call("deleteCollectData", "[[0, " + index + "]]").last().get("data"));
        assertEquals(1, page.call("queryCollectDataInfo", "[[0, " + index + "]]").last().get("code"));
    }
}
