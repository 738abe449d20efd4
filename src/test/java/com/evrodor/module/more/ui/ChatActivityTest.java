package com.evrodor.module.more.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import chat.icloudsoft.userwebchatlib.data.bean.MessBean;
import chat.icloudsoft.userwebchatlib.data.remote.socket.ConnectionManager;
import server.BackendServer;

/**
 * Customer service: after choosing a child, the chat connects to the chat server, a text typed and
 * sent reaches the server's session and the agent's answer shows in the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    @Test
    public void sentTextReachesTheServiceAndTheAnswerShows() throws Exception {
        BackendServer backend = AppHost.backend();
        AppHost.registerRoutes();
        TestAccounts.signIn(backend, "13812140001", 1214001L);
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(1214001L);
        Activity chooser = Robolectric.buildActivity(SelectChildToChatActivity.class,
                new Intent(app, SelectChildToChatActivity.class).putExtra("childIds", ids)).setup().get();
        chooser.findViewById(R.id.tv_ok).performClick();
        Intent[] started = new Intent[1];
        TestAccounts.waitFor(() -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);

        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, started[0]).setup();
        ChatActivity session = controller.get();
        TestAccounts.waitFor(() -> ConnectionManager.getInstance().isConnected());
        EditText input = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_input_et);
        input.setText("宝宝发烧了怎么办");
        session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_send_btn).performClick();
        List<MessBean> shown = ReflectionHelpers.getField(session, "mList");
        TestAccounts.waitFor(() -> shown.size() >= 2);

        assertEquals("", input.getText().toString());
        assertEquals("宝宝发烧了怎么办", shown.get(0).getImcc().getRequest().getMessage().getContent());
        String answer = shown.get(1).getImcc().getResponse().getMessage().getContent();
        assertTrue(answer, answer.contains("宝宝发烧了怎么办"));
        RecyclerView list = session.findViewById(chat.icloudsoft.userwebchatlib.R.id.session_detail_list_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertTrue(AppHost.describe(session), AppHost.describe(session).contains(answer));
        assertEquals(List.of("宝宝发烧了怎么办"), backend.chat.messages(started[0].getStringExtra("custId")));
        controller.pause().stop().destroy();
    }
}
