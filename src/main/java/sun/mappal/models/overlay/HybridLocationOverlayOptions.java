package sun.mappal.models.overlay;

import sun.mappal.models.HybridLatLng;

/**
 * The "you are here" dot: a filled circle of the given radius in metres at the position, with or
 * without a stroke of the same colour. A map shows one; see HybridMap.setLocationOverlay.
 */
public class HybridLocationOverlayOptions {
    private HybridLatLng position;
    private float radius;
    private int fillColor;
    private boolean stroke;
    private boolean visible = true;

    public HybridLocationOverlayOptions position(HybridLatLng position) {
        this.position = position;
        return this;
    }

    public HybridLocationOverlayOptions radius(float radius) {
        this.radius = radius;
        return this;
    }

    public HybridLocationOverlayOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public HybridLocationOverlayOptions stroke(boolean stroke) {
        this.stroke = stroke;
        return this;
    }

    public HybridLocationOverlayOptions visible(boolean visible) {
        this.visible = visible;
        return this;
    }

    public HybridLatLng getPosition() {
        return position;
    }

    public float getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public boolean hasStroke() {
        return stroke;
    }

    public boolean isVisible() {
        return visible;
    }
}
