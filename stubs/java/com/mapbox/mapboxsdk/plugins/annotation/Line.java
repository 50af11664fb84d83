/* Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), which draws
 * through the Maps SDK renderer (Android-only native code). Plain: keeps what the app sets, draws nothing. */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.LineString;

public class Line {
    private LineString geometry;

    Line(LineString geometry) {
        this.geometry = geometry;
    }

    public LineString getGeometry() {
        return geometry;
    }

    public void setGeometry(LineString geometry) {
        this.geometry = geometry;
    }
}
