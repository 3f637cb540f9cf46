package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.method.PasswordTransformationMethod;
import android.widget.TextView;

import com.alreza.common.AppRecord;
import com.alreza.locate.wxapi.WXEntryActivity;
import com.alreza.main.ui.me.account.AccountBindActivity;
import com.alreza.main.ui.me.account.AccountBindSim2Activity;
import com.alreza.main.ui.me.account.AccountBindSimActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;
import com.alreza.xiaojian.ui.login.LoginAccountActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Account binding: a phone with the SMS code, a mail with the server's code, QQ and WeChat. */
@RunWith(AppTestRunner.class)
public class AccountBindTest {
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The binding screen, once it shows what the server says is bound. */
    private static AccountBindActivity bindScreen() throws InterruptedException {
        AccountBindActivity page = Robolectric.buildActivity(AccountBindActivity.class).setup().get();
        String bind = page.getString(R.string.ctrl_bind);
        TestSupport.waitFor(() -> !text(page, R.id.tv_bind_sim).equals(bind) || !text(page, R.id.tv_bind_mail).equals(bind));
        return page;
    }

    @Test
    public void bindAnotherPhoneWithTheSmsCode() throws Exception {
        TestSupport.freshStart();
        String phone = "86137" + System.nanoTime() % 100000000L;
        String newPhone = String.format("137%08d", System.nanoTime() % 100000000L);
        TestSupport.registerUser(phone);
        AccountBindActivity page = bindScreen();
        assertEquals(page.getString(R.string.tip_has_bind), text(page, R.id.tv_bind_sim));
        page.findViewById(R.id.rl_bsim).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();

        AccountBindSimActivity first = TestSupport.follow(AccountBindSimActivity.class);
        first.findViewById(R.id.rl_bind).performClick();
        assertEquals(first.getString(R.string.tip_input_phone_number), ShadowToast.getTextOfLatestToast());
        type(first, R.id.et_sim, "12345");
        first.findViewById(R.id.rl_bind).performClick();
        assertEquals(first.getString(R.string.tip_input_validate), ShadowToast.getTextOfLatestToast());
        type(first, R.id.et_sim, newPhone);
        first.findViewById(R.id.rl_bind).performClick();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);

        AccountBindSim2Activity second = TestSupport.follow(AccountBindSim2Activity.class);
        TestSupport.waitFor(() -> SMSSDK.getSentCode("86", newPhone) != null);
        type(second, R.id.et_pwd, "newpass1");
        second.findViewById(R.id.ib_right_pwd).performClick();
        assertTrue(((TextView) second.findViewById(R.id.et_pwd)).getTransformationMethod() instanceof PasswordTransformationMethod);
        type(second, R.id.et_ver, "000000".equals(SMSSDK.getSentCode("86", newPhone)) ? "111111" : "000000");
        second.findViewById(R.id.rl_bind).performClick();
        TestSupport.waitForToast(second.getString(R.string.tip_verify_code_error));
        type(second, R.id.et_ver, SMSSDK.getSentCode("86", newPhone));
        second.findViewById(R.id.rl_bind).performClick();
        TestSupport.waitFor(second::isFinishing);
        AccountBindActivity again = TestSupport.follow(AccountBindActivity.class);
        assertEquals(page.getString(R.string.tip_has_bind), text(again, R.id.tv_bind_sim));

        // the bound phone signs in with the password given; the phone it replaced no longer does
        TestSupport.freshStart();
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "newpass1");
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitForToast("wrong account or password");
        type(login, R.id.et_phone, newPhone);
        login.findViewById(R.id.tv_login).performClick();
        TestSupport.waitForToast(login.getString(R.string.tip_login_success));
        TestSupport.nextStarted(Main.class);

        // a phone that another account holds is refused
        AccountBindSimActivity taken = Robolectric.buildActivity(AccountBindSimActivity.class).setup().get();
        type(taken, R.id.et_sim, newPhone);
        taken.findViewById(R.id.rl_bind).performClick();
        TestSupport.waitForToast(taken.getString(R.string.tip_register_user_exist));
    }

    @Test
    public void bindAndUnbindAMail() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String mail = "ann" + System.nanoTime() + "@mail.example";
        TestSupport.registerUser();
        AccountBindActivity page = bindScreen();
        assertEquals(page.getString(R.string.ctrl_bind), text(page, R.id.tv_bind_mail));
        page.findViewById(R.id.rl_bmail).performClick();
        AccountBindSimActivity first = TestSupport.follow(AccountBindSimActivity.class);
        type(first, R.id.et_sim, mail);
        first.findViewById(R.id.rl_bind).performClick();
        TestSupport.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        AccountBindSim2Activity second = TestSupport.follow(AccountBindSim2Activity.class);
        TestSupport.waitFor(() -> server.accounts.sentCode(mail) != null);
        type(second, R.id.et_ver, server.accounts.sentCode(mail));
        type(second, R.id.et_pwd, "123");
        second.findViewById(R.id.rl_bind).performClick();
        assertEquals(second.getString(R.string.tip_input_validate_password), ShadowToast.getTextOfLatestToast());
        type(second, R.id.et_pwd, "secret1");
        second.findViewById(R.id.rl_bind).performClick();
        TestSupport.waitFor(second::isFinishing);
        AccountBindActivity again = TestSupport.follow(AccountBindActivity.class);
        assertEquals(page.getString(R.string.tip_has_bind), text(again, R.id.tv_bind_mail));

        again.findViewById(R.id.rl_bmail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_positive).performClick();
        TestSupport.waitFor(() -> ShadowToast.showedToast("unbound"));
        // a bind-info answer asked for before the unbinding may still come in first: wait for the app's last word
        TestSupport.waitFor(() -> page.getString(R.string.ctrl_bind).equals(text(again, R.id.tv_bind_mail)));
    }

    @Test
    public void qqAndWeChatAnswerNotSignedIn() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        AppRecord.channelFlags |= 1; // a channel that offers QQ and WeChat (this app's hides them)
        AccountBindActivity page = bindScreen();
        page.findViewById(R.id.rl_bqq).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page.getString(R.string.ctrl_bind), text(page, R.id.tv_bind_qq));

        page.findViewById(R.id.rl_bwx).performClick();
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.alreza.xiaojian.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        // the other version's package answers through its own entry, which the screen listens to
        Robolectric.buildActivity(WXEntryActivity.class, new Intent(page, WXEntryActivity.class).putExtras(answer)).setup();
        assertEquals(page.getString(R.string.tip_oauth_error), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(page.getString(R.string.ctrl_bind), text(page, R.id.tv_bind_wx));
    }
}
