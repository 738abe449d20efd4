/*
 * Shows that PrefixedPreferences instances with different prefixes keep separate values under the
 * same key, and that remove makes a read fall back to the given default.
 */
package com.evrodor.common.storage;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefixedPreferencesTest {

    @Test
    public void storesUnderItsPrefixAndRemoves() {
        PrefixedPreferences doctor = new PrefixedPreferences("ASK_DOCTOR");
        PrefixedPreferences other = new PrefixedPreferences("REGIONMARK");
        doctor.putLong("last", 42L);
        doctor.putString("phone", "123");
        assertEquals(42L, doctor.getLong("last", -1L));
        assertEquals("123", doctor.getString("phone", ""));
        // The same key under another prefix finds nothing, so the default comes back.
        assertEquals(-1L, other.getLong("last", -1L));

        doctor.remove("last");
        assertEquals(-1L, doctor.getLong("last", -1L));
    }
}
