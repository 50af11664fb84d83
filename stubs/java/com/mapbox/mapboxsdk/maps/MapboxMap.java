/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing.
 * Camera moves take effect at once: move-started (developer reason), then idle, then the callback. */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.mapbox.android.gestures.MoveGestureDetector;
import com.mapbox.mapboxsdk.annotations.Marker;
import com.mapbox.mapboxsdk.annotations.MarkerOptions;
import com.mapbox.mapboxsdk.annotations.Polygon;
import com.mapbox.mapboxsdk.annotations.PolygonOptions;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.camera.CameraUpdate;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.location.LocationComponent;
import java.util.ArrayList;
import java.util.List;

public class MapboxMap {
    private final UiSettings uiSettings = new UiSettings();
    private final LocationComponent locationComponent;
    private final List<OnCameraIdleListener> idleListeners = new ArrayList<>();
    private final List<OnCameraMoveStartedListener> moveStartedListeners = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private Style style;
    boolean destroyed;

    MapboxMap(Context context) {
        locationComponent = new LocationComponent(context);
    }

    void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!destroyed) r.run();
        });
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnCameraMoveStartedListener {
        int REASON_API_GESTURE = 1;
        int REASON_DEVELOPER_ANIMATION = 2;

        void onCameraMoveStarted(int reason);
    }

    public interface OnMoveListener {
        void onMoveBegin(MoveGestureDetector detector);

        void onMove(MoveGestureDetector detector);

        void onMoveEnd(MoveGestureDetector detector);
    }

    public interface OnFlingListener {
        void onFling();
    }

    public interface CancelableCallback {
        void onCancel();

        void onFinish();
    }

    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        post(() -> {
            style = new Style();
            callback.onStyleLoaded(style);
        });
    }

    /** Null until the style set by setStyle has loaded. */
    public Style getStyle() {
        return style;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public LocationComponent getLocationComponent() {
        return locationComponent;
    }

    public void setPadding(int left, int top, int right, int bottom) {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        moveCamera(update, null);
    }

    public void moveCamera(CameraUpdate update, CancelableCallback callback) {
        CameraPosition next = update.getCameraPosition(this);
        for (OnCameraMoveStartedListener l : new ArrayList<>(moveStartedListeners)) {
            l.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        cameraPosition = next;
        for (OnCameraIdleListener l : new ArrayList<>(idleListeners)) l.onCameraIdle();
        if (callback != null) callback.onFinish();
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update, callback);
    }

    public void animateCamera(CameraUpdate update, int durationMs) {
        moveCamera(update, null);
    }

    public void addOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListeners.add(listener);
    }

    public void addOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListeners.add(listener);
    }

    /** Never called back: the plain map view has no gestures. */
    public void addOnMoveListener(OnMoveListener listener) {
    }

    /** Never called back: the plain map view has no gestures. */
    public void addOnFlingListener(OnFlingListener listener) {
    }

    public Polygon addPolygon(PolygonOptions options) {
        return options.getPolygon();
    }

    public void removePolygon(Polygon polygon) {
    }

    public Marker addMarker(MarkerOptions options) {
        return options.getMarker();
    }
}
