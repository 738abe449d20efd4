/*
 * Robolectric tests for FooterHasPreviewContentWebView, which holds a preview web view and a
 * footer container. One test grows a footer that is partly on screen and expects the scroll
 * position to follow the growth, through an animation driven by the fake clock. The other taps
 * inside the footer and expects the item callback to receive the key of the item under the finger.
 * Each test assigns the children to the view's fields and adds them by hand before attaching the
 * view.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.evrodor.module.base.widget.jsbridge.MPreviewContentWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FooterHasPreviewContentWebViewTest {

    @Test
    public void aFooterThatGrowsWhilePartlyShownScrollsUpByTheGrowth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FooterHasPreviewContentWebView footer = new FooterHasPreviewContentWebView(activity);
        // The fields are set directly and the same views are added as children, so the widget's
        // own references and its layout see the same objects.
        footer.previewWebView = new MPreviewContentWebView(activity);
        footer.addView(footer.previewWebView);
        footer.footerContainer = new LinearLayout(activity);
        footer.addView(footer.footerContainer);
        View item = new View(activity);
        footer.footerContainer.addView(item, new LinearLayout.LayoutParams(-1, 100));
        activity.setContentView(footer);
        shadowOf(Looper.getMainLooper()).idle();
        // After this scroll only the footer's top 50 px are on screen, which is the state the
        // growth rule below reacts to.
        footer.scrollTo(0, 50);

        // the footer grows by 200 px while its top 50 px show: it scrolls up by 200 px in 200 ms, drawn every 50 ms
        // (measured here rather than in a frame, whose locked animation clock may hold an earlier test's time)
        item.getLayoutParams().height = 300;
        item.requestLayout();
        footer.measure(View.MeasureSpec.makeMeasureSpec(footer.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(footer.getHeight(), View.MeasureSpec.EXACTLY));
        // Twenty 50 ms steps cover 1000 ms, well past the 200 ms scroll, and each step runs one
        // queued main-thread task, such as a posted animation frame.
        for (int frame = 0; frame < 20; frame++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(50));
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // The starting 50 plus the 200 px growth gives 250.
        assertEquals(250, footer.getScrollY());
    }

    @Test
    public void aTapBelowTheHintGoesToTheItemUnderIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FooterHasPreviewContentWebView footer = new FooterHasPreviewContentWebView(activity);
        footer.previewWebView = new MPreviewContentWebView(activity);
        footer.addView(footer.previewWebView);
        footer.footerContainer = new LinearLayout(activity);
        footer.footerContainer.setOrientation(LinearLayout.VERTICAL);
        footer.addView(footer.footerContainer);
        footer.hintView = new View(activity);
        // The hint takes 100 px, so the tap point below must fall outside it.
        footer.hintView.setMinimumHeight(100);
        footer.addView(footer.hintView);
        // A one-element array lets the anonymous callback write back a result, because captured
        // locals must be effectively final.
        final String[] tapped = new String[1];
        FooterHasPreviewContentWebView.ItemScrollCallback callback = new FooterHasPreviewContentWebView.ItemScrollCallback() {
            public void onItemScroll(String key, View view, boolean isIcon) {
            }

            public void onItemClick(String key, View view) {
                tapped[0] = key;
            }
        };
        footer.addItem(new View(activity), new LinearLayout.LayoutParams(-1, 100), "first", callback);
        footer.addItem(new View(activity), new LinearLayout.LayoutParams(-1, 100), "second", callback);
        activity.setContentView(footer);
        shadowOf(Looper.getMainLooper()).idle();
        footer.scrollTo(0, 200);

        // the 100 px hint and the first item show at the bottom; tap the first item's middle
        long now = SystemClock.uptimeMillis();
        // Fifty pixels up from the bottom edge is the centre of the lowest 100 px band, which the
        // comment above names as the first item.
        float y = footer.getHeight() - 50;
        // A down and an up at the same point 50 ms apart form a tap with no movement, so it should
        // count as a click rather than a scroll.
        footer.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        footer.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
        assertEquals("first", tapped[0]);
    }
}
