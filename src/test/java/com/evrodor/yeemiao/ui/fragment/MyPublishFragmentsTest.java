/*
 * Checks the two pages of the older "my posts" screen against the test backend. A circle post made
 * through API.addSubject by the signed-in account must show up in MyCirclePublishFragment's list,
 * and MyAskDocPublishFragment must open with its pull-to-refresh list. Each test signs in its own
 * account first. The post is awaited before the fragment is opened, so the fragment's first load
 * can already see it.
 */
package com.evrodor.yeemiao.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AddSubjectResponse;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older "my posts" screen's pages (MyPublishActivity: the circle posts, then the questions). */
@RunWith(RobolectricTestRunner.class)
public class MyPublishFragmentsTest {

    /**
     * Hosts the fragment in a fresh activity and commits it at once, so the fragment's view exists
     * when this returns.
     */
    private static <T extends Fragment> T open(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void circlePageListsTheAccountsOwnPosts() throws Exception {
        TestAccounts.signIn(AppHost.backend(), "13719000203", 1902031L);
        FragmentActivity poster = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        boolean[] posted = new boolean[1];
        // The listener only sets the flag on success; if the post fails, the flag stays false and
        // the wait below ends in a timeout rather than a wrong assertion.
        API.addSubject(poster, "宝宝今天打了第二针", null, "Bao妈", null, new ResponseListener<AddSubjectResponse>() {
            @Override
            public void onSuccess(AddSubjectResponse response) {
                posted[0] = true;
            }
        });
        TestAccounts.waitFor(() -> posted[0]);

        MyCirclePublishFragment fragment = open(new MyCirclePublishFragment());
        // The list fills after an asynchronous request, so the check polls the text
        // AppHost.describe gives for the activity; the assertion below passes that same text as
        // its failure message.
        TestAccounts.waitFor(() -> AppHost.describe(fragment.getActivity()).contains("宝宝今天打了第二针"));
        assertTrue(AppHost.describe(fragment.getActivity()), AppHost.describe(fragment.getActivity()).contains("宝宝今天打了第二针"));
    }

    @Test
    public void questionPageOpensWithItsList() throws Exception {
        TestAccounts.signIn(AppHost.backend(), "13719000204", 1902041L);
        MyAskDocPublishFragment fragment = open(new MyAskDocPublishFragment());
        PtrLazyListView list = fragment.getView().findViewById(R.id.ptr_lazy_list);
        // Polls until the activity has any description before the list is checked.
        TestAccounts.waitFor(() -> AppHost.describe(fragment.getActivity()).length() > 0);
        assertTrue(AppHost.describe(fragment.getActivity()), list != null);
    }
}
