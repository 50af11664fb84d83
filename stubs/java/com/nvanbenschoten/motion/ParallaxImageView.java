/* Stand-in for motion's ParallaxImageView (com.nvanbenschoten.motion), which no registry here serves.
 * Plain: an ImageView; the tilt sensor that would shift the image is not listened to. */
package com.nvanbenschoten.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ParallaxImageView extends ImageView {
    public ParallaxImageView(Context context) {
        super(context);
    }

    public ParallaxImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ParallaxImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void registerSensorManager() {
    }

    public void unregisterSensorManager() {
    }
}
