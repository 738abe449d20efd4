/*
 * Checks, under Robolectric, that a BaseFragment hidden by a fragment transaction reports itself
 * as unseen to its listeners while the host activity pauses and resumes. The test adds a page to
 * the activity's content view, hides it, attaches a listener, then drives pause and resume. It
 * expects exactly one notification, false.
 */
package com.evrodor.module.base.ui;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentVisibilityTest {

    /**
     * This is the smallest concrete BaseFragment. It only supplies a layout, so the test exercises
     * the base class's own visibility handling.
     */
    public static class Page extends BaseFragment {
        @Override
        protected int getLayoutId() {
            return R.layout.k1;
        }
    }

    @Test
    public void aHiddenTabStaysUnseenAcrossPauseAndResume() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        Page page = new Page();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // commitNow applies the hide synchronously, so the page is already hidden before the
        // listener is attached.
        controller.get().getSupportFragmentManager().beginTransaction().hide(page).commitNow();
        final List<Boolean> seen = new ArrayList<>();

        page.addListener(visible -> seen.add(visible));
        controller.pause();
        controller.resume();

        // One false and nothing more. Neither pause nor resume may report the hidden page as
        // visible, and a repeated report would also fail.
        assertEquals(Collections.singletonList(false), seen);
    }
}
