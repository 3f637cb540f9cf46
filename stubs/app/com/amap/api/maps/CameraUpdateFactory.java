// Stand-in for the AMap SDK's camera update factory (com.amap.api.maps.CameraUpdateFactory).
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate(target, zoom, 0f);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, 0f, 1f);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, 0f, -1f);
    }
}
