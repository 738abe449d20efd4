/*
 * Checks GrowthCalculator's preterm rule on a single Child. At 32 gestational weeks the child is
 * preterm, and the effective birthday moves 56 days later, the 8 weeks short of 40. At 38 weeks it
 * is not preterm, and the birthday comes back unchanged.
 */
package com.evrodor.module.grow.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrodor.module.base.model.vo.Child;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GrowthCalculatorTest {

    @Test
    public void pretermBirthdayMovesForwardByTheMissingWeeks() {
        Child child = new Child();
        child.setBirthday("2024-01-01");
        child.setGestationalWeek(32);
        assertTrue(GrowthCalculator.getInstance().isPreterm(child));
        // 8 weeks short of 40: 56 days later.
        assertEquals("2024-02-26", GrowthCalculator.getInstance().getEffectiveBirthday(child));

        // The same child is reused, and only its gestational week changes.
        child.setGestationalWeek(38);
        assertFalse(GrowthCalculator.getInstance().isPreterm(child));
        assertEquals("2024-01-01", GrowthCalculator.getInstance().getEffectiveBirthday(child));
    }
}
