package com.alreza.device.ui.function.footprint;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alreza.common.api.client.ApiClient;
import com.alreza.device.DeviceTestSupport;
import com.alreza.device.R;
import com.alreza.xiaojian.AppTestRunner;
import com.alreza.xiaojian.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Footprints: today's steps from the way between the positions the device reported, the goal, the switch and "more". */
@RunWith(AppTestRunner.class)
public class FootPrintTest {

    @Test
    public void showsTheStepsTheDeviceWalkedAndTheMoreList() throws Exception {
        // three positions 0.0007° of latitude apart: 2 × 77.8 m, 111 steps of 0.7 m each
        String deviceId = walked("860000000000201", 22.5, 22.5007, 22.5014);
        FootPrintActivity screen = Robolectric.buildActivity(FootPrintActivity.class,
                new FootPrintIntent(RuntimeEnvironment.getApplication(), FootPrintActivity.class, deviceId, 0)).setup().get();
        TestSupport.waitFor(() -> screen.findViewById(R.id.tv_foot_num) != null);
        assertEquals("222", ((TextView) screen.findViewById(R.id.tv_foot_num)).getText().toString());

        screen.findViewById(R.id.tv_foot_setting).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View content = picker.getContentView();
        findPicker(content).setValue(4);
        content.findViewById(R.id.tv_confirm).performClick();
        assertEquals(screen.getString(R.string.ctrl_goal_target, "7000"), ((TextView) screen.findViewById(R.id.tv_taget)).getText().toString());

        screen.findViewById(R.id.tv_foot_switch).performClick();
        TestSupport.waitForToast(screen.getString(R.string.tip_modify_success));
        assertEquals(1, DeviceTestSupport.call(ApiClient.getInstance(screen), "device/info", "DeviceID", deviceId).getInt("PEDO"));

        screen.findViewById(R.id.tv_foot_more).performClick();
        FootMoreActivity more = TestSupport.follow(FootMoreActivity.class);
        StickyListHeadersListView list = more.findViewById(R.id.lv_foot_more);
        assertEquals(30, list.getAdapter().getCount());
        View today = list.getAdapter().getView(0, null, list.getWrappedList());
        assertEquals("222", ((TextView) today.findViewById(R.id.tv_step_num)).getText().toString());
    }

    @Test
    public void theStepsPageComesBackWhenTheScreenIsRecreated() throws Exception {
        String deviceId = walked("860000000000202", 22.5, 22.5007);
        ActivityController<FootPrintActivity> screen = Robolectric.buildActivity(FootPrintActivity.class,
                new FootPrintIntent(RuntimeEnvironment.getApplication(), FootPrintActivity.class, deviceId, 0)).setup();
        TestSupport.waitFor(() -> screen.get().findViewById(R.id.tv_foot_num) != null);
        screen.recreate();
        TestSupport.waitFor(() -> screen.get().findViewById(R.id.tv_foot_num) != null);
        assertEquals("111", ((TextView) screen.get().findViewById(R.id.tv_foot_num)).getText().toString());
    }

    /** A fresh user's device that reported the positions at these latitudes; gives its id. */
    private static String walked(String imei, double... latitudes) throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        String deviceId = DeviceTestSupport.bindDevice("Watch", imei);
        for (double lat : latitudes) {
            TestSupport.report(imei, lat, 114.0, 20, 80, "Park");
        }
        return deviceId;
    }

    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                NumberPicker found = findPicker(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
