/*
 * Opens FeedbackDetailActivity with an InoculationFeedback in the "data" extra and a child id,
 * then checks in the harness's text dump of the screen which row the induration type produces.
 */
package com.evrodor.module.inoculation.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.vo.InoculationFeedback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A report's detail (FeedbackDetailActivity, as FeedbackActivity hands it the report): its rows. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDetailActivityTest {

    @Test
    @Config(qualifiers = "h1600dp")
    public void indurationRowShowsTheReportedInduration() {
        InoculationFeedback feedback = new InoculationFeedback();
        feedback.childName = "小南";
        feedback.swellingType = 0;
        // The assertion expects type 2 to be shown as the band 2.6~5.0 under the induration label.
        feedback.indurationType = 2;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackDetailActivity.class);
        intent.putExtra("childId", 1L);
        // The feedback is passed as a parcelable or serializable extra under "data", the key the
        // activity reads it from.
        intent.putExtra("data", feedback);
        FeedbackDetailActivity activity = Robolectric.buildActivity(FeedbackDetailActivity.class, intent).setup().get();
        String shown = AppHost.describe(activity);
        // Label and value are matched together, with a newline and a two-space indent between
        // them, so the band must appear on the induration row and not elsewhere.
        assertTrue(shown, shown.contains("局部硬结（直径cm）\n  2.6~5.0"));
    }
}
