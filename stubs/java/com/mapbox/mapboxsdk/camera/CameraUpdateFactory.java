/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing. */
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, double zoom) {
        return map -> new CameraPosition(latLng, zoom);
    }

    /** Centres on the bounds; nothing is drawn, so the zoom (and the padding) stay as they are. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return map -> new CameraPosition(bounds.getCenter(), map.getCameraPosition().zoom);
    }
}
