/*
 * Runs the add-child flow of AddBabyActivity under Robolectric against ChildAccount, a signed-in
 * account whose backend can dock regions and hold vaccination archives. Each test starts from a
 * fresh account that already holds one child. An added child is therefore expected at index 1 with
 * a count of 2, and a refused one leaves the count at 1. Forms are driven through their views:
 * relation row, birthday picker, SMS code and submit button. Results are read from the backend's
 * stored children and from the AccountManager user.
 */
package com.evrodor.module.child.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.child.widget.KeyTextView;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ics.datepicker.SimplePickerDialog;

/**
 * Adding a child (ChildRouter.openAdd): the region is chosen, the region's vaccination platform is
 * docked, so the child is matched with its archive by the phone number and birthday.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBabyActivityTest {

    /**
     * The region id used both for docking and for the archive. openForm returns it as the
     * chooser's result.
     */
    private static final long REGION = 330106L;

    @Test
    public void childMatchedWithTheRegionsArchiveJoinsTheAccount() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // Docking the region is what makes the add screen open ScanResultFragment, whereas an
        // undocked region leads to RegionFragment.
        account.backend.children.dockRegion(REGION, 2);
        JsonObject archive = new JsonObject();
        archive.addProperty("childNo", "3301060012");
        archive.addProperty("name", "王小米");
        archive.addProperty("birthday", "2025-06-01");
        archive.addProperty("gender", 0);
        // The archive's phone is the account's own number, one half of the phone-and-birthday
        // match.
        archive.addProperty("phone", account.user.mobile);
        account.backend.children.addArchive(REGION, archive);

        ScanResultFragment form = openForm();
        ((ViewGroup) form.getView().findViewById(R.id.a93)).getChildAt(0).performClick();
        // DatePicker months are zero-based, so (2025, 5, 1) is 1 June 2025, the archive's
        // birthday.
        pickBirthday(form, 2025, 5, 1);
        enterSmsCode(account, form);
        form.getView().findViewById(R.id.aec).performClick();
        // Submitting opens a dialog, and its g6 view must be clicked before the match request goes
        // out.
        ShadowDialog.getLatestDialog().findViewById(R.id.g6).performClick();
        String added = RuntimeEnvironment.getApplication().getString(R.string.np);
        // The success toast is compared with R.string.np, and the wait ends once that toast shows.
        ChildAccount.waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));

        // The new child sits after the existing one and carries the archive's number as fchildno
        // and the archive's name.
        JsonObject child = account.user.children.get(1).getAsJsonObject();
        assertEquals("3301060012", child.get("fchildno").getAsString());
        assertEquals("王小米", child.get("name").getAsString());
        assertEquals(2, AccountManager.getInstance().getUser().getChildCount());
        // The added child also becomes the account's current child.
        assertEquals(child.get("id").getAsLong(), (long) AccountManager.getInstance().getUser().getCurrentChildId());
    }

    /** Rules the match rests on: a wrong birthday finds no archive; the form first wants the relation and the birthday. */
    @Test
    public void archiveIsOnlyMatchedWithItsBirthday() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        account.backend.children.dockRegion(REGION, 2);
        JsonObject archive = new JsonObject();
        archive.addProperty("childNo", "3301060013");
        archive.addProperty("name", "王小麦");
        archive.addProperty("birthday", "2025-06-01");
        archive.addProperty("gender", 1);
        archive.addProperty("phone", account.user.mobile);
        account.backend.children.addArchive(REGION, archive);

        ScanResultFragment form = openForm();
        View submit = form.getView().findViewById(R.id.aec);
        // Submitting before a relation and birthday are chosen is refused with the R.string.g2
        // prompt.
        submit.performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.g2), ShadowToast.getTextOfLatestToast());

        ((ViewGroup) form.getView().findViewById(R.id.a93)).getChildAt(1).performClick();
        // (2025, 5, 2) is 2 June, one day off the archive's 1 June, so no archive matches even
        // though the phone does.
        pickBirthday(form, 2025, 5, 2);
        enterSmsCode(account, form);
        submit.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.g6).performClick();
        // The backend's not-found message reaches the user as a toast.
        ChildAccount.waitFor(() -> "未找到宝宝的接种档案，请核对信息".equals(ShadowToast.getTextOfLatestToast()));

        // Nothing was added: the backend and the local user both still hold only the first child,
        // and no child carries an archive number.
        assertEquals(1, account.user.children.size());
        assertEquals(1, AccountManager.getInstance().getUser().getChildCount());
        for (JsonElement e : account.user.children) {
            assertFalse(e.getAsJsonObject().has("fchildno"));
        }
    }

    @Test
    public void childOfARegionWithoutPlatformIsAddedByHand() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // No region is docked in this test, so the region chosen below leads to the hand-entry
        // form.
        ChildRouter.openAdd(RuntimeEnvironment.getApplication());
        AddBabyActivity activity = ChildAccount.started(AddBabyActivity.class);
        // The add screen starts the region chooser for a result as soon as it opens, and that
        // intent builds the real chooser.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // the region list, with no location fix: it lists the regions, and a search for 上海 finds it
        ChooseInoculationPointAdrrActivity regions = Robolectric.buildActivity(ChooseInoculationPointAdrrActivity.class, chooser).setup().get();
        // The wait lets the region list load. Without a location fix the list must show the
        // failure text and still list regions.
        ChildAccount.waitFor(() -> AppHost.describe(regions).contains("南京市"));
        assertTrue(AppHost.describe(regions), AppHost.describe(regions).contains("定位失败") && AppHost.describe(regions).contains("南京市"));
        // The search box is tapped before text is typed. Typing 上海 must narrow the results to
        // exactly one row.
        regions.findViewById(R.id.ab_).performClick();
        ((EditText) regions.findViewById(R.id.ab_)).setText("上海");
        RecyclerView found = regions.findViewById(R.id.abe);
        ChildAccount.waitFor(() -> found.getChildCount() > 0);
        assertEquals(1, found.getChildCount());
        found.getChildAt(0).performClick();
        ((SimplePickerDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.confirm_btn).performClick();
        // The chooser's own result, set after the picker's confirm, is fed back into the add
        // screen.
        shadowOf(activity).receiveResult(chooser, shadowOf(regions).getResultCode(), shadowOf(regions).getResultIntent());
        // The form is placed in content_frame after the result arrives, so the test waits for it.
        ChildAccount.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof RegionFragment);
        RegionFragment form = (RegionFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        ((ViewGroup) form.getView().findViewById(R.id.a93)).getChildAt(1).performClick();
        ((KeyTextView) form.getView().findViewById(R.id.a95)).setText("李小禾");
        form.getView().findViewById(R.id.fh).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so (2026, 0, 15) is 15 January 2026.
        picker.updateDate(2026, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the date callback posted before the form is used again.
        shadowOf(Looper.getMainLooper()).idle();
        form.getView().findViewById(R.id.ii).performClick();
        form.getView().findViewById(R.id.aec).performClick();
        String added = RuntimeEnvironment.getApplication().getString(R.string.aq);
        ChildAccount.waitFor(() -> added.equals(ShadowToast.getTextOfLatestToast()));

        JsonObject child = account.user.children.get(1).getAsJsonObject();
        assertEquals("李小禾", child.get("name").getAsString());
        assertEquals(1, child.get("gender").getAsInt());
        // The child's regionId is 310101, the region chosen from the search, and not the docked
        // REGION.
        assertEquals(310101L, child.get("regionId").getAsLong());
        assertEquals(child.get("id").getAsLong(), (long) AccountManager.getInstance().getUser().getCurrentChildId());
    }

    /** A birthday 18 or more years back, passed in for a new child, opens the form in switch mode (child code instead of SMS). */
    @Test
    public void birthdayOver18YearsBackOpensTheFormInSwitchMode() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        account.backend.children.dockRegion(REGION, 2);
        // The region and a birthday in 2000 arrive in the intent, so the chooser is skipped. The
        // fragment still appears later and must be waited for.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBabyActivity.class)
                .putExtra("type", AddBabyActivity.TYPE_FROM_REGION).putExtra("regionId", REGION).putExtra("childBirth", "2000-01-01");
        AddBabyActivity activity = Robolectric.buildActivity(AddBabyActivity.class, intent).setup().get();
        ChildAccount.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScanResultFragment);
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);

        // In switch mode the submit button shows R.string.ax.
        assertEquals(activity.getString(R.string.ax), ((TextView) form.getView().findViewById(R.id.aec)).getText().toString());
    }

    /** The program's own way in: the add screen asks for the region, which is docked, so the archive-matching form shows. */
    private static ScanResultFragment openForm() throws Exception {
        // The router only starts AddBabyActivity. ChildAccount.started supplies the built
        // activity.
        ChildRouter.openAdd(RuntimeEnvironment.getApplication());
        AddBabyActivity activity = ChildAccount.started(AddBabyActivity.class);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseInoculationPointAdrrActivity.class.getName(), chooser.getComponent().getClassName());
        // Stands in for the chooser returning RESULT_OK with the docked region id.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("regionId", REGION));
        ChildAccount.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ScanResultFragment);
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // A fragment that is found but not added could have no view, and callers read getView() at
        // once.
        assertTrue(form.isAdded());
        return (ScanResultFragment) form;
    }

    /** The phone is verified: the code button asks the stand-in for an SMS code, which is typed in. */
    private static void enterSmsCode(ChildAccount account, ScanResultFragment form) throws Exception {
        form.getView().findViewById(R.id.aoi).performClick();
        // The form's private verifyToken is read by reflection and turns non-null once the code
        // request has been answered. The backend store then holds the last code sent to the
        // number.
        ChildAccount.waitFor(() -> ReflectionHelpers.getField(form, "verifyToken") != null);
        ((KeyTextView) form.getView().findViewById(R.id.aoh)).setText(account.backend.store().lastCode(account.user.mobile));
    }

    /**
     * Opens the fh picker, sets the date with a zero-based month and confirms. It then idles the
     * main looper so the date is applied before returning.
     */
    private static void pickBirthday(ScanResultFragment form, int year, int month, int day) {
        form.getView().findViewById(R.id.fh).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
