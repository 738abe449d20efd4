/*
 * Checks the order and limits of EventStore built on the Robolectric application. Events come back
 * oldest first, fetch leaves them in place, remove(n) drops the n oldest, and trim cuts a store
 * that is over its limit.
 */
package com.evrodor.module.base.anlysis;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EventStoreTest {

    @Test
    public void uploadBatchIsTheOldestEventsAndRemovingItLeavesTheRest() {
        EventStore store = new EventStore(RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 5; i++) {
            store.add("{\"_ei\":\"e" + i + "\"}");
        }

        // fetch(2) returns the first two events added. The count of 3 after remove(2) shows that
        // fetch itself removed nothing; otherwise only 1 would be left.
        assertEquals(Arrays.asList("{\"_ei\":\"e1\"}", "{\"_ei\":\"e2\"}"), store.fetch(2));
        store.remove(2);

        assertEquals(3, store.count());
        assertEquals("{\"_ei\":\"e3\"}", store.getEvents(1).get(0));
    }

    @Test
    public void trimDropsTheOldestEventsSoTheStoreStaysUnderItsLimit() {
        EventStore store = new EventStore(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 1001; i++) {
            store.add("e" + i);
        }

        store.trim();

        // From 1001 events, trim leaves 999, and the oldest one left is e2, so exactly e0 and e1
        // were dropped.
        assertEquals(999, store.count());
        assertEquals("e2", store.fetch(1).get(0));
    }
}
