package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alreza.common.utils.RouteUtil;
import com.alreza.main.ui.me.setting.ModifyPwdActivity;
import com.alreza.xiaojian.ui.Main;
import com.alreza.xiaojian.ui.login.LoginAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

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
}
