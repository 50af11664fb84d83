/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing. */
package com.mapbox.mapboxsdk.location;

import android.content.Context;

public class LocationComponentOptions {
    LocationComponentOptions() {
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        public Builder accuracyAlpha(float alpha) {
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions();
        }
    }
}
