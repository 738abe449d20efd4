/*
 * Checks that scrolling halfway between the first two tabs puts the indicator midway in both width
 * and position. Texts of very different length give the tabs different widths, so the
 * interpolation shows.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.rey.material.widget.TabIndicatorView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabIndicatorBaseTest {

    @Test
    public void scrollHalfwayPutsTheIndicatorBetweenTwoTabs() {
        TabIndicatorBase tabs = new TabIndicatorBase(RuntimeEnvironment.getApplication());
        tabs.setTabIndicatorFactory(new TabIndicatorView.TabIndicatorFactory() {
            public int getTabIndicatorCount() { return 3; }
            public boolean isIconTabIndicator(int position) { return false; }
            public Drawable getIcon(int position) { return null; }
            public CharSequence getText(int position) { return position == 0 ? "a" : "bbbbbbbb"; }
            public int getCurrentTabIndicator() { return 0; }
            public void onTabIndicatorSelected(int position) { }
        });
        // An exact measure and layout make the layout manager create and place the tab views that
        // findViewByPosition reads below.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        tabs.layout(0, 0, 1000, 100);

        View first = tabs.mLayoutManager.findViewByPosition(0);
        View second = tabs.mLayoutManager.findViewByPosition(1);
        tabs.onTabScrolled(0, 0.5f);

        // The width is expected halfway between the two tabs, rounded, so widths 40 and 120 give
        // 80. The centre moves from the first tab's centre by (w1+w2)/4, which assumes the second
        // tab starts at the first one's right edge. With 40 and 120 that is left+60, giving an
        // offset of left+20.
        int width = (int) (first.getMeasuredWidth() + (second.getMeasuredWidth() - first.getMeasuredWidth()) * 0.5f + 0.5f);
        float centre = first.getLeft() + first.getMeasuredWidth() / 2f + (first.getMeasuredWidth() + second.getMeasuredWidth()) / 4f;
        assertEquals(width, tabs.mIndicatorWidth);
        assertEquals((int) (centre - width / 2f + 0.5f), tabs.mIndicatorOffset);
    }
}
