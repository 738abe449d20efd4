/*
 * A guide step whose rectangular highlight covers its target minus an inset on both sides, with
 * the hint placed above it and the mask always shown.
 */
package com.evrodor.module.main.widget;

import android.graphics.Rect;
import android.view.View;

import com.evrodor.yeemiao.R;

public class ViewGuideItem extends GuideItem<View> {

    public ViewGuideItem(View target, int layoutId, boolean centerOnTarget) {
        super(target, layoutId, GuideOverlay.GuideShape.RECTANGULAR, GuideOverlay.GuidePosition.TOP, centerOnTarget);
    }

    @Override
    public Rect getHighlightRect() {
        Rect r = new Rect();
        if (target != null) {
            // Uses measured size relative to the target's corner: a width of 720 with an inset of
            // 24 gives (24, 0, 696, height).
            int gapWith = target.getResources().getDimensionPixelSize(R.dimen.ij);
            r.set(gapWith, 0, target.getMeasuredWidth() - gapWith, target.getMeasuredHeight());
        }
        return r;
    }

    /**
     * Half the measured height as corner radius gives fully round ends, e.g. 48 for a 96 px
     * target.
     */
    @Override
    public int getOffset() {
        return target.getMeasuredHeight() >> 1;
    }

    @Override
    public boolean shouldShowMask() {
        return true;
    }
}
