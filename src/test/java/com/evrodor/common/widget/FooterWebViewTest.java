/*
 * Tests FooterWebView, a web view with a footer layout of tagged items. A footer that grows while
 * partly on screen must scroll the view up by the growth. A tap must reach the listener of the
 * item under it even when the footer layout has a top margin. The children are assigned to the
 * widget's fields and added by hand, then the view is attached and the main looper is drained for
 * the first layout.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FooterWebViewTest {

    @Test
    public void aFooterThatGrowsWhilePartlyShownScrollsUpByTheGrowth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FooterWebView footer = new FooterWebView(activity);
        footer.webView = new WebView(activity);
        footer.addView(footer.webView);
        footer.footerLayout = new LinearLayout(activity);
        footer.addView(footer.footerLayout);
        View item = new View(activity);
        footer.footerLayout.addView(item, new LinearLayout.LayoutParams(-1, 100));
        activity.setContentView(footer);
        shadowOf(Looper.getMainLooper()).idle();
        // After this scroll only the footer's top 50 px show.
        footer.scrollTo(0, 50);

        // the footer grows by 200 px while its top 50 px show: it scrolls up by 200 px in 200 ms, drawn every 50 ms
        // (measured here rather than in a frame, whose locked animation clock may hold an earlier test's time)
        item.getLayoutParams().height = 300;
        item.requestLayout();
        footer.measure(View.MeasureSpec.makeMeasureSpec(footer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(footer.getHeight(), View.MeasureSpec.EXACTLY));
        // This runs 1000 ms of fake time in 50 ms steps, with one main-looper task per step, far
        // more than the 200 ms animation needs.
        for (int frame = 0; frame < 20; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The 50 px already scrolled plus the 200 px growth.
        assertEquals(250, footer.getScrollY());
    }

    @Test
    public void aTapOnAFooterWithATopMarginGoesToTheItemUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FooterWebView footer = new FooterWebView(activity);
        footer.webView = new WebView(activity);
        footer.addView(footer.webView);
        footer.footerLayout = new LinearLayout(activity);
        footer.footerLayout.setOrientation(LinearLayout.VERTICAL);
        footer.addView(footer.footerLayout);
        ((ViewGroup.MarginLayoutParams) footer.footerLayout.getLayoutParams()).topMargin = 100;
        final String[] tapped = new String[1];
        // The listener copies the tapped tag into a one-element array that the test can read
        // afterwards.
        FooterWebView.FooterItemListener listener = new FooterWebView.FooterItemListener() {
            public void onFooterTap(String tag, View view) {
                tapped[0] = tag;
            }

            public void onFooterScroll(String tag, View view, boolean fullyExpanded) {
            }
        };
        footer.addFooter(new View(activity), new LinearLayout.LayoutParams(-1, 100), "first", listener);
        footer.addFooter(new View(activity), new LinearLayout.LayoutParams(-1, 100), "second", listener);
        activity.setContentView(footer);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling 300 px covers the 100 px margin and the two 100 px items, the rows the comment
        // below counts.
        footer.scrollTo(0, 300);

        // the 100 px margin and both items show at the bottom; tap the second item's middle
        long now = SystemClock.uptimeMillis();
        // This is the middle of the lowest 100 px strip, which holds the second item once the
        // margin is counted.
        float y = footer.getHeight() - 50;
        // A down and an up at one point 50 ms apart make a plain tap.
        footer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        footer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("second", tapped[0]);
    }
}
