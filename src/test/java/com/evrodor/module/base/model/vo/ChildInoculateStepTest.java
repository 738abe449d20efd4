/*
 * Signs in an account whose child has id 72902 against the harness backend, then sets and reads
 * that child's inoculation step per day string. Steps are stored per date: 2026-03-01 moves to 1
 * and then 2, while 2026-03-02 stays 0. Setting -1 resets the day to 0, after which isPreChecked
 * is false for it.
 */
package com.evrodor.module.base.model.vo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The older screens' inoculation-day steps, kept on the child's pre-checked / checked-in / stay-observed days. */
@RunWith(RobolectricTestRunner.class)
public class ChildInoculateStepTest {

    @Test
    public void anInoculationDaysStepsAreKeptPerDayAndClearedWhenTheDayMoves() throws Exception {
        // Signing in comes first so that AccountManager holds a user with this child.
        TestAccounts.signIn(AppHost.backend(), "13711000292", 72902L);
        Child child = AccountManager.getInstance().getUser().getChild(72902L);
        assertEquals(0, child.getInoculateStep("2026-03-01"));
        child.setInoculateStep("2026-03-01", 1);
        assertEquals(1, child.getInoculateStep("2026-03-01"));
        child.setInoculateStep("2026-03-01", 2);
        assertEquals(2, child.getInoculateStep("2026-03-01"));
        assertEquals(0, child.getInoculateStep("2026-03-02"));
        child.setInoculateStep("2026-03-01", -1);
        assertEquals(0, child.getInoculateStep("2026-03-01"));
        assertTrue(!child.isPreChecked("2026-03-01"));
    }
}
