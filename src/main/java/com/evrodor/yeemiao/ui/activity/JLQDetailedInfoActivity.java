/*
 * Shows one post, found by the id passed in the launch intent, with a header and a paged list of
 * replies, plus a bottom bar for praising or replying. The post comes from JLQManager's cache or
 * else from the network; setContentData then builds the list header and reply adapter and shows
 * the bottom bar. Opening and closing the soft keyboard swaps the send and praise buttons, and
 * saves or restores a draft keyed by the reply id or the post id. EventBus events refresh the
 * praise state and counts and put new replies first. The subscription is registered in onCreate
 * and removed in onDestroy.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.photopicker.PhotoPreviewActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.YeemiaoApp;
import com.evrodor.yeemiao.event.ReplyEvent;
import com.evrodor.yeemiao.event.SubjectEvent;
import com.evrodor.yeemiao.manager.DraftManager;
import com.evrodor.yeemiao.manager.JLQManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.JLQDataDetailedResponse;
import com.evrodor.yeemiao.model.api.response.JLQReplyListResponse;
import com.evrodor.yeemiao.model.api.response.ReplyCommentResponse;
import com.evrodor.yeemiao.ui.adapter.ReplyListAdapter;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.ViewUtils;
import com.evrodor.yeemiao.vo.JLQContentData;
import com.evrodor.yeemiao.vo.Reply;
import com.evrodor.yeemiao.vo.User;
import com.evrodor.yeemiao.widget.ActionBarHost;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.SoftKeyboardLayout;
import com.evrodor.yeemiao.widget.dialog.ActionSheetDialog;
import com.evrodor.yeemiao.widget.dialog.ActionSheetHelper;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.yeemiao.widget.text.ContentTextView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class JLQDetailedInfoActivity extends ActionBarActivity implements View.OnClickListener, SoftKeyboardLayout.OnSoftKeyboardListener {
    /**
     * This is the intent extra key that holds the post id as a long; launch() writes it and
     * initUI() reads it.
     */
    public static final String ID = "id";
    /**
     * This stays null until setContentData runs, so anything that reads it before the post loads
     * sees null.
     */
    private JLQContentData detail;
    private long detailId;
    /**
     * These are assigned in initListHeader and stay null until then, which is why
     * updateHeaderPraiseView checks them.
     */
    private TextView parseCount, commentCount;

    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mListView;

    private ReplyListAdapter mAdapter;

    @BindView(R.id.bottom_bar)
    View bootomBar;

    @BindView(R.id.comment_input)
    EditText inputEdit;
    @BindView(R.id.send_btn)
    View submitButton;
    @BindView(R.id.praise_button)
    ImageView praiseButton;

    @BindView(R.id.keyboard_layout)
    SoftKeyboardLayout softKeyboardLayout;
    /**
     * When null, typed text is a comment on the post itself; when set, it is a reply to that
     * reply. replyComment sets it, and clearInputEdit resets it when the keyboard closes.
     */
    private Reply replyTo;
    /**
     * The sheet is built on first use in showActionSheet and then reused.
     */
    private ActionSheetDialog reportActionSheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // Registration comes after initUI, so the event handlers only run once the views are
        // bound.
        EventBus.getDefault().register(this);


    }

    /**
     * ButterKnife.bind must follow setContentView because it looks up the bound ids in that
     * layout. The bottom bar stays invisible until post data arrives.
     */
    private void initUI() {
        setContentView(R.layout.activity_jlq_detail);
        ButterKnife.bind(this);
        softKeyboardLayout.setOnSoftKeyboardListener(this);
        setTitle(R.string.jlq_detailed);
        ActionBarHost.RightButton rightButton = new ActionBarHost.RightButton(R.drawable.icon_community_more, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showActionSheet();
            }
        });
        addRightButton(rightButton);
        submitButton.setOnClickListener(this);
        praiseButton.setOnClickListener(this);
        mListView.getEmptyView().setLoadingStatus();
        bootomBar.setVisibility(View.INVISIBLE);
        Intent intent = getIntent();
        if (intent.hasExtra(ID)) {
            // hasExtra is already true here, so -1 is returned only when the extra exists but is
            // not a long.
            detailId = intent.getLongExtra(ID, -1);
            // A cached post is shown at once; otherwise the list's empty view shows loading until
            // the request returns.
            JLQContentData detail = JLQManager.getDefault().getSubjectById(detailId);
            if (detail == null) {
                loadContentData(detailId);
            } else {
                setContentData(detail);
            }
        } else {
            finish();
        }
    }

    /**
     * The request has three outcomes: a missing post shows the server's message, data is shown and
     * cached, and no data or an error shows the network-error state.
     */
    private void loadContentData(long id) {
        mListView.getEmptyView().setLoadingStatus();
        API.getJLQListDetailed(this, id, new ResponseListener<JLQDataDetailedResponse>() {
            @Override
            public void onSuccess(JLQDataDetailedResponse response) {
                if (response.isPostNotExist()) {
                    mListView.getEmptyView().setEmptyStatus(response.errorMsg);
                } else if (response.getData() != null) {
                    setContentData(response.getData());
                    // The loaded post is cached, so a later launch with the same id skips the
                    // request.
                    JLQManager.getDefault().addCache(response.getData());
                } else {
                    mListView.getEmptyView().setNetErrorStatus();
                }
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                mListView.getEmptyView().setNetErrorStatus();
            }
        });
    }

    /**
     * The field is set first because initListView and updateBottomBarView both read this.detail.
     */
    private void setContentData(JLQContentData detail) {
        this.detail = detail;
        initListView();
        updateBottomBarView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The adapter asks for each page through onLoad and gets the result back with the same type.
     * fillData and onLoadError can then tell which request the result answers. The empty view is
     * hidden whether the load works or fails.
     */
    private void initListView() {
        initListHeader(detail);
        mAdapter = new ReplyListAdapter(this, mListView, null);
        mAdapter.setItemBackgroundColor(getResources().getColor(R.color.app_bg));
        mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, final int page, int pageSize) {
                API.getJLQComment(JLQDetailedInfoActivity.this, detailId, page, pageSize, new ResponseListener<JLQReplyListResponse>() {
                    @Override
                    public void onSuccess(JLQReplyListResponse response) {
                        mListView.getEmptyView().hide();
                        // A null response passes a null list to fillData.
                        List list = null;
                        if (response != null) {
                            list = response.getData();
                        }
                        mAdapter.fillData(type, list);

                    }

                    @Override
                    public void onError(HError error) {
                        mListView.getEmptyView().hide();
                        mAdapter.onLoadError(type);
                    }
                });

            }
        });

        mAdapter.setOnReplyListener(new ReplyListAdapter.OnReplyListener() {
            @Override
            public void onReply(Reply reply) {
                JLQDetailedInfoActivity.this.replyComment(reply);
            }
        });

        mAdapter.setOnItemClickListener(new ReplyListAdapter.OnItemClickListener() {
            @Override
            public void onClick() {
                // Tapping a reply item closes the keyboard if it is open.
                JLQDetailedInfoActivity.this.hideSoftInputIfOpend();
            }
        });
        // This starts the first page load, which calls the onLoad listener above.
        mAdapter.resetAndLoad();
    }

    /**
     * The praise icon follows detail.isPraise, so calling this again after a praise change redraws
     * the button.
     */
    private void updateBottomBarView() {
        if (detail == null) {
            bootomBar.setVisibility(View.INVISIBLE);
        } else {
            bootomBar.setVisibility(View.VISIBLE);
            if (detail != null && detail.isPraise) {
                praiseButton.setImageResource(R.drawable.hander);
            } else {
                praiseButton.setImageResource(R.drawable.no_hander);
            }
        }

    }

    /**
     * Report only acts once the post has loaded; while detail is null, tapping it leaves the sheet
     * open.
     */
    private void showActionSheet() {
        if (reportActionSheet == null) {
            View view = inflaterView(R.layout.dialog_jlq_report);
            reportActionSheet = ActionSheetHelper.createActionDialog(this, view);
            view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reportActionSheet.dismiss();
                }
            });
            view.findViewById(R.id.report_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (detail != null) {
                        JLQReportActivity.launchReportTopic(JLQDetailedInfoActivity.this, detail.id, detail.content);
                        reportActionSheet.dismiss();
                    }
                }
            });
        }
        reportActionSheet.show();
    }

    /**
     * Builds the post header and adds it to the list. The two count views are kept in fields so
     * that updateHeaderPraiseView can refresh them later without rebuilding the header.
     */
    public void initListHeader(final JLQContentData detail) {
        View view = View.inflate(this, R.layout.item_jlq_content_header, null);
        RemoteImageView mIcon = (RemoteImageView) view.findViewById(R.id.publisher_icon);
        TextView publisherName = (TextView) view.findViewById(R.id.publisher_name);
        TextView mContent = (TextView) view.findViewById(R.id.publish_content);
        LinearLayout mImageContainer = (LinearLayout) view.findViewById(R.id.image_container);
        TextView publishTime = (TextView) view.findViewById(R.id.publish_time);
        parseCount = (TextView) view.findViewById(R.id.praise_count);
        commentCount = (TextView) view.findViewById(R.id.comment_count);
        TextView mAddress = (TextView) view.findViewById(R.id.publish_address);
        TextView mHot = (TextView) view.findViewById(R.id.hot_mark);
        mListView.getLazyLoadListView().addHeaderView(view);
        mAddress.setText(detail.cityText);
        // Header taps reach onClick's last branch, which hides the keyboard.
        view.setOnClickListener(this);
        commentCount.setCompoundDrawables(null, null, null, null);
        parseCount.setCompoundDrawables(null, null, null, null);
        // TimeUtils reformats createTime from the full "yyyy-MM-dd HH:mm:ss" pattern to the
        // shorter "MM-dd HH:mm".
        publishTime.setText(TimeUtils.format(detail.createTime, "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        if (detail.user != null) {
            mIcon.setImageUri(detail.user.avatar, R.drawable.icon_avatar_empty);
            if (detail.user.isVip) {
                publisherName.setText(StringUtils.appendDrawableToText(detail.user.nickName, getResources().getDrawable(R.drawable.vip)));
            } else {
                publisherName.setText(detail.user.nickName);
            }
        }
        mContent.setText(StringUtils.getClickableHtml(this, detail.content));
        mContent.setMovementMethod(ContentTextView.LocalLinkMovementMethod.getInstance());
        if (detail.imgs != null && detail.imgs.length > 0) {
            mImageContainer.setVisibility(View.VISIBLE);
            {
                // Only as many images as the container has image slots are shown, and leftover
                // slots are hidden. For example, 3 slots and 5 images shows the first 3; 4 slots
                // and 2 images shows 2 and hides 2.
                final int maxLen = mImageContainer.getChildCount();
                int minLen = Math.min(detail.imgs.length, mImageContainer.getChildCount());
                for (int i = 0; i < maxLen; i++) {
                    ImageView iv = (ImageView) mImageContainer.getChildAt(i);
                    if (i < minLen) {
                        iv.setVisibility(View.VISIBLE);
                        ImageUtils.into(this, iv, detail.imgs[i]);
                        // x holds a copy of i because the listener can only capture an effectively
                        // final value. Each image opens the preview of the whole array at its own
                        // index.
                        final int x = i;
                        iv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhotoPreviewActivity.launch(JLQDetailedInfoActivity.this, detail.imgs, x);
                            }
                        });
                    } else {
                        iv.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            mImageContainer.setVisibility(View.GONE);
        }
        if (detail.isHot) {
            mHot.setVisibility(View.VISIBLE);
        } else {
            mHot.setVisibility(View.GONE);
        }
        updateHeaderPraiseView();


    }

    /**
     * If stats is null, both counts show 0.
     */
    private void updateHeaderPraiseView() {
        if (detail != null) {
            if (commentCount != null) {

                commentCount.setText(getString(R.string.comment_count, detail.stats == null ? 0 : detail.stats.commentQty));
            }
            if (parseCount != null)
                parseCount.setText(getString(R.string.praise_count, detail.stats == null ? 0 : detail.stats.praiseQty));
        }

    }

    @Subscribe
    public void onEventMainThread(SubjectEvent event) {
        // Only events of type 2 trigger a redraw. The redraw reads the praise flag and counts
        // again from detail.
        if (event.type == 2) {
            updateBottomBarView();
            updateHeaderPraiseView();

        }
    }

    /**
     * The new reply goes to the top of the list, and the list scrolls there so it is visible.
     */
    @Subscribe
    public void onEventMainThread(ReplyEvent data) {
        if (data != null) {
            Reply reply = (Reply) data.getData();
            mAdapter.add(0, reply);
            mAdapter.notifyDataSetChanged();
            mListView.getLazyLoadListView().setSelection(0);

        }
        updateHeaderPraiseView();

    }

    public static void launch(Context context, long id) {
        Intent intent = new Intent(context, JLQDetailedInfoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ID, id);
        context.startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // Ids are compared, not view objects. The praise button toggles based on the current
        // isPraise, and any other registered view, such as the header, just closes the keyboard.
        if (v.getId() == submitButton.getId()) {
            submit();
        } else if (v.getId() == praiseButton.getId()) {
            if (!detail.isPraise) {
                JLQManager.getDefault().praise(this, detail);
            } else {
                JLQManager.getDefault().unpraise(this, detail);
            }
        } else {
            hideSoftInputIfOpend();

        }
    }

    /**
     * Text that is empty after trimming shows a reminder and sends nothing. Otherwise replyTo
     * decides whether this is a reply to a reply or a comment on the post.
     */
    private void submit() {
        String replyContent = inputEdit.getText().toString().trim();
        if (replyContent.length() == 0) {
            ToastMaster.shortToast(R.string.reply_remind);
            return;
        }
        if (replyTo != null) {
            submitComment(replyTo, replyContent);
        } else {
            submitJLQ(replyTo, replyContent);
        }
    }

    /**
     * Sends the reply with the current user's display name and the current child's head URL, or
     * null when there is no child. On success the stored draft for the reply is removed, the reply
     * is recorded through JLQManager, and the input is cleared and the keyboard hidden.
     */
    private void submitComment(final Reply r, final String content) {

        User user = YeemiaoApp.getInstance().getUser_2();
        API.replyComment(this, content, r.subjectId, r.id, user.getDisplayName(),
                user.getCurrentChild() != null ? user.getCurrentChild().getHeadUrl() : null
                , new ResponseListener<ReplyCommentResponse>() {
                    @Override
                    public void onSuccess(ReplyCommentResponse response) {
                        ReplyCommentResponse data = response.getData();
                        //删除草稿
                        DraftManager.getDefault().delReplyCircleCmmDraft(r.id);
                        JLQManager.getDefault().addReply(r, data.id, content);
                        ToastMaster.shortToast(R.string.reply_success2);
                        inputEdit.setText("");
                        hideSoftInput();
                    }
                });
    }

    /**
     * Comments on the post by detailId; the r argument is not used here. On success it deletes the
     * draft by detailId, records the reply, clears the input and hides the keyboard.
     */
    private void submitJLQ(Reply r, final String content) {
        User user = YeemiaoApp.getInstance().getUser_2();
        API.commentInvitation(this, content, detailId, user.getDisplayName(),
                user.getCurrentChild() != null ? user.getCurrentChild().getHeadUrl() : null, new ResponseListener<ReplyCommentResponse>() {
                    @Override
                    public void onSuccess(ReplyCommentResponse response) {
                        DraftManager.getDefault().delReplyCircleDraft(detailId);
                        ReplyCommentResponse data = response.getData();
                        JLQManager.getDefault().addReply(detailId, data.id, content);
                        ToastMaster.shortToast(R.string.reply_success);
                        inputEdit.setText("");
                        hideSoftInput();
                    }
                });
    }


    private void hideSoftInputIfOpend() {
        if (softKeyboardLayout.isSoftInputOpen()) {
            hideSoftInput();
        }
    }

    /**
     * If the keyboard is already open, the text typed so far is saved under the old target before
     * replyTo changes. The new target's draft is then loaded, and the keyboard is opened only if
     * it is closed.
     */
    public void replyComment(Reply reply) {
        if (softKeyboardLayout.isSoftInputOpen()) {
            storeDraft();
        }
        replyTo = reply;
        showDraft();
        if (!softKeyboardLayout.isSoftInputOpen()) {
            ViewUtils.showSoftInputFormWindow(this, inputEdit);
        }
    }

    private void hideSoftInput() {
        ViewUtils.hideSoftInputFromWindow(this, inputEdit);
    }

    /**
     * replyTo is reset here, so the next text goes to the post again.
     */
    private void clearInputEdit() {
        inputEdit.setText("");
        inputEdit.setHint(R.string.reply_hint);
        inputEdit.clearFocus();
        replyTo = null;
    }

    /**
     * While typing, send replaces praise in the bottom bar, and the current target's draft is put
     * into the input.
     */
    @Override
    public void onSoftKeyboardOpen() {
        submitButton.setVisibility(View.VISIBLE);
        praiseButton.setVisibility(View.INVISIBLE);
        showDraft();
        inputEdit.requestFocus();
    }

    /**
     * storeDraft must run before clearInputEdit, because clearing empties the text and resets
     * replyTo, which would save the draft under the wrong key.
     */
    @Override
    public void onSoftKeyboardClose() {
        submitButton.setVisibility(View.INVISIBLE);
        praiseButton.setVisibility(View.VISIBLE);
        storeDraft();
        clearInputEdit();
    }


    /**
     * For a reply target with no draft, the input is cleared and the hint names the replied user.
     * For the post target, the text is replaced only when a draft exists. The cursor moves to the
     * end of any restored draft.
     */
    private void showDraft() {
        if (replyTo != null) {
            String draft = DraftManager.getDefault().getReplyCircleCmmDraft(replyTo.id);
            if (TextUtils.isEmpty(draft)) {
                inputEdit.setText("");
                inputEdit.setHint("回复" + replyTo.user.nickName + ":");
            } else {
                inputEdit.setText(draft);
                inputEdit.setSelection(draft.length());
            }
        } else {
            String draft = DraftManager.getDefault().getReplyCircleCmmDraft(detailId);
            if (!TextUtils.isEmpty(draft)) {
                inputEdit.setText(draft);
                inputEdit.setSelection(draft.length());
            }
        }

    }

    /**
     * Saves the trimmed text under the reply id when replying, or under detailId otherwise. Empty
     * text deletes that key's draft, so no blank drafts are kept.
     */
    private void storeDraft() {
        String content = inputEdit.getText().toString().trim();
        if (replyTo != null) {
            if (content.length() == 0) {
                DraftManager.getDefault().delReplyCircleCmmDraft(replyTo.id);
            } else {
                DraftManager.getDefault().addReplyCircleCmmDraft(replyTo.id, inputEdit.getText().toString().trim());
            }
        } else {
            if (content.length() == 0) {
                DraftManager.getDefault().delReplyCircleCmmDraft(detailId);
            } else {
                DraftManager.getDefault().addReplyCircleCmmDraft(detailId, inputEdit.getText().toString().trim());
            }
        }

    }


}
