// Stand-in for Google Maps' Street View panorama (com.google.android.gms.maps.StreetViewPanorama): keeps
// the position it was set to; no imagery.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class StreetViewPanorama {
    private LatLng position;

    public void setPosition(LatLng position) {
        this.position = position;
    }
}
