/*
 * Checks that a ChildLoadTask callback that registers itself again from onFinish is not lost: it
 * must start a new load and receive that result too. ManualLoad counts starts instead of calling
 * an API and delivers replies by hand.
 */
package com.evrodor.module.base.model.child;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ChildLoadTaskTest {

    /** A load whose reply the test gives by hand, the way a loader gets it from the API. */
    private static class ManualLoad extends ChildLoadTask<String> {
        int starts;

        ManualLoad() {
            super(null);
        }

        @Override
        void start() {
            // Counts starts, so the test can see that registering a callback triggered a load.
            starts++;
        }

        void reply(String result) {
            // Clears the loading flag before completing, so a callback added during onFinish sees
            // no load running.
            loading = false;
            complete(result);
        }
    }

    @Test
    public void aCallbackThatAddsItselfFromOnFinishGetsTheNextLoadsResult() {
        final ManualLoad load = new ManualLoad();
        final List<String> results = new ArrayList<>();
        load.addCallback(new LoadCallback<String>() {
            @Override
            public void onFinish(String result) {
                results.add(result);
                if (results.size() == 1) {
                    load.addCallback(this);
                }
            }
        });

        load.reply("first");
        // One start comes from the first addCallback and one from the re-add inside onFinish.
        assertEquals(2, load.starts);
        load.reply("second");
        assertEquals("the callback got the results", "[first, second]", results.toString());
    }
}
