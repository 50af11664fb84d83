/* Stand-in for the Mapbox markerview plugin (com.mapbox.mapboxsdk.plugins.markerview), built on the Maps
 * SDK (Android-only native renderer). Plain: a marker view is added to the MapView as a child, unplaced. */
package com.mapbox.mapboxsdk.plugins.markerview;

import android.graphics.PointF;
import android.view.View;
import com.mapbox.mapboxsdk.geometry.LatLng;

public class MarkerView {
    final View view;
    private LatLng latLng;

    public MarkerView(LatLng latLng, View view) {
        this.latLng = latLng;
        this.view = view;
    }

    public interface OnPositionUpdateListener {
        PointF onUpdate(PointF point);
    }

    public void setOnPositionUpdateListener(OnPositionUpdateListener listener) {
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
