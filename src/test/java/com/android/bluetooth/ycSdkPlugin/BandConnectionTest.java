package com.android.bluetooth.ycSdkPlugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.bluetooth.ycSdkPlugin.BandHostExample.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BandConnectionTest {

    @Test
    public void scanConnectAndDisconnectReportTheirStatesOnlyAfterInitPlugin() {
        Page page = new Page(RuntimeEnvironment.getApplication());
        page.connect("YC Band");
        assertTrue("no global event before initPlugin", page.names.isEmpty());

        page.call("initPlugin", "[]");
        assertEquals(true, page.connect("YC Band J").last().get("data"));
        assertEquals(2, page.call("getBluetoothState", "[]").last().get("data"));
        // disconnected (3), connecting (1), connected (2), as bleStateChangeEvent
        assertEquals(Arrays.asList("bleStateChangeEvent", "bleStateChangeEvent", "bleStateChangeEvent"), page.names);
        assertEquals(2, page.last.get("bleStateChangeEvent").get("bluetoothStateChange"));

        page.call("disconnectDevice", "[]");
        assertEquals(3, page.last.get("bleStateChangeEvent").get("bluetoothStateChange"));
        assertEquals(3, page.call("getBluetoothState", "[]").last().get("data"));
        assertFalse(page.call("connectDevice", "[\"00:11:22:33:44:55\"]").last().getBooleanValue("data"));
    }
}
