/*
 * Covers MessageManager's unread badge text, its per-clinic "seen" marks for announcements and
 * stock updates, and the counts it reads from the "message_counts" preferences. The manager is a
 * singleton, so a mark saved in one step is seen by later calls until clearCachedKeys forgets it.
 */
package com.evrodor.module.base.model.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {

    @Test
    public void badgeTextIsEmptyWithoutUnreadAndCappedAt99() {
        // Null and zero both give no text; 7 is shown as is and 100 becomes "99+".
        assertEquals("", MessageManager.formatBadgeCount(null));
        assertEquals("", MessageManager.formatBadgeCount(0L));
        assertEquals("7", MessageManager.formatBadgeCount(7L));
        assertEquals("99+", MessageManager.formatBadgeCount(100L));
    }

    @Test
    public void anAnnouncementOrStockUpdateIsNewUntilTheUserOpensIt() {
        MessageManager manager = MessageManager.getInstance();
        // A clinic id with no saved mark counts as changed; the mark is judged against the last
        // time saved for that id.
        assertTrue(manager.hasAnnouncementChanged(5L, "2024-03-01 10:00:00"));
        manager.saveAnnouncementTime(5L, "2024-03-01 10:00:00");
        assertFalse(manager.hasAnnouncementChanged(5L, "2024-03-01 10:00:00"));
        assertTrue(manager.hasAnnouncementChanged(5L, "2024-03-02 09:00:00"));
        // Another clinic keeps its own mark.
        assertTrue(manager.hasAnnouncementChanged(6L, "2024-03-01 10:00:00"));

        // Stock marks follow the same rule, here with a date-only string.
        manager.saveInventoryTime(5L, "2024-03-01");
        assertFalse(manager.hasInventoryChanged(5L, "2024-03-01"));
        assertTrue(manager.hasInventoryChanged(5L, "2024-03-05"));
    }

    @Test
    public void keptUnreadCountsFeedTheBadgeAndAreForgottenAtLogout() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so getStoredTime sees the values at once; the file name
        // must be the one MessageManager reads.
        context.getSharedPreferences("message_counts", Context.MODE_PRIVATE).edit()
                .putLong(MessageManager.KEY_INOCULATE_REPLY, 3)
                .putLong(MessageManager.KEY_HOSPITAL_NOTICE, 4)
                .commit();
        MessageManager manager = MessageManager.getInstance();
        // The literal keys and the KEY_ constants must name the same entries for the sum to be 3 +
        // 4 = 7.
        assertEquals(7, manager.getStoredTime("msg_system_inoculate_reply") + manager.getStoredTime("msg_notice_hospital"));

        manager.saveAnnouncementTime(5L, "2024-03-01 10:00:00");
        // Afterwards the stored counts read as 0 and the saved announcement mark is gone as well.
        manager.clearCachedKeys();
        assertEquals(0, manager.getStoredTime(MessageManager.KEY_INOCULATE_REPLY));
        assertTrue(manager.hasAnnouncementChanged(5L, "2024-03-01 10:00:00"));
    }
}
