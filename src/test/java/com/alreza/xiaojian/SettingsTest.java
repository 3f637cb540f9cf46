package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import android.content.Intent;
import android.widget.CompoundButton;

import com.alreza.common.api.client.ApiClient;
import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.manager.DataManager;
import com.alreza.main.model.discovery.BaseDiscoveryInfo;
import com.alreza.main.ui.me.setting.FAQListActivity;
import com.alreza.main.ui.me.setting.PermissionGuideActivity;
import com.alreza.main.ui.me.setting.ServiceActivity;
import com.alreza.main.ui.me.setting.WhiteListSettingActivity;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import java.time.Duration;
import static org.robolectric.Shadows.shadowOf;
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

/** The Me tab's settings screens: password change, map and location settings, help pages. */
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

    @Test
    public void helpPagesShowTheirContent() throws Exception {
        TestSupport.freshStart();
        TestSupport.registerUser();
        String title = "Charging the watch " + System.nanoTime();
        java.util.concurrent.atomic.AtomicBoolean published = new java.util.concurrent.atomic.AtomicBoolean();
        ApiClient.getInstance(RuntimeEnvironment.getApplication()).post("discovery/publish", JSONObject.class,
                new com.alreza.common.network.http.ResponseCallback<JSONObject>() {
                    @Override
                    public void onResult(Exception e, com.koushikdutta.async.http.AsyncHttpResponse r, int status, JSONObject data, String id, String msg) {
                        published.set(true);
                    }
                }, "Kind", "guide", "Title", title, "Url", "https://g/charge");
        TestSupport.waitFor(published::get);
        assertEquals(FAQListActivity.class, RouteUtil.classForPath("/main/me/fqa"));
        FAQListActivity faq = Robolectric.buildActivity(FAQListActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.listview);
        int[] at = {-1};
        TestSupport.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (title.equals(((BaseDiscoveryInfo) list.getAdapter().getItem(i)).getTitle())) {
                    at[0] = i;
                }
            }
            return at[0] >= 0;
        });
        list.getAdapter().getView(at[0], null, list).performClick();
        Intent page = TestSupport.nextStarted(BaseWebViewActivity.class);
        assertEquals(title, page.getStringExtra("title"));
        assertEquals("https://g/charge", page.getStringExtra("loadUrl"));

        assertEquals(ServiceActivity.class, RouteUtil.classForPath("/main/me/service"));
        ServiceActivity service = Robolectric.buildActivity(ServiceActivity.class).setup().get();
        assertEquals(service.getString(R.string.tip_online_service), ((TextView) service.findViewById(R.id.tv_service)).getText().toString());

        // the permission guide asks for one permission every half second, then opens the main screen
        PermissionGuideActivity guide = Robolectric.buildActivity(PermissionGuideActivity.class).setup().get();
        TextView step = guide.findViewById(R.id.tv_permission);
        assertEquals(guide.getString(R.string.ctrl_tip_permission_check_contact), step.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(guide.getString(R.string.ctrl_tip_permission_check_call_log), step.getText().toString());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(guide.isFinishing());
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !Main.class.getName().equals(next.getComponent() == null ? null : next.getComponent().getClassName()));
        assertTrue("the main screen was not opened", next != null);
    }

    @Test
    public void whiteListPageOpensItsCheckPageAndTheSystemSettings() throws Exception {
        TestSupport.freshStart();
        assertEquals(WhiteListSettingActivity.class, RouteUtil.classForPath("/main/setting/whiteList"));
        WhiteListSettingActivity page = Robolectric.buildActivity(WhiteListSettingActivity.class).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/mobile/whitelist/check.html?sjcs="));
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tosetting:6"));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_main).getVisibility());
        page.findViewById(R.id.tv_main).performClick();
        TestSupport.nextStarted(Main.class);
    }
}
