package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.db.model.GroupModel;
import com.alreza.common.widget.SlideSwitchView;
import com.alreza.main.ui.function.fence.ActivityFanceManage;
import com.alreza.main.ui.function.fence.ActivityV3Fence;
import com.alreza.main.ui.function.fence.ActivityV3SafeRegionSelector;
import com.alreza.main.ui.function.fencewifi.FenceWifiListActivity;
import com.alreza.main.ui.function.fencewifi.FenceWifiSettingActivity;
import com.alreza.stubserver.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** A group's fences (GroupManageActivity opens the fence screens with the group): circle fences and Wi-Fi fences. */
@RunWith(AppTestRunner.class)
@Config(shadows = FenceTest.LakeRoadGeocoder.class)
public class FenceTest {
    /** The platform's geocoder, which finds one address wherever it is asked. */
    @Implements(Geocoder.class)
    public static class LakeRoadGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setThoroughfare("Lake Road");
            address.setAddressLine(0, "1 Lake Road, Hangzhou");
            return Collections.singletonList(address);
        }
    }

    private ApiServer server;
    private String uid;
    private String gid;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        uid = TestSupport.registerUser();
        gid = TestSupport.bindDevices();
    }

    private String fenceField(String name) {
        try {
            return String.valueOf(new JSONArray(server.fences.fences(gid)).getJSONObject(0).get(name));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void clickDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void createsAFenceOnTheMapSwitchesItsAlarmsChoosesMembersAndRemovesIt() throws Exception {
        sun.mappal.Config.setMode(1);
        GroupModel group = new GroupModel();
        group.setGID(gid);
        group.setCreator(uid);
        ActivityController<ActivityFanceManage> manage = Robolectric.buildActivity(ActivityFanceManage.class,
                new Intent(RuntimeEnvironment.getApplication(), ActivityFanceManage.class).putExtra("groupModel", group)).setup();
        GridView grid = manage.get().findViewById(R.id.gv_fance);
        grid.getAdapter().getView(0, null, grid).performClick();

        ActivityV3SafeRegionSelector selector = TestSupport.follow(ActivityV3SafeRegionSelector.class);
        TextView poi = selector.findViewById(R.id.tv_poi);
        TestSupport.waitFor(() -> "Lake Road".equals(poi.getText().toString()));
        selector.findViewById(R.id.btn_save).performClick();
        TestSupport.waitForToast("Enter the fence's name");

        selector.findViewById(R.id.rl_region).performClick();
        PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((NumberPicker) picker.getContentView().findViewById(R.id.np_options)).setValue(2);
        picker.getContentView().findViewById(R.id.tv_picker_ok).performClick();
        assertEquals("Range: 140 m", ((TextView) selector.findViewById(R.id.tv_region)).getText().toString());
        ((EditText) selector.findViewById(R.id.et_remark)).setText("School");
        selector.findViewById(R.id.btn_save).performClick();
        TestSupport.waitFor(selector::isFinishing);
        JSONObject fence = new JSONArray(server.fences.fences(gid)).getJSONObject(0);
        assertEquals("School", fence.getString("Name"));
        assertEquals(140, fence.getInt("Radius"));
        assertEquals("1 Lake Road, Hangzhou", fence.getString("FAddr"));

        manage.pause().resume();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        grid.getAdapter().getView(0, null, grid).performClick();
        ActivityV3Fence detail = TestSupport.follow(ActivityV3Fence.class);
        TestSupport.waitFor(() -> "School".equals(((TextView) detail.findViewById(R.id.tv_name)).getText().toString()));
        assertEquals("Place: 1 Lake Road, Hangzhou", ((TextView) detail.findViewById(R.id.tv_position)).getText().toString());

        ((SlideSwitchView) detail.findViewById(R.id.in_slideSwitch)).setChecked(false);
        TestSupport.waitFor(() -> fenceField("Switch").equals("0"));

        detail.findViewById(R.id.rl_fence_setting).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_members)).setItemChecked(0, true);
        clickDialogButton(R.id.tv_picker_ok);
        TestSupport.waitFor(() -> fenceField("RList").equals("[\"" + uid + "\"]"));

        detail.findViewById(R.id.rl_fence_remove).performClick();
        clickDialogButton(R.id.tv_dialog_positive);
        TestSupport.waitFor(() -> "[]".equals(server.fences.fences(gid)));
    }

    @Test
    public void addsEditsAndDeletesAWifiFenceOfTheConnectedNetwork() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(info).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(info).setNetworkId(1);
        shadowOf(wifi).setConnectionInfo(info);

        ActivityController<FenceWifiListActivity> list = Robolectric.buildActivity(FenceWifiListActivity.class,
                new Intent(app, FenceWifiListActivity.class).putExtra("GID", gid).putExtra("isCreate", true)).setup();
        list.get().findViewById(R.id.tv_add).performClick();
        FenceWifiSettingActivity setting = TestSupport.follow(FenceWifiSettingActivity.class);
        assertEquals("Current Wi-Fi: HomeNet", ((TextView) setting.findViewById(R.id.tv_connect_wifi)).getText().toString());
        setting.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast("Enter the fence's name");
        ((EditText) setting.findViewById(R.id.et_name)).setText("Home");
        ((EditText) setting.findViewById(R.id.et_time)).setText("301");
        setting.findViewById(R.id.tv_function).performClick();
        TestSupport.waitForToast("Interval in minutes (0 to 300)");
        ((EditText) setting.findViewById(R.id.et_time)).setText("15");
        setting.findViewById(R.id.tv_function).performClick();
        TestSupport.waitFor(setting::isFinishing);
        JSONObject fence = new JSONArray(server.fences.wifiFences(gid)).getJSONObject(0);
        assertEquals("HomeNet", fence.getString("Wifi"));
        assertEquals("15", fence.getString("Itvl"));

        list.pause().resume();
        RecyclerView rows = list.get().findViewById(R.id.rv_wifi);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.getChildAt(0).performClick();
        FenceWifiSettingActivity edit = TestSupport.follow(FenceWifiSettingActivity.class);
        assertEquals("Home", ((EditText) edit.findViewById(R.id.et_name)).getText().toString());
        ((EditText) edit.findViewById(R.id.et_name)).setText("Home 2");
        edit.findViewById(R.id.tv_function).performClick();
        TestSupport.waitFor(() -> server.fences.wifiFences(gid).contains("\"Home 2\""));

        list.pause().resume();
        rows.getChildAt(0).performClick();
        FenceWifiSettingActivity delete = TestSupport.follow(FenceWifiSettingActivity.class);
        delete.findViewById(R.id.tv_del).performClick();
        clickDialogButton(R.id.tv_dialog_positive);
        TestSupport.waitFor(() -> "[]".equals(server.fences.wifiFences(gid)));
        assertTrue(delete.isFinishing() || "[]".equals(server.fences.wifiFences(gid)));
    }
}
