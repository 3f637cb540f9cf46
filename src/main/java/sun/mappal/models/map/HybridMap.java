package sun.mappal.models.map;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.Marker.HybridMarker;
import sun.mappal.models.camera.HybridCameraUpdate;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.marker.HybridMarkerOptions;
import sun.mappal.models.overlay.HybridLocationOverlayOptions;

/**
 * One map, implemented once over AMap and once over Google Maps; HybridMapView hands it out when the
 * map is ready.
 */
public abstract class HybridMap {

    public interface OnCameraChangeListener {
        void onCameraChange(HybridLatLng target);
    }

    private HybridCircle locationCircle;

    public abstract HybridUiSettings getUiSettings();

    public abstract HybridMarker addMarker(HybridMarkerOptions options);

    public abstract HybridCircle addCircle(HybridCircleOptions options);

    public abstract void moveCamera(HybridCameraUpdate update);

    public abstract void animateCamera(HybridCameraUpdate update);

    public abstract void animateCamera(HybridCameraUpdate update, int durationMs);

    public abstract HybridLatLng getCameraTarget();

    public abstract float getCameraZoom();

    /** Whether the position lies in the part of the map the view shows now. */
    public abstract boolean isInVisibleRegion(HybridLatLng position);

    public abstract void setOnCameraChangeListener(OnCameraChangeListener listener);

    protected abstract void clearMap();

    /** Removes every marker and circle, the location overlay too. */
    public void clear() {
        locationCircle = null;
        clearMap();
    }

    /**
     * Shows one location overlay per map: the first call draws it, later calls move and resize it,
     * and options that are not visible remove it.
     */
    public void setLocationOverlay(HybridLocationOverlayOptions options) {
        if (!options.isVisible()) {
            if (locationCircle != null) {
                locationCircle.remove();
                locationCircle = null;
            }
        } else if (locationCircle == null) {
            locationCircle = addCircle(new HybridCircleOptions().center(options.getPosition())
                    .radius(options.getRadius()).fillColor(options.getFillColor())
                    .strokeColor(options.getFillColor()).strokeWidth(options.hasStroke() ? 1 : 0));
        } else {
            locationCircle.setCenter(options.getPosition());
            locationCircle.setRadius(options.getRadius());
        }
    }
}
