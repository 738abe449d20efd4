/*
 * Builds a BaseActivity through to resumed, adds a visibility listener, then pauses and resumes
 * it. The listener is called once on registration with the current state, true because the
 * activity is resumed. It is then called with false on pause and true on resume, so seen records
 * three values in that order.
 */
package com.evrodor.module.base.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityVisibilityTest {

    @Test
    public void aNewListenerLearnsTheCurrentStateAtOnceAndThenEachPauseAndResume() {
        ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
        final List<Boolean> seen = new ArrayList<>();

        controller.get().addListener(visible -> seen.add(visible));
        controller.pause();
        controller.resume();

        assertEquals(Arrays.asList(true, false, true), seen);
    }
}
