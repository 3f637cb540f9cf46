package com.alreza.device.ui.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.model.device.DeviceModel;
import com.alreza.device.DeviceTestSupport;
import com.alreza.device.R;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.TestSupport;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Binding a device by its code: it then is in the user's group list and the manager opened after shows it with its
 * functions and settings; an empty phone or a wrong code is refused.
 */
@RunWith(AppTestRunner.class)
public class DeviceBindTest {

    private static DeviceBindActivity open(String code) {
        DeviceModel device = new DeviceModel();
        device.setDeviceID(code);
        device.setWID(code);
        return Robolectric.buildActivity(DeviceBindActivity.class,
                new DeviceBindIntent(RuntimeEnvironment.getApplication(), DeviceBindActivity.class, "GZXJ", device)).setup().get();
    }

    @Test
    public void bindsTheDeviceByItsCode() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        TestSupport.report("860000000000401", 22.5, 114.0, 20, 80, "Home");

        DeviceBindActivity empty = open("860000000000401");
        empty.findViewById(R.id.tv_next).performClick();
        TestSupport.waitForToast(empty.getString(R.string.tip_input_phone_number));

        DeviceBindActivity wrong = open("860000000000499");
        ((EditText) wrong.findViewById(R.id.et_sim)).setText("13800000001");
        wrong.findViewById(R.id.tv_next).performClick();
        TestSupport.waitForToast("no such device");
        assertFalse(wrong.isFinishing());

        DeviceBindActivity bind = open("860000000000401");
        ((EditText) bind.findViewById(R.id.et_sim)).setText("138 0000 0001");
        ((EditText) bind.findViewById(R.id.et_name)).setText("Grandma");
        bind.findViewById(R.id.tv_next).performClick();
        TestSupport.waitFor(bind::isFinishing);
        DeviceInfoActivity2 manager = Robolectric.buildActivity(DeviceInfoActivity2.class,
                TestSupport.nextStarted(DeviceInfoActivity2.class)).setup().get();
        TestSupport.waitFor(() -> ((GridView) manager.findViewById(R.id.gv_fun)).getAdapter().getCount() > 0
                && ((GridView) manager.findViewById(R.id.gv_setting)).getAdapter().getCount() > 0);
        JSONArray groups = DeviceTestSupport.callList(ApiClient.getInstance(bind), "group/list");
        assertTrue(groups.toString().contains("\"Name\":\"Grandma\""));
        assertEquals(1, groups.length());
    }
}
