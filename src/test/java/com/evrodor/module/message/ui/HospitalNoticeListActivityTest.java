/*
 * Uses a ChildAccount with its own backend to send three clinic notices, opens
 * HospitalNoticeListActivity and taps the delete buttons of two rows back to back. The adapter of
 * the first fragment's lazy list must then hold only the oldest notice, so the test checks that
 * two deletes in flight at once both take effect and remove the right items.
 */
package com.evrodor.module.message.ui;

import static org.junit.Assert.assertEquals;

import androidx.fragment.app.Fragment;

import com.evrodor.common.widget.list.BaseListAdapter;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.module.base.model.messaging.NoticeCode;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The clinic notices (HospitalNoticeListActivity): its unread tab lists them and a row's delete button removes one. */
@RunWith(RobolectricTestRunner.class)
public class HospitalNoticeListActivityTest {

    @Test
    @Config(qualifiers = "h1600dp")
    public void twoQuickDeletesLeaveTheThirdNotice() throws Exception {
        ChildAccount account = new ChildAccount("小东", "2025-05-01");
        for (int i = 0; i < 3; i++) {
            JsonObject contents = new JsonObject();
            contents.addProperty("message", "通知" + i);
            // Notices are sent in order 通知0, 通知1, 通知2, so 通知2 is the newest and is listed first.
            account.backend.messages.send(account.user.id, NoticeCode.CLINIC_NOTICE, contents);
        }
        HospitalNoticeListActivity activity = Robolectric.buildActivity(HospitalNoticeListActivity.class).setup().get();
        Fragment unread = activity.getSupportFragmentManager().getFragments().get(0);
        // The list inside the pull-to-refresh wrapper is the one whose adapter and rows the test
        // reads.
        LazyListView list = ((PtrLazyListView) unread.getView().findViewById(R.id.a5g)).getLazyListView();
        BaseListAdapter adapter = list.getAdapterWrapper().getAdapter();
        // Waits until all three notices are in the adapter and at least three rows are laid out,
        // so child indexes 0 and 1 exist; the tall screen qualifier leaves room for them.
        ChildAccount.waitFor(() -> adapter.getItemCount() == 3 && list.getChildCount() >= 3);

        // the newest first: 通知2 and 通知1 are deleted before either answer arrives
        list.getChildAt(0).findViewById(R.id.l6).performClick();
        // Clicked without waiting for the first delete to finish, while index 1 still shows 通知1.
        list.getChildAt(1).findViewById(R.id.l6).performClick();
        // The count reaches 1 only after both deletes have been applied to the adapter.
        ChildAccount.waitFor(() -> adapter.getItemCount() == 1);
        assertEquals("通知0", ((Msg) adapter.getItem(0)).contents.message);
    }
}
