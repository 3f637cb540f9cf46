package sun.mappal;

import sun.mappal.models.camera.HybridCameraUpdateFactory;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.descriptor.HybridBitmapDescriptorFactory;
import sun.mappal.models.marker.HybridMarkerOptions;
import sun.mappal.models.overlay.HybridLocationOverlayOptions;

/**
 * The library's entry point: the chosen map type (kept by {@link Config}: 1 AMap, 2 Google, 0 none yet)
 * and the factories of map-neutral options, camera updates and marker images.
 */
public class HybridMapFactory {
    private static final HybridCameraUpdateFactory cameraUpdateFactory = new HybridCameraUpdateFactory();
    private static final HybridBitmapDescriptorFactory bitmapDescriptorFactory = new HybridBitmapDescriptorFactory();

    public static int getMapType() {
        return Config.getMode();
    }

    public static void setMapType(int mapType) {
        Config.setMode(mapType);
    }

    public static HybridMarkerOptions newMarkerOptions() {
        return new HybridMarkerOptions();
    }

    public static HybridCircleOptions newCircleOptions() {
        return new HybridCircleOptions();
    }

    public static HybridLocationOverlayOptions newLocationOverlayOptions() {
        return new HybridLocationOverlayOptions();
    }

    public static HybridCameraUpdateFactory getCameraUpdateFactory() {
        return cameraUpdateFactory;
    }

    /** Its images are made for the map type chosen now, so markers must go on a map of that type. */
    public static HybridBitmapDescriptorFactory getBitmapDescriptorFactory() {
        return bitmapDescriptorFactory;
    }
}
