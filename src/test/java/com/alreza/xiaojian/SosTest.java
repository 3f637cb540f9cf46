package com.alreza.xiaojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import com.alreza.common.manager.DataManager;
import com.alreza.common.service.LocateService;
import com.alreza.main.ui.function.sos.UrgentDetailActivity;
import com.alreza.main.ui.function.sos.UrgentHelpActivity;
import com.alreza.stubserver.ApiServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** SOS (the route /main/sos): sent now, with the phone's position that the locate service keeps. */
@RunWith(AppTestRunner.class)
@Config(shadows = FenceTest.LakeRoadGeocoder.class)
public class SosTest {

    @Test
    public void sendsTheSosWithThePhonesLocationAndShowsItOnTheMap() throws Exception {
        ApiServer server = TestSupport.freshStart();
        String uid = TestSupport.registerUser();
        sun.mappal.Config.setMode(2);
        Application app = RuntimeEnvironment.getApplication();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLocationEnabled(true);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LocateService service = Robolectric.setupService(LocateService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocateService.class), service.onBind(null));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.16);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(here);
        TestSupport.waitFor(() -> "1 Lake Road, Hangzhou".equals(DataManager.getInstance(app).getAddress().fromAddress()));

        UrgentHelpActivity sos = Robolectric.buildActivity(UrgentHelpActivity.class).setup().get();
        sos.findViewById(R.id.bt_send).performClick();
        UrgentDetailActivity detail = TestSupport.follow(UrgentDetailActivity.class);
        TestSupport.waitFor(() -> detail.findViewById(R.id.ll_ok).getVisibility() == View.VISIBLE);
        assertEquals("1 Lake Road, Hangzhou", ((TextView) detail.findViewById(R.id.tv_addr)).getText().toString());
        JSONObject alert = new JSONArray(server.positions.alerts(uid)).getJSONObject(0);
        assertEquals(30.25, alert.getDouble("Lat"), 1e-9);
        assertEquals("1 Lake Road, Hangzhou", alert.getString("Addr"));
        assertTrue(sos.isFinishing());
    }
}
