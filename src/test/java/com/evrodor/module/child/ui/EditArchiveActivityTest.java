/*
 * Drives the child archive and maternity archive screens through the app's deep links. It edits
 * one field in each form and checks the new value in three places: on the archive shown after
 * submit, after the account's children are reloaded, and after the link is opened again. The
 * helpers share a fixed order: build the archive, add it to the backend user, open it, edit, then
 * submit and reload.
 */
package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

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
 * A child's archive and a maternity archive (opened by links to /child/activity/archive_info and
 * /child/activity/maternity_archive_info): 编辑 opens the form, whose submit keeps the changed
 * field; the archive shows it, also after the account's children are loaded again.
 */
@RunWith(RobolectricTestRunner.class)
public class EditArchiveActivityTest {

    @Test
    public void editedAddressIsShownAndKept() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // the splash's start event: the startup work syncs the region table the archive's region is read from
        EventBus.getDefault().post(new AppEvent(1));
        // The archive's regionId is 330106, so the test waits until the synced region table holds
        // that area before opening anything that shows it.
        ChildAccount.waitFor(() -> RegionDataLoader.getInstance().getArea(330106L) != null);
        // Gender 0 here; the maternity test passes 1 and later expects the sex row to read as a
        // boy.
        JsonObject archive = archive(account, 0);
        archive.addProperty("fatherName", "陈山");
        archive.addProperty("telephone", account.user.mobile);
        archive.addProperty("address", "文一路1号");
        long id = add(account, archive);

        String link = "archive_info?childId=" + id;
        // open waits until the old address is shown, so the edit button is clicked only after the
        // archive has loaded.
        open(link, ArchiveInfoActivity.class, "文一路1号").findViewById(R.id.eidt_btn).performClick();
        EditArchiveActivity form = ChildAccount.started(EditArchiveActivity.class);
        ((RightEditText) form.findViewById(R.id.address)).setText("文二路2号");
        submitAndReload(form, ArchiveInfoActivity.class, "文二路2号");
        // Opening the link again after the reload shows that the server kept the new address and
        // that it was not only a local update.
        open(link, ArchiveInfoActivity.class, "文二路2号");
    }

    /** The form shows the child's sex and does not let it change: the edit keeps it. */
    @Test
    public void editedMaternityNameIsShownAndKept() throws Exception {
        // Gender 1 is set in the archive and never touched by the form, so the final sex check
        // shows that the edit kept it.
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        JsonObject hospital = new JsonObject();
        hospital.addProperty("name", "Lotus Maternity");
        hospital.addProperty("regionId", 330106L);
        JsonObject archive = archive(account, 1);
        archive.addProperty("imuno", "IM330106001");
        // addHospital returns the new hospital's id, which links the archive to the "Lotus
        // Maternity" name the archive screen is expected to show.
        archive.addProperty("hospitalId", account.backend.hospitals.addHospital(hospital));
        long id = add(account, archive);

        String link = "maternity_archive_info?childId=" + id;
        open(link, MaternityArchiveInfoActivity.class, "Lotus Maternity").findViewById(R.id.eidt_btn).performClick();
        EditMaternityArchiveActivity form = ChildAccount.started(EditMaternityArchiveActivity.class);
        ((RightEditText) form.findViewById(R.id.name)).setText("陈小川");
        submitAndReload(form, MaternityArchiveInfoActivity.class, "陈小川");
        // Waits for both the hospital name and the edited name, so the reloaded archive still
        // resolves its hospital as well.
        MaternityArchiveInfoActivity again = open(link, MaternityArchiveInfoActivity.class, "Lotus Maternity", "陈小川");
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.boy), ((TextView) again.findViewById(R.id.sex)).getText().toString());
    }

    /**
     * Builds a child-archive record with the fields the archive screens read. The id is 70000 plus
     * the user id, so user 12 gets archive 70012; this gives one archive per user, and it is the
     * value add returns.
     */
    private static JsonObject archive(ChildAccount account, int gender) {
        JsonObject archive = new JsonObject();
        archive.addProperty("id", 70000 + account.user.id);
        archive.addProperty("userId", account.user.id);
        archive.addProperty("name", "陈小溪");
        archive.addProperty("gender", gender);
        archive.addProperty("birthday", "2026-01-10");
        archive.addProperty("dataType", 2);
        archive.addProperty("status", 0);
        archive.addProperty("nation", "01");
        archive.addProperty("motherName", "林月");
        archive.addProperty("regionId", 330106L);
        return archive;
    }

    private static long add(ChildAccount account, JsonObject archive) {
        // The child list is changed while holding the backend store's monitor, the same object the
        // other tests lock before they change child records.
        synchronized (account.backend.store()) {
            account.user.children.add(archive);
        }
        // The archive's id becomes the childId in the deep link that opens it.
        return archive.get("id").getAsLong();
    }

    /** Submits the form: it closes and the archive shows the new value; then the account's children are loaded again. */
    private static void submitAndReload(Activity form, Class<? extends Activity> archive, String value) throws Exception {
        form.findViewById(R.id.submit).performClick();
        // isFinishing turns true once the form has closed after a successful submit; a refused
        // submit would leave the wait unmet.
        ChildAccount.waitFor(form::isFinishing);
        Activity shown = ChildAccount.started(archive);
        // The archive screen that started after the form closed must already show the new value
        // before any reload.
        assertTrue(AppHost.describe(shown), AppHost.describe(shown).contains(value));

        boolean[] loaded = new boolean[1];
        // Reloads every child of the account from the server, which replaces the locally held
        // copies; a failed load throws and fails the test.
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
    }

    private static <T extends Activity> T open(String link, Class<T> type, String... texts) throws Exception {
        // The link is the app's yeemiao scheme plus the child activity path, opened with no
        // UrlBuilder and false as the last argument.
        WebNavigator.open(RuntimeEnvironment.getApplication(), "yeemiao://app/child/activity/" + link, (UrlBuilder) null, false);
        T info = ChildAccount.started(type);
        // Waits until every expected text is in the screen's description; with no texts given,
        // allMatch is true at once and the method returns straight away.
        ChildAccount.waitFor(() -> java.util.Arrays.stream(texts).allMatch(AppHost.describe(info)::contains));
        return info;
    }
}
