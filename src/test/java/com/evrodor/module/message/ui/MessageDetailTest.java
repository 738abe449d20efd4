/*
 * Signs a new parent in with one child on the backend, then sends messages of many types and opens
 * each one through MessageRouter. Each test checks what the detail screen shows through
 * AppHost.describe and that opening the message marked it read. setUp builds the user and child
 * and waits for loginWithPhone. openMessage sends, routes and waits for the read flag, and the
 * extra builders give it the child id and vaccine lists the screens read. Dialog tests find rows
 * by their text through texts, and waitFor and waitForText poll while running the main looper.
 */
package com.evrodor.module.message.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import android.app.Dialog;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.evrodor.harness.AppHost;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackReasonDialog;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.model.vo.Msg;
import com.evrodor.module.base.route.MessageRouter;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Callable;

import server.BackendServer;
import server.MessageEndpoints;
import server.Store;

/**
 * The message detail screens, each opened through MessageRouter the way the message list and the
 * pushes open a message of its kind, for a signed-in parent's child; opening one marks it read.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

    private Application app;
    private BackendServer backend;
    private Store.User user;
    private long childId;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        backend = AppHost.backend();
        AppHost.registerRoutes();
        // The phone varies with each run: a nanoTime remainder of 12345678 plus 100000000 gives
        // 112345678, so the phone is "139112345678" and differs from users added before.
        String phone = "139" + (System.nanoTime() % 100000000L + 100000000L);
        user = backend.store().addUser(phone, BackendServer.md5Hex("secret1"), 0);
        JsonObject child = new JsonObject();
        // The child id is derived from the user id, so user id 5 gives 40005, and a test can name
        // a child that is not on the account as childId + 1.
        childId = 40000 + user.id;
        child.addProperty("id", childId);
        child.addProperty("userId", user.id);
        child.addProperty("name", "小红");
        child.addProperty("birthday", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()));
        child.addProperty("dataType", 1);
        // The child is added while holding the store's lock, so the add does not interleave with
        // other code holding that lock.
        synchronized (backend.store()) {
            user.children.add(child);
        }
        // A one-element array lets the anonymous callback set the flag, since it cannot assign a
        // local boolean.
        boolean[] done = new boolean[1];
        AccountManager.getInstance().loginWithPhone(phone, "secret1", new ResultCallback<Void>() {
            @Override
            public void onSuccess(int code, Void v, boolean fromCache) {
                done[0] = true;
            }

            @Override
            public void onFail(int code, String msg) {
                // A failed sign-in throws with the server's message.
                throw new AssertionError(msg);
            }
        });
        waitFor(() -> done[0]);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 60 times, 100 ms apart, for about six seconds, running the main looper's
        // pending work on each pass. It returns quietly on timeout and leaves the caller's
        // assertion to report the failure.
        for (int i = 0; i < 60 && !condition.call(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Sends a message of this type with this extra, and opens it as the message list does. */
    private Activity openMessage(int type, JsonObject extra) throws Exception {
        JsonObject contents = new JsonObject();
        contents.addProperty("message", "消息");
        contents.addProperty("extra", extra.toString());
        MessageEndpoints.Message sent = backend.messages.send(user.id, type, contents);
        Msg msg = new Msg();
        msg.messageId = sent.messageId;
        msg.messageType = type;
        msg.pushTime = sent.pushTime;
        // The Msg is filled with the same text and extra as the sent message, so the screen gets
        // what the message list would hold for it.
        msg.contents = new Msg.ExtraContent();
        msg.contents.message = "消息";
        msg.contents.extra = extra.toString();
        // Type 77824 is routed through openChildCareRemind, and every other type goes through the
        // general openMessage.
        if (type == 77824) {
            MessageRouter.openChildCareRemind(app, msg, false, false);
        } else {
            MessageRouter.openMessage(app, msg, null, false, false);
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        // The activity class is taken from the started intent, so each type lands on whatever
        // screen the router picks for it.
        Activity activity = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        waitFor(() -> backend.messages.message(sent.messageId).read);
        // Every caller therefore also checks that opening the message marked it read.
        assertTrue(backend.messages.message(sent.messageId).read);
        return activity;
    }

    private JsonObject childExtra() {
        JsonObject extra = new JsonObject();
        extra.addProperty("childId", childId);
        return extra;
    }

    /**
     * Extends childExtra with a title, an inoculate date and a one-entry vaccines array whose
     * vaccine names the same child.
     */
    private JsonObject inoculateExtra(String vccId, String vccName) {
        JsonObject extra = childExtra();
        extra.addProperty("title", "宝宝该打疫苗了");
        extra.addProperty("inoculateDate", "2026-12-01");
        JsonArray vaccines = new JsonArray();
        JsonObject vaccine = new JsonObject();
        vaccine.addProperty("vccId", vccId);
        vaccine.addProperty("vccName", vccName);
        vaccine.addProperty("childId", childId);
        vaccines.add(vaccine);
        extra.add("vaccines", vaccines);
        return extra;
    }

    @Test
    public void beforeAndOverdueRemindersListTheVaccinesDue() throws Exception {
        String shown = AppHost.describe(openMessage(2, inoculateExtra("V01", "乙肝疫苗")));
        assertTrue(shown, shown.contains("宝宝该打疫苗了") && shown.contains("乙肝疫苗"));

        shown = AppHost.describe(openMessage(1, inoculateExtra("V02", "百白破疫苗")));
        assertTrue(shown, shown.contains("以下疫苗还未接种，请尽快补种哦") && shown.contains("百白破疫苗"));
    }

    @Test
    public void overdueReasonPickedIsStoredAndNotAskedAgain() throws Exception {
        backend.messages.addFeedbackOption("宝宝生病了", "病好后请尽快补种", null);
        Activity overdue = openMessage(3, inoculateExtra("V02", "百白破疫苗"));
        overdue.findViewById(R.id.we).performClick();
        // Clicking we asks for the reasons, and the dialog appears only after that request's
        // reply.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof FeedbackReasonDialog);
        Dialog reasons = ShadowDialog.getLatestDialog();
        ViewGroup rows = reasons.findViewById(R.id.xh);
        // the option this test added (the server's list may hold others that earlier tests added)
        int row = 0;
        // Finds the first row whose text contains the added option. Its a7o box is then ticked,
        // and aec submits the reason to the backend.
        while (!texts(rows.getChildAt(row)).contains("宝宝生病了")) {
            row++;
        }
        ((android.widget.CompoundButton) rows.getChildAt(row).findViewById(R.id.a7o)).setChecked(true);
        reasons.findViewById(R.id.aec).performClick();
        waitFor(() -> backend.messages.feedbacksOf(childId).size() > 0);
        // Exactly one feedback carrying the picked reason must be stored for the child, and the
        // failure message lists what was stored.
        assertTrue(backend.messages.feedbacksOf(childId).toString(), backend.messages.feedbacksOf(childId).size() == 1
                && backend.messages.feedbacksOf(childId).get(0).get("reason").getAsString().equals("宝宝生病了"));

        // Asked again, the server's answer is the reason given: its result shows, no reason list.
        overdue.findViewById(R.id.we).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof IconTextDialog);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("病好后请尽快补种"));
        // Still one feedback, so the second click made no new submission.
        assertTrue(backend.messages.feedbacksOf(childId).size() == 1);
    }

    /**
     * Collects text depth first. A TextView gives its text and a newline, a ViewGroup joins its
     * children's texts in order, and any other view gives an empty string, so a row with TextViews
     * "A" and "B" gives "A\nB\n".
     */
    private static String texts(android.view.View view) {
        if (view instanceof android.widget.TextView) {
            return ((android.widget.TextView) view).getText() + "\n";
        }
        StringBuilder out = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void appointmentChangedAndCancelledShowTheChangeForTheChild() throws Exception {
        JsonObject changed = childExtra();
        changed.addProperty("message", "门诊调整了您的预约");
        changed.addProperty("appointDate", "2026-12-20");
        changed.addProperty("appointTime", "09:00-10:00");
        changed.addProperty("num", 3);
        Activity changedScreen = openMessage(8, changed);
        String shown = AppHost.describe(changedScreen);
        assertTrue(shown, shown.contains("预约变更通知") && shown.contains("门诊调整了您的预约")
                && shown.contains("第3位") && shown.contains("2026-12-20 09:00-10:00") && shown.contains("小红"));

        JsonObject cancelled = childExtra();
        cancelled.addProperty("message", "您的预约已取消");
        cancelled.addProperty("appointmentDate", "2026-12-21");
        // The cancel message uses different keys from the change message, appointmentDate and an
        // hour hh, and the screen must show the date with the half-day label asserted below.
        cancelled.addProperty("hh", 9);
        shown = AppHost.describe(openMessage(7, cancelled));
        assertTrue(shown, shown.contains("预约取消通知") && shown.contains("您的预约已取消") && shown.contains("2026-12-21 上午"));
    }

    @Test
    public void vaccineArrivedListsTheVaccinesInStock() throws Exception {
        JsonObject extra = childExtra();
        JsonArray names = new JsonArray();
        names.add("水痘疫苗");
        names.add("流感疫苗");
        // Here vccName is an array of names, and each name must appear along with the in-stock
        // label.
        extra.add("vccName", names);
        String shown = AppHost.describe(openMessage(28673, extra));
        assertTrue(shown, shown.contains("到苗通知") && shown.contains("水痘疫苗") && shown.contains("流感疫苗") && shown.contains("有苗"));
    }

    @Test
    public void childCareReminderShowsItsTitleAndText() throws Exception {
        JsonObject extra = childExtra();
        extra.addProperty("messageTitle", "儿保体检提醒");
        extra.addProperty("messageContent", "请带宝宝做六月龄体检");
        extra.addProperty("remark", "空腹前往");
        String shown = AppHost.describe(openMessage(77824, extra));
        assertTrue(shown, shown.contains("儿保体检提醒") && shown.contains("请带宝宝做六月龄体检") && shown.contains("空腹前往"));
    }

    @Test
    public void messageOfAChildNotOnTheAccountClosesTheScreen() throws Exception {
        JsonObject extra = new JsonObject();
        // childId + 1 is a child the account does not hold, so the screen must finish instead of
        // showing the message.
        extra.addProperty("childId", childId + 1);
        extra.addProperty("message", "门诊调整了您的预约");
        Activity screen = openMessage(8, extra);
        assertTrue(screen.isFinishing());
    }

    private String waitForText(Activity screen, String text) throws Exception {
        waitFor(() -> AppHost.describe(screen).contains(text));
        return AppHost.describe(screen);
    }

    @Test
    public void storeOutAndNextVaccineRemindersNameTheVaccines() throws Exception {
        JsonObject out = childExtra();
        JsonArray names = new JsonArray();
        names.add("水痘疫苗");
        out.add("vccName", names);
        out.addProperty("appointDate", "2026-12-20");
        String shown = AppHost.describe(openMessage(28672, out));
        assertTrue(shown, shown.contains("缺苗通知") && shown.contains("水痘疫苗") && shown.contains("缺苗"));

        shown = AppHost.describe(openMessage(16, inoculateExtra("V03", "脊灰疫苗")));
        assertTrue(shown, shown.contains("宝宝该打疫苗了") && shown.contains("脊灰疫苗"));
    }

    @Test
    public void nextVaccineReminderListingNoVaccinesNamesTheChildsScheduledOnes() throws Exception {
        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // the child's vaccination sync brings its records from the server first; this one replaces them after
        boolean[] synced = new boolean[1];
        child.syncVaccinationInfo(result -> synced[0] = true, false);
        waitFor(() -> synced[0]);
        DBVaccine due = new DBVaccine();
        // The record's id is ten times the child id, so child 40005 gives record 400050.
        due.setId(childId * 10);
        due.setVccId("V04");
        due.setVccName("麻腮风疫苗");
        due.setChildId(childId);
        due.setIdx(1);
        due.setInoculateTime("2026-12-01");
        due.setIsRecommend(1);
        // Replaces the child's vaccines with this single recommended record, due on the reminder's
        // date.
        child.updateAllVaccines(Collections.singletonList(due));

        // This extra has no vaccines array, so the vaccine name shown must come from the child's
        // stored records.
        JsonObject extra = childExtra();
        extra.addProperty("title", "宝宝该打疫苗了");
        extra.addProperty("inoculateDate", "2026-12-01");
        String shown = AppHost.describe(openMessage(16, extra));
        assertTrue(shown, shown.contains("宝宝该打疫苗了") && shown.contains("麻腮风疫苗"));
    }

    @Test
    public void preCheckAsksAboutTheSymptomsServed() throws Exception {
        backend.messages.addSymptom("发热", "体温37.5℃以上");
        // The pre-check screen is opened by child id alone with no message sent, so there is no
        // read flag to check here.
        MessageRouter.openPrecheckRemind(app, childId);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        String shown = waitForText(screen, "发热");
        assertTrue(shown, shown.contains("若宝宝有以下症状，建议推迟接种") && shown.contains("发热"));
    }

    @Test
    public void stayObserveShowsTheServedTipForTheChildAndTheNotice() throws Exception {
        backend.messages.setObserverTexts("请在留观区观察30分钟", "接种部位24小时内不要沾水");
        Activity screen = openMessage(4, inoculateExtra("V01", "乙肝疫苗"));
        // The two served texts load separately, so each one is waited for before the final
        // describe is read.
        waitForText(screen, "接种部位24小时内不要沾水");
        String shown = waitForText(screen, "请在留观区观察30分钟");
        assertTrue(shown, shown.contains("小红") && shown.contains("请在留观区观察30分钟")
                && shown.contains("预防接种后的注意事项") && shown.contains("乙肝疫苗"));
    }

    @Test
    public void hospitalNoticeShowsItsTextAndTheListHoldsTheUnreadOnes() throws Exception {
        JsonObject notice = childExtra();
        notice.addProperty("hospitalId", 7);
        notice.addProperty("showMessage", "本周六门诊休息");
        String shown = AppHost.describe(openMessage(4096, notice));
        assertTrue(shown, shown.contains("门诊通知") && shown.contains("本周六门诊休息") && shown.contains("小红"));

        JsonObject contents = new JsonObject();
        contents.addProperty("message", "下周一起恢复接种");
        JsonObject extra = childExtra();
        extra.addProperty("hospitalId", 7);
        contents.addProperty("extra", extra.toString());
        // This second notice is sent but never opened, so it stays unread, while the first was
        // marked read by opening it.
        backend.messages.send(user.id, 4097, contents);
        MessageRouter.openHospitalNoticeList(app, null, false);
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity list = Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
        shown = waitForText(list, "下周一起恢复接种");
        // The list must show the unread notice only, and not the one opened above.
        assertTrue(shown, shown.contains("下周一起恢复接种") && !shown.contains("本周六门诊休息"));
    }
}
