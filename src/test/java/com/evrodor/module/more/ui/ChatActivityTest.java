/*
 * Runs the chat library's ChatActivity end to end against the harness backend's chat and file
 * servers. openChat signs in, confirms the child in SelectChildToChatActivity, builds ChatActivity
 * from the intent that chooser starts, and waits until the socket is connected and the server has
 * counted a new opening for the session's custId. Most tests read the activity's private mList by
 * reflection, wait for two new entries (the sent message and the agent's answer) and compare them
 * with what the backend recorded. shown() lays the conversation out so its text can be searched.
 * Every test tears the activity down through its controller.
 */
package com.evrodor.module.more.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrodor.harness.AppHost;
import com.evrodor.harness.TestAccounts;
import com.evrodor.yeemiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import chat.icloudsoft.userwebchatlib.service.NotifyService;
import chat.icloudsoft.userwebchatlib.ui.file.activity.FileActivity;
import chat.icloudsoft.userwebchatlib.utils.MessageNotifyUtils;
import server.BackendServer;

/**
 * Customer service: after choosing a child, the chat connects to the chat server; a text, an
 * emoji, a picture from the gallery and a file from the file list each reach the server's session
 * (pictures and files through the chat's file server) and the agent's answer shows; the session's
 * details reach the agent and the conversation stays on the page; a socket the server closes is
 * opened again.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Resource id of the library's conversation RecyclerView, used by shown() and by the emoji
     * test to find the answer row.
     */
    private static final int CHAT = chat.icloudsoft.userwebchatlib.R.id.session_detail_list_view;

    /** Signs in, chooses the child in the chooser and opens the chat it starts; waits for the socket. */
    private static ActivityController<ChatActivity> openChat(BackendServer backend, String phone, long childId) throws Exception {
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, phone, childId);
        Application app = RuntimeEnvironment.getApplication();
        // The chooser is given only this child's id, so its confirm button starts the chat for
        // that child.
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(childId);
        Activity chooser = Robolectric.buildActivity(SelectChildToChatActivity.class,
                new Intent(app, SelectChildToChatActivity.class).putExtra("childIds", ids)).setup().get();
        chooser.findViewById(R.id.tv_ok).performClick();
        Intent[] started = new Intent[1];
        // The chooser starts the chat asynchronously, so the queue of started activities is
        // polled; the lambda keeps the intent as it tests it, because getNextStartedActivity
        // removes it from the queue.
        TestAccounts.waitFor(() -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        String custId = started[0].getStringExtra("custId");
        // Openings are counted before the chat starts, so the wait below proves that this activity
        // opened a socket of its own.
        int opened = backend.chat.openings(custId);
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
        // Both conditions are needed: ConnectionManager is a shared instance whose connected state
        // alone does not show that this session opened a socket.
        TestAccounts.waitFor(() -> ConnectionManager.getInstance().isConnected() && backend.chat.openings(custId) > opened);
        return controller;
    }

    @Test
    public void unreadServiceGoesToTheForegroundOnAChannelWithAnIcon() throws Exception {
        ActivityController<ChatActivity> controller = openChat(AppHost.backend(), "13812150009", 1215009L);
        // Asks the library to start its unread service; the start intent is captured and the
        // service is created and started by hand, as Robolectric does not run started services by
        // itself.
        MessageNotifyUtils.buildUnreadService().setTitle("在线咨询").start();
        Intent start = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        NotifyService service = Robolectric.buildService(NotifyService.class, start).create().startCommand(0, 1).get();
        Notification shown = Shadows.shadowOf(service).getLastForegroundNotification();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        // The activity is torn down before the assertions, so a failing check does not leave it
        // open.
        controller.pause().stop().destroy();

        assertTrue("no small icon", shown.getSmallIcon() != null);
        // The notification's channel id must name a channel the notification manager knows.
        assertTrue("no channel: " + shown.getChannelId(), manager.getNotificationChannel(shown.getChannelId()) != null);
    }

    /** Lays the conversation out and returns the messages shown. */
    private static String shown(Activity session) {
        // The RecyclerView is measured and laid out at 1080 by 1920 px by hand so its rows are
        // bound; then the whole activity is dumped as text.
        RecyclerView list = session.findViewById(CHAT);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return AppHost.describe(session);
    }

    @Test
    public void sentTextReachesTheServiceAndTheAnswerShows() throws Exception {
        BackendServer backend = AppHost.backend();
        ActivityController<ChatActivity> controller = openChat(backend, "13812140001", 1214001L);
        ChatActivity session = controller.get();
        String custId = session.getIntent().getStringExtra("custId");
        // The activity's own message list; it grows by one entry for the sent message and one for
        // the answer, which the wait below relies on.
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        int before = shown.size();
        EditText input = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_input_et);
        input.setText("宝宝发烧了怎么办");
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_send_btn).performClick();
        TestAccounts.waitFor(() -> shown.size() >= before + 2);

        // Sending clears the input field.
        assertEquals("", input.getText().toString());
        assertEquals("宝宝发烧了怎么办", shown.get(before).getImcc().getRequest().getMessage().getContent());
        String answer = shown.get(before + 1).getImcc().getResponse().getMessage().getContent();
        // The answer must contain the question, which ties it to this message, and it must also be
        // on screen.
        assertTrue(answer, answer.contains("宝宝发烧了怎么办"));
        assertTrue(shown(session), shown(session).contains(answer));
        List<String> received = backend.chat.messages(custId);
        // The last message the server session received must be exactly the typed text.
        assertEquals("宝宝发烧了怎么办", received.get(received.size() - 1));
        controller.pause().stop().destroy();
    }

    @Test
    public void emojiChosenInThePanelIsSentAsItsKeyAndShownAsAPicture() throws Exception {
        BackendServer backend = AppHost.backend();
        ActivityController<ChatActivity> controller = openChat(backend, "13812150001", 1215001L);
        ChatActivity session = controller.get();
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        int before = shown.size();
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_emoji_iv).performClick();
        View panel = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_emoji_fl);
        // The emoji button must open the emoji panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        ViewGroup pager = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_emoji_viewpager);
        // The pager is measured and laid out by hand so its first page exists as child 0, a
        // GridView.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1080, 600);
        GridView firstPage = (GridView) pager.getChildAt(0);
        // Position 1 of the first emoji page must insert the key [B001] into the input, drawn by
        // one ImageSpan.
        firstPage.performItemClick(null, 1, 1);
        EditText input = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_input_et);
        assertEquals("[B001]", input.getText().toString());
        assertEquals(1, input.getText().getSpans(0, input.length(), ImageSpan.class).length);

        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_send_btn).performClick();
        TestAccounts.waitFor(() -> shown.size() >= before + 2);

        List<String> received = backend.chat.messages(session.getIntent().getStringExtra("custId"));
        // The server receives the key as plain text, not the picture.
        assertEquals("[B001]", received.get(received.size() - 1));
        RecyclerView list = session.findViewById(CHAT);
        shown(session);
        // The answer row's first child holds the text; it must end with the same key, again drawn
        // by one ImageSpan.
        TextView answer = (TextView) ((ViewGroup) list.findViewHolderForAdapterPosition(before + 1).itemView).getChildAt(0);
        assertTrue(answer.getText().toString(), answer.getText().toString().endsWith("[B001]"));
        assertEquals(1, ((Spanned) answer.getText()).getSpans(0, answer.length(), ImageSpan.class).length);
        controller.pause().stop().destroy();
    }

    @Test
    public void pictureFromTheGalleryIsUploadedAndAnnounced() throws Exception {
        BackendServer backend = AppHost.backend();
        ActivityController<ChatActivity> controller = openChat(backend, "13812150002", 1215002L);
        ChatActivity session = controller.get();
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        int before = shown.size();
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // A real 64 by 48 JPEG is written to the cache dir so the chat has a readable file to
        // upload.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attachment_iv).performClick();
        android.app.Fragment attachments = ReflectionHelpers.getField(session, "oneAttachFragment");
        attachments.getView().findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attache_gallery_tv).performClick();
        // Tapping gallery starts an ACTION_GET_CONTENT pick for a result; the result is fed back
        // with the file's URI as if the user had chosen it.
        Intent pick = Shadows.shadowOf(session).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Shadows.shadowOf(session).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        TestAccounts.waitFor(() -> shown.size() >= before + 2);

        MessBean sent = shown.get(before);
        // The local entry's content is the bare image tag, while the picture's path is kept on the
        // request.
        assertEquals("<weixin><img>", sent.getImcc().getRequest().getMessage().getContent());
        // Bytes of the file the chat kept locally, compared below with what the file server
        // stored.
        byte[] kept = Files.readAllBytes(new File(sent.getImcc().getRequest().getimgPath()).toPath());
        List<String> received = backend.chat.messages(session.getIntent().getStringExtra("custId"));
        String announced = received.get(received.size() - 1);
        // The server receives the image tag around a download URL; the stored file's name is cut
        // out between "/download/", 10 characters long, and "</img>".
        String name = announced.substring(announced.indexOf("/download/") + 10, announced.indexOf("</img>"));
        assertTrue(announced, announced.startsWith("<weixin><img>" + backend.chat.host() + "/download/"));
        // The file stored under chat/ on the server must be byte for byte the kept file.
        assertTrue(java.util.Arrays.equals(kept, backend.store().file("chat/" + name)));
        String answer = shown.get(before + 1).getImcc().getResponse().getMessage().getContent();
        // The answer reports the upload's size in bytes, which must equal the kept file's length.
        assertTrue(answer, answer.endsWith("已收到您的图片（" + kept.length + " 字节）"));
        controller.pause().stop().destroy();
    }

    @Test
    public void fileChosenInTheFileListIsUploadedWithItsTypeAndAnnounced() throws Exception {
        BackendServer backend = AppHost.backend();
        ActivityController<ChatActivity> controller = openChat(backend, "13812150003", 1215003L);
        ChatActivity session = controller.get();
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        int before = shown.size();
        // The file list must find this file here; the loop below locates its row by path.
        File report = new File(Environment.getExternalStorageDirectory(), "Download/checkup.pdf");
        report.getParentFile().mkdirs();
        Files.write(report.toPath(), "%PDF-1.4 checkup".getBytes("UTF-8"));
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attachment_iv).performClick();
        android.app.Fragment attachments = ReflectionHelpers.getField(session, "oneAttachFragment");
        attachments.getView().findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attache_file_tv).performClick();
        Intent files = Shadows.shadowOf(session).getNextStartedActivity();
        FileActivity fileList = Robolectric.buildActivity(FileActivity.class, files).setup().get();
        ListView docs = fileList.findViewById(chat.icloudsoft.userwebchatlib.R.id.fragment_doc_layout_listview);
        TestAccounts.waitFor(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > 0);
        assertTrue(AppHost.describe(fileList), AppHost.describe(fileList).contains("checkup.pdf"));
        int row = 0;
        // Finds the row by its FileBean path, since the test does not fix the list's order.
        while (!report.getPath().equals(((chat.icloudsoft.userwebchatlib.bean.FileBean) docs.getAdapter().getItem(row)).path)) {
            row++;
        }
        docs.performItemClick(null, row, row);
        TestAccounts.waitFor(() -> shown.size() >= before + 2);

        // Choosing a file finishes the file list, and the chat keeps the file's own path on the
        // request.
        assertTrue(fileList.isFinishing());
        assertEquals(report.getPath(), shown.get(before).getImcc().getRequest().getimgPath());
        List<String> received = backend.chat.messages(session.getIntent().getStringExtra("custId"));
        String announced = received.get(received.size() - 1);
        String name = announced.substring(announced.indexOf("/download/") + 10, announced.indexOf("</file>"));
        assertTrue(announced, name.endsWith(".pdf"));
        assertEquals("%PDF-1.4 checkup", new String(backend.store().file("chat/" + name), "UTF-8"));
        String answer = shown.get(before + 1).getImcc().getResponse().getMessage().getContent();
        // 16 is the UTF-8 byte length of "%PDF-1.4 checkup": 8 for "%PDF-1.4", 1 for the space and
        // 7 for "checkup".
        assertTrue(answer, answer.endsWith("已收到您的文件（16 字节）"));
        controller.pause().stop().destroy();
    }

    @Test
    public void sessionDetailsReachTheAgentAndTheConversationStaysUntilCleared() throws Exception {
        BackendServer backend = AppHost.backend();
        ActivityController<ChatActivity> controller = openChat(backend, "13812150004", 1215004L);
        ChatActivity session = controller.get();
        Intent intent = session.getIntent();
        String custId = intent.getStringExtra("custId");
        // Session properties the chat sent to the server for this custId.
        java.util.Map<String, String> details = backend.chat.properties(custId);
        assertEquals(intent.getStringExtra("imUserNick"), details.get("imUserNick"));
        // The child's id is carried in a custom text property.
        assertTrue(details.toString(), details.get("CUSTOMTEXT116").contains("childId=1215004"));
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        int before = shown.size();
        EditText input = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_input_et);
        input.setText("疫苗接种后发热");
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_send_btn).performClick();
        TestAccounts.waitFor(() -> shown.size() >= before + 2);
        // The first activity is destroyed before reopening with the same intent, so the reopened
        // one must restore the conversation itself.
        controller.pause().stop().destroy();

        ActivityController<ChatActivity> again = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        ChatActivity reopened = again.get();
        assertTrue(shown(reopened), shown(reopened).contains("疫苗接种后发热"));
        reopened.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_setting_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the dialog that the settings button opens, then runs the main looper so the
        // clearing takes effect.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        List<MessBean> left = ReflectionHelpers.getField(reopened, "mList");
        // Both the reflected list and the laid-out screen must no longer hold the earlier message.
        assertEquals(0, left.size());
        assertTrue(shown(reopened), !shown(reopened).contains("疫苗接种后发热"));
        again.pause().stop().destroy();
    }

    @Test
    public void socketClosedByTheServerIsOpenedAgainAndTheChatGoesOn() throws Exception {
        BackendServer backend = AppHost.backend();
        ActivityController<ChatActivity> controller = openChat(backend, "13812150005", 1215005L);
        ChatActivity session = controller.get();
        String custId = session.getIntent().getStringExtra("custId");
        int opened = backend.chat.openings(custId);

        // The server must have had at least one connection to close; the wait then requires a new
        // opening and a connected state.
        assertTrue(backend.chat.closeConnections() > 0);
        TestAccounts.waitFor(() -> backend.chat.openings(custId) > opened && ConnectionManager.getInstance().isConnected());

        // Exactly one new opening after the close.
        assertEquals(opened + 1, backend.chat.openings(custId));
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        int before = shown.size();
        EditText input = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_input_et);
        input.setText("断线后还在吗");
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_send_btn).performClick();
        TestAccounts.waitFor(() -> shown.size() >= before + 2);
        List<String> received = backend.chat.messages(custId);
        // A message sent after reconnecting must reach the server session.
        assertEquals("断线后还在吗", received.get(received.size() - 1));
        controller.pause().stop().destroy();
    }

    @Test
    public void blankTextAndAFileGoneBeforeItIsChosenAreNotSent() throws Exception {
        BackendServer backend = AppHost.backend();
        ActivityController<ChatActivity> controller = openChat(backend, "13812150006", 1215006L);
        ChatActivity session = controller.get();
        String custId = session.getIntent().getStringExtra("custId");
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        int before = shown.size();
        int received = backend.chat.messages(custId).size();
        EditText input = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_input_et);
        // Whitespace-only text is rejected with a toast and the input is emptied.
        input.setText("   ");
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_send_btn).performClick();
        assertEquals("发送的消息不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("", input.getText().toString());

        File gone = new File(Environment.getExternalStorageDirectory(), "Download/gone.pdf");
        gone.getParentFile().mkdirs();
        Files.write(gone.toPath(), "%PDF".getBytes("UTF-8"));
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attachment_iv).performClick();
        android.app.Fragment attachments = ReflectionHelpers.getField(session, "oneAttachFragment");
        attachments.getView().findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attache_file_tv).performClick();
        FileActivity fileList = Robolectric.buildActivity(FileActivity.class, Shadows.shadowOf(session).getNextStartedActivity()).setup().get();
        ListView docs = fileList.findViewById(chat.icloudsoft.userwebchatlib.R.id.fragment_doc_layout_listview);
        TestAccounts.waitFor(() -> docs.getAdapter() != null && docs.getAdapter().getCount() > 0);
        int row = 0;
        while (!gone.getPath().equals(((chat.icloudsoft.userwebchatlib.bean.FileBean) docs.getAdapter().getItem(row)).path)) {
            row++;
        }
        // The file is deleted after its row is found but before it is tapped, so the chat gets a
        // path that no longer exists.
        assertTrue(gone.delete());
        docs.performItemClick(null, row, row);
        // The toast may come from background work, so the test waits for it.
        TestAccounts.waitFor(() -> "file不存在".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("file不存在", ShadowToast.getTextOfLatestToast());
        // Neither the local list nor the server session gained a message.
        assertEquals(before, shown.size());
        assertEquals(received, backend.chat.messages(custId).size());
        controller.pause().stop().destroy();
    }

    @Test
    public void attachmentPanelOpensOnTheFirstTapAfterVoiceMode() throws Exception {
        ActivityController<ChatActivity> controller = openChat(AppHost.backend(), "13812150007", 1215007L);
        ChatActivity session = controller.get();
        View voice = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_voice_iv);
        // Two taps enter and leave voice mode; the attachment tap that follows must show the panel
        // at once.
        voice.performClick();
        voice.performClick();
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attachment_iv).performClick();

        assertEquals(View.VISIBLE, session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_attachment_fl).getVisibility());
        controller.pause().stop().destroy();
    }

    /** The phone's network going away while the chat is open is told on the page. */
    @Test
    public void networkLostDuringTheChatIsTold() throws Exception {
        ActivityController<ChatActivity> controller = openChat(AppHost.backend(), "13812150008", 1215008L);
        Application app = RuntimeEnvironment.getApplication();
        // No active network followed by the connectivity broadcast makes the page handle a lost
        // network; idling the main looper runs the receiver.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        assertEquals("请检查网络····", ShadowToast.getTextOfLatestToast());
        controller.pause().stop().destroy();
    }
}
