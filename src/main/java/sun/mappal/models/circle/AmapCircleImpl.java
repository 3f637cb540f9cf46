package sun.mappal.models.circle;

import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;

/**
 * Wraps an AMap circle behind HybridCircle.
 */
public class AmapCircleImpl implements HybridCircle {
    private Circle circle;

    public AmapCircleImpl(Circle circle) {
        this.circle = circle;
    }

    @Override
    public void setCenter(HybridLatLng center) {
        this.circle.setCenter(new LatLng(center.latitude, center.longitude));
    }

    @Override
    public void setRadius(double radius) {
        this.circle.setRadius(radius);
    }

    @Override
    public void remove() {
        this.circle.remove();
    }
}
