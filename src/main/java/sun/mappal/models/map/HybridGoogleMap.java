package sun.mappal.models.map;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.Marker.GoogleMarkerImpl;
import sun.mappal.models.Marker.HybridMarker;
import sun.mappal.models.camera.HybridCameraUpdate;
import sun.mappal.models.circle.GoogleCircleImpl;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.marker.HybridMarkerOptions;

/**
 * HybridMap over a Google Maps map.
 */
public class HybridGoogleMap extends HybridMap {
    private final GoogleMap map;

    public HybridGoogleMap(GoogleMap map) {
        this.map = map;
    }

    @Override
    public HybridUiSettings getUiSettings() {
        final UiSettings settings = map.getUiSettings();
        return new HybridUiSettings() {
            @Override
            public HybridUiSettings setZoomControlsEnabled(boolean enabled) {
                settings.setZoomControlsEnabled(enabled);
                return this;
            }

            @Override
            public HybridUiSettings setCompassEnabled(boolean enabled) {
                settings.setCompassEnabled(enabled);
                return this;
            }

            @Override
            public HybridUiSettings setMyLocationButtonEnabled(boolean enabled) {
                settings.setMyLocationButtonEnabled(enabled);
                return this;
            }

            @Override
            public HybridUiSettings setScaleControlsEnabled(boolean enabled) {
                // Google Maps draws no scale bar.
                return this;
            }

            @Override
            public HybridUiSettings setRotateGesturesEnabled(boolean enabled) {
                settings.setRotateGesturesEnabled(enabled);
                return this;
            }

            @Override
            public HybridUiSettings setLogoOffset(int x, int y) {
                // Google Maps keeps its logo in place.
                return this;
            }
        };
    }

    @Override
    public HybridMarker addMarker(HybridMarkerOptions options) {
        MarkerOptions sdkOptions = new MarkerOptions().position(toLatLng(options.getPosition()))
                .anchor(options.getAnchorU(), options.getAnchorV()).draggable(options.isDraggable());
        if (options.getIcon() != null) {
            // The icon must hold this SDK's BitmapDescriptor, or this cast throws.
            sdkOptions.icon((BitmapDescriptor) options.getIcon().getDescriptor());
        }
        return new GoogleMarkerImpl(map.addMarker(sdkOptions));
    }

    @Override
    public HybridCircle addCircle(HybridCircleOptions options) {
        return new GoogleCircleImpl(map.addCircle(new CircleOptions().center(toLatLng(options.getCenter()))
                .radius(options.getRadius()).fillColor(options.getFillColor())
                .strokeColor(options.getStrokeColor()).strokeWidth(options.getStrokeWidth())));
    }

    @Override
    public void moveCamera(HybridCameraUpdate update) {
        map.moveCamera(toCameraUpdate(update));
    }

    @Override
    public void animateCamera(HybridCameraUpdate update) {
        map.animateCamera(toCameraUpdate(update));
    }

    @Override
    public void animateCamera(HybridCameraUpdate update, int durationMs) {
        map.animateCamera(toCameraUpdate(update), durationMs, null);
    }

    @Override
    public HybridLatLng getCameraTarget() {
        CameraPosition camera = map.getCameraPosition();
        return new HybridLatLng(camera.target.latitude, camera.target.longitude);
    }

    @Override
    public float getCameraZoom() {
        return map.getCameraPosition().zoom;
    }

    @Override
    public boolean isInVisibleRegion(HybridLatLng position) {
        return map.getProjection().getVisibleRegion().latLngBounds.contains(toLatLng(position));
    }

    @Override
    public void setOnCameraChangeListener(final OnCameraChangeListener listener) {
        map.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                listener.onCameraChange(getCameraTarget());
            }
        });
    }

    @Override
    protected void clearMap() {
        map.clear();
    }

    private static LatLng toLatLng(HybridLatLng latLng) {
        return new LatLng(latLng.latitude, latLng.longitude);
    }

    private static CameraUpdate toCameraUpdate(HybridCameraUpdate update) {
        if (update.getTarget() != null) {
            return CameraUpdateFactory.newLatLngZoom(toLatLng(update.getTarget()), update.getZoom());
        }
        return update.getZoomStep() > 0 ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut();
    }
}
