package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alreza.common.base.BaseWebViewActivity;
import com.alreza.common.prefs.DevicesInfoSP;
import com.alreza.main.ui.menu.add.ChooseAddTypeActivity;
import com.alreza.stubserver.ApiServer;
import com.alreza.xiaojian.ui.Main;
import com.alreza.xiaojian.ui.device.MapActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import java.util.List;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

/** Main's device tab: the user's devices from the API server, choosing one, adding, help, and its map. */
@RunWith(AppTestRunner.class)
public class DeviceTabTest {
    private ApiServer server;
    private Main main;
    private View tab;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.freshStart();
        TestSupport.registerUser();
        TestSupport.bindDevices("Grandpa", "860000000000011", "Lily", "860000000000012");
        TestSupport.report("860000000000012", 31.2304, 121.4737, 10, 80, "1 Bund Road");
        main = Robolectric.buildActivity(Main.class).setup().get();
        tab = main.getSupportFragmentManager().findFragmentByTag("0").requireView();
    }

    private void waitForSelected(String name) throws InterruptedException {
        TextView selected = tab.findViewById(R.id.tv_selected_name);
        TestSupport.waitFor(() -> name.equals(selected.getText().toString()));
    }

    @Test
    public void listsTheDevicesChoosingOneSelectsItAddAndHelpOpenTheirScreens() throws Exception {
        waitForSelected("Grandpa");
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals("Lily", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());

        list.getChildAt(1).performClick();
        waitForSelected("Lily");
        String lily = DevicesInfoSP.getInstance(main).getSelectedUid();
        assertTrue(lily.length() > 0);

        tab.findViewById(R.id.tv_add).performClick();
        TestSupport.follow(ChooseAddTypeActivity.class);
        tab.findViewById(R.id.tv_help).performClick();
        Intent help = TestSupport.nextStarted(BaseWebViewActivity.class);
        assertTrue(help.getStringExtra("loadUrl").startsWith(server.getBaseUrl() + "page/help.html"));

        Main again = Robolectric.buildActivity(Main.class).setup().get();
        TextView selected = again.getSupportFragmentManager().findFragmentByTag("0").requireView().findViewById(R.id.tv_selected_name);
        TestSupport.waitFor(() -> "Lily".equals(selected.getText().toString()));
    }

    @Test
    public void mapShowsTheSelectedDevicesLastPositionAndZooms() throws Exception {
        sun.mappal.Config.setMode(1);
        RecyclerView list = tab.findViewById(R.id.recyclerview);
        waitForSelected("Grandpa");
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(1).performClick();
        tab.findViewById(R.id.ll_selected).performClick();
        MapActivity map = TestSupport.follow(MapActivity.class);
        assertEquals("1 Bund Road", ((TextView) map.findViewById(R.id.tv_poi)).getText().toString());
        assertEquals("80%", ((TextView) map.findViewById(R.id.tv_bty)).getText().toString());

        AMap amap = findMapView(map.findViewById(R.id.map_view)).getMap();
        TestSupport.waitFor(() -> amap.getMapScreenMarkers().size() == 1);
        Marker marker = amap.getMapScreenMarkers().get(0);
        assertEquals(31.2304, marker.getPosition().latitude, 1e-6);
        assertEquals(121.4737, marker.getPosition().longitude, 1e-6);
        assertEquals(31.2304, amap.getCameraPosition().target.latitude, 1e-6);
        assertEquals(18f, amap.getCameraPosition().zoom, 0.01);

        map.findViewById(R.id.iv_map_in).performClick();
        assertEquals(19f, amap.getCameraPosition().zoom, 0.01);
        map.findViewById(R.id.iv_map_out).performClick();
        map.findViewById(R.id.iv_map_out).performClick();
        assertEquals(17f, amap.getCameraPosition().zoom, 0.01);
    }

    private static MapView findMapView(View view) {
        if (view instanceof MapView) {
            return (MapView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                MapView found = findMapView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
