package sun.mappal.models.map;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

import sun.mappal.models.HybridLatLng;
import sun.mappal.models.Marker.AmapMarkerImpl;
import sun.mappal.models.Marker.HybridMarker;
import sun.mappal.models.camera.HybridCameraUpdate;
import sun.mappal.models.circle.AmapCircleImpl;
import sun.mappal.models.circle.HybridCircle;
import sun.mappal.models.circle.HybridCircleOptions;
import sun.mappal.models.marker.HybridMarkerOptions;

/**
 * HybridMap over an AMap map.
 */
public class HybridAmapMap extends HybridMap {
    private final AMap map;

    public HybridAmapMap(AMap map) {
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
                settings.setScaleControlsEnabled(enabled);
                return this;
            }

            @Override
            public HybridUiSettings setRotateGesturesEnabled(boolean enabled) {
                settings.setRotateGesturesEnabled(enabled);
                return this;
            }

            @Override
            public HybridUiSettings setLogoOffset(int x, int y) {
                settings.setLogoLeftMargin(x);
                settings.setLogoBottomMargin(y);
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
        return new AmapMarkerImpl(map.addMarker(sdkOptions));
    }

    @Override
    public HybridCircle addCircle(HybridCircleOptions options) {
        return new AmapCircleImpl(map.addCircle(new CircleOptions().center(toLatLng(options.getCenter()))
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
        map.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition position) {
                listener.onCameraChange(new HybridLatLng(position.target.latitude, position.target.longitude));
            }

            @Override
            public void onCameraChangeFinish(CameraPosition position) {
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
