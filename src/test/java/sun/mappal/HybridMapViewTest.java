package sun.mappal;

import com.alreza.xiaojian.AppTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.map.HybridAmapMap;
import sun.mappal.models.map.HybridGoogleMap;
import sun.mappal.models.map.HybridMap;

@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class HybridMapViewTest {
    private final HybridMap[] ready = new HybridMap[1];
    private HybridMapView mapView;

    @Before
    public void keepSettings() {
        sun.mappal.Config.init(RuntimeEnvironment.getApplication());
    }

    /** Hosts a HybridMapView as a map screen does and creates the map of the kept type. */
    private HybridMap openMap() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        controller.get().setTheme(com.alreza.xiaojian.R.style.AppTheme);
        FragmentActivity activity = controller.create().get();
        mapView = new HybridMapView(activity, null);
        activity.setContentView(mapView);
        mapView.setOnHybridMapReadyCallback(map -> ready[0] = map);
        mapView.createMap(null, HybridMapFactory.getMapType());
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        return ready[0];
    }

    @Test
    public void amapTypeShowsMarkerAndCameraOnTheAmapView() {
        HybridMapFactory.setMapType(1);
        HybridMap map = openMap();
        assertTrue(map instanceof HybridAmapMap);

        HybridLatLng home = new HybridLatLng(31.2304, 121.4737);
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        map.addMarker(HybridMapFactory.newMarkerOptions().position(home)
                .icon(HybridMapFactory.getBitmapDescriptorFactory().fromBitmap(icon)));
        map.moveCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(home, 15f));
        map.animateCamera(HybridMapFactory.getCameraUpdateFactory().zoomIn(), 300);

        AMap amap = ((MapView) mapView.getChildAt(0)).getMap();
        Marker marker = amap.getMapScreenMarkers().get(0);
        assertEquals(31.2304, marker.getPosition().latitude, 1e-9);
        assertEquals(121.4737, amap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(16f, amap.getCameraPosition().zoom, 0f);

        map.animateCamera(HybridMapFactory.getCameraUpdateFactory().zoomOut());
        map.animateCamera(HybridMapFactory.getCameraUpdateFactory().zoomOut());
        assertEquals(14f, map.getCameraZoom(), 0f);
    }

    @Test
    public void googleTypeGivesGoogleMapTakingMarkerImagesOfItsOwnKind() {
        HybridMapFactory.setMapType(2);
        HybridMap map = openMap();
        assertTrue(map instanceof HybridGoogleMap);

        HybridLatLng spot = new HybridLatLng(48.8566, 2.3522);
        map.addMarker(HybridMapFactory.newMarkerOptions().position(spot).icon(HybridMapFactory
                .getBitmapDescriptorFactory().fromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888))));
        map.moveCamera(HybridMapFactory.getCameraUpdateFactory().newLatLngZoom(spot, 12f));
        assertEquals(48.8566, map.getCameraTarget().latitude, 1e-9);
        assertTrue(map.isInVisibleRegion(spot));
    }
}
