package com.android.bluetooth.ycSdkPlugin;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.bluetooth.ycSdkPlugin.BandHostExample.Js;
import com.android.bluetooth.ycSdkPlugin.BandHostExample.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandWatchFaceTest {

    @Test
    public void facesAreInstalledChangedAndDeletedOnBothFamilies() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File face = new File(app.getFilesDir(), "face.bin");
        Files.write(face.toPath(), new byte[10000]);
        Page page = new Page(app);
        Js init = page.call("initPlugin", "[]");

        page.connect("YC Band");
        Js install = page.call("installWatchFace", JSON.toJSONString(new Object[]{new Object[]{7, "face.bin"}}));
        assertEquals(40.96f, install.answers.get(0).getJSONObject("data").getFloatValue("progress"), 0.01f);
        assertEquals(JSONObject.parseObject("{\"code\":0,\"data\":0}"), install.last());
        assertEquals(0, page.call("changeWatchFace", "[7]").last().get("data"));
        assertEquals(7, init.last().getJSONObject("data").get("deviceWatchFaceChange"));
        assertEquals(7, page.call("queryWatchFaceInfo", "[]").last().getJSONObject("data").get("current"));
        assertEquals(0, page.call("deleteWatchFace", "[7]").last().get("data"));
        assertEquals(1, page.call("changeWatchFace", "[7]").last().get("data"));
        assertEquals(2, page.call("changeJieLiWatchFace", "[\"WATCH1\"]").last().get("data"));
        assertEquals(1, page.call("installWatchFace", "[[8, \"missing.bin\"]]").last().get("code"));

        page.connect("YC Band J");
        page.call("installJieLiWatchFace", JSON.toJSONString(new Object[]{new Object[]{"WATCH9", "face.bin"}}));
        assertEquals(0, page.call("changeJieLiWatchFace", "[\"WATCH9\"]").last().get("data"));
        assertEquals("WATCH9", init.last().getJSONObject("data").get("deviceJieLiWatchFaceChange"));
        assertEquals(0, page.call("deleteJieLiWatchFace", "[\"WATCH9\"]").last().get("data"));
        assertEquals(0, page.call("installJieLiCustomWatchFace", "[[\"face.bin\", 16777215]]").last().get("data"));
    }
}
