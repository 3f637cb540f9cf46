package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import cn.smssdk.SMSSDK;

import com.alreza.common.group.account.AccountHelper;
import com.alreza.main.ui.login.LoginActivity;
import com.alreza.main.ui.login.LoginAddGroupActivity;
import com.alreza.main.ui.login.LoginFirstActivity;
import com.alreza.main.ui.login.RegisterAccount2Activity;
import com.alreza.main.ui.login.RegisterAccountActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;
import com.tencent.tauth.Tencent;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The other version's login screens: first login, account login, the two register screens with the code, joining groups. */
@RunWith(AppTestRunner.class)
public class MainVersionLoginTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
    }

    private static void type(android.app.Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void accountLoginFromTheFirstLoginScreen() throws Exception {
        TestSupport.registerUser("13900000001");
        AccountHelper.getInstance(RuntimeEnvironment.getApplication()).clearSession();
        LoginFirstActivity first = Robolectric.buildActivity(LoginFirstActivity.class).setup().get();
        first.findViewById(R.id.tv_other).performClick();
        LoginActivity login = TestSupport.follow(LoginActivity.class);

        type(login, R.id.et_phone, "13900000001");
        type(login, R.id.et_pwd, "123");
        login.findViewById(R.id.rl_login).performClick();
        assertEquals(login.getString(R.string.tip_input_validate_password), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_pwd, "wrong-password");
        login.findViewById(R.id.rl_login).performClick();
        TestSupport.waitFor(() -> !login.getString(R.string.tip_input_validate_password).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!AccountHelper.getInstance(login).isLoggedIn());

        type(login, R.id.et_pwd, "secret1");
        login.findViewById(R.id.rl_login).performClick();
        TestSupport.waitFor(() -> AccountHelper.getInstance(login).isLoggedIn());
        TestSupport.nextStarted(Main.class);
    }

    @Test
    public void registerWithTheSentCode() throws Exception {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.CHINA);
        try {
            registerInChina();
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    private void registerInChina() throws Exception {
        RegisterAccountActivity first = Robolectric.buildActivity(RegisterAccountActivity.class).setup().get();
        type(first, R.id.et_phone, "abc");
        first.findViewById(R.id.rl_login).performClick();
        assertEquals(first.getString(R.string.main_tip_input_right_phone_email), ShadowToast.getTextOfLatestToast());

        type(first, R.id.et_phone, "13900000002");
        first.findViewById(R.id.rl_login).performClick();
        TestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        RegisterAccount2Activity second = TestSupport.follow(RegisterAccount2Activity.class);
        TestSupport.waitFor(() -> SMSSDK.getSentCode("86", "13900000002") != null);

        type(second, R.id.et_verify, SMSSDK.getSentCode("86", "13900000002"));
        type(second, R.id.et_pwd, "secret2");
        second.findViewById(R.id.rl_ok).performClick();
        assertEquals(second.getString(R.string.tip_nickname_cannot_empty), ShadowToast.getTextOfLatestToast());

        type(second, R.id.et_setting_name, "Bo");
        second.findViewById(R.id.rl_ok).performClick();
        TestSupport.waitFor(() -> server.accounts.user("13900000002") != null);
        assertNotNull(server.accounts.user("13900000002"));
        TestSupport.waitFor(() -> AccountHelper.getInstance(second).isLoggedIn());
        TestSupport.nextStarted(Main.class);
    }

    @Test
    public void aNewUserMakesTheChosenGroupsOnFirstLogin() throws Exception {
        TestSupport.registerUser();
        LoginAddGroupActivity screen = Robolectric.buildActivity(LoginAddGroupActivity.class).setup().get();
        screen.findViewById(R.id.tv_function).performClick();
        assertEquals(screen.getString(R.string.tip_create_group_submit_tip), ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.ll_family).performClick();
        screen.findViewById(R.id.ll_diy).performClick();
        Dialog diy = ShadowDialog.getLatestDialog();
        ((EditText) diy.findViewById(R.id.et_input)).setText("Climbers");
        diy.findViewById(R.id.tv_confirm).performClick();
        screen.findViewById(R.id.tv_function).performClick();
        TestSupport.waitFor(() -> org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        TestSupport.nextStarted(Main.class);
        JSONArray groups = (JSONArray) GroupManageTest.call("group/list");
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("Family", "Climbers")), new java.util.HashSet<>(
                java.util.Arrays.asList(groups.getJSONObject(0).getString("GName"), groups.getJSONObject(1).getString("GName"))));
        assertEquals(2, groups.length());
    }

    @Test
    public void aRefusedQuickLoginShowsTheServersMessage() throws Exception {
        Tencent.signIn("qq-user-1", "Qi");
        LoginFirstActivity first = Robolectric.buildActivity(LoginFirstActivity.class).setup().get();
        first.findViewById(R.id.tv_qq).performClick();
        TestSupport.waitForToast("QQ and WeChat accounts are not linked to this server");
        assertFalse(AccountHelper.getInstance(first).isLoggedIn());
    }
}
