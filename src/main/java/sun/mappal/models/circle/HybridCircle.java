package sun.mappal.models.circle;

import sun.mappal.models.HybridLatLng;

/**
 * A circle on the map, implemented once over AMap circles and once over Google Maps circles.
 */
public interface HybridCircle {
    void setCenter(HybridLatLng center);
    void setRadius(double radius);
    void remove();
}
