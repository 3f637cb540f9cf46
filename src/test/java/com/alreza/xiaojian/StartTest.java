package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.group.account.AccountHelper;
import com.alreza.common.manager.DataManager;
import com.alreza.common.preference.UserPreference;
import com.alreza.common.storage.CookieStore;
import com.alreza.xiaojian.ui.Main;
import com.alreza.xiaojian.ui.login.GuideActivity;
import com.alreza.xiaojian.ui.login.LoginAccountActivity;
import com.alreza.xiaojian.ui.login.LoginActivity;
import com.alreza.xiaojian.ui.login.SplashActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Locale;

/** The start: splash, then guide, login or Main, and the map mode that splash picks. */
@RunWith(AppTestRunner.class)
public class StartTest {
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.freshStart();
    }

    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    private static void runSplash() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void firstLaunchShowsTheGuideThenLogin() {
        runSplash();
        GuideActivity guide = TestSupport.follow(GuideActivity.class);
        RecyclerView pages = guide.findViewById(R.id.recyclerview);
        TextView login = guide.findViewById(R.id.tv_login);
        assertEquals(3, pages.getAdapter().getItemCount());
        pages.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, login.getVisibility());

        login.performClick();
        TestSupport.nextStarted(LoginAccountActivity.class);
        assertTrue(guide.isFinishing());

        runSplash();
        TestSupport.nextStarted(LoginAccountActivity.class);
    }

    @Test
    public void laterLaunchOpensTheLoginScreenOfTheLoginMode() {
        DataManager.getInstance(RuntimeEnvironment.getApplication()).setFirstLaunchFlag("1");
        runSplash();
        TestSupport.nextStarted(LoginAccountActivity.class);

        Locale.setDefault(Locale.CHINA);
        runSplash();
        TestSupport.nextStarted(LoginActivity.class);
    }

    @Test
    public void loggedInLaunchOpensMain() {
        CookieStore.getInstance(RuntimeEnvironment.getApplication()).setCookie("session");
        UserPreference.getInstance(RuntimeEnvironment.getApplication()).setUser("10001", "Ann");
        assertTrue(AccountHelper.getInstance(RuntimeEnvironment.getApplication()).isLoggedIn());
        runSplash();
        Main main = TestSupport.follow(Main.class);
        assertTrue(main.findViewById(R.id.rb_device).isShown());
    }

    @Test
    public void splashPicksAndKeepsTheMapMode() {
        runSplash();
        assertEquals(1, sun.mappal.Config.getMode());

        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        runSplash();
        assertEquals("a chosen mode is kept", 1, sun.mappal.Config.getMode());

        sun.mappal.Config.setMode(0);
        Locale.setDefault(Locale.CHINA);
        runSplash();
        assertEquals(1, sun.mappal.Config.getMode());

        sun.mappal.Config.setMode(0);
        Locale.setDefault(Locale.US);
        runSplash();
        assertEquals(2, sun.mappal.Config.getMode());
    }
}
