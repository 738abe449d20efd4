/*
 * Checks the position mapping that LoopPagerAdapterWrapper builds over a three-page adapter.
 */
package com.evrodor.common.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoopPagerAdapterWrapperTest {

    @Test
    public void endCopiesMapToTheLastAndFirstRealPages() {
        LoopPagerAdapterWrapper wrapper = new LoopPagerAdapterWrapper(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                return view == object;
            }
        });

        // Three real pages plus one copy at each end: position 0 shows real page 2, positions 1 to
        // 3 show pages 0 to 2, and position 4 shows page 0 again.
        assertEquals(5, wrapper.getCount());
        assertEquals(2, wrapper.toRealPosition(0));
        assertEquals(0, wrapper.toRealPosition(1));
        assertEquals(2, wrapper.toRealPosition(3));
        assertEquals(0, wrapper.toRealPosition(4));
        // The reverse mapping puts real page 0 at wrapper position 1.
        assertEquals(1, wrapper.toInnerPosition(0));
    }
}
