package sun.mappal.models.circle;

import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;

import sun.mappal.models.HybridLatLng;

/**
 * Wraps a Google Maps circle behind HybridCircle.
 */
public class GoogleCircleImpl implements HybridCircle {
    private Circle circle;

    public GoogleCircleImpl(Circle circle) {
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
