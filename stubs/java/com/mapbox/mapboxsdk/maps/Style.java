/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing. */
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;

public class Style {
    Style() {
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        public Builder fromUrl(String url) {
            return this;
        }

        public Builder withImage(String id, Bitmap image) {
            return this;
        }
    }
}
