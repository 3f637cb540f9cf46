package sun.mappal.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HybridLatLngTest {

    @Test
    public void checkedCoordinatesAreWrappedClampedAndRounded() {
        HybridLatLng wrapped = new HybridLatLng(95, 190);
        assertEquals(90, wrapped.latitude, 0);
        assertEquals(-170, wrapped.longitude, 0);
        assertEquals(170, new HybridLatLng(-95, -190).longitude, 0);
        assertEquals(-90, new HybridLatLng(-95, -190).latitude, 0);
        assertEquals(116.397413, new HybridLatLng(39.9, 116.3974128).longitude, 0);

        HybridLatLng raw = new HybridLatLng(95, 116.3974128, false);
        assertEquals(95, raw.latitude, 0);
        assertEquals(116.3974128, raw.longitude, 0);
    }
}
