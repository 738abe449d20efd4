package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.service.PendingRequest;
import com.evrodor.module.base.model.service.UserService;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.child.widget.RightEditText;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A maternity archive (opened by a link to /child/activity/maternity_archive_info): its 编辑 opens
 * the form, whose submit keeps the changed name; the archive shows it, also after the account's
 * children are loaded again, with the sex the form shows but does not let change.
 */
@RunWith(RobolectricTestRunner.class)
public class EditMaternityArchiveActivityTest {

    @Test
    public void editedNameIsShownAndKept() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Lotus Maternity");
        hospital.addProperty("regionId", 330106L);
        long id = 70000 + account.user.id;
        JsonObject archive = new JsonObject();
        archive.addProperty("id", id);
        archive.addProperty("userId", account.user.id);
        archive.addProperty("name", "陈小溪");
        archive.addProperty("gender", 1);
        archive.addProperty("birthday", "2026-01-10");
        archive.addProperty("dataType", 2);
        archive.addProperty("status", 0);
        archive.addProperty("nation", "01");
        archive.addProperty("motherName", "林月");
        archive.addProperty("imuno", "IM330106001");
        archive.addProperty("regionId", 330106L);
        archive.addProperty("hospitalId", account.backend.hospitals.addHospital(hospital));
        synchronized (account.backend.store()) {
            account.user.children.add(archive);
        }

        MaternityArchiveInfoActivity info = open(id, "陈小溪");
        info.findViewById(R.id.eidt_btn).performClick();
        EditMaternityArchiveActivity form = ChildAccount.started(EditMaternityArchiveActivity.class);
        ((RightEditText) form.findViewById(R.id.name)).setText("陈小川");
        form.findViewById(R.id.submit).performClick();
        ChildAccount.waitFor(form::isFinishing);
        MaternityArchiveInfoActivity shown = ChildAccount.started(MaternityArchiveInfoActivity.class);
        assertTrue(AppHost.describe(shown), AppHost.describe(shown).contains("陈小川"));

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
        MaternityArchiveInfoActivity again = open(id, "陈小川");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.boy), ((TextView) again.findViewById(R.id.sex)).getText().toString());
    }

    private static MaternityArchiveInfoActivity open(long id, String name) throws Exception {
        WebNavigator.open(RuntimeEnvironment.getApplication(), "yeemiao://app/child/activity/maternity_archive_info?childId=" + id, (UrlBuilder) null, false);
        MaternityArchiveInfoActivity info = ChildAccount.started(MaternityArchiveInfoActivity.class);
        ChildAccount.waitFor(() -> AppHost.describe(info).contains("Lotus Maternity") && AppHost.describe(info).contains(name));
        return info;
    }
}
