// Stand-in for Google Maps' Street View ready callback
// (com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback).
package com.google.android.gms.maps;

public interface OnStreetViewPanoramaReadyCallback {
    void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
