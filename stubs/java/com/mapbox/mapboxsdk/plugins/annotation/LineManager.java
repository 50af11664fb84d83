/* Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), which draws
 * through the Maps SDK renderer (Android-only native code). Plain: keeps what the app sets, draws nothing. */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class LineManager {
    public LineManager(MapView mapView, MapboxMap map, Style style) {
    }

    public Line create(LineOptions options) {
        return new Line(options.geometry);
    }

    /** Nothing is drawn, so there is nothing to refresh. */
    public void update(Line line) {
    }

    /** Nothing was registered on the map, so there is nothing to release. */
    public void onDestroy() {
    }
}
