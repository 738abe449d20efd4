/*
 * Unit-tests ManagerCallbacks on its own, with no Android runtime. A Recorder logs each answer as
 * text, so the tests can count and compare what every caller received.
 */
package com.evrodor.module.base.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The rule the managers' loads rest on: callers that arrive while a load is in flight wait for
 * that one load and are each answered once; only a network answer renews the freshness time.
 */
public class ManagerCallbacksTest {

    /**
     * Each answer is recorded as result@cache, result@net or fail:message, so one string shows
     * both the value and where it came from.
     */
    private static class Recorder implements ManagerCallbacks.LoadCallback<String> {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onSuccess(int what, String result, boolean isCache) {
            calls.add(result + (isCache ? "@cache" : "@net"));
        }

        @Override
        public void onFail(int what, String message) {
            calls.add("fail:" + message);
        }
    }

    @Test
    public void waitingCallersAreAnsweredOnceByTheSingleLoad() {
        ManagerCallbacks<String> calls = new ManagerCallbacks<>();
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        // first is added before startLoading and second while the load is running, which covers
        // both ways of joining the single load.
        calls.addCallback(first);
        calls.startLoading();
        calls.addCallback(second);
        assertTrue(calls.isLoading());

        calls.notifySuccess("h1", false);
        // The second notify finds no waiting callers, so first still holds one answer; a duplicate
        // reply is not delivered again.
        calls.notifySuccess("h2", false);

        assertEquals(1, first.calls.size());
        assertEquals("h1@net", second.calls.get(0));
        assertFalse(calls.isLoading());
        // Answering both empties the waiting list and ends the load.
        assertEquals(0, calls.getPendingCount());
    }

    @Test
    public void onlyANetworkAnswerRenewsTheUpdateTime() {
        ManagerCallbacks<String> calls = new ManagerCallbacks<>();
        // A cached answer leaves the update time at 0, the same as never having been fetched from
        // the network.
        calls.notifySuccess("old", true);
        assertEquals(0, calls.getLastUpdateTime());
        calls.notifySuccess("new", false);
        assertTrue(calls.getLastUpdateTime() > 0);
        // invalidate resets the time to 0, the same value as data that was never loaded.
        calls.invalidate();
        assertEquals(0, calls.getLastUpdateTime());
    }

    @Test
    public void failureEndsTheLoadAndReachesEveryWaitingCaller() {
        ManagerCallbacks<String> calls = new ManagerCallbacks<>();
        Recorder waiting = new Recorder();
        calls.addCallback(waiting);
        calls.startLoading();
        // A failure is delivered to every waiting caller and also ends the load, just as a success
        // does.
        calls.notifyError(ManagerCallbacks.DEFAULT_WHAT, "offline");
        assertEquals("fail:offline", waiting.calls.get(0));
        assertFalse(calls.isLoading());
    }
}
