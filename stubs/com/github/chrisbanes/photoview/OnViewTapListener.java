// Stand-in for PhotoView 2.x's com.github.chrisbanes.photoview.OnViewTapListener (PhotoView 2.x is
// not on Maven Central): called with the tap position when the view is tapped.
package com.github.chrisbanes.photoview;

import android.view.View;

public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
