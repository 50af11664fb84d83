/* Stand-in for the Mapbox annotation plugin (com.mapbox.mapboxsdk.plugins.annotation), which draws
 * through the Maps SDK renderer (Android-only native code). Plain: keeps what the app sets, draws nothing. */
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class SymbolManager {
    private Boolean iconAllowOverlap, textAllowOverlap;

    public SymbolManager(MapView mapView, MapboxMap map, Style style) {
    }

    public Symbol create(SymbolOptions options) {
        return new Symbol(options.latLng);
    }

    /** Nothing is drawn, so there is nothing to refresh. */
    public void update(Symbol symbol) {
    }

    /** Nothing was registered on the map, so there is nothing to release. */
    public void onDestroy() {
    }

    public Boolean getIconAllowOverlap() {
        return iconAllowOverlap;
    }

    public void setIconAllowOverlap(Boolean value) {
        iconAllowOverlap = value;
    }

    public Boolean getTextAllowOverlap() {
        return textAllowOverlap;
    }

    public void setTextAllowOverlap(Boolean value) {
        textAllowOverlap = value;
    }
}
