/*
 * Scales ViewPager pages down toward 85% and pulls them toward the centre, after offsetting each
 * position by 0.1.
 */
package com.evrodor.yeemiao.widget.transform;

import androidx.viewpager.widget.ViewPager;
import android.view.View;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View view, float position) {
        // The shift makes the settled page (position 0) compute as -0.1, so it draws at 90%; a
        // 1000x1600 page gets margins 50 and 80 and translationX 50 - 40 = 10.
        position -= 0.1f;
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
        // At a shifted position of exactly 0 neither branch runs, so translationX keeps its
        // previous value.
        if (position < 0) {
            view.setTranslationX(horzMargin - vertMargin / 2);
        } else if (position > 0) {
            view.setTranslationX(-horzMargin + vertMargin / 2);
        }

        view.setScaleX(scaleFactor);
        view.setScaleY(scaleFactor);
    }

}
