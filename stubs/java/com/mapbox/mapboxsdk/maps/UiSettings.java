/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing. */
package com.mapbox.mapboxsdk.maps;

public class UiSettings {
    private boolean rotate = true, zoom = true, scroll = true;

    UiSettings() {
    }

    public boolean isRotateGesturesEnabled() {
        return rotate;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotate = enabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoom;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoom = enabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scroll;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scroll = enabled;
    }
}
