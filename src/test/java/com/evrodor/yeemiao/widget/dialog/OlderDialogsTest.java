/*
 * Exercises several older dialogs over fresh Robolectric activities. It finds their views by id or
 * by child position and checks visibility, text, started intents and toasts after clicks. The last
 * test also starts the in-process backend from AppHost, signs in a test account and waits for
 * background work with TestAccounts.waitFor. Two pieces of static state are touched: Butter
 * Knife's debounce flag, which is reset by hand, and the signed-in user held by AccountManager.
 */
package com.evrodor.yeemiao.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBSymptom;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackReasonDialog;
import com.evrodor.yeemiao.R;
import com.evrodor.module.doctor.ui.PublishDocActivity;
import com.evrodor.yeemiao.widget.SymptomDialog;

import butterknife.internal.DebouncingOnClickListener;
import server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The older dialogs' own rules: which buttons show, what each leads to. */
@RunWith(RobolectricTestRunner.class)
public class OlderDialogsTest {

    @Test
    public void simpleChooseDialogShowsCancelBeforeOkOnlyWhenAskedAndClosesBeforeTelling() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Boolean> okShowing = new ArrayList<>();
        // The ok callback records whether the latest dialog is still showing when it runs. The
        // list staying empty after the cancel click proves cancel never calls it.
        SimpleChooseDialog.show(activity, "确定退出？", "退出", "再看看", v -> okShowing.add(ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup buttons = dialog.findViewById(R.id.but_layout);
        // cancel, divider, ok
        assertEquals(3, buttons.getChildCount());
        // Cancel sits at child 0 and ok at child 2, with a divider between them that is not a
        // TextView.
        assertEquals("再看看", ((TextView) buttons.getChildAt(0)).getText().toString());
        assertFalse(buttons.getChildAt(1) instanceof TextView);
        assertEquals("退出", ((TextView) buttons.getChildAt(2)).getText().toString());
        // Index 1 of getCompoundDrawables is the top drawable; without an icon argument, none is
        // set.
        assertNull(((TextView) dialog.findViewById(R.id.message)).getCompoundDrawables()[1]);
        buttons.getChildAt(0).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(okShowing.isEmpty());

        // with no cancel label only the ok button shows, under its default text; it closes, then tells
        SimpleChooseDialog.show(activity, R.drawable.home_page_blue_arrow, "已提交", null, v -> okShowing.add(ShadowDialog.getLatestDialog().isShowing()));
        dialog = ShadowDialog.getLatestDialog();
        buttons = dialog.findViewById(R.id.but_layout);
        assertEquals(1, buttons.getChildCount());
        assertEquals(activity.getString(R.string.ok2), ((TextView) buttons.getChildAt(0)).getText().toString());
        assertNotNull("the icon stands over the message", ((TextView) dialog.findViewById(R.id.message)).getCompoundDrawables()[1]);
        buttons.getChildAt(0).performClick();
        assertEquals(1, okShowing.size());
        assertFalse(okShowing.get(0));
    }

    @Test
    public void loadingDialogShowsItsMessageOnlyForARealText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingDialog dialog = new LoadingDialog(activity);
        TextView msg = dialog.findViewById(R.id.msg);
        // A new LoadingDialog hides its message until setMsg gets a resource id. setMsg(0) hides
        // it again rather than showing empty text.
        assertEquals(View.GONE, msg.getVisibility());
        dialog.setMsg(R.string.lazy_refreshing);
        assertEquals(View.VISIBLE, msg.getVisibility());
        assertEquals(activity.getString(R.string.lazy_refreshing), msg.getText().toString());
        dialog.setMsg(0);
        assertEquals(View.GONE, msg.getVisibility());
    }

    @Test
    public void symptomDialogTakesTheSymptomsColourInTurnsOfFour() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DBSymptom symptom = new DBSymptom();
        symptom.setName("腹泻");
        symptom.setDescription("多喝水");
        symptom.setIndex(5);
        // The name and description go to their text views, and the name's background follows the
        // symptom's index: index 5 must give icon_diarrhea_orange_solid.
        SymptomDialog.showDialog(activity, symptom);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView name = dialog.findViewById(R.id.symptom_name);
        assertEquals("腹泻", name.getText().toString());
        assertEquals("多喝水", ((TextView) dialog.findViewById(R.id.symptom_desc)).getText().toString());
        // getCreatedFromResId returns the resource id the drawable was loaded from, so the
        // background is compared by id, not by pixels.
        assertEquals(R.drawable.icon_diarrhea_orange_solid, shadowOf(name.getBackground()).getCreatedFromResId());
        dialog.findViewById(R.id.i_know).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void administrativeDialogsVaccinationChoiceOpensTheQuickQuestion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdministrativeDialog dialog = new AdministrativeDialog(activity);
        dialog.show();
        // The first row is reached by position under android.R.id.content: first the layout's
        // root, then its first child.
        ViewGroup rows = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        rows.getChildAt(0).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishDocActivity.class.getName(), started.getComponent().getClassName());
        // The type extra is read with -1 as its default, so a missing extra fails the check
        // instead of passing as 0.
        assertEquals("the quick question", 2, started.getIntExtra("type", -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void confirmCallDialogShowsOneNumberAndDialsTheOther() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConfirmCallDialog dialog = new ConfirmCallDialog(activity);
        // The shown text and the dialled number are set separately: the message shows the
        // formatted number, while the intent carries only the digits.
        dialog.setShowTel("0755-8888 6666");
        dialog.setCallTel("075588886666");
        dialog.show();
        Dialog shown = ShadowDialog.getLatestDialog();
        // The message view's id comes from a library's R class, not from com.evrodor.yeemiao.R.
        assertEquals("0755-8888 6666", ((TextView) shown.findViewById(com.umeng.R.id.message)).getText().toString());
        ViewGroup buttons = shown.findViewById(R.id.gb);
        // The last child of the button group is the dialling button. ACTION_DIAL opens the dialler
        // with the number filled in and places no call.
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:075588886666", dial.getData().toString());
    }

    @Test
    public void payConfirmDialogClosesOnCloseAndAgainButLeavesConfirmToTheCaller() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ALPayConfirmVaccineDialog dialog = new ALPayConfirmVaccineDialog(activity);
        List<View> confirmed = new ArrayList<>();
        dialog.setConfirmButtonListener(confirmed::add);
        dialog.show();
        // Confirm only calls the listener given to setConfirmButtonListener; the dialog stays open
        // and closing it is left to the caller.
        dialog.findViewById(R.id.rt_submit_confirmButton).performClick();
        assertEquals(1, confirmed.size());
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.rt_submit_againButton).performClick();
        assertFalse(dialog.isShowing());
        // Butter Knife's static debounce is let go by a post on the dismissed (detached) button, which never runs
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        dialog = new ALPayConfirmVaccineDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.iv_submit_close).performClick();
        assertFalse(dialog.isShowing());
        // one vaccine: the second row goes
        dialog.setContainerVisibility();
        assertEquals(View.GONE, dialog.findViewById(R.id.rl_submit_container2).getVisibility());
        // The flag is static, so it is set back again so that later tests in the same run start
        // with clicks enabled.
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
    }

    /**
     * Searches depth-first and returns true if the view, or any view beneath it, is a TextView
     * whose text matches the string character by character. Any other view, or an empty group,
     * gives false.
     */
    private static boolean holds(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holds(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void inoculateFeedbackKeepsThePickedReasonOnTheServerAndTheChild() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        // The same childId ties together the sign-in, the dialog, the server's feedback list and
        // the local user's child.
        long childId = 5519301L;
        TestAccounts.signIn(backend, "13755519301", childId);
        // Adds a reason option on the backend, so the reasons dialog has a row with this text to
        // pick.
        backend.messages.addFeedbackOption("宝宝生病了", "病好后请尽快补种", null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        InoculateFeedbackDialog.show(activity, childId, "2026-12-01", 0);
        // The reasons list is looked at only once the latest dialog is a FeedbackReasonDialog.
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeedbackReasonDialog);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ViewGroup rows = reasons.findViewById(R.id.xh);
        int row = 0;
        // Rows are found by their text, not by position, so the order in which the options arrive
        // does not matter.
        while (!holds(rows.getChildAt(row), "宝宝生病了")) {
            row++;
        }
        ((android.widget.CompoundButton) rows.getChildAt(row).findViewById(R.id.a7o)).setChecked(true);
        reasons.findViewById(R.id.aec).performClick();
        // String.valueOf turns a missing toast text into the string "null", so the wait keeps
        // polling instead of failing on null.
        TestAccounts.waitFor(() -> "反馈成功".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals("宝宝生病了", backend.messages.feedbacksOf(childId).get(0).get("reason").getAsString());
        // The reason must also be stored on the signed-in user's child, under the same date that
        // was passed to show.
        assertEquals("宝宝生病了", AccountManager.getInstance().getUser().getChild(childId).getInoculateFeedback("2026-12-01"));
    }
}
