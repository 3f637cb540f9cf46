package sun.mappal.models.camera;

import sun.mappal.models.HybridLatLng;

/**
 * A map-neutral camera change: a new target with its zoom, or, with no target, a zoom step.
 */
public final class HybridCameraUpdate {
    private final HybridLatLng target;
    private final float zoom;
    private final int zoomStep;

    HybridCameraUpdate(HybridLatLng target, float zoom, int zoomStep) {
        this.target = target;
        this.zoom = zoom;
        this.zoomStep = zoomStep;
    }

    public HybridLatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    /** 1 zooms in, -1 zooms out; read only when there is no target. */
    public int getZoomStep() {
        return zoomStep;
    }
}
