package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alreza.discovery.ui.DiscoveryTabFragment;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;
import com.alreza.xiaojian.ui.device.DeviceTabFragment;
import com.alreza.xiaojian.ui.me.MeTabFragment;
import com.alreza.xiaojian.ui.me.SelectMapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Main: its three tabs, quitting with back, the timed refresh of messages and notices, the map choice. */
@RunWith(AppTestRunner.class)
public class MainTest {
    private ApiServer server;
    private String uid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        uid = TestSupport.registerUser();
    }

    private static Fragment tab(Main main, String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void opensOnTheDeviceTabAndTabsKeepTheirState() throws Exception {
        TestSupport.bindDevices("Grandpa", "860000000000001");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        Fragment device = tab(main, "0");
        assertTrue(device instanceof DeviceTabFragment);
        assertTrue(tab(main, "1") instanceof DiscoveryTabFragment);
        assertTrue(tab(main, "2") instanceof MeTabFragment);
        assertFalse(device.isHidden());
        assertTrue(tab(main, "1").isHidden() && tab(main, "2").isHidden());
        TextView selected = device.requireView().findViewById(R.id.tv_selected_name);
        TestSupport.waitFor(() -> "Grandpa".equals(selected.getText().toString()));

        main.findViewById(R.id.rb_me).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(device.isHidden());
        assertFalse(tab(main, "2").isHidden());
        main.findViewById(R.id.rb_find).performClick();
        main.findViewById(R.id.rb_device).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(device, tab(main, "0"));
        assertFalse(device.isHidden());
        assertTrue(tab(main, "1").isHidden() && tab(main, "2").isHidden());
        assertEquals("Grandpa", selected.getText().toString());
    }

    @Test
    public void recreatedMainKeepsOneFragmentATab() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        controller.recreate();
        Main main = controller.get();
        assertEquals(3, main.getSupportFragmentManager().getFragments().size());
        assertFalse(tab(main, "0").isHidden());
        assertTrue(tab(main, "1").isHidden() && tab(main, "2").isHidden());
    }

    @Test
    public void backTwiceWithinTwoSecondsQuits() throws InterruptedException {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.tip_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        Thread.sleep(2100); // Main times the presses with the wall clock
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("too late: only the tip again", main.getString(R.string.tip_again_to_quit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void timedRefreshAsksForMessagesAndNoticesOnlyWhileResumed() throws Exception {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(0, server.groups.refreshCount(uid));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TestSupport.waitFor(() -> server.groups.refreshCount(uid) == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestSupport.waitFor(() -> server.groups.refreshCount(uid) == 4);

        controller.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, server.groups.refreshCount(uid));

        controller.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        TestSupport.waitFor(() -> server.groups.refreshCount(uid) == 6);
    }

    @Test
    public void meTabSwitchesTheMapKindAndSunMappalKeepsIt() {
        sun.mappal.Config.setMode(1);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        main.findViewById(R.id.rb_me).performClick();
        tab(main, "2").requireView().findViewById(R.id.rl_map).performClick();
        SelectMapActivity select = TestSupport.follow(SelectMapActivity.class);
        assertEquals(View.VISIBLE, select.findViewById(R.id.iv_amap_sel).getVisibility());

        select.findViewById(R.id.rl_google).performClick();
        assertEquals(select.getString(R.string.tip_route_navi_google_not_sup), ShadowToast.getTextOfLatestToast());
        assertEquals("without Google Play services the choice stays", 1, sun.mappal.Config.getMode());

        PackageInfo services = new PackageInfo();
        services.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(services);
        select.findViewById(R.id.rl_google).performClick();
        assertEquals(2, sun.mappal.Config.getMode());
        assertEquals(View.VISIBLE, select.findViewById(R.id.iv_google_sel).getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.iv_amap_sel).getVisibility());

        select.findViewById(R.id.rl_amap).performClick();
        assertEquals(1, sun.mappal.Config.getMode());
        assertEquals(View.VISIBLE, Robolectric.buildActivity(SelectMapActivity.class).setup().get()
                .findViewById(R.id.iv_amap_sel).getVisibility());
    }
}
