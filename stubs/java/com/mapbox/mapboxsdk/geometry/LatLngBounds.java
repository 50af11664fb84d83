/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing. */
package com.mapbox.mapboxsdk.geometry;

import java.util.List;

public class LatLngBounds {
    final double north, south, east, west;

    LatLngBounds(double north, double south, double east, double west) {
        this.north = north;
        this.south = south;
        this.east = east;
        this.west = west;
    }

    public LatLng getCenter() {
        return new LatLng((north + south) / 2, (east + west) / 2);
    }

    public static class Builder {
        private double north = -90, south = 90, east = -Double.MAX_VALUE, west = Double.MAX_VALUE;
        private int count;

        public Builder includes(List<LatLng> latLngs) {
            for (LatLng p : latLngs) {
                north = Math.max(north, p.getLatitude());
                south = Math.min(south, p.getLatitude());
                east = Math.max(east, p.getLongitude());
                west = Math.min(west, p.getLongitude());
                count++;
            }
            return this;
        }

        public LatLngBounds build() {
            // The real SDK rejects fewer than two points with its own
            // InvalidLatLngBoundsException, not IllegalStateException as this stub does.
            if (count < 2) throw new IllegalStateException("Cannot create a LatLngBounds from " + count + " items");
            return new LatLngBounds(north, south, east, west);
        }
    }
}
