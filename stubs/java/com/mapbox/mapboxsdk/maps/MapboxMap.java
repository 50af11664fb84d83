/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing.
 * Camera moves take effect at once: move-started (developer reason), then idle, then the callback.
 * A one-finger drag on the map view, read by the served gestures library's move detector, is reported as the
 * SDK reports one: move-started (gesture reason), move-begin / move / move-end, then idle; the camera target
 * follows the finger at the camera's zoom (Web Mercator, 512 dp world tiles). */
package com.mapbox.mapboxsdk.maps;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import com.mapbox.android.gestures.AndroidGesturesManager;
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
    private final List<OnMoveListener> moveListeners = new ArrayList<>();
    private final AndroidGesturesManager gestures;
    private final float density;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private Style style;
    boolean destroyed;

    MapboxMap(Context context) {
        locationComponent = new LocationComponent(context);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new AndroidGesturesManager(context);
        gestures.setMoveGestureListener(new MoveGestureDetector.OnMoveGestureListener() {
            @Override
            public boolean onMoveBegin(MoveGestureDetector detector) {
                moveStarted(OnCameraMoveStartedListener.REASON_API_GESTURE);
                for (OnMoveListener l : new ArrayList<>(moveListeners)) l.onMoveBegin(detector);
                return true;
            }

            /** distanceX / distanceY: how far the finger went back since the last call, in pixels. */
            @Override
            public boolean onMove(MoveGestureDetector detector, float distanceX, float distanceY) {
                cameraPosition = new CameraPosition(shift(cameraPosition.target, distanceX / density, distanceY / density,
                        512 * Math.pow(2, cameraPosition.zoom)), cameraPosition.zoom);
                for (OnMoveListener l : new ArrayList<>(moveListeners)) l.onMove(detector);
                return true;
            }

            @Override
            public void onMoveEnd(MoveGestureDetector detector, float velocityX, float velocityY) {
                for (OnMoveListener l : new ArrayList<>(moveListeners)) l.onMoveEnd(detector);
                idle();
            }
        });
    }

    /** The point that lies dx, dy dp east and south of the given one, on a world of the given size in dp. */
    private static LatLng shift(LatLng from, double dx, double dy, double world) {
        double x = (from.getLongitude() + 180) / 360 * world + dx;
        double sin = Math.sin(Math.toRadians(from.getLatitude()));
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world + dy;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / world))));
        return new LatLng(latitude, x / world * 360 - 180);
    }

    private void moveStarted(int reason) {
        for (OnCameraMoveStartedListener l : new ArrayList<>(moveStartedListeners)) l.onCameraMoveStarted(reason);
    }

    private void idle() {
        for (OnCameraIdleListener l : new ArrayList<>(idleListeners)) l.onCameraIdle();
    }

    void onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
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
        moveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        cameraPosition = next;
        idle();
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

    public void addOnMoveListener(OnMoveListener listener) {
        moveListeners.add(listener);
    }

    /** Never called back: the map view reports drags only. */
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
