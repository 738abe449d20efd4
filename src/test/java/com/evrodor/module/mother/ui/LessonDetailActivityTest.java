/*
 * Drives the lesson detail screen and its player under Robolectric against the test backend that
 * AppHost provides. Each test starts the same way: it gets the backend, registers the routes,
 * serves MusicService bindings, signs in its own account and publishes a course built by lesson
 * and chapter. It then opens the screen through openDetail, which follows the route and waits
 * until the course title shows. Asynchronous results are awaited with TestAccounts.waitFor before
 * asserting, and the player is reached with openPlay from a loaded detail screen. The dialog
 * helpers scan the shown dialogs by type, and commentsLoaded holds back sending a comment until
 * the first page of comments has arrived.
 */
package com.evrodor.module.mother.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.evrodor.common.adapter.FragmentTabAdapter;
import com.evrodor.common.widget.dialog.ConfirmDialog;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.lesson.LessonCommentApi;
import com.evrodor.module.base.model.vo.LessonComment;
import com.evrodor.module.base.model.vo.LessonDetail;
import com.evrodor.module.base.widget.LessonAudioView;
import com.evrodor.module.payment.ui.PayLessonActivity;
import com.evrodor.yeemiao.MusicService;
import com.evrodor.yeemiao.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;

import server.BackendServer;

/**
 * A lesson's detail screen, opened by its route (/mother/microclass/detail): the course and its
 * chapters from the backend, a chapter played through MusicService, the comments page, the
 * purchase of a paid course leading to the pay screen, and the support offer that shares the course;
 * the player it opens, with the playing chapter's detail and comment bar.
 */
@RunWith(RobolectricTestRunner.class)
public class LessonDetailActivityTest {

    /**
     * Publishes the one-chapter course built by lesson and returns the id the backend gives it;
     * the comment tests pass that id to LessonCommentApi so their comments are sent to and read
     * from this course.
     */
    private static long publish(BackendServer backend, String code, double price) {
        return backend.library.publishLesson(lesson(code, price));
    }

    /**
     * Builds the course JSON with a single chapter priced like the course, so price 0 gives a free
     * course and 19.9, 29 or 29.9 a paid one. courseQty is 1 to match that one chapter; a test
     * that appends a second chapter raises it, as the playback test does.
     */
    private static JsonObject lesson(String code, double price) {
        JsonArray chapters = new JsonArray();
        chapters.add(chapter(code, 1, price));
        JsonObject lesson = new JsonObject();
        // The title "Course <code>" is what openDetail waits for and what the share test expects
        // in the share intent's title extra.
        lesson.addProperty("title", "Course " + code);
        lesson.addProperty("code", code);
        lesson.addProperty("price", price);
        lesson.addProperty("isSerie", true);
        lesson.addProperty("courseQty", 1);
        lesson.addProperty("intro", "What the course " + code + " teaches");
        lesson.add("subCourses", chapters);
        return lesson;
    }

    /** Chapter n (1 or 2) of the course: an audio lesson with its media under playInfo. */
    private static JsonObject chapter(String code, int n, double price) {
        JsonObject chapter = new JsonObject();
        // Gives "Chapter one of <code>" for n 1 and "two" for any other n; the detail test waits
        // for the first form in the chapter list.
        chapter.addProperty("title", "Chapter " + (n == 1 ? "one" : "two") + " of " + code);
        // Chapter codes are the course code plus "-n", e.g. LD562-1 and LD562-2, which the
        // playback tests compare with the player's intent, its current lesson and the service's
        // media info.
        chapter.addProperty("code", code + "-" + n);
        chapter.addProperty("contentType", 5);
        chapter.addProperty("price", price);
        JsonObject media = new JsonObject();
        media.addProperty("resUrl", "http://lessons.example/" + code + "-" + n + ".mp3");
        JsonArray audio = new JsonArray();
        audio.add(media);
        JsonObject playInfo = new JsonObject();
        playInfo.add("2", audio);
        chapter.add("playInfo", playInfo);
        return chapter;
    }

    /** The detail screen's play button: the player, opened at the chapter it names. */
    private static LessonPlayActivity openPlay(Activity detail) {
        // The click records the started intent on the detail activity's shadow;
        // getNextStartedActivity then takes it off the queue, so a later call sees only intents
        // started after it.
        detail.findViewById(R.id.play_right_now_btn).performClick();
        Intent playIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertNotNull("the play button opens the player", playIntent);
        // setup() runs create, start, resume and makes the activity visible before returning; the
        // callers still wait for what arrives asynchronously.
        return Robolectric.buildActivity(LessonPlayActivity.class, playIntent).setup().get();
    }

    private static Activity openDetail(String code) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The intent is the one the router builds from the route with the code and path extras; it
        // is started on the application, so the application's shadow is where it is picked up.
        ARouter.getInstance().build("/mother/microclass/detail").withString("code", code).withString("path", "test").navigation(app);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(LessonDetailActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.lesson_title);
        // The title only contains the course name once the backend has answered, so every caller
        // gets a screen with the course loaded.
        TestAccounts.waitFor(() -> title.getText().toString().contains("Course " + code));
        return detail;
    }

    @Test
    public void detailShowsTheCourseItsChaptersAndComments() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000561", 561);
        long courseId = publish(backend, "LD561", 0);
        LessonComment[] sent = new LessonComment[1];
        // The comment is sent before the screen opens so the comments tab title already counts it,
        // giving 精选留言(1).
        LessonCommentApi.sendComment(null, "Clear and useful", courseId, null, new TypedApiCallback<LessonComment>() {
            @Override
            public void onSuccess(ApiResponse<LessonComment> response) {
                sent[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> sent[0] != null);

        Activity detail = openDetail("LD561");

        ViewPager pager = detail.findViewById(R.id.content_view_pager);
        // Three pages; the titles of pages 1 and 2 are checked, and page 2's title carries the
        // comment count.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("课程列表", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("精选留言(1)", pager.getAdapter().getPageTitle(2).toString());
        pager.setCurrentItem(1, false);
        // The pager is moved to page 1 before the fragment is taken, and the wait below is for the
        // chapter title to appear in the screen's description.
        CourseListFragment courses = (CourseListFragment) ((FragmentTabAdapter) pager.getAdapter()).getFragmentAt(1);
        TestAccounts.waitFor(() -> AppHost.describe(detail).contains("Chapter one of LD561"));
        assertTrue(AppHost.describe(detail), AppHost.describe(detail).contains("Chapter one of LD561"));
        assertNotNull(courses);

        pager.setCurrentItem(2, false);
        LessonCommentFragment comments = (LessonCommentFragment) ((FragmentTabAdapter) pager.getAdapter()).getFragmentAt(2);
        // Waits for the adapter to exist and hold at least one row; the assert after it pins the
        // count to exactly the one comment sent.
        TestAccounts.waitFor(() -> comments.adapter != null && comments.adapter.getItemCount() > 0);
        List<LessonComment> items = comments.adapter.getItems();
        assertEquals(1, items.size());
        assertEquals("Clear and useful", items.get(0).content);
    }

    /**
     * The play button plays the first chapter through MusicService; when it ends the service goes
     * on with the next chapter, whose playlist entry holds only its code, and the player follows.
     */
    @Test
    public void playingAChapterPlaysItThroughMusicService() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000562", 562);
        // Starts from the one-chapter course and appends chapter 2, raising courseQty to 2 so the
        // course counts both chapters.
        JsonObject course = lesson("LD562", 0);
        course.getAsJsonArray("subCourses").add(chapter("LD562", 2, 0));
        course.addProperty("courseQty", 2);
        backend.library.publishLesson(course);
        // Chapter one lasts 60 000 ms and chapter two 90 000 ms, each with a preparation delay of
        // 0, so preparing completes without waiting.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://lessons.example/LD562-1.mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://lessons.example/LD562-2.mp3"), new ShadowMediaPlayer.MediaInfo(90_000, 0));
        Activity detail = openDetail("LD562");

        LessonPlayActivity play = openPlay(detail);
        // The play button opens the player at the first chapter, whose code is carried in
        // playSubCode.
        assertEquals("LD562-1", play.getIntent().getStringExtra("playSubCode"));
        LessonAudioView[] audio = new LessonAudioView[1];
        // The assignment inside the lambda both keeps the view for the asserts and checks it
        // exists; the start button's drawable turning to icon_pause is taken as the sign that
        // playback began.
        TestAccounts.waitFor(() -> (audio[0] = play.findViewById(R.id.audio_view)) != null
                && Shadows.shadowOf(((ImageView) audio[0].findViewById(R.id.start)).getDrawable()).getCreatedFromResId() == R.drawable.icon_pause);

        assertEquals(AppHost.describe(play), R.drawable.icon_pause, Shadows.shadowOf(((ImageView) audio[0].findViewById(R.id.start)).getDrawable()).getCreatedFromResId());
        // The service is read from the view's musicService field by reflection, so its playing
        // state and current media can be asserted.
        MusicService service = ReflectionHelpers.getField(audio[0], "musicService");
        assertTrue(service.isPlaying());
        assertEquals("LD562-1", service.getCurrentMediaInfo().code);
        // albumCode holds the course code, tying the playing chapter to its course.
        assertEquals("LD562", service.getCurrentMediaInfo().albumCode);

        // Advancing the main looper by 61 seconds passes the 60-second duration of chapter one, so
        // the shadow player completes it and the service moves on to LD562-2.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        // Waits for both at once: the service playing again and the player's current lesson
        // switched to the second chapter.
        TestAccounts.waitFor(() -> service.isPlaying() && "LD562-2".equals(play.getCurrentLesson().code));
        assertEquals("LD562-2", service.getCurrentMediaInfo().code);
        assertTrue("the next chapter plays", service.isPlaying());
        assertEquals("the player follows it", "LD562-2", play.getCurrentLesson().code);
    }

    /** The player shows the playing chapter's own detail: its favourite and share buttons. */
    @Test
    public void playerShowsTheChaptersDetail() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000567", 567);
        publish(backend, "LD567", 0);

        LessonPlayActivity play = openPlay(openDetail("LD567"));
        // Holds until the current lesson is a LessonDetail, the type whose attributes the
        // favourite check reads.
        TestAccounts.waitFor(() -> play.getCurrentLesson() instanceof LessonDetail);

        assertEquals("LD567-1", play.getCurrentLesson().code);
        assertEquals(View.VISIBLE, play.findViewById(R.id.lesson_collect).getVisibility());
        assertEquals(View.VISIBLE, play.findViewById(R.id.lesson_share).getVisibility());

        // The favourite flag is read from the current LessonDetail's attributes and polled until
        // the click's result shows there.
        play.findViewById(R.id.lesson_collect).performClick();
        TestAccounts.waitFor(() -> ((LessonDetail) play.getCurrentLesson()).attributes.isFavorites);
        assertTrue("the chapter is favoured", ((LessonDetail) play.getCurrentLesson()).attributes.isFavorites);
    }

    /** On the player's first chapter the comment bar refuses an empty comment and sends one for the chapter. */
    @Test
    public void playerCommentBarPostsOnTheFirstChapter() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000568", 568);
        publish(backend, "LD568", 0);
        LessonPlayActivity play = openPlay(openDetail("LD568"));
        ViewPager pager = play.findViewById(R.id.content_view_pager);
        // The player's pager gets its adapter after setup, so this waits before selecting page 1,
        // the player's comment page.
        TestAccounts.waitFor(() -> pager.getAdapter() != null);
        pager.setCurrentItem(1, false);
        LessonCommentFragment comments = (LessonCommentFragment) ((FragmentTabAdapter) pager.getAdapter()).getFragmentAt(1);
        // commentsLoaded must hold before sending, or the first page's reply could replace the
        // list after the new comment was added.
        TestAccounts.waitFor(() -> commentsLoaded(comments));
        View bar = play.findViewById(R.id.emoji);
        assertEquals("the comment page shows the comment bar", View.VISIBLE, bar.getVisibility());

        bar.findViewById(R.id.send_btn).performClick();
        // With the edit text still empty the send click gives this toast at once, without any
        // wait, so the refusal happens on the click itself.
        assertEquals("您还没有输入任何内容", ShadowToast.getTextOfLatestToast());

        ((TextView) bar.findViewById(R.id.editText)).setText("Heard it twice");
        bar.findViewById(R.id.send_btn).performClick();
        // the player's own answer on the chapter's audio (播放失败 here) may come after it
        TestAccounts.waitFor(() -> ShadowToast.showedToast("留言成功~"));
        // showedToast looks at every toast shown, not only the latest, because another toast may
        // come after the success one.
        assertTrue(ShadowToast.showedToast("留言成功~"));
        // The new comment heads the list at index 0.
        assertEquals("Heard it twice", comments.adapter.getItems().get(0).content);
        assertEquals("LD568-1", play.getCurrentLesson().code);
        LessonComment[] stored = new LessonComment[1];
        // The comment is read back from the backend by the current chapter's id, so it was stored
        // against the chapter and not only shown in the list.
        LessonCommentApi.loadComments(null, play.getCurrentLesson().id, 1, 10, new TypedApiCallback<List<LessonComment>>() {
            @Override
            public void onSuccess(ApiResponse<List<LessonComment>> response) {
                // An empty page leaves stored null, so the wait keeps polling instead of failing
                // on get(0).
                stored[0] = response.getData().isEmpty() ? null : response.getData().get(0);
            }
        });
        TestAccounts.waitFor(() -> stored[0] != null);
        assertEquals("Heard it twice", stored[0].content);
    }

    @Test
    public void buyingAPaidCourseLeadsToThePayScreenWhichAnswersUnpaid() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000563", 563);
        // Price 19.9 makes the course paid, which is why the buy button is expected visible.
        publish(backend, "LD563", 19.9);
        Activity detail = openDetail("LD563");
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buy_button).getVisibility());

        detail.findViewById(R.id.buy_button).performClick();
        // peek leaves the intent queued and the next line takes it, so the queue is empty again
        // for the final check that the second buy starts nothing.
        TestAccounts.waitFor(() -> Shadows.shadowOf(detail).peekNextStartedActivity() != null);
        Intent payIntent = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(PayLessonActivity.class.getName(), payIntent.getComponent().getClassName());
        String orderNo = payIntent.getStringExtra("order_no");
        // The order made by the buy has status 1 here; the same status is checked after the unpaid
        // answer, so it must not change.
        assertEquals(1, backend.appointments.orderStatus(orderNo));

        Activity pay = Robolectric.buildActivity(PayLessonActivity.class, payIntent).setup().get();
        // Waits for b9 to become visible, the same view clicked after the package is installed.
        TestAccounts.waitFor(() -> pay.findViewById(R.id.b9).getVisibility() == View.VISIBLE);
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        // Adds a package record so the package manager reports that package name as installed when
        // the pay screen looks it up.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // b9 and then a3h are clicked in this order; the result awaited is a showing
        // IconTextDialog found by askedToPayAgain.
        pay.findViewById(R.id.b9).performClick();
        pay.findViewById(R.id.a3h).performClick();
        TestAccounts.waitFor(() -> askedToPayAgain() != null);
        assertNotNull("the unpaid answer asks whether to pay again", askedToPayAgain());
        assertEquals("the order stays unpaid", 1, backend.appointments.orderStatus(orderNo));

        // the course's unpaid order is offered again instead of a second one
        detail.findViewById(R.id.buy_button).performClick();
        TestAccounts.waitFor(() -> askedToContinue() != null);
        assertNotNull("an unpaid order of the course is offered to continue", askedToContinue());
        // With an unpaid order for the course already there, the second buy shows a ConfirmDialog
        // and starts no activity, so the queue emptied above stays empty.
        assertEquals(null, Shadows.shadowOf(detail).peekNextStartedActivity());
    }

    @Test
    public void supportOfferSharesTheCoursePage() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000566", 566);
        JsonObject lesson = lesson("LD566", 29.9);
        JsonObject stat = new JsonObject();
        // shareFreeQty 3 is the friend count the offer's message shows, and shareUrl becomes the
        // share intent's web_url.
        stat.addProperty("shareFreeQty", 3);
        lesson.add("stat", stat);
        lesson.addProperty("shareUrl", "http://lessons.example/share/LD566");
        backend.library.publishLesson(lesson);
        Activity detail = openDetail("LD566");
        View support = detail.findViewById(R.id.holding_attack_button);
        assertEquals(View.VISIBLE, support.getVisibility());

        support.performClick();
        // The offer dialog comes through the main looper, so it is idled before the latest dialog
        // is read; the same is done after the positive click, which starts ShareActivity.
        ShadowLooper.idleMainLooper();
        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("分享给3位好友助力，即可免费看课程", Shadows.shadowOf(offer).getMessage().toString());
        offer.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        Intent share = Shadows.shadowOf(detail).getNextStartedActivity();
        assertEquals(com.evrodor.module.base.ui.ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("http://lessons.example/share/LD566", share.getStringExtra("web_url"));
        assertEquals("Course LD566", share.getStringExtra("title"));
        // The share types must be exactly {1, 3} in this order; Arrays.equals compares the length
        // and each element.
        assertTrue(java.util.Arrays.equals(new int[]{1, 3}, share.getIntArrayExtra("shareTypeList")));
    }

    /** A rotation while the support offer shows brings it back with the course's friend count. */
    @Test
    public void supportOfferKeepsTheCourseWhenTheScreenIsRecreated() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000569", 569);
        JsonObject lesson = lesson("LD569", 29.9);
        JsonObject stat = new JsonObject();
        stat.addProperty("shareFreeQty", 3);
        lesson.add("stat", stat);
        backend.library.publishLesson(lesson);
        Activity detail = openDetail("LD569");
        detail.findViewById(R.id.holding_attack_button).performClick();
        ShadowLooper.idleMainLooper();

        // recreate destroys and rebuilds the activity; the latest dialog afterwards must still
        // show and still read 3, so the friend count outlives the rebuild.
        detail.recreate();
        ShadowLooper.idleMainLooper();

        android.app.AlertDialog offer = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals("分享给3位好友助力，即可免费看课程", Shadows.shadowOf(offer).getMessage().toString());
    }

    /**
     * A free course's comment page takes a comment from the screen's comment bar: the backend keeps
     * it and it heads the list; an empty comment is not sent.
     */
    @Test
    public void commentBarPostsACommentButNotAnEmptyOne() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000565", 565);
        long courseId = publish(backend, "LD565", 0);
        Activity detail = openDetail("LD565");
        ViewPager pager = detail.findViewById(R.id.content_view_pager);
        // The comment page is index 2 on the detail screen, against index 1 on the player.
        pager.setCurrentItem(2, false);
        LessonCommentFragment comments = (LessonCommentFragment) ((FragmentTabAdapter) pager.getAdapter()).getFragmentAt(2);
        TestAccounts.waitFor(() -> commentsLoaded(comments));
        View bar = detail.findViewById(R.id.emoji);
        assertEquals("the comment page shows the comment bar", View.VISIBLE, bar.getVisibility());

        // The backend log length before the click marks where the empty send's requests would
        // start; only entries after it are searched for sendComment.
        int seen = backend.store().log().size();
        bar.findViewById(R.id.send_btn).performClick();
        // Idling the main looper lets any request the empty click started reach the log before it
        // is checked.
        ShadowLooper.idleMainLooper();
        assertFalse("an empty comment is not sent", backend.store().log().subList(seen, backend.store().log().size()).toString().contains("sendComment"));

        ((TextView) bar.findViewById(R.id.editText)).setText("Helped with bedtime");
        bar.findViewById(R.id.send_btn).performClick();
        TestAccounts.waitFor(() -> "留言成功~".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("留言成功~", ShadowToast.getTextOfLatestToast());
        assertEquals("Helped with bedtime", comments.adapter.getItems().get(0).content);
        LessonComment[] stored = new LessonComment[1];
        // Reads by the course id from publish, so the comment was stored against the course;
        // get(0) is only safe because the wait just confirmed the list shows it.
        LessonCommentApi.loadComments(null, courseId, 1, 10, new TypedApiCallback<List<LessonComment>>() {
            @Override
            public void onSuccess(ApiResponse<List<LessonComment>> response) {
                stored[0] = response.getData().get(0);
            }
        });
        TestAccounts.waitFor(() -> stored[0] != null);
        assertEquals("Helped with bedtime", stored[0].content);
    }

    /** A course not bought lists its comments but takes no reply: tapping one only says so. */
    @Test
    public void aCourseNotBoughtTakesNoComments() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        AppHost.serveBindings(MusicService.class);
        TestAccounts.signIn(backend, "13800000564", 564);
        // Price 29 makes the course paid and, for this account, not bought; the comment is sent by
        // API beforehand so the list has a row to tap.
        long courseId = publish(backend, "LD564", 29);
        LessonComment[] sent = new LessonComment[1];
        LessonCommentApi.sendComment(null, "Worth the price", courseId, null, new TypedApiCallback<LessonComment>() {
            @Override
            public void onSuccess(ApiResponse<LessonComment> response) {
                sent[0] = response.getData();
            }
        });
        TestAccounts.waitFor(() -> sent[0] != null);
        Activity detail = openDetail("LD564");
        ViewPager pager = detail.findViewById(R.id.content_view_pager);
        pager.setCurrentItem(2, false);
        LessonCommentFragment comments = (LessonCommentFragment) ((FragmentTabAdapter) pager.getAdapter()).getFragmentAt(2);
        TestAccounts.waitFor(() -> comments.adapter != null && comments.adapter.getItemCount() > 0);
        // the pager of the placeholder-sized screen has no height: the list is laid out on its own
        comments.listView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // The list is measured at 480 by 800 and laid out at the same size, which creates its
        // child rows so one can be found and clicked.
        comments.listView.layout(0, 0, 480, 800);

        // Rows are told apart by their tag: only a child tagged with a LessonComment counts, and
        // the last such child is kept.
        View row = null;
        for (int i = 0; i < comments.listView.getChildCount(); i++) {
            if (comments.listView.getChildAt(i).getTag() instanceof LessonComment) {
                row = comments.listView.getChildAt(i);
            }
        }
        assertNotNull(AppHost.describe(detail), row);
        row.performClick();

        // The tap only shows this toast and adds no reply: the count stays at the one comment
        // sent.
        assertEquals("购买后才能留言哦~", ShadowToast.getTextOfLatestToast());
        assertEquals(1, comments.adapter.getItemCount());
    }

    /**
     * Returns the first shown IconTextDialog that is still on screen, or null; dismissed dialogs
     * are skipped by isShowing.
     */
    private static Dialog askedToPayAgain() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof IconTextDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The same search as askedToPayAgain, for a showing ConfirmDialog.
     */
    private static Dialog askedToContinue() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ConfirmDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * The comment page is open and its first page has come: a comment sent while that load is on
     * its way would be replaced by the page the server answered before it.
     */
    private static boolean commentsLoaded(LessonCommentFragment comments) {
        // Needs the fragment's commentAvailable flag and the adapter's private status field, read
        // by reflection, to be anything other than 2.
        return comments.commentAvailable && (int) ReflectionHelpers.getField(comments.adapter, "status") != 2;
    }
}
