/*
 * Shows one article's comments in a pull-to-refresh, lazily paged list and lets the user post a
 * new comment or reply to an existing one from a bottom input box. The pager's two load callbacks
 * fetch pages through ApiRequests and hand the results to CommentAdapter. The field replyCommentId
 * is state shared by the row pop-up menu, which sets it, and the send listener, which reads it to
 * choose between a top-level comment and a reply. A successful send clears the input, hides the
 * keyboard, scrolls to the top and refreshes the list.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.ArticleCommentListResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.SubmitArticleCommentResponse;
import com.evrodor.module.base.model.db.DBArea;
import com.evrodor.yeemiao.manager.AreaManager;
import com.evrodor.yeemiao.util.DateUtils;
import com.evrodor.yeemiao.util.ImagePostProcessor;
import com.evrodor.yeemiao.util.KeyboardUtil;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.request.callback.ApiCallback;
import com.evrodor.yeemiao.request.callback.ApiError;
import com.evrodor.yeemiao.vo.ArticleComment;
import com.evrodor.yeemiao.widget.QuickAction;
import com.evrodor.yeemiao.widget.QuickActionItem;
import com.evrodor.yeemiao.widget.QuickActionPopup;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.list.LazyLoadPager;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;

public class ArticleCommentsActivity extends ActionBarActivity {

    public static final String ARTICLE_ID = "ArticleID";
    /**
     * Read from the launching intent in onCreate. It stays -1 if the extra is absent, and every
     * request then carries -1.
     */
    long mArticleId = -1;
    /**
     * -1 means the next send posts a top-level comment. Any other value is the id of the comment
     * being answered. The reply menu item sets it, and only a successful reply resets it to -1.
     */
    long replyCommentId = -1;

    EditText cmmInput;
    PtrLazyListView listView;
    CommentAdapter adapter;
    TextView tvNum;
    private View sendBtn;

    AreaManager areaManager = AreaManager.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comments);

        setTitle(R.string.article_cmm);
        mArticleId = getIntent().getLongExtra(ARTICLE_ID, -1);

        cmmInput = (EditText) findViewById(R.id.cmm_input);

        sendBtn = findViewById(R.id.send_btn);
        tvNum = (TextView) findViewById(R.id.num);
        sendBtn.setOnClickListener(onSend);
        cmmInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // remaining characters out of 300
                tvNum.setText(String.valueOf(300 - s.toString().length()));
            }
        });
        listView = (PtrLazyListView) findViewById(R.id.ptr_lazy_list);


        // The adapter must exist before the callbacks below use it. resetAndLoad at the end starts
        // the first fetch.
        adapter = new CommentAdapter(this, listView);
        adapter.setOnPtrLazyLoadPagerListener(new LazyLoadPager.LazyLoadCallback() {
            @Override
            public void onPull(int start, int count) {
                ApiRequests.getArticleComments(ArticleCommentsActivity.this, mArticleId, start, count, new ApiCallback<ArticleCommentListResponse>() {
                    @Override
                    public void onSuccess(ArticleCommentListResponse response) {
                        ArticleCommentListResponse.Result result = response.getData();
                        // A missing data block is passed on as null, so the adapter still receives
                        // a completed load.
                        if (result != null) {
                            adapter.fillPullData(result.comments);
                        } else {
                            adapter.fillPullData(null);
                        }
                        // Checked after filling, so the empty message appears only when the whole
                        // list, not just this page, has no items.
                        if (adapter.getCount() == 0) {
                            adapter.setEmptyStatus(R.string.comment_is_empty);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        adapter.onPullDataError();
                    }
                });
            }

            @Override
            public void onLazy(int start, int count) {
                ApiRequests.getArticleComments(ArticleCommentsActivity.this, mArticleId, start, count, new ApiCallback<ArticleCommentListResponse>() {
                    @Override
                    public void onSuccess(ArticleCommentListResponse response) {
                        ArticleCommentListResponse.Result result = response.getData();
                        if (result != null) {
                            adapter.fillLazyData(result.comments);
                        } else {
                            adapter.fillLazyData(null);
                        }
                        if (adapter.getCount() == 0) {
                            adapter.setEmptyStatus(R.string.comment_is_empty);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        adapter.onLazyDataError();
                    }
                });
            }
        });
        adapter.resetAndLoad();
    }

    private View.OnClickListener onSend = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String content = cmmInput.getText().toString();
            // The emptiness check runs on the raw text, and the text is trimmed only when it is
            // sent.
            if (StringUtils.isEmpty(content)) {
                ToastUtils.show(R.string.enter_keyword_not_null);
                return;
            }
            Long regionId = null;
            String regionPath = null;
            // Region id and path go with the comment only when the user has a current child whose
            // region resolves to a stored area. Otherwise both are sent as null.
            if (mUser.hasChild()) {
                DBArea dbArea = areaManager.getArea(mUser.getCurrentChild().getRegionId());
                if (dbArea != null) {
                    regionId = dbArea.getId();
                    regionPath = dbArea.getPath();
                }

            }

            // Which request is sent depends on whether a reply target was chosen from a row's
            // menu.
            if (replyCommentId == -1) {
                ApiRequests.submitArticleComment(ArticleCommentsActivity.this, mArticleId, content.trim(), regionId, regionPath, mUser.getDisplayName(), mUser.getCurrentChild() != null ? mUser.getCurrentChild().getHeadUrl() : null, new ApiCallback<SubmitArticleCommentResponse>() {
                    @Override
                    public void onSuccess(SubmitArticleCommentResponse response) {

                        // Clearing the input here runs only after the server accepts the comment.
                        // A failed send keeps the typed text.
                        hideCMMSoftInputWindow();
                        listView.getLazyLoadListView().smoothScrollToPosition(0);
                        adapter.autoRefresh();
                    }

                    @Override
                    public void onError(ApiError error) {
                        super.onError(error);
                    }
                });
            } else {
                ApiRequests.replyArticleComment(ArticleCommentsActivity.this, mArticleId, replyCommentId, content.trim(), regionId, regionPath, mUser.getDisplayName(), mUser.getCurrentChild() != null ? mUser.getCurrentChild().getHeadUrl() : null, new ApiCallback<NullDataResponse>() {
                    @Override
                    public void onSuccess(NullDataResponse response) {
                        // Clears the reply target and restores the default hint, so the next send
                        // is a new top-level comment.
                        replyCommentId = -1;
                        cmmInput.setHint("添加一条评论");
                        hideCMMSoftInputWindow();
                        listView.getLazyLoadListView().smoothScrollToPosition(0);
                        adapter.autoRefresh();
                    }
                });
            }

        }
    };

    /**
     * Clears focus and text before hiding the keyboard, so the character counter resets to 300
     * through the text watcher.
     */
    final void hideCMMSoftInputWindow() {
        if (cmmInput != null) {
            cmmInput.clearFocus();
            cmmInput.setText("");
            InputMethodManager imm = (InputMethodManager) getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(cmmInput.getWindowToken(), 0);
        }
    }


    /**
     * Caches row subviews in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        public View vip;
        public RemoteImageView icon;
        public TextView name;
        public TextView commentText;
        public TextView addr;
        public View toolBtn;
    }

    class CommentAdapter extends LazyLoadPager<ArticleComment> {
        public CommentAdapter(Context context, PtrLazyListView listView) {
            super(context, listView);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ArticleComment comment = getItem(position);
            ViewHolder vh = null;
            // The tool-button listener is attached once, when a row is inflated. It reads its
            // comment from the button's tag rather than capturing one, so a recycled row acts on
            // whichever comment it currently shows.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = ArticleCommentsActivity.this.inflaterView(R.layout.article_cmm);
                vh.vip = convertView.findViewById(R.id.iv_vip);
                vh.icon = (RemoteImageView) convertView.findViewById(R.id.baby_icon);
                vh.name = (TextView) convertView.findViewById(R.id.name);
                vh.commentText = (TextView) convertView.findViewById(R.id.comment);
                vh.addr = (TextView) convertView.findViewById(R.id.addr);
                vh.toolBtn = convertView.findViewById(R.id.toolBtn);
                vh.icon.setPostProcessor(new ImagePostProcessor());
                vh.commentText.setMovementMethod(LinkMovementMethod.getInstance());
                convertView.setTag(vh);
                vh.toolBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final ArticleComment tag = (ArticleComment) v.getTag();
                        QuickActionPopup quickActionPopup = new QuickActionPopup(ArticleCommentsActivity.this);
                        quickActionPopup.addActionItem(new QuickActionItem(ArticleCommentsActivity.this, R.drawable.icon_mother_comment_white, R.string.reply));
                        quickActionPopup.addActionItem(new QuickActionItem(ArticleCommentsActivity.this, R.drawable.icon_report, R.string.ask_report));

                        quickActionPopup.setOnActionItemClickListener(new QuickAction.QuickActionListener() {
                            @Override
                            public void onQuickActionClicked(QuickAction quickAction, int pos) {
                                // Positions follow the order the items were added: 0 is reply, 1
                                // is report.
                                switch (pos) {
                                    case 0:
                                        // Reply mode only changes the hint and the stored target
                                        // id. The text typed afterwards is sent through
                                        // replyArticleComment by the send listener.
                                        cmmInput.setHint(getString(R.string.reply) + (tag.user != null ? tag.user.nickName : ""));
                                        replyCommentId = tag.id;
                                        cmmInput.requestFocus();
                                        KeyboardUtil.showKeyboard(getContext(), cmmInput);
                                        break;
                                    case 1:
                                        ArticleReportActivity.launch(ArticleCommentsActivity.this, mArticleId, tag.id, tag.content);
                                        break;
                                }
                            }
                        });
                        quickActionPopup.show(v);
                    }
                });
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // Rebound on every call, so the shared listener always sees the comment at this
            // position.
            vh.toolBtn.setTag(comment);
            if (comment.user != null) {
                vh.icon.setImageUri(comment.user.avatar);
                vh.name.setText(comment.user.nickName);
                vh.vip.setVisibility(comment.user.isVip ? View.VISIBLE : View.GONE);
            }
            if (comment.feedUser != null) {
                // A comment with a feedUser is shown as a reply, with the replied-to user's
                // nickname put before the content.
                vh.commentText.setText(StringUtils.replaceEmoji(mContext, String.format("@回复 %1$s: %2$s", comment.feedUser.nickName, comment.content)));
            } else {
                vh.commentText.setText(StringUtils.replaceEmoji(mContext, comment.content));
            }

            // The server timestamp is reformatted from "yyyy-MM-dd HH:mm:ss" to "MM-dd HH:mm",
            // which drops the year and the seconds. A null city becomes an empty string, which
            // leaves a leading space before the time.
            vh.addr.setText(String.format("%s %s", comment.cityText == null ? "" : comment.cityText, DateUtils.convertFormat(comment.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm")));
            return convertView;
        }
    }

    /**
     * Puts the id under ARTICLE_ID, the key onCreate reads back.
     */
    public static void launch(Context context, long articleId) {
        Intent intent = new Intent(context, ArticleCommentsActivity.class);
        intent.putExtra(ARTICLE_ID, articleId);
        context.startActivity(intent);
    }
}
