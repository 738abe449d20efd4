/*
 * Checks that a LoopViewPager reports only the adapter's own page positions to its page-change
 * listeners. A three-page adapter is attached and a listener records the position of each
 * onPageScrolled call. The first layout runs by draining the looper, and a jump to the last page
 * must then add just that position.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoopViewPagerTest {

    @Test
    public void listenersHearOnlyRealPagesWhileScrolling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoopViewPager pager = new LoopViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Each page is a plain view, added to the container and returned as its own key,
                // which isViewFromObject matches by identity.
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });
        List<Integer> heard = new ArrayList<>();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Only the position is kept, because offsets play no part in this check.
                heard.add(position);
            }
        });
        activity.setContentView(pager);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        // Without smooth scrolling the pager jumps straight to page 2.
        pager.setCurrentItem(2, false);

        // laid out on the first real page, then moved to the last one
        assertEquals(Arrays.asList(0, 2), heard);
    }
}
