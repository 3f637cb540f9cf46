package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alreza.common.AppRecord;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.preference.UserPreference;
import com.alreza.locate1.wxapi.WXEntryActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;
import com.alreza.xiaojian.ui.login.LoginAccountActivity;
import com.alreza.xiaojian.ui.login.LoginActivity;
import com.alreza.xiaojian.ui.login.RegisterActivity;
import com.alreza.xiaojian.ui.login.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import cn.smssdk.SMSSDK;

/** The account screens against the API server stand-in: register, log in, reset, the agreement links, QQ and WeChat. */
@RunWith(AppTestRunner.class)
public class AccountTest {
    private static final AtomicInteger serial = new AtomicInteger();
    private final Locale locale = Locale.getDefault();
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static String newPhone() {
        return String.format("1380000%04d", serial.incrementAndGet());
    }

    /** A phone account registered through the app's account code, with the password "secret1". */
    private static String registeredPhone() throws Exception {
        String phone = newPhone();
        TestSupport.registerUser(phone);
        return phone;
    }

    private RegisterActivity openRegister(int type, String account) {
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        type(login, R.id.et_phone, account);
        click(login, type == 0 ? R.id.tv_reg : R.id.tv_forget);
        return TestSupport.follow(RegisterActivity.class);
    }

    private void registerByMail(String mail) throws Exception {
        RegisterActivity register = openRegister(0, "");
        type(register, R.id.et_phone, mail);
        click(register, R.id.tv_ok);
        TestSupport.waitFor(() -> register.findViewById(R.id.et_pwd).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, register.findViewById(R.id.rl_get).getVisibility());
        click(register, R.id.tv_verify);
        TestSupport.waitFor(() -> server.accounts.sentCode(mail) != null);
        type(register, R.id.et_verify, server.accounts.sentCode(mail));
        type(register, R.id.et_pwd, "secret1");
        type(register, R.id.et_nick, "Ann");
        click(register, R.id.tv_ok);
        TestSupport.waitFor(register::isFinishing);
        TestSupport.nextStarted(Main.class);
    }

    @Test
    public void registerTwoAccountsWithTheSentCodes() throws Exception {
        String first = "ann" + serial.incrementAndGet() + "@example.com";
        registerByMail(first);
        assertTrue(AccountHelper.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        String firstUid = UserPreference.getInstance(RuntimeEnvironment.getApplication()).userId();
        assertEquals(server.accounts.user(first).uid, firstUid);

        String second = "bob" + serial.incrementAndGet() + "@example.com";
        registerByMail(second);
        assertEquals(server.accounts.user(second).uid, UserPreference.getInstance(RuntimeEnvironment.getApplication()).userId());
        assertNotEquals(firstUid, server.accounts.user(second).uid);
    }

    @Test
    public void logInWithAccountAndPassword() throws Exception {
        String phone = registeredPhone();
        TestSupport.freshStart();
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        type(login, R.id.et_phone, " ");
        click(login, R.id.tv_login);
        assertEquals(login.getString(R.string.tip_input_phone_number), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "wrong-1");
        click(login, R.id.tv_login);
        TestSupport.waitForToast("wrong account or password");
        assertFalse(login.isFinishing());

        type(login, R.id.et_pwd, "secret1");
        click(login, R.id.tv_login);
        TestSupport.waitForToast(login.getString(R.string.tip_login_success));
        TestSupport.nextStarted(Main.class);

        TestSupport.freshStart();
        LoginAccountActivity again = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        assertEquals(phone, ((TextView) again.findViewById(R.id.et_phone)).getText().toString());
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.nextStarted(Main.class);
    }

    @Test
    public void resetThePasswordWithTheSmsCode() throws Exception {
        Locale.setDefault(Locale.CHINA);
        String phone = registeredPhone();
        RegisterActivity reset = openRegister(1, phone);
        assertEquals(reset.getString(R.string.ctrl_forget_password), ((TextView) reset.findViewById(R.id.tv_title)).getText().toString());
        click(reset, R.id.tv_verify);
        TestSupport.waitFor(() -> SMSSDK.getSentCode("86", phone) != null);
        type(reset, R.id.et_verify, SMSSDK.getSentCode("86", phone));
        type(reset, R.id.et_pwd, "better2");
        click(reset, R.id.tv_ok);
        TestSupport.waitFor(reset::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());

        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        type(login, R.id.et_phone, phone);
        type(login, R.id.et_pwd, "better2");
        click(login, R.id.tv_login);
        TestSupport.waitForToast(login.getString(R.string.tip_login_success));
        TestSupport.nextStarted(Main.class);
    }

    @Test
    public void agreementAndPrivacyLinksOpenTheirPages() {
        LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
        TextView pro = login.findViewById(R.id.tv_pro);
        ClickableSpan[] links = ((Spanned) pro.getText()).getSpans(0, pro.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        String[] pages = {AppRecord.protocolUrl, AppRecord.privacyUrl};
        for (int i = 0; i < 2; i++) {
            links[i].onClick(pro);
            BaseWebViewActivity web = TestSupport.follow(BaseWebViewActivity.class);
            String loaded = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
            assertEquals(AppRecord.appendExtParams(pages[i]), loaded);
        }
    }

    @Test
    public void qqAndWeChatAnswerNotSignedIn() {
        Locale.setDefault(Locale.CHINA);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_qq);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(login.getString(R.string.tip_unknown_error), ShadowToast.getTextOfLatestToast());

        click(login, R.id.tv_wechat);
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.alreza.xiaojian.wxapi.WXEntryActivity", answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertEquals(login.getString(R.string.tip_oauth_error), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
    }
}
