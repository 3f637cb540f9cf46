package sun.mappal.models.circle;

import sun.mappal.models.HybridLatLng;

/**
 * Map-neutral circle options (radius in metres); the map they are added to turns them into its SDK's
 * options.
 */
public class HybridCircleOptions {
    private HybridLatLng center;
    private double radius;
    private int fillColor;
    private int strokeColor;
    private float strokeWidth;

    public HybridCircleOptions center(HybridLatLng center) {
        this.center = center;
        return this;
    }

    public HybridCircleOptions radius(float radius) {
        this.radius = radius;
        return this;
    }

    public HybridCircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public HybridCircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public HybridCircleOptions strokeWidth(float width) {
        this.strokeWidth = width;
        return this;
    }

    public HybridLatLng getCenter() {
        return center;
    }

    public double getRadius() {
        return radius;
    }

    public int getFillColor() {
        return fillColor;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }
}
