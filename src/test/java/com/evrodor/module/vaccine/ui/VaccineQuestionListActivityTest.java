/*
 * Seeds three questions, two for vaccine 0301 and one for 0401. It then opens the question-list
 * route for 0301 with the id of the second question. The adapter, read by reflection from the
 * activity's questionAdapter field, must end up with only the two 0301 questions, in the order
 * they were added, and with only the asked one unfolded.
 */
package com.evrodor.module.vaccine.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.module.base.api.response.result.ResultVaccineQuestion;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.vaccine.ui.adapter.VaccineQuestionAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** A vaccine's question list (route /vaccine/activity/vaccine_question): the asked question opens unfolded. */
@RunWith(RobolectricTestRunner.class)
public class VaccineQuestionListActivityTest {

    @Test
    public void questionsOfTheVaccineAreListedWithTheAskedOneUnfolded() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        account.backend.vaccines.addQuestion("0301", "脊灰疫苗要接种几剂？", "共4剂。");
        // The id returned by addQuestion is the one the route's id extra carries.
        long asked = account.backend.vaccines.addQuestion("0301", "接种后发热怎么办？", "低热可多饮水观察。");
        // A question for another vaccine, which must not be listed.
        account.backend.vaccines.addQuestion("0401", "百白破疫苗是什么？", "预防百日咳、白喉和破伤风。");

        ARouter.getInstance().build("/vaccine/activity/vaccine_question")
                .withString("yeemiaoId", "0301").withString("yeemiaoName", "脊灰疫苗").withLong("id", asked)
                .navigation(RuntimeEnvironment.getApplication());
        VaccineQuestionListActivity activity = ChildAccount.started(VaccineQuestionListActivity.class);
        VaccineQuestionAdapter adapter = ReflectionHelpers.getField(activity, "questionAdapter");
        // Two items rules out the 0401 question being listed alongside the others.
        ChildAccount.waitFor(() -> adapter.getItems().size() == 2);

        List<ResultVaccineQuestion.Question> items = adapter.getItems();
        assertEquals("脊灰疫苗要接种几剂？", items.get(0).question);
        // isShrink true means folded; only the question whose id matches the route's id is false.
        assertTrue(items.get(0).isShrink);
        assertEquals("接种后发热怎么办？", items.get(1).question);
        assertFalse(items.get(1).isShrink);
    }
}
