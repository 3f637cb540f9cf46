package sun.mappal.models.map;

/**
 * The map's controls and gestures; each setter returns this, so calls chain.
 */
public interface HybridUiSettings {
    HybridUiSettings setZoomControlsEnabled(boolean enabled);
    HybridUiSettings setCompassEnabled(boolean enabled);
    HybridUiSettings setMyLocationButtonEnabled(boolean enabled);
    HybridUiSettings setScaleControlsEnabled(boolean enabled);
    HybridUiSettings setRotateGesturesEnabled(boolean enabled);
    /** Moves the SDK's logo by x, y pixels; negative values push it off the map. */
    HybridUiSettings setLogoOffset(int x, int y);
}
