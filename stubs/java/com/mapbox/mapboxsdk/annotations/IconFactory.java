/* Stand-in for the Mapbox Maps SDK, whose renderer (native libmapbox-gl) loads on Android only. Plain:
 * keeps what the app sets and reads, draws nothing. */
package com.mapbox.mapboxsdk.annotations;

import android.content.Context;
import android.graphics.Bitmap;

public final class IconFactory {
    private IconFactory() {
    }

    public static IconFactory getInstance(Context context) {
        return new IconFactory();
    }

    public Icon fromBitmap(Bitmap bitmap) {
        return new Icon();
    }
}
