/*
 * Lists an article's comments page by page and lets the user post a new comment or reply to an
 * existing one from a single input field. replyTo holds the current target: null means a top-level
 * comment, otherwise a reply to that comment. Drafts are kept per target in DraftManager. They are
 * saved when the keyboard closes or the target changes, and restored when the keyboard opens or a
 * reply is chosen, so each target keeps its own unsent text. Closing the keyboard also resets the
 * target to a plain comment.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.manager.DraftManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.ArticleCommentListResponse;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.model.api.response.SubmitArticleCommentResponse;
import com.evrodor.yeemiao.ui.adapter.ReplyListAdapter;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.ViewUtils;
import com.evrodor.yeemiao.vo.Reply;
import com.evrodor.yeemiao.widget.SoftKeyboardLayout;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;

public class ArticleCommentsActivity extends ActionBarActivity implements View.OnClickListener, TextWatcher, SoftKeyboardLayout.OnSoftKeyboardListener {

    /**
     * Intent extra key for the article id; launch writes it and onCreate reads it.
     */
    public static final String ARTICLE_ID = "ArticleID";
    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView listView;
    @BindView(R.id.cmm_input)
    EditText cmmInput;
    @BindView(R.id.num)
    TextView tvNum;
    private ReplyListAdapter adapter;
    /**
     * Stays -1 when the intent has no article id, and that value is then used for loading, posting
     * and draft keys.
     */
    private long mArticleId = -1;

    /**
     * Also decides which draft key storeDraft and showDraft use, so it must change only after the
     * old draft is stored.
     */
    private Reply replyTo = null;

    private SoftKeyboardLayout softKeyboardLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_comments);
        setTitle(R.string.article_cmm);
        ButterKnife.bind(this);
        mArticleId = getIntent().getLongExtra(ARTICLE_ID, -1);
        softKeyboardLayout = (SoftKeyboardLayout) findViewById(R.id.keyboard_layout);
        softKeyboardLayout.setOnSoftKeyboardListener(this);
        adapter = new ReplyListAdapter(this, listView);
        adapter.setShowMoreButton(true);
        adapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(int type, int page, int pageSize) {
                // page and pageSize come from the adapter, so comments load one page at a time.
                API.getArticleCommentList(ArticleCommentsActivity.this, mArticleId, page, pageSize, new ResponseListener<ArticleCommentListResponse>() {
                    @Override
                    public void onSuccess(ArticleCommentListResponse response) {
                        ArticleCommentListResponse.Result rsult = response.getData();
                        if (rsult != null) {
                            adapter.fillData(type, rsult.comments);
                        } else {
                            // A missing result still calls fillData, with a null list, so the
                            // adapter gets an answer for this load type.
                            adapter.fillData(type, null);
                        }
                        // Checked after filling, so the empty hint appears only when the adapter
                        // holds no comments at all.
                        if (adapter.getCount() == 0) {
                            adapter.setEmptyStatus(R.string.comment_is_empty);
                        }
                    }

                    @Override
                    public void onError(HError error) {
                        adapter.onLoadError(type);
                    }
                });
            }
        });

        adapter.setOnReplyListener(new ReplyListAdapter.OnReplyListener() {
            @Override
            public void onReply(Reply reply) {
                // While the keyboard is open, the current text is saved under the old target before
                // switching, so switching replies loses no text.
                if (softKeyboardLayout.isSoftInputOpen()) {
                    storeDraft();
                }
                replyTo = reply;
                showDraft();
                // The keyboard is requested only when it is closed; when it is already open, the
                // field simply switches to the new target's draft.
                if (!softKeyboardLayout.isSoftInputOpen()) {
                    ViewUtils.showSoftInputFormWindow(ArticleCommentsActivity.this, cmmInput);
                }
            }
        });

        adapter.setOnReportListener(new ReplyListAdapter.OnReportListener() {
            @Override
            public void onReport(Reply reply) {
                // Drops focus and the keyboard before leaving for the report screen.
                hideCMMSoftInputWindow();
                ArticleReportActivity.launch(ArticleCommentsActivity.this, mArticleId, reply.id, reply.content);
            }
        });

        adapter.setOnItemClickListener(new ReplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick() {
                hideCMMSoftInputWindow();
            }
        });
        // Starts the first page load at once when the screen is created.
        adapter.resetAndLoad();
    }

    @OnClick(R.id.send_btn)
    @Override
    public void onClick(View v) {
        String replyContent = cmmInput.getText().toString();
        // Copied into a final local so the reply callback works on the target chosen at send time,
        // even if replyTo changes before the response arrives.
        final Reply reply = replyTo;
        // Empty input only shows a toast; nothing is sent and the keyboard stays as it is.
        if (StringUtils.isEmpty(replyContent)) {
            ToastMaster.shortToast(R.string.enter_keyword_not_null);
        } else {
            hideCMMSoftInputWindow();
            if (reply == null) {
                // The avatar URL is sent only when the user has a current child, otherwise null;
                // the text is trimmed before sending.
                API.commentArticle(ArticleCommentsActivity.this, mArticleId, replyContent.trim(), getUser().getDisplayName(), getUser().getCurrentChild() != null ? getUser().getCurrentChild().getHeadUrl() : null, new ResponseListener<SubmitArticleCommentResponse>() {
                    @Override
                    public void onSuccess(SubmitArticleCommentResponse response) {
                        // On success the article's comment draft is deleted, then the list scrolls
                        // to the top and refreshes to show the new comment.
                        DraftManager.getDefault().delArtCmmDraft(mArticleId);
                        listView.getLazyLoadListView().smoothScrollToPosition(0);
                        adapter.autoRefresh();
                    }

                    @Override
                    public void onError(HError error) {
                        super.onError(error);
                    }
                });
            } else {
                API.replyArticleComment(ArticleCommentsActivity.this, mArticleId, reply.id, replyContent.trim(), getUser().getDisplayName(), getUser().getCurrentChild() != null ? getUser().getCurrentChild().getHeadUrl() : null, new ResponseListener<NullDataResponse>() {
                    @Override
                    public void onSuccess(NullDataResponse response) {
                        // Deletes the draft stored under this reply's comment id and restores the
                        // fixed hint, then clears replyTo so the next send is a plain comment.
                        DraftManager.getDefault().delReplyArtCmmDraft(reply.id);
                        cmmInput.setHint("添加一条评论");
                        listView.getLazyLoadListView().smoothScrollToPosition(0);
                        adapter.autoRefresh();
                        replyTo = null;
                    }
                });
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @OnTextChanged(R.id.cmm_input)
    @Override
    public void afterTextChanged(Editable s) {
        // The counter shows 300 minus the current length; for example, 12 typed characters show
        // 288.
        tvNum.setText(String.valueOf(300 - s.toString().length()));
    }

    private void storeDraft() {
        // A plain comment is stored under the article id and a reply under the replied comment's
        // id, so each target keeps a separate draft.
        if (replyTo == null) {
            DraftManager.getDefault().addArtCmmDraft(mArticleId, cmmInput.getText().toString());
        } else {
            DraftManager.getDefault().addReplyArtCmmDraft(replyTo.id, cmmInput.getText().toString());
        }
    }

    private void showDraft() {
        String draft = null;
        if (replyTo == null) {
            draft = DraftManager.getDefault().getArtCmmDraft(mArticleId);
        } else {
            // The hint is the reply label plus the replied user's nickname, or the label alone
            // when that comment has no user.
            cmmInput.setHint(getString(R.string.reply) + (replyTo.user != null ? replyTo.user.nickName : ""));
            draft = DraftManager.getDefault().getReplyArtCmmDraft(replyTo.id);
        }
        // A null draft empties the field. A non-null draft is shown with the cursor placed at its
        // end.
        cmmInput.setText(draft);
        if (draft != null) {
            cmmInput.setSelection(draft.length());
        }
        cmmInput.requestFocus();
    }

    private void hideCMMSoftInputWindow() {
        // Skips everything if the input field is not bound.
        if (cmmInput != null) {
            cmmInput.clearFocus();
            ViewUtils.hideSoftInputFromWindow(this, cmmInput);
        }
    }

    public static void launch(Context context, long artId) {
        launch(context, artId, false);
    }

    public static void launch(Context context, long artId, boolean newTask) {
        Intent intent = new Intent(context, ArticleCommentsActivity.class);
        intent.putExtra(ARTICLE_ID, artId);
        if (newTask) {
            // Needed when the caller's context is not an activity, since starting an activity from
            // such a context requires a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }


    @Override
    public void onSoftKeyboardOpen() {
        showDraft();
    }

    @Override
    public void onSoftKeyboardClose() {
        // Must run before replyTo is reset, or reply text would be stored as the article's comment
        // draft.
        storeDraft();
        replyTo = null;
        cmmInput.setHint("添加一条评论");
        // Cleared only after storing, so the saved draft keeps what was typed; the next keyboard
        // open restores it through showDraft.
        cmmInput.setText("");
        cmmInput.clearFocus();
    }
}
