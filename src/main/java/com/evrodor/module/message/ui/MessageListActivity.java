/*
 * Shows one message category as a paged list, or as an empty screen with a close button. onCreate
 * reads the category type and title from the intent, picks one of the two views, logs a page view,
 * then loads the category from MessageRepository so its stored title can replace the intent title.
 * In list mode the adapter asks onPagerLoad for each page, and the activity hands the result or
 * error back to it. The adapter's item listener sends message taps, link taps and deletions here,
 * where they navigate, delete through the repository and record stat events.
 */
package com.evrodor.module.message.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.list.PtrLazyListView;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.route.MainRouter;
import com.evrodor.module.base.navigation.NavigationHelper;
import com.evrodor.module.base.model.service.child.ChildRepository;
import com.evrodor.module.base.model.service.message.MessageRepository;
import com.evrodor.module.base.model.db.DBMessageCategory;
import com.evrodor.module.base.model.vo.MsgData;
import com.evrodor.module.base.stat.StatEvent;
import com.evrodor.module.base.stat.StatTracker;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.message.ui.adapter.MessageAdapter;
import com.evrodor.yeemiao.R;

import java.util.List;

@Route(path = "/message/activity/msg_list")
public class MessageListActivity extends ActionBarActivity implements PagerListener, MessageAdapter.ItemListener {

    /**
     * Created only in showMessageList, so it stays null in empty-view mode, where the activity is
     * also never registered as the pager listener.
     */
    private MessageAdapter adapter;

    /**
     * Category type taken from the intent; it keys every repository call and the page-view stat.
     */
    private int msgType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c2);
        Intent intent = getIntent();
        // Falls back to -1 when the intent carries no "type" extra.
        this.msgType = intent.getIntExtra("type", -1);
        setTitle(intent.getStringExtra("title"));
        // categories 1000 and 1001 show an empty view while the user has no child
        if ((this.msgType == 1000 || this.msgType == 1001) && ChildRepository.getInstance().getCurrentUser().getChildCount() == 0) {
            initEmptyView();
        } else {
            showMessageList();
        }
        trackPageView("message_list_v", this.msgType, null);
        // Runs in both modes; only a successful load with a non-null category changes the title.
        MessageRepository.getInstance().loadCategory(this.msgType, new com.evrodor.module.base.model.service.DataCallback<DBMessageCategory>() {

            @Override
            public void onSuccess(int id, DBMessageCategory category, boolean cached) {
                if (category != null) {
                    MessageListActivity.this.setTitle(category.getTitle());
                }
            }

            @Override
            public void onFail(int code, String message) {
                // keep the title passed in the intent
            }

        });
    }


    /**
     * Swaps the layouts, hiding the list (a6f) and showing the empty view (a2b), whose k5 view
     * closes the screen.
     */
    private void initEmptyView() {
        findViewById(R.id.a2b).setVisibility(View.VISIBLE);
        findViewById(R.id.a6f).setVisibility(View.GONE);
        findViewById(R.id.k5).setOnClickListener((View v) -> {
            MessageListActivity.this.onCloseClick(v);
        });
    }

    private void onCloseClick(View view) {
        // Routes to the main screen through MainRouter before finishing, so closing leads there
        // rather than back to whatever was below.
        MainRouter.openMainClearStack(this, false);
        finish();
    }


    private void showMessageList() {
        findViewById(R.id.a2b).setVisibility(View.GONE);
        final PtrLazyListView msgListView = findViewById(R.id.a6f);
        msgListView.setVisibility(View.VISIBLE);

        adapter = new MessageAdapter();
        adapter.setItemListener(this);
        msgListView.setAdapter(adapter);
        // The pager listener must be set before refresh below, because page loads are requested
        // through it.
        adapter.setPagerListener((PagerListener) this);
        // The repository is told the category was opened before its first page is loaded.
        MessageRepository.getInstance().onCategoryOpened(this.msgType);
        adapter.refresh();
    }


    @Override
    public void onPagerLoad(final LoadType request, int page, int pageSize) {
        MessageRepository.getInstance().loadMessages(this.msgType, page, pageSize, new com.evrodor.module.base.model.service.DataCallback<List<MsgData>>() {
            @Override
            public void onSuccess(int id, List<MsgData> response, boolean cached) {
                MessageListActivity.this.adapter.loadData(request, response);
            }

            @Override
            public void onFail(int code, String message) {
                MessageListActivity.this.adapter.onLoadError(request, message);
            }
        });
    }

    @Override
    public void onMessageClick(MsgData messageItemData) {
        // Navigates by the message's own datailType and detailUrl, then records the tap keyed by
        // message id.
        NavigationHelper.navigate(this, messageItemData.datailType, messageItemData.detailUrl, getPageSource(), false);
        StatTracker.onEvent("message_list_item_c", messageItemData.msgId);
    }

    @Override
    public void onMessageDelete(final MsgData data) {
        // The loading indicator is hidden in both callbacks, and the row leaves the adapter only
        // after the repository reports success.
        showLoading();
        StatTracker.onEvent("message_list_item_delete_c", data.msgId);
        MessageRepository.getInstance().deleteMessage(data.msgId, new com.evrodor.module.base.model.service.DataCallback<java.lang.Void>() {
            @Override
            public void onSuccess(int id, Void response, boolean cached) {
                MessageListActivity.this.hideLoading();
                MessageListActivity.this.adapter.removeItem(data);
                ToastUtils.show(R.string.eu);
            }

            @Override
            public void onFail(int code, String message) {
                MessageListActivity.this.hideLoading();
                ToastUtils.show(message);
            }
        });

    }

    @Override
    public void onMessageLinkClick(MsgData dataItem, String linkName, int linkType, String linkUrl) {
        // The link name is logged as the stat extra, so taps on different buttons of the same
        // message can be told apart.
        StatEvent.of("message_list_item_botton_c").setValue(dataItem.msgId).setExtra(linkName).send();
        NavigationHelper.navigate(this, linkType, linkUrl, getPageSource(), false);
    }

}
