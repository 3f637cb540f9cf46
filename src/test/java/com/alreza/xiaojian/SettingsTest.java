package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import android.content.Intent;
import android.widget.CompoundButton;

import com.alreza.common.manager.DataManager;
import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.me.setting.LocFreqSettingActivity;
import com.alreza.main.ui.me.setting.MapSettingAcitivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.main.ui.me.setting.ModifyPwdActivity;
import com.alreza.xiaojian.ui.Main;
import com.alreza.xiaojian.ui.login.LoginAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sun.mappal.HybridMapFactory;

/** The Me tab's settings screens (issue 14): password change, map and location settings, help pages. */
@RunWith(AppTestRunner.class)
public class SettingsTest {
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    @Test
    public void changeThePasswordCheckedByTheServer() throws Exception {
        TestSupport.freshStart();
        String phone = "86139" + System.nanoTime() % 100000000L;
        TestSupport.registerUser(phone);
        assertEquals(ModifyPwdActivity.class, RouteUtil.classForPath("/main/modifyPwd"));
        ModifyPwdActivity page = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();

        type(page, R.id.et_pwd, "secret1");
        type(page, R.id.et_pwd2, "newpass1");
        type(page, R.id.et_pwd3, "newpass2");
        page.findViewById(R.id.rl_reset).performClick();
        assertEquals(page.getString(R.string.tip_input_the_pwd_confi), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_pwd, "wrong12");
        type(page, R.id.et_pwd3, "newpass1");
        page.findViewById(R.id.rl_reset).performClick();
        TestSupport.waitForToast(page.getString(R.string.tip_modify_pwd_error));

        type(page, R.id.et_pwd, "secret1");
        page.findViewById(R.id.rl_reset).performClick();
        TestSupport.waitForToast(page.getString(R.string.tip_modify_pwd_success));
        assertTrue(page.isFinishing());

        // the next login: the old password is refused, the new one works
        TestSupport.freshStart();
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "secret1");
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitForToast("wrong account or password");
        type(login, R.id.et_pwd, "newpass1");
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitForToast(login.getString(R.string.tip_login_success));
        TestSupport.nextStarted(Main.class);
    }

    @Test
    public void mapSettingsAreChosenAndKept() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        HybridMapFactory.setMapType(2);
        assertEquals(MapSettingAcitivity.class, RouteUtil.classForPath("/main/map/setting"));
        MapSettingAcitivity page = Robolectric.buildActivity(MapSettingAcitivity.class).setup().get();
        TextView mapName = page.findViewById(R.id.tv_map_name);
        assertEquals(page.getString(R.string.tip_change_map_name_google), mapName.getText().toString());

        page.findViewById(R.id.sv_map_r).performClick();
        page.findViewById(R.id.rl_change_map).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(1, HybridMapFactory.getMapType());
        TestSupport.waitFor(() -> "1".equals(server.userSettings.get(uid, "map")) && "1".equals(server.userSettings.get(uid, "map1")));

        MapSettingAcitivity again = Robolectric.buildActivity(MapSettingAcitivity.class).setup().get();
        assertEquals(page.getString(R.string.tip_change_map_name_amap), ((TextView) again.findViewById(R.id.tv_map_name)).getText().toString());
        assertTrue(((CompoundButton) again.findViewById(R.id.sv_map_r)).isChecked());
        // Google Maps needs Google Play services, which this device lacks: the choice stays
        again.findViewById(R.id.rl_change_map).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        assertEquals(page.getString(R.string.tip_route_navi_google_not_sup), ShadowToast.getTextOfLatestToast());
        assertEquals(1, HybridMapFactory.getMapType());
    }

    @Test
    public void locationFrequencyIsCheckedAndKept() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        LocFreqSettingActivity page = Robolectric.buildActivity(LocFreqSettingActivity.class,
                new Intent().putExtra("nowTime", 5).putExtra("thisStyle", 1)).setup().get();
        assertEquals("5", ((TextView) page.findViewById(R.id.et_time)).getText().toString());
        type(page, R.id.et_time, "61");
        page.findViewById(R.id.tv_ok).performClick();
        assertEquals(page.getString(R.string.tip_time_int_), ShadowToast.getTextOfLatestToast());

        type(page, R.id.et_time, " 15 ");
        page.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitForToast(page.getString(R.string.tip_modify_success));
        assertTrue(page.isFinishing());
        assertEquals("15", server.userSettings.get(uid, "uptime"));
        assertEquals(15, DataManager.getInstance(page).getUptime());
    }
}
