// Stand-in for bm-library's com.bm.library.PhotoView (not served by any registry): a plain
// ImageView showing its image centred inside the view; enable()/disable() only record whether
// zooming is on, as pinch-zoom gestures are not handled.
package com.bm.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class PhotoView extends ImageView {
    private boolean zoomEnabled;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_CENTER);
    }

    public void enable() {
        zoomEnabled = true;
    }

    public void disable() {
        zoomEnabled = false;
    }

    public boolean isEnabledZoom() {
        return zoomEnabled;
    }
}
