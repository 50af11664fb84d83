/* Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), which draws
 * through the Maps SDK renderer (Android-only native code). Plain: keeps what the app sets, draws nothing. */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.LineString;

public class LineOptions {
    LineString geometry;

    public LineOptions withGeometry(LineString geometry) {
        this.geometry = geometry;
        return this;
    }

    public LineOptions withLineColor(String lineColor) {
        return this;
    }
}
