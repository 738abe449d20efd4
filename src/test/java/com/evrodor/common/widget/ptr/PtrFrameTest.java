/*
 * Checks two parts of the pull-to-refresh widget: the static pull-down check on a bare content
 * view, and a classic frame's automatic refresh. The frame's handler must run once however many
 * times autoRefresh is asked, and refreshComplete must clear the refreshing state.
 */
package com.evrodor.common.widget.ptr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PtrFrameTest {

    @Test
    public void contentAtTopCanBePulledDown() {
        Context context = RuntimeEnvironment.getApplication();
        View content = new View(context);
        // A new, unscrolled View counts as at its top, so it can be pulled; with a null content
        // view the check says no.
        assertTrue(PtrCheckUtil.canPullDown(null, content, null));
        assertFalse(PtrCheckUtil.canPullDown(null, null, null));
    }

    @Test
    public void autoRefreshRunsHandlerOnceAndCompleteEndsIt() {
        Context context = RuntimeEnvironment.getApplication();
        PtrClassicFrameLayout frame = new PtrClassicFrameLayout(context);
        final List<String> calls = new ArrayList<>();
        // The handler always allows a refresh and records each onRefreshBegin, so the list's size
        // counts how many refreshes actually started.
        frame.setPtrHandler(new PtrCheckHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrame f, View content, View header) {
                return true;
            }

            @Override
            public void onRefreshBegin(PtrFrame f) {
                calls.add("refresh");
            }
        });
        frame.autoRefresh();
        // The second call comes while the first refresh is still running, so a list size of 1
        // shows it was ignored.
        frame.autoRefresh();
        assertTrue(frame.isRefreshing());
        assertEquals(1, calls.size());

        frame.refreshComplete();
        assertFalse(frame.isRefreshing());
    }
}
