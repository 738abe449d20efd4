package com.evrodor.module.child.ui;

import static org.junit.Assert.assertTrue;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.region.RegionDataLoader;
import com.evrodor.module.base.model.service.PendingRequest;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.child.widget.RightEditText;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A child's archive (opened by a link to /child/activity/archive_info): its 编辑 opens the form,
 * whose submit keeps the changed address; the archive shows it, also after the account's children
 * are loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditArchiveActivityTest {

    @Test
    public void editedAddressIsShownAndKept() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // the splash's start event: the startup work syncs the region table the archive's region is read from
        EventBus.getDefault().post(new AppEvent(1));
        ChildAccount.waitFor(() -> RegionDataLoader.getInstance().getArea(330106L) != null);
        long id = 70000 + account.user.id;
        JsonObject archive = new JsonObject();
        archive.addProperty("id", id);
        archive.addProperty("userId", account.user.id);
        archive.addProperty("name", "陈小溪");
        archive.addProperty("gender", 0);
        archive.addProperty("birthday", "2026-01-10");
        archive.addProperty("dataType", 2);
        archive.addProperty("status", 0);
        archive.addProperty("nation", "01");
        archive.addProperty("fatherName", "陈山");
        archive.addProperty("motherName", "林月");
        archive.addProperty("telephone", account.user.mobile);
        archive.addProperty("address", "文一路1号");
        archive.addProperty("regionId", 330106L);
        synchronized (account.backend.store()) {
            account.user.children.add(archive);
        }

        ArchiveInfoActivity info = open(id, "文一路1号");
        info.findViewById(R.id.eidt_btn).performClick();
        EditArchiveActivity form = ChildAccount.started(EditArchiveActivity.class);
        ((RightEditText) form.findViewById(R.id.address)).setText("文二路2号");
        form.findViewById(R.id.submit).performClick();
        ChildAccount.waitFor(form::isFinishing);
        ArchiveInfoActivity shown = ChildAccount.started(ArchiveInfoActivity.class);
        assertTrue(AppHost.describe(shown), AppHost.describe(shown).contains("文二路2号"));

        boolean[] loaded = new boolean[1];
        UserService.getInstance().loadChildren(new PendingRequest.Callback<Void>() {
            @Override
            public void onSuccess(int code, Void data, boolean pending) {
                loaded[0] = true;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(message);
            }
        });
        ChildAccount.waitFor(() -> loaded[0]);
        open(id, "文二路2号");
    }

    private static ArchiveInfoActivity open(long id, String address) throws Exception {
        WebNavigator.open(RuntimeEnvironment.getApplication(), "yeemiao://app/child/activity/archive_info?childId=" + id, (UrlBuilder) null, false);
        ArchiveInfoActivity info = ChildAccount.started(ArchiveInfoActivity.class);
        ChildAccount.waitFor(() -> AppHost.describe(info).contains(address));
        return info;
    }
}
