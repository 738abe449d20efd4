/*
 * Tests seed messages straight into the backend's message endpoints, open the notice centre, and
 * wait until its text, as AppHost.describe renders it, contains a message. findText then locates a
 * row by its exact text so the test can tap that row's parent. The taps are checked through the
 * intents the application records. The second test carries on into the reminder detail, where the
 * reminder's read flag and the feedback list are read back from the backend.
 */
package com.evrodor.yeemiao.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.message.ui.HospitalMsgDetailActivity;
import com.evrodor.harness.TestAccounts;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.BackendServer;
import server.MessageEndpoints;
import server.Store;

/**
 * The older notice centre, opened as the older home page's message button builds its intent: its
 * two tabs (MsgInoculateFragment, MsgHospitalFragment) list the account's reminders and hospital
 * notices from the backend; a reminder opens InoculateRemindDetailActivity, whose feedback button
 * follows the backend's feedback state.
 */
@RunWith(RobolectricTestRunner.class)
public class MsgNoticeActivityTest {

    /**
     * Builds the contents object a message carries. extra is a JSON string for the screens to
     * read, and the third message passes null for it.
     */
    private static JsonObject contents(String title, String message, String extra) {
        JsonObject contents = new JsonObject();
        contents.addProperty("title", title);
        contents.addProperty("message", message);
        contents.addProperty("extra", extra);
        return contents;
    }

    /**
     * Each call builds a fresh host and a fresh notice centre, so the two tests share no screen.
     */
    private static Activity openNoticeCentre() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new Intent(host, MsgNoticeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return Robolectric.buildActivity(MsgNoticeActivity.class, intent).setup().get();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given string. contentEquals
     * also matches styled CharSequence text. Returns null when nothing matches, and the callers
     * then fail on getParent.
     */
    private static TextView findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void tabsListTheRemindersAndHospitalNotices() throws Exception {
        BackendServer backend = AppHost.backend();
        Store.User user = TestAccounts.signIn(backend, "13755504101", 5504101L);
        // Three message types are sent: the test expects the first two to show and the third to
        // appear in neither tab.
        backend.messages.send(user.id, 2, contents("接种提醒", "周三接种乙肝疫苗", "{\"childId\":5504101,\"inoculateDate\":\"2026-12-16\"}"));
        backend.messages.send(user.id, 0x1000, contents("北门诊", "周五门诊停诊", "{\"hospitalId\":88}"));
        backend.messages.send(user.id, 9, contents("其他", "不在这两个列表", null));

        Activity activity = openNoticeCentre();
        TestAccounts.waitFor(() -> AppHost.describe(activity).contains("周五门诊停诊"));

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("周三接种乙肝疫苗"));
        // The reminder row is expected to show the child's name, Bao. The childId in its extra is
        // the same id the account signed in with.
        assertTrue(shown, shown.contains("Bao"));
        assertTrue(shown, shown.contains("北门诊"));
        assertTrue(shown, shown.contains("周五门诊停诊"));
        assertTrue(shown, !shown.contains("不在这两个列表"));

        // A hospital notice opens the current hospital notice page with the notice.
        AppHost.registerRoutes();
        // The route is only registered here, after the lists have loaded, so the tap on the
        // hospital notice can resolve.
        TextView row = findText(activity.getWindow().getDecorView(), "周五门诊停诊");
        ((View) row.getParent()).performClick();
        // The routed start goes through the application, so the intent is read from the
        // application's shadow and not from the activity's.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HospitalMsgDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("周五门诊停诊", ((Msg) next.getSerializableExtra("message")).contents.message);
    }

    @Test
    public void reminderOpensItsDetailAndFeedbackIsSent() throws Exception {
        BackendServer backend = AppHost.backend();
        Store.User user = TestAccounts.signIn(backend, "13755504102", 5504102L);
        // The sent message is kept so its id can be used to check the read flag later.
        MessageEndpoints.Message reminder = backend.messages.send(user.id, 2,
                contents("接种提醒", "周四接种百白破疫苗", "{\"childId\":5504102,\"inoculateDate\":\"2026-12-17\"}"));
        // This is the only feedback option, so it is the reason the dialog's choice later sends.
        backend.messages.addFeedbackOption("孩子生病", "请康复后接种", null);

        Activity centre = openNoticeCentre();
        TestAccounts.waitFor(() -> AppHost.describe(centre).contains("周四接种百白破疫苗"));
        TextView row = findText(centre.getWindow().getDecorView(), "周四接种百白破疫苗");
        ((View) row.getParent()).performClick();

        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InoculateRemindDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(InoculateRemindDetailActivity.class, detail).setup().get();
        RoundRectTextView leftButton = activity.findViewById(R.id.left_button);
        // The button is tapped only once a listener is attached, and the test waits for that.
        TestAccounts.waitFor(() -> leftButton.hasOnClickListeners());

        String shown = AppHost.describe(activity);
        assertTrue(shown, shown.contains("接种前提醒"));
        assertTrue(shown, shown.contains("Bao"));
        assertEquals("暂不接种", leftButton.getText().toString());
        // Opening the detail marks the reminder read on the backend. The flag can arrive after the
        // screen has drawn, so the test waits for it first.
        TestAccounts.waitFor(() -> backend.messages.message(reminder.messageId).read);
        assertTrue(backend.messages.message(reminder.messageId).read);

        leftButton.performClick();
        // the reasons' dialog, past the loading one
        TestAccounts.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.a7o) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.a7o).performClick();
        dialog.findViewById(R.id.aec).performClick();
        // The button text changes only after the feedback has gone through, so the test waits for
        // it before reading the backend.
        TestAccounts.waitFor(() -> "已反馈".equals(leftButton.getText().toString()));

        List<JsonObject> given = backend.messages.feedbacksOf(5504102L);
        assertEquals(1, given.size());
        // nextTime carries the inoculateDate from the reminder's extra.
        assertEquals("2026-12-17", given.get(0).get("nextTime").getAsString());
        assertEquals("孩子生病", given.get(0).get("reason").getAsString());
        assertEquals("已反馈", leftButton.getText().toString());
    }
}
