/*
 * Engine-neutral marker operations that the AMap and Google adapters each implement over their own
 * marker type, with positions and icons in shared wrapper types.
 */
package sun.mappal.models.Marker;

import java.io.Serializable;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.HybridBitmapDescriptor;

public interface HybridMarker extends Serializable {

    void setToTop();
    void setTag(Object object);
    Object getTag();
    void remove();
    boolean isVisible();
    void setPosition(HybridLatLng position);
    void setIcon(HybridBitmapDescriptor<?> icon);
    HybridLatLng getPosition();
    void setRotateAngle(float angle);
    void setVisible(boolean isShow);
}
