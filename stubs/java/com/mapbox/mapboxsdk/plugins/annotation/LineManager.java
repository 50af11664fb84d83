/* Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), which draws
 * through the Maps SDK renderer (Android-only native code). Plain: keeps what the app sets, draws nothing. */
package com.mapbox.mapboxsdk.plugins.annotation;

public class LineManager {
    private LineManager() {
    }

    public Line create(LineOptions options) {
        return new Line(options.geometry);
    }

    /** Nothing is drawn, so there is nothing to refresh. */
    public void update(Line line) {
    }
}
