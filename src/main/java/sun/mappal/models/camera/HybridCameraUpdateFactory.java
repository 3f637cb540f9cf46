package sun.mappal.models.camera;

import sun.mappal.models.HybridLatLng;

public class HybridCameraUpdateFactory {

    public HybridCameraUpdate newLatLngZoom(HybridLatLng target, float zoom) {
        return new HybridCameraUpdate(target, zoom, 0);
    }

    public HybridCameraUpdate zoomIn() {
        return new HybridCameraUpdate(null, 0, 1);
    }

    public HybridCameraUpdate zoomOut() {
        return new HybridCameraUpdate(null, 0, -1);
    }
}
