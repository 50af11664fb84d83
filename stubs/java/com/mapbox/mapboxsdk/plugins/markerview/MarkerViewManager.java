/* Stand-in for the Mapbox markerview plugin (com.mapbox.mapboxsdk.plugins.markerview), built on the Maps
 * SDK (Android-only native renderer). Plain: a marker view is added to the MapView as a child, unplaced. */
package com.mapbox.mapboxsdk.plugins.markerview;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import java.util.ArrayList;
import java.util.List;

public class MarkerViewManager {
    private final MapView mapView;
    private final List<MarkerView> markers = new ArrayList<>();

    public MarkerViewManager(MapView mapView, MapboxMap map) {
        this.mapView = mapView;
    }

    public void addMarker(MarkerView marker) {
        if (markers.contains(marker)) return;
        markers.add(marker);
        mapView.addView(marker.view);
    }

    public void onDestroy() {
        for (MarkerView marker : markers) mapView.removeView(marker.view);
        markers.clear();
    }
}
