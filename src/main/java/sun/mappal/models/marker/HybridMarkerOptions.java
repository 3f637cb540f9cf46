package sun.mappal.models.marker;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.descriptor.HybridBitmapDescriptor;

/**
 * Map-neutral marker options; the map they are added to turns them into its SDK's options.
 */
public class HybridMarkerOptions {
    private HybridLatLng position;
    private HybridBitmapDescriptor<?> icon;
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean draggable;

    public HybridMarkerOptions position(HybridLatLng position) {
        this.position = position;
        return this;
    }

    public HybridMarkerOptions icon(HybridBitmapDescriptor<?> icon) {
        this.icon = icon;
        return this;
    }

    public HybridMarkerOptions anchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
        return this;
    }

    public HybridMarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public HybridLatLng getPosition() {
        return position;
    }

    public HybridBitmapDescriptor<?> getIcon() {
        return icon;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }
}
