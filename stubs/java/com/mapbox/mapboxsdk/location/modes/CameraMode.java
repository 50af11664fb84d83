/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing. */
package com.mapbox.mapboxsdk.location.modes;

public final class CameraMode {
    public static final int NONE = 8;
    public static final int TRACKING = 24;

    private CameraMode() {
    }
}
