package sun.mappal.models.descriptor;

import android.graphics.Bitmap;
import android.view.View;

import sun.mappal.Config;
import sun.mappal.HybridMapFactory;

/**
 * Makes marker images with the SDK of the chosen map type: AMap for type 1, Google Maps otherwise,
 * as HybridMapView picks its map.
 */
public class HybridBitmapDescriptorFactory {

    public HybridBitmapDescriptor<?> fromBitmap(Bitmap bitmap) {
        if (HybridMapFactory.getMapType() == Config.MODE_AMAP) {
            return new HybridBitmapDescriptor<>(com.amap.api.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
        }
        return new HybridBitmapDescriptor<>(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(bitmap));
    }

    public HybridBitmapDescriptor<?> fromView(View view) {
        if (HybridMapFactory.getMapType() == Config.MODE_AMAP) {
            return new HybridBitmapDescriptor<>(com.amap.api.maps.model.BitmapDescriptorFactory.fromView(view));
        }
        return new HybridBitmapDescriptor<>(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromView(view));
    }
}
