/*
 * Tests adding a child through the advise flow, which moves through two fragments hosted in
 * R.id.jw. openCodeStep fills the first step (name, the region chooser's result, the date picker)
 * and waits for the code step. linkWith sends the scanner's answer, waits for the row to show the
 * resolved child code, then enters the relation, the displayed check code and the agreement. The
 * tests check that the matched archive becomes a new child of the account and its current child,
 * and that an unknown bar code or a missing code adds nothing.
 */
package com.evrodor.module.child.ui.addchild.advise;

import static org.junit.Assert.assertEquals;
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

import com.evrodor.common.widget.ValidationCode;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.child.ChildAccount;
import com.evrodor.module.child.ui.ChooseInoculationPointAdrrActivity;
import com.evrodor.module.child.ui.ScanQRActivity;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Adding a child by the doctor's advice (ChildRouter.openAddAdvise, opened after signing in without
 * a child): name, region and birthday first; the region is docked, so the child is matched with its
 * vaccination archive by the code typed into the scanner screen or by the certificate's scanned bar
 * code.
 */
@RunWith(RobolectricTestRunner.class)
public class AddBabyAdviseActivityTest {

    /**
     * Each test docks its own region (REGION, REGION + 1, REGION + 2), so the dock modes and
     * archives of one test do not meet another's.
     */
    private static final long REGION = 330111L;

    @Test
    public void childMatchedByTypedCodeJoinsTheAccount() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        // Region REGION is docked with mode 2, and the child code is typed in this test.
        account.backend.children.dockRegion(REGION, 2);
        account.backend.children.addArchive(REGION, archive("3301110021", "周小满", "2025-07-02", "6901110021"));

        // DatePickerDialog months count from zero, so month 6 is July, which matches the archive's
        // "2025-07-02".
        AddBabyAdviseActivity activity = openCodeStep("周小满", 2025, 6, 2, REGION);
        // For typed input, the code sent and the code shown are the same child code.
        linkWith(activity, ScanQRActivity.TYPE_INPUT, "3301110021", "3301110021");

        // Index 1 is the new child; index 0 is the child the ChildAccount was created with.
        JsonObject child = account.user.children.get(1).getAsJsonObject();
        assertEquals("3301110021", child.get("fchildno").getAsString());
        assertEquals("周小满", child.get("name").getAsString());
        assertEquals(2, AccountManager.getInstance().getUser().getChildCount());
        // The added child also becomes the account's current child.
        assertEquals(child.get("id").getAsLong(), (long) AccountManager.getInstance().getUser().getCurrentChildId());
    }

    /** The region's platform reads bar codes (srcType 1): the scanned code is turned into the archive's child code first. */
    @Test
    public void childMatchedByScannedBarCodeJoinsTheAccount() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        account.backend.children.dockRegion(REGION + 1, 1);
        account.backend.children.addArchive(REGION + 1, archive("3301120031", "吴小航", "2025-08-09", "6901120031027"));

        // Month 7 is August, which matches the archive's "2025-08-09".
        AddBabyAdviseActivity activity = openCodeStep("吴小航", 2025, 7, 9, REGION + 1);
        // The scanned 13-digit code 6901120031027 is the archive's qrCode; the row must show its
        // childNo, 3301120031.
        linkWith(activity, ScanQRActivity.TYPE_SCAN, "6901120031027", "3301120031");

        JsonObject child = account.user.children.get(1).getAsJsonObject();
        assertEquals("3301120031", child.get("fchildno").getAsString());
        assertEquals("吴小航", child.get("name").getAsString());
        assertEquals(child.get("id").getAsLong(), (long) AccountManager.getInstance().getUser().getCurrentChildId());
    }

    /** Rules the code step rests on: a bar code no archive holds gives no code, and without a code nothing is sent. */
    @Test
    public void unknownBarCodeLeavesTheStepWithoutCode() throws Exception {
        ChildAccount account = new ChildAccount("小雨", "2025-03-08");
        account.backend.children.dockRegion(REGION + 2, 1);
        // No archive is added for this region, so no scanned bar code can match.
        AddBabyAdviseActivity activity = openCodeStep("郑小禾", 2025, 8, 1, REGION + 2);
        View view = activity.getSupportFragmentManager().findFragmentById(R.id.jw).getView();

        view.findViewById(R.id.dz).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("type", ScanQRActivity.TYPE_SCAN).putExtra(ScanQRActivity.QRCODE, "6901130000000"));
        ChildAccount.waitFor(() -> ShadowToast.showedToast("扫码失败，没找对应的码"));
        // After the failure toast the code row stays empty, so the step has no code.
        assertEquals("", ((TextView) view.findViewById(R.id.dz)).getText().toString());

        view.findViewById(R.id.a11).performClick();
        // Submitting with no relation chosen stops first with the R.string.fn toast.
        assertEquals(activity.getString(R.string.fn), ShadowToast.getTextOfLatestToast());
        ((ViewGroup) view.findViewById(R.id.a93)).getChildAt(0).performClick();
        view.findViewById(R.id.a11).performClick();
        // With a relation chosen, the missing code is what stops the submit.
        assertEquals("请输入儿童编码或者条形码", ShadowToast.getTextOfLatestToast());
        assertEquals(1, account.user.children.size());
        // Both the server and the account still hold only the original child.
        assertEquals(1, AccountManager.getInstance().getUser().getChildCount());
    }

    /**
     * Builds an archive that the backend matches by childNo for typed codes and by qrCode for
     * scanned ones.
     */
    private static JsonObject archive(String childNo, String name, String birthday, String qrCode) {
        JsonObject archive = new JsonObject();
        archive.addProperty("childNo", childNo);
        archive.addProperty("name", name);
        archive.addProperty("birthday", birthday);
        archive.addProperty("gender", 1);
        archive.addProperty("phone", "13900000000");
        archive.addProperty("qrCode", qrCode);
        return archive;
    }

    /** The first step takes the name, the region (from the region chooser) and the birthday; the docked region leads to the code step. */
    private static AddBabyAdviseActivity openCodeStep(String name, int year, int month, int day, long region) throws Exception {
        ChildRouter.openAddAdvise(RuntimeEnvironment.getApplication());
        AddBabyAdviseActivity activity = ChildAccount.started(AddBabyAdviseActivity.class);
        ChildAccount.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.jw) instanceof BabyInfoInputFragment);
        View input = activity.getSupportFragmentManager().findFragmentById(R.id.jw).getView();

        ((EditText) input.findViewById(R.id.e8)).setText(name);
        input.findViewById(R.id.e7).performClick();
        // The region row starts the region chooser for a result; its answer carries the region in
        // the "regionId" extra.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ChooseInoculationPointAdrrActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("regionId", region));
        input.findViewById(R.id.dv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the date picker's callback set the birthday before the next
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        input.findViewById(R.id.a11).performClick();
        // The docked region makes the next button swap in the code-step fragment, and the test
        // waits for that swap.
        ChildAccount.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.jw) instanceof AddBabyAdviseBarcodeActivity);
        return activity;
    }

    /**
     * The code row opens the scanner, which answers with the code; the row shows the child code it
     * stands for (childNo). Then the relation, the shown check code and the agreement.
     */
    private static void linkWith(AddBabyAdviseActivity activity, int scanType, String code, String childNo) throws Exception {
        AddBabyAdviseBarcodeActivity step = (AddBabyAdviseBarcodeActivity) activity.getSupportFragmentManager().findFragmentById(R.id.jw);
        View view = step.getView();
        view.findViewById(R.id.dz).performClick();
        Intent scanner = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanQRActivity.class.getName(), scanner.getComponent().getClassName());
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK,
                new Intent().putExtra("type", scanType).putExtra(ScanQRActivity.QRCODE, code));
        // The code is resolved asynchronously; the wait ends when the row shows the expected child
        // code.
        ChildAccount.waitFor(() -> childNo.equals(((TextView) view.findViewById(R.id.dz)).getText().toString()));

        ((ViewGroup) view.findViewById(R.id.a93)).getChildAt(0).performClick();
        ((EditText) view.findViewById(R.id.y_)).setText(((ValidationCode) view.findViewById(R.id.ya)).getCodeString());
        view.findViewById(R.id.a11).performClick();
        // Clicking g6 in the dialog that submit opened accepts the agreement and sends the
        // request.
        ShadowDialog.getLatestDialog().findViewById(R.id.g6).performClick();
        // The activity sets RESULT_OK once the child has been added, which ends the flow.
        ChildAccount.waitFor(() -> shadowOf(activity).getResultCode() == Activity.RESULT_OK);
    }
}
