// Stand-in for Google Maps's camera update factory (com.google.android.gms.maps.CameraUpdateFactory).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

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
