// Stand-in for the AMap SDK's map (com.amap.api.maps.AMap): keeps the markers, circles and camera it
// was given; nothing is drawn.
package com.amap.api.maps;

import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    static final float MIN_ZOOM = 3f;
    static final float MAX_ZOOM = 20f;

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Circle> circles = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private OnMapLoadedListener loadedListener;
    private OnCameraChangeListener cameraListener;

    AMap(View view) {
        this.view = view;
    }

    void loaded() {
        if (loadedListener != null) {
            loadedListener.onMapLoaded();
        }
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.loadedListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, options);
        markers.add(marker);
        return marker;
    }

    public Circle addCircle(CircleOptions options) {
        Circle circle = new Circle(circles, options);
        circles.add(circle);
        return circle;
    }

    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public void clear() {
        markers.clear();
        circles.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, MIN_ZOOM, MAX_ZOOM);
        if (cameraListener != null) {
            cameraListener.onCameraChange(camera);
            cameraListener.onCameraChangeFinish(camera);
        }
    }

    /** Moves at once: the stand-in has no frames to animate over. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }
}
