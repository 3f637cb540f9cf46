/*
 * Adapts a Google Maps Marker to HybridMarker by forwarding most calls to the wrapped marker and
 * converting between HybridLatLng and Google LatLng. setToTop has no effect here. Rotation is
 * mirrored before it reaches the Google marker.
 */
package sun.mappal.models.Marker;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.HybridBitmapDescriptor;

public class GoogleMarkerImpl implements HybridMarker {
    private Marker marker;

    public GoogleMarkerImpl(Marker marker) {
        this.marker = marker;
    }

    @Override
    public void setTag(Object object) {
        this.marker.setTag(object);
    }

    @Override
    public Object getTag() {
        return this.marker.getTag();
    }

    /**
     * Has no effect for Google markers.
     */
    @Override
    public void setToTop() {

    }

    @Override
    public void remove() {
        this.marker.remove();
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
        // The descriptor must hold a Google BitmapDescriptor, otherwise the cast throws
        // ClassCastException.
        this.marker.setIcon((BitmapDescriptor) icon.getDescriptor());
    }

    @Override
    public HybridLatLng getPosition() {
        // Goes through the range-checking constructor, so the result is normalized and rounded to
        // six decimals.
        return new HybridLatLng(this.marker.getPosition().latitude, this.marker.getPosition().longitude);
    }

    @Override
    public void setRotateAngle(float angle) {
        // Mirrors the angle as 360 minus it, so 90 becomes 270 and 0 becomes 360, unlike the AMap
        // adapter, which passes the value unchanged.
        this.marker.setRotation(360 - angle);
    }

    @Override
    public void setVisible(boolean isShow) {
        this.marker.setVisible(isShow);
    }
}
