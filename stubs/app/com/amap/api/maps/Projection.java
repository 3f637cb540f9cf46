// Stand-in for the AMap SDK's projection (com.amap.api.maps.Projection): the visible region worked out
// from the camera and the view's size on a 256-pixel Web Mercator tile grid.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

public class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public VisibleRegion getVisibleRegion() {
        double worldPx = 256 * Math.pow(2, camera.zoom);
        double cx = (camera.target.longitude + 180) / 360 * worldPx;
        double sin = Math.sin(Math.toRadians(camera.target.latitude));
        double cy = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldPx;
        LatLng southwest = toLatLng(cx - width / 2.0, cy + height / 2.0, worldPx);
        LatLng northeast = toLatLng(cx + width / 2.0, cy - height / 2.0, worldPx);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }

    private static LatLng toLatLng(double x, double y, double worldPx) {
        double lng = x / worldPx * 360 - 180;
        double n = Math.PI - 2 * Math.PI * y / worldPx;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), lng);
    }
}
