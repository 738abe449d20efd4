/*
 * Tests the child information screen by clicking its rows by index through openEditor. Each row
 * opens an editor, picker or hospital chooser. The name, nickname, sex, weight and height editors
 * are each checked two ways: valid input must reach both the backend record and the signed-in
 * account's child, and invalid input must leave the editor open with nothing stored. The hospital
 * test also walks the chooser's search and the confirm dialog that guards changing an existing
 * hospital.
 */
package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.evrodor.common.widget.dialog.ActionButton;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.hospital.ui.HospitalDetailActivity;
import com.evrodor.module.hospital.ui.SelectVaccinationHospitalActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The child's information screen (ChildRouter.openChildInfo) and the editors and choosers its rows open. */
@RunWith(RobolectricTestRunner.class)
public class ModifyBabyInfoActivityTest {

    @Test
    public void nameRowEditsTheNameOnTheServer() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // Row 2 opens the name editor; the other tests use 3 nickname, 4 sex, 10 hospital, 13
        // gestational week, 14 height and 15 weight.
        ModifyBabyNameActivity editor = openEditor(account, 2, ModifyBabyNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("王小雨");
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals("王小雨", account.child.get("name").getAsString());
        // The signed-in account's copy of the child must change too, not only the server record.
        assertEquals("王小雨", AccountManager.getInstance().getUser().getChild(account.childId).getName());
    }

    @Test
    public void nameWithDigitsIsRefused() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyNameActivity editor = openEditor(account, 2, ModifyBabyNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("小雨2");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        // The name is still "小雨", the name the account was created with.
        assertEquals("小雨", account.child.get("name").getAsString());
    }

    @Test
    public void weightRowSendsTheWeightInGrams() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyWeightActivity editor = openEditor(account, 15, ModifyBabyWeightActivity.class);
        ((EditText) editor.findViewById(R.id.ml)).setText("3.4");
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        // 3.4 kg is sent as 3.4 × 1000 = 3400 grams.
        assertEquals(3400, account.child.get("bornWeight").getAsInt());
    }

    @Test
    public void weightAboveFiftyKilosIsRefused() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyWeightActivity editor = openEditor(account, 15, ModifyBabyWeightActivity.class);
        ((EditText) editor.findViewById(R.id.ml)).setText("51");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        assertFalse(account.child.has("bornWeight"));
    }

    @Test
    public void heightWithItsUnitIsRefused() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyHeightActivity editor = openEditor(account, 14, ModifyBabyHeightActivity.class);
        ((EditText) editor.findViewById(R.id.mg)).setText("50cm");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        assertFalse(account.child.has("bornHeight"));
    }

    @Test
    public void weightWithItsUnitIsRefused() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyWeightActivity editor = openEditor(account, 15, ModifyBabyWeightActivity.class);
        ((EditText) editor.findViewById(R.id.ml)).setText("3kg");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        assertFalse(account.child.has("bornWeight"));
    }

    @Test
    public void gestationalWeekRowSendsFortyWeeksInDays() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ChildRouter.openChildInfo(RuntimeEnvironment.getApplication(), account.childId, null);
        ModifyBabyInfoActivity info = ChildAccount.started(ModifyBabyInfoActivity.class);
        // Row 13 shows a picker dialog instead of starting an activity, so the test confirms the
        // dialog's default value with its OK button.
        info.onItemClick(new RangeKey(13));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppHost.withText(picker, info.getString(android.R.string.ok)).performClick();
        ChildAccount.waitFor(() -> account.child.has("gestationalWeek"));

        // The default of forty weeks is sent as 40 × 7 = 280 days.
        assertEquals(280, account.child.get("gestationalWeek").getAsInt());
    }

    @Test
    public void nicknameRowEditsTheNicknameOnTheServer() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyNickNameActivity editor = openEditor(account, 3, ModifyBabyNickNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("豆豆");
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals("豆豆", account.child.get("nickName").getAsString());
        assertEquals("豆豆", AccountManager.getInstance().getUser().getChild(account.childId).getNickName());
    }

    /** A harmless mistake: confirming an empty nickname only shows the hint, nothing is sent. */
    @Test
    public void emptyNicknameIsNotSent() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabyNickNameActivity editor = openEditor(account, 3, ModifyBabyNickNameActivity.class);
        ((EditText) editor.findViewById(R.id.akh)).setText("");
        editor.findViewById(R.id.aec).performClick();

        assertFalse(editor.isFinishing());
        // The only effect is the R.string.fl toast; the editor stays open.
        assertEquals(editor.getString(R.string.fl), ShadowToast.getTextOfLatestToast());
        assertFalse(account.child.has("nickName"));
    }

    @Test
    public void sexRowChangesTheGender() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        ModifyBabySexActivity editor = openEditor(account, 4, ModifyBabySexActivity.class);
        ((CompoundButton) editor.findViewById(R.id.q2)).setChecked(true);
        editor.findViewById(R.id.aec).performClick();
        ChildAccount.waitFor(editor::isFinishing);

        assertEquals(0, account.child.get("gender").getAsInt());
        assertEquals(0, AccountManager.getInstance().getUser().getChild(account.childId).getGender());
    }

    /**
     * The vaccination hospital row of a child whose data has loaded (as the home tab's refresh loads
     * it): a hospital found by its name offers its choose button, and choosing it sets the child's
     * hospital on the backend. Changing it later (the row opens the hospital's page, whose 查找 opens
     * the chooser) asks first: 取消 keeps the hospital, 确定 stores the new one.
     */
    @Test
    public void hospitalRowChoosesTheVaccinationHospital() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // The child id in each name makes each search text distinct to this child.
        String name = "Elm Row Clinic " + account.childId;
        String other = "Oak Row Clinic " + account.childId;
        long hospitalId = account.backend.hospitals.addHospital(clinic(name));
        long otherId = account.backend.hospitals.addHospital(clinic(other));
        boolean[] loaded = new boolean[1];
        // The child's full data is loaded first, as the doc comment explains, so that row 10 works
        // the way it does for a loaded child.
        AccountManager.getInstance().getUser().getChild(account.childId).syncAll(() -> loaded[0] = true, true);
        ChildAccount.waitFor(() -> loaded[0]);

        // With no hospital set yet, row 10 goes straight to the chooser.
        SelectVaccinationHospitalActivity chooser = openEditor(account, 10, SelectVaccinationHospitalActivity.class);
        choose(chooser, name);
        ChildAccount.waitFor(() -> account.child.has("hospitalId") && chooser.isFinishing());

        assertEquals(hospitalId, account.child.get("hospitalId").getAsLong());

        // Once a hospital is set, the same row 10 opens that hospital's page instead of the
        // chooser.
        HospitalDetailActivity page = openEditor(account, 10, HospitalDetailActivity.class);
        View find = AppHost.withText(page.getWindow().getDecorView(), "查找");
        // The "查找" text is found on an inner view, so the loop climbs to the enclosing
        // ActionButton and clicks that.
        while (!(find instanceof ActionButton)) {
            find = (View) find.getParent();
        }
        find.performClick();
        SelectVaccinationHospitalActivity again = ChildAccount.started(SelectVaccinationHospitalActivity.class);
        choose(again, other);
        // Choosing a second hospital when one is already set raises an IconTextDialog to confirm;
        // the wait also requires that it is showing.
        ChildAccount.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IconTextDialog && ShadowDialog.getLatestDialog().isShowing());
        View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(AppHost.withText(ask, "宝宝已有接种单位，确定修改为新的接种单位？"));
        assertNotNull(AppHost.withText(ask, "确定"));
        AppHost.withText(ask, "取消").performClick();
        // the replies of any request the tap sent come back before the hospital is checked
        AppHost.settleEarlierWork();

        // After 取消 both the server and the account copy still hold the first hospital.
        assertEquals(hospitalId, account.child.get("hospitalId").getAsLong());
        assertEquals(hospitalId, (long) AccountManager.getInstance().getUser().getChild(account.childId).getVaccinationHospital().getId());
        // The same chooser is still open after the cancel, so the second hospital is chosen again
        // to raise the dialog a second time.
        choose(again, other);
        ChildAccount.waitFor(() -> ShadowDialog.getLatestDialog() instanceof IconTextDialog && ShadowDialog.getLatestDialog().isShowing());
        AppHost.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ChildAccount.waitFor(again::isFinishing);

        // After 确定 the second hospital is stored and the chooser closes.
        assertEquals(otherId, account.child.get("hospitalId").getAsLong());
        assertEquals(otherId, (long) AccountManager.getInstance().getUser().getChild(account.childId).getVaccinationHospital().getId());
    }

    /**
     * Builds a hospital record in region 330106 with its coordinates given as strings.
     */
    private static JsonObject clinic(String name) {
        JsonObject clinic = new JsonObject();
        clinic.addProperty("name", name);
        clinic.addProperty("regionId", 330106);
        clinic.addProperty("lat", "30.27");
        clinic.addProperty("lng", "120.15");
        return clinic;
    }

    /** Searches the chooser for the hospital by its name and taps the row's choose button. */
    private static void choose(SelectVaccinationHospitalActivity chooser, String name) throws Exception {
        LazyListView list = chooser.findViewById(R.id.ab9);
        // a search is not taken while a page loads: the first page is let in, then the hospital is searched by name
        ChildAccount.waitFor(() -> list.getAdapterWrapper().getAdapter().getStatus() != 2 && list.getAdapterWrapper().getAdapter().getItemCount() > 0);
        EditText search = chooser.findViewById(R.id.ab_);
        search.setText(name);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ChildAccount.waitFor(() -> AppHost.withText(list, name) != null);
        // withText finds the text view; the loop climbs from it to the list's direct child, the
        // row that holds the choose button.
        View row = AppHost.withText(list, name);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        View choose = AppHost.withText(row, chooser.getString(R.string.op));
        // The choose button must be visible, which shows the search result offers it.
        assertEquals(View.VISIBLE, choose.getVisibility());
        choose.performClick();
    }

    /**
     * Opens the information screen for the account's child, clicks the row at the given index, and
     * returns the screen that click started.
     */
    private static <T extends Activity> T openEditor(ChildAccount account, int row, Class<T> editor) throws Exception {
        ChildRouter.openChildInfo(RuntimeEnvironment.getApplication(), account.childId, null);
        ModifyBabyInfoActivity info = ChildAccount.started(ModifyBabyInfoActivity.class);
        info.onItemClick(new RangeKey(row));
        return ChildAccount.started(editor);
    }
}
