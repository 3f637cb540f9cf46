// Stand-in for Google Maps's camera update (com.google.android.gms.maps.CameraUpdate): a target and zoom, or a
// zoom step.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final float zoomBy;

    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }

    CameraPosition apply(CameraPosition from, float minZoom, float maxZoom) {
        LatLng newTarget = target != null ? target : from.target;
        float newZoom = target != null ? zoom : from.zoom + zoomBy;
        return new CameraPosition(newTarget, Math.max(minZoom, Math.min(maxZoom, newZoom)));
    }
}
