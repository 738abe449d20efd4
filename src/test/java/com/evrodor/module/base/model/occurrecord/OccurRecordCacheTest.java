/*
 * Checks that OccurRecordCache.isWithin reports false for a key with no recorded time, and true
 * within a 20-day window right after touchCurrent records the present moment.
 */
package com.evrodor.module.base.model.occurrecord;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OccurRecordCacheTest {

    @Test
    public void aFlagIsWithinItsTimeOnlyOnceItHasBeenTouched() {
        assertFalse("a flag never touched is within 20 days", OccurRecordCache.isWithin("growth_tip_test", 20, TimeUnit.DAYS));

        OccurRecordCache.touchCurrent("growth_tip_test");
        // The key was just touched, so zero days have passed.
        assertTrue(OccurRecordCache.isWithin("growth_tip_test", 20, TimeUnit.DAYS));
    }
}
