package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.child.widget.RightEditText;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The maternity archive (the form AddMaternityArchiveActivity.launch opens with the record the
 * hospital holds): filing it adds its child to the account and switches to it; filing it again
 * offers the archive already filed, whose info screen shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMaternityArchiveActivityTest {

    /**
     * The region of both the hospital and the launched record.
     */
    private static final long REGION = 330106L;

    @Test
    public void filedArchiveAddsItsChildAndSwitchesToIt() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        long hospital = hospital(account);
        AddMaternityArchiveActivity form = open(account, hospital);

        RightEditText name = form.findViewById(R.id.name);
        // With the name cleared, the refusal toast is checked straight after the click, with no
        // dialog to confirm.
        name.setText("");
        form.findViewById(R.id.submit).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.enter_baby_name), ShadowToast.getTextOfLatestToast());
        name.setText("陈小溪");
        submit(form);
        ChildAccount.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        // Index 1 is the filed child; index 0 is the account's own.
        JsonObject child = account.user.children.get(1).getAsJsonObject();
        assertEquals("陈小溪", child.get("name").getAsString());
        // The record's NB3301 and IM330106001 are kept as neboId and imuno.
        assertEquals("NB3301", child.get("neboId").getAsString());
        assertEquals("IM330106001", child.get("imuno").getAsString());
        assertEquals(hospital, child.get("hospitalId").getAsLong());
        // The account has switched to the filed child, and the local copy carries its name.
        assertEquals(child.get("id").getAsLong(), (long) AccountManager.getInstance().getUser().getCurrentChildId());
        assertEquals("陈小溪", AccountManager.getInstance().getUser().getChild(child.get("id").getAsLong()).getName());
    }

    @Test
    public void archiveFiledAgainOpensTheArchiveFiled() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        long hospital = hospital(account);
        submit(open(account, hospital));
        ChildAccount.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        // The filed child's id, later compared with the id the info screen is opened for.
        long childId = account.user.children.get(1).getAsJsonObject().get("id").getAsLong();
        // Drops the start that followed the first filing, so the next start read is the one the
        // second filing causes.
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();

        AddMaternityArchiveActivity again = open(account, hospital);
        submit(again);
        // message() stays null while the loading dialog is the latest, so this waits for the
        // answer's dialog.
        ChildAccount.waitFor(() -> "您已提交过该儿童的建档信息".equals(message()));
        // Confirming that dialog starts MaternityArchiveInfoActivity.
        confirm();
        MaternityArchiveInfoActivity info = ChildAccount.started(MaternityArchiveInfoActivity.class);
        ChildAccount.waitFor(() -> AppHost.describe(info).contains("Lotus Maternity"));

        String shown = AppHost.describe(info);
        assertTrue(shown, shown.contains("陈小溪"));
        assertTrue(shown, shown.contains("IM330106001"));
        // Filing again adds no second child.
        assertEquals(2, account.user.children.size());
        assertEquals(childId, info.getIntent().getLongExtra("childId", -1));
    }

    @Test
    public void boyArchiveFilesABoy() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        long hospital = hospital(account);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The same record as open(), but with gender argument 1 and its own newborn and archive
        // numbers.
        AddMaternityArchiveActivity.launch(caller, "NB3302", "陈小川", "2026-01-10", "01", "陈山",
                "林月", account.user.mobile, REGION, "杭州", 1, "IM330106002", hospital);
        AddMaternityArchiveActivity form = ChildAccount.started(AddMaternityArchiveActivity.class);
        ChildAccount.waitFor(() -> "Lotus Maternity".equals(((RightEditText) form.findViewById(R.id.hospital)).getText()));
        submit(form);
        ChildAccount.waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(1, account.user.children.get(1).getAsJsonObject().get("gender").getAsInt());
    }

    private static long hospital(ChildAccount account) {
        JsonObject h = new JsonObject();
        h.addProperty("name", "Lotus Maternity");
        h.addProperty("regionId", REGION);
        h.addProperty("lat", "30.2");
        h.addProperty("lng", "120.1");
        return account.backend.hospitals.addHospital(h);
    }

    /** The form as its launcher opens it with the hospital's record of the newborn. */
    private static AddMaternityArchiveActivity open(ChildAccount account, long hospital) throws Exception {
        // A throwaway activity to launch from; the form is then built from the intent that launch
        // started.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddMaternityArchiveActivity.launch(caller, "NB3301", "陈小溪", "2026-01-10", "01", "陈山",
                "林月", account.user.mobile, REGION, "杭州", 0, "IM330106001", hospital);
        AddMaternityArchiveActivity form = ChildAccount.started(AddMaternityArchiveActivity.class);
        // The hospital name shows once the form has loaded the hospital given by id.
        ChildAccount.waitFor(() -> "Lotus Maternity".equals(((RightEditText) form.findViewById(R.id.hospital)).getText()));
        return form;
    }

    private static void submit(AddMaternityArchiveActivity form) throws Exception {
        form.findViewById(R.id.submit).performClick();
        // The filing is sent by confirming the dialog that submit shows.
        confirm();
    }

    /** Taps the confirm button of the dialog shown last (ConfirmDialog adds it after cancel). */
    private static void confirm() {
        ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.gb);
        // gb holds the dialog's buttons; its last child is confirm.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
    }

    /** The message of the dialog shown last; null while that is the request's loading dialog, which has none. */
    private static String message() {
        android.widget.TextView message = ShadowDialog.getLatestDialog().findViewById(com.umeng.R.id.message);
        return message == null ? null : String.valueOf(message.getText());
    }
}
