/*
 * Adapts an AMap Marker to HybridMarker by forwarding each call to the wrapped marker. The tag is
 * kept in the marker's object slot. Positions convert between HybridLatLng and AMap LatLng, and
 * rotation angles pass through unchanged.
 */
package sun.mappal.models.Marker;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.HybridBitmapDescriptor;

public class AmapMarkerImpl implements HybridMarker {
    private Marker marker;

    public AmapMarkerImpl(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void setTag(Object object) {
        this.marker.setObject(object);
    }

    @Override
    public Object getTag() {
        return this.marker.getObject();
    }

    @Override
    public void setToTop() {
        this.marker.setToTop();
    }

    @Override
    public boolean isVisible() {
        return this.marker.isVisible();
    }

    @Override
    public void setPosition(HybridLatLng position) {
        this.marker.setPosition(new LatLng(position.latitude, position.longitude));
    }

    @Override
    public void setIcon(HybridBitmapDescriptor<?> icon) {
        // The descriptor must hold an AMap BitmapDescriptor; a Google one makes this cast throw
        // ClassCastException.
        this.marker.setIcon((BitmapDescriptor) icon.getDescriptor());
    }

    @Override
    public HybridLatLng getPosition() {
        // Built through the range-checking constructor, so the returned position is wrapped,
        // clamped and rounded to six decimals.
        return new HybridLatLng(this.marker.getPosition().latitude, this.marker.getPosition().longitude);
    }

    @Override
    public void setRotateAngle(float angle) {
        // Passed through as given, whereas the Google adapter converts the angle first.
        this.marker.setRotateAngle(angle);
    }

    @Override
    public void setVisible(boolean isShow) {
        this.marker.setVisible(isShow);
    }

    @Override
    public void remove() {
        this.marker.remove();
    }
}
