/*
 * Shows one question with its paged replies and lets the user answer the question, or a single
 * reply, with text and an optional image. initViews reads questionId and an optional doctorId from
 * the intent and starts loadDetail. On success showQuestion builds a QuestionDetailAdapter with
 * the question as its header, and reply pages arrive through onPagerLoad. The keyboard's tag holds
 * the current target, a Reply or the question. onCommentClick sets it, and onShow, onSubmit,
 * onCancel and saveDraft branch on it to pick draft keys and the API call. replyUserId, filled
 * asynchronously from DoctorRepository, is compared with doctorId to decide who may reply.
 */
package com.evrodor.module.doctor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixlefen.EmojiKeyBoard;
import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.StringUtils;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.dialog.ActionBarHost;
import com.evrodor.common.widget.dialog.ActionSheetDialog;
import com.evrodor.common.widget.dialog.ActionSheets;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LoadType;
import com.evrodor.common.widget.list.PagerListener;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.api.ActivityApiCallback;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.ApiListener;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.GetQuestionDetailedResponse;
import com.evrodor.module.base.api.response.result.ResultReplyQuestion;
import com.evrodor.module.base.camera.BaseImageUploader;
import com.evrodor.module.base.camera.DraftManager;
import com.evrodor.module.base.camera.ImageUploader;
import com.evrodor.module.base.camera.ReactionBinder;
import com.evrodor.module.base.model.event.AppEvent;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.askdoctor.AskDoctorApi;
import com.evrodor.module.base.model.askdoctor.DoctorRepository;
import com.evrodor.module.base.model.askdoctor.ReplyHelper;
import com.evrodor.module.base.model.config.AppConfig;
import com.evrodor.module.base.model.share.AnalyticsTracker;
import com.evrodor.module.base.model.vo.QuesData;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.model.vo.Stats;
import com.evrodor.module.base.model.vo.User;
import com.evrodor.module.base.photopicker.PhotoItem;
import com.evrodor.module.base.photopicker.PhotoPreviewActivity;
import com.evrodor.module.base.ui.ArticleFeedAdapter;
import com.evrodor.module.base.ui.ReplyAdapter;
import com.evrodor.module.base.ui.ReplyDetailActivity;
import com.evrodor.module.doctor.reply.DoctorReplyFormatter;
import com.evrodor.module.doctor.reply.DoctorReplySpanHandler;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Description : 提问详情
 */
@Route(path = "/doctor/activity/question/detail")
public class QuestionDetailActivity extends ReplyDetailActivity implements PagerListener, ReplyAdapter.OnReplyActionListener, ReplyAdapter.OnCommentClickListener {

    /**
     * Id of the question shown; stays -1 when the intent lacks it, and initViews then finishes the
     * activity before any loading starts.
     */
    private long questionId;
    /**
     * Null until loadDetail succeeds; onSubmit returns early while it is null, but canReply and
     * showMoreMenu dereference it and so rely on showQuestion having run.
     */
    private QuesData question;
    /**
     * Replaced with a fresh instance on every showQuestion call; reply pages, header and scroll
     * lookups all go through the current instance.
     */
    private QuestionDetailAdapter adapter;
    /**
     * Created once; the null check in showQuestion keeps a second "more" button from being added
     * if the question is shown again.
     */
    private ActionBarHost.ButtonConfig moreAction;
    //跳转时指定的回复人id
    private long doctorId;

    //当前回复人的id
    private long replyUserId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, which is where the base activity's own setup happens before
        // this screen logs its view event.
        AnalyticsTracker.onEvent("e019");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with saveState in onStop, so whatever the keyboard held when the activity stopped
        // is put back when it resumes.
        keyBoard.restoreState();
    }

    @Override
    protected void onStop() {
        super.onStop();
        keyBoard.saveState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ReplyHelper is reached through getInstance, so its cache would outlive this screen
        // unless cleared here.
        ReplyHelper.getInstance().clearCache();
    }

    @Override
    public void onBackPressed() {
        // Only the back key reaches this cleanup; leaving through finish(), for example after
        // deleting the question, keeps the drafts stored under key 18.
        super.onBackPressed();
        // 清除图片草稿
        DraftManager.deleteDrafts(18);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.ct;
    }

    @Override
    protected void initViews() {
        super.initViews();
        Intent intent = getIntent();
        // -1 means no doctor was chosen: API calls then receive null instead of an id, and
        // canReply and isCurrentDoctor treat -1 as "any replier allowed".
        doctorId = intent.getLongExtra("doctorId", -1);
        questionId = intent.getLongExtra("questionId", -1);
        if (questionId == -1) {
            finish();
            // The return matters: without it the title, tracking and detail request would still
            // run on a finishing activity.
            return;
        }
        setTitle(R.string.bz);
        trackEvent("askd_question_v", questionId, null);
        // Hidden until showQuestion knows the question and can ask canReply whether this user may
        // reply.
        keyBoard.setVisibility(View.GONE);

        loadDetail(questionId);
        keyBoard.setHint(R.string.nt);
        keyBoard.setPhotoBtnVisibility(true);
        keyBoard.setOnPhotoClickListener(new EmojiKeyBoard.PhotoClickListener() {
            @Override
            public void onPhotoClick(String path) {
                if (path != null) {
                    ArrayList<String> urls = new ArrayList<>();
                    urls.add(path);
                    PhotoPreviewActivity.startPreview(QuestionDetailActivity.this, urls, 0);
                }
            }
        });
        // The callback fills replyUserId asynchronously; until it fires the field stays 0, so
        // canReply, isCurrentDoctor and isOtherDoctorReplying all take their "no replier" paths.
        DoctorRepository.getInstance().syncCurrentDoctor(new DoctorRepository.DoctorInfoCallback() {
            @Override
            public void onDoctorInfo(long doctorId, String doctorName, String doctorImage) {
                replyUserId = doctorId;
            }
        });
        keyBoard.setCommentConfig(AppConfig.getInstance().isAskDoctorCommentOpen());
    }

    private void loadDetail(final long questionId) {
        // The empty layout stands in for the list while the detail request is in flight;
        // onPagerLoad hides it once replies load or fail.
        replyList.getEmptyView().showEmptyLayout();
        // doctorId -1 is sent as null so the server receives no doctor filter.
        AskDoctorApi.getQuestionDetail(this, questionId, doctorId != -1 ? doctorId : null, new ApiListener<GetQuestionDetailedResponse>() {
            @Override
            public void onSuccess(GetQuestionDetailedResponse data) {
                handleDetail(data);
            }

            public void handleDetail(GetQuestionDetailedResponse data) {
                // Three outcomes: a missing question shows the server's errorMsg as an empty
                // state, a response without data shows a generic error string, and only real data
                // reaches showQuestion.
                if (data.isQuestionNotExist()) {
                    replyList.getEmptyView().setEmptyStatus(data.errorMsg);
                } else {
                    if (data.getData() != null) {
                        showQuestion(data.getData());
                    } else {
                        replyList.getEmptyView().setErrorStatus(getResources().getString(R.string.oi));
                    }
                }
            }


            @Override
            public void onError(ApiException exception) {
                // Network or server failures leave the list on the error state with the
                // exception's detail text; nothing is retried here.
                replyList.getEmptyView().setErrorStatus(exception.getDetail());
            }
        });
    }


    private void showQuestion(QuesData question) {
        // Stored before canReply runs, since canReply reads question.user and
        // question.firstReplyTime.
        this.question = question;
        if (canReply()) {
            keyBoard.setVisibility(View.VISIBLE);
        } else {
            keyBoard.setVisibility(View.GONE);
        }
        // Each call builds a new adapter, so a second showQuestion drops the replies already paged
        // in and starts again from the header.
        setupAdapter();

        if (question.user != null) {
            // Only the asker gets the "more" button and the R.id.agh view; other users never see
            // either, because nothing here hides them again.
            if (question.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
                if (moreAction == null) {
                    moreAction = new ActionBarHost.ButtonConfig(R.drawable.lx, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showMoreMenu();
                        }
                    });
                    addButton(moreAction);
                }
                findViewById(R.id.agh).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 判断能否回复问题
     *
     * @return true / false
     */
    private boolean canReply() {
        // Example: with replyUserId 0, the asker viewing a question whose firstReplyTime was 25
        // hours ago gets 90,000,000 ms elapsed, which exceeds 86,400,000, so canReply becomes
        // false unless the user type is 1. With replyUserId 42 and doctorId -1 the result is true
        // for anyone.
        boolean canReply;
        //没有回复人id时，只有提问者本人可以回复
        if (replyUserId <= 0) {
            canReply = question.user != null && AccountManager.getInstance().getUser().getUserId().equals(question.user.id);
            if (!TextUtils.isEmpty(question.firstReplyTime)) {
                // The pattern takes single-digit months and days, such as "2023-3-5 08:10:00".
                Date replyDate = DateUtils2.parseDate(question.firstReplyTime, "yyyy-M-d HH:mm:ss");
                // 24 * 60 * 60 * 1000 is 86,400,000, which still fits in int before it is widened
                // for the long subtraction.
                if ((System.currentTimeMillis() - replyDate.getTime()) > 24 * 60 * 60 * 1000) {
                    //大于24小时不可以回复，管理员除外
                    canReply = false;
                }
            }
        } else {
            //未指定doctorId或当前回复人就是指定的医生时可以回复
            canReply = replyUserId == doctorId || doctorId == -1;
        }
        //管理员可以回复
        boolean manager = AccountManager.getInstance().getUser().getUserType() == 1;
        // Checked last so a user of type 1 overrides both branches above, including the 24-hour
        // limit.
        if (manager) {
            return true;
        }
        return canReply;
    }

    private void showMoreMenu() {
        // Item ids drive the click handler: only id 0 (delete) does anything, and the cancel item
        // (id 1) just lets the sheet close.
        final List<ActionSheetDialog.Item> items = new ArrayList<>();
        // The same ownership test as in showQuestion; it is repeated here, so a non-owner who
        // somehow opens the sheet gets only "cancel".
        if (question.user != null && question.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
            items.add(ActionSheetDialog.Item.create(0, "删除", getResources().getColor(R.color.e3)));
        }
        items.add(ActionSheetDialog.Item.create(1, "取消", getResources().getColor(R.color.e6)));
        ActionSheetDialog dialog = ActionSheets.showItems(this, items, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog menu, ActionSheetDialog.Item item, int position) {
                if (item.id == 0) {
                    IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(QuestionDetailActivity.this).setText("提问删除后将不可恢复,\n确定删除吗？")
                            .setConfirmText("删除").setConfirmStyle(R.style.g4).setCancelText("取消")
                            .setCallback(new DialogListener.DialogCallback() {

                                @Override
                                public boolean onConfirm() {
                                    // Deletion runs only after the user confirms in the second
                                    // dialog; the sheet itself never deletes.
                                    deleteQuestion(question.id);
                                    return super.onConfirm();
                                }
                            }).build();
                    dialog.show();
                }
            }
        });
        dialog.show();
    }

    private void deleteReply(final Reply reply) {
        // Only a server-confirmed success removes the reply from the list; a response that is not
        // successful leaves the list unchanged.
        AskDoctorApi.deleteReply(this, reply.id, new ApiListener<ApiResponse<Void>>() {
            @Override
            public void onSuccess(ApiResponse<Void> data) {
                handleResponse(data);
            }

            public void handleResponse(ApiResponse<Void> response) {
                if (response.isSuccessful()) {
                    // 删除成功
                    removeReplyLocally(reply);
                }
            }

            @Override
            public void onError(ApiException exception) {
                // Failures go to ApiListener's default error handling, and the reply stays in the
                // list.
                super.onError(exception);
            }
        });
    }

    private void removeReplyLocally(Reply reply) {
        if (reply != null) {
            // The cached reply count is reduced only after the server confirms the delete, and
            // only when the question has stats.
            if (this.question.stats != null) {
                this.question.stats.replyQty--;
            }
            // The adapter removes the reply from its rows; the count decrement above only touches
            // the cached question stats.
            adapter.removeComment(reply);
        }
    }

    private void deleteQuestion(long questionId) {
        // On success an AppEvent with code 8003 is posted on the default EventBus for any
        // subscriber, and then this screen closes.
        AskDoctorApi.deleteQuestion(this, questionId, new ApiListener<ApiResponse<Void>>() {
            @Override
            public void onSuccess(ApiResponse<Void> data) {
                handleResponse(data);
            }

            public void handleResponse(ApiResponse<Void> response) {
                if (response.isSuccessful()) {
                    // 删除成功
                    EventBus.getDefault().post(new AppEvent(8003));
                    // Finishing goes through finish(), not onBackPressed, so the draft cleanup
                    // there does not run.
                    QuestionDetailActivity.this.finish();
                } // end if
            } //end handleResponse

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
            }

        });
    }

    private void setupAdapter() {
        adapter = new QuestionDetailAdapter();
        // A null second argument is passed with the new adapter; the list's empty view is then
        // driven by loadDetail and onPagerLoad.
        replyList.setAdapterWithEmpty(adapter, null);
        // The header must be set before refresh so the first bind shows the question through
        // bindHeader.
        adapter.setHeader(question);
        // Listeners are attached before refresh() so any page load or click it starts already
        // reaches this activity.
        adapter.setPagerListener(this);
        adapter.setCommentListener(this);
        adapter.setReplyActionListener(this);
        adapter.refresh();
    }


    @Override
    public void onReplyAction(final Reply reply) {
        // 判断是否显示操作框
        final List<ActionSheetDialog.Item> items = new ArrayList<>();
        // The delete item (id 0) appears only on the current user's own replies; the cancel item
        // (id 2) has no handler and just closes the sheet.
        if (reply.user != null && reply.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
            items.add(ActionSheetDialog.Item.create(0, "删除", getResources().getColor(R.color.e3)));
        }
        items.add(ActionSheetDialog.Item.create(2, "取消", getResources().getColor(R.color.e6)));
        ActionSheetDialog dialog = ActionSheets.showItems(this, items, new ActionSheetDialog.OnItemClickListener() {
            @Override
            public void onItemClick(ActionSheetDialog menu, ActionSheetDialog.Item item, int position) {
                if (item.id == 0) {
                    // Two steps are needed: the sheet choice opens a confirm dialog, and only its
                    // confirm button calls deleteReply.
                    IconTextDialog dialog = new IconTextDialog.ConfirmDialogBuilder(QuestionDetailActivity.this).setTextRes(R.string.ev).setConfirmText(R.string.es).setConfirmStyle(R.style.g4)
                            .setCancelText(R.string.dk).setCallback(new DialogListener.DialogCallback() {

                                @Override
                                public boolean onConfirm() {
                                    deleteReply(reply);
                                    return super.onConfirm();
                                }
                            }).build();
                    dialog.show();
                }
            }
        });
        dialog.show();
    }


    @Override
    public void onCommentClick(Reply reply) {
        // The checks run in order (comments enabled, phone bound, reply permission), and each
        // failing one returns before the keyboard's target changes.
        if (!AppConfig.getInstance().isAskDoctorCommentOpen()) {
            ToastUtils.showToast(R.string.e6);
            return;
        }
        if (!User.checkUserPhone(this)) {
            return;
        }
        if (!canReply()) {
            //回复权限判断
            if (replyUserId > 0) {
                ToastUtils.showToast("只有当前医生可以回复哦");
            } else {
                if (question.user == null || !AccountManager.getInstance().getUser().getUserId().equals(question.user.id)) {
                    ToastUtils.showToast("只有当前提问者可以回复哦");
                } else {
                    ToastUtils.showToast("只有24小时以内才可以追问哦");
                }
            }
            return;
        }
        if (keyBoard.isShowing() && keyBoard.getTag() != null) {
            // Tapping the same target twice toggles the keyboard: for example, with the tag
            // already set to reply A, tapping A again hides it, while tapping reply B or the
            // question falls through and retargets. The comparison is by reference.
            if (reply != null ? keyBoard.getTag() == reply : keyBoard.getTag() == question) {
                keyBoard.hideEmojiBoard();
                return;
            }
        }

        if (reply != null) {
            // A null reply means the tap was on the question itself, so the question object
            // becomes the target.
            keyBoard.setTag(reply);
        } else {
            keyBoard.setTag(question);
        }

        // The tag is set before resetState so later keyboard callbacks such as onShow and onSubmit
        // read the new target.
        keyBoard.resetState();
    }


    @Override
    public void onPagerLoad(final LoadType loadType, int page, int pagerSize) {
        // Pages are requested with the same doctor filter as the detail call, -1 again becoming
        // null.
        AskDoctorApi.getReplies(this, questionId, doctorId != -1 ? doctorId : null, page, pagerSize, new TypedApiCallback<List<Reply>>() {
            @Override
            public void onSuccess(ApiResponse<List<Reply>> data) {
                handleResponse(data);
            }

            public void handleResponse(ApiResponse<List<Reply>> response) {
                // The adapter gets the load type as well, so it can tell a refresh from a
                // next-page load when adding the rows.
                adapter.loadData(loadType, response.getData());
                replyList.getEmptyView().hide();
            } // end handleResponse

            @Override
            public void onError(ApiException exception) {
                // The error detail is handed to the adapter for its own error row, and the empty
                // view is hidden in both outcomes so the list shows through.
                adapter.onLoadError(loadType, exception.getDetail());
                replyList.getEmptyView().hide();

            } // end onError

        });
    }


    @Override
    public void onPhotoSelect() {
        // Logs the photo-button tap and sets pick type 1; the picked image comes back through
        // onPhotosPicked.
        Analytics.trackEventWithTwoValues("askd_question_commentpic_c", questionId, null);
        setPickType(1);
    }

    @Override
    public void onShow() {
        // Each time the keyboard opens, the hint, text and image are reloaded from the drafts of
        // the current target.
        setupCommentInput();
    }

    @Override
    public void onSubmit(final String content, final String imgPath) {
        // Guards against a submit before loadDetail has filled the question, since both submit
        // paths read question.
        if (question == null) {
            return;
        }
        Analytics.onEvent("doctor_comment_click");
        // Only a Reply tag takes the reply-to-reply path; a question tag or a null tag both fall
        // to the question branch.
        if (keyBoard.getTag() instanceof Reply) {
            final Reply reply = (Reply) keyBoard.getTag();
            // Blocked when a doctor was chosen and the synced replier is a different doctor; for
            // example doctorId 7 and replyUserId 42.
            if (isOtherDoctorReplying()) {
                ToastUtils.showToast(R.string.j4);
            } else {
                if (imgPath != null) {
                    showLoading();
                    // The image is uploaded first, and the reply is sent only from the upload's
                    // success callback using the returned URL list; a failed upload drops the
                    // submit after a toast.
                    ImageUploader.upload(imgPath, "askdoctor", new BaseImageUploader.UploadCallback() {
                        @Override
                        public void onSuccess2(String url, List<String> list) {
                            //发送回复请求
                            submitReply(list, content, reply);
                        }

                        @Override
                        public void onFailure(String e) {
                            ToastUtils.showToast("上传图片失败");
                            hideLoading();
                        }

                    });
                } else {
                    // Without an image the request goes out at once with a null URL list.
                    submitReply((List<String>) null, content, reply);
                }
            }
        } else {
            //回复提问
            if (isOtherDoctorReplying()) {
                ToastUtils.showToast(R.string.j4);
            } else {
                if (imgPath != null) {
                    showLoading();
                    ImageUploader.upload(imgPath, "askdoctor", new BaseImageUploader.UploadCallback() {
                        @Override
                        public void onSuccess2(String url, List<String> list) {
                            //发送评论请求
                            submitComment(list, content);
                        }

                        @Override
                        public void onFailure(String message) {
                            ToastUtils.showToast("上传图片失败");
                            hideLoading();
                        }

                    });
                } else {
                    submitComment((List<String>) null, content);
                }
            }
        }
        // Runs straight away, without waiting for the upload or request, so the keyboard closes
        // whatever the outcome.
        keyBoard.hideEmojiBoard();
    } //end onSubmit

    /**
     * 发起回复
     *
     * @param content   回复的内容
     * @param replyItem 回复的对象
     */
    private void submitReply(List<String> imgUrls, final String content, final Reply replyItem) {
        // Sends a reply to replyItem with user type 2 and the user's display name and avatar. On
        // success it syncs the doctor again before building the local row, so isCurrentDoctor sees
        // a fresh replyUserId. Drafts are keyed by the reply's id under keys 11 and 18, unlike the
        // question's keys 10 and 18.
        int userType;
        String nickName;
        String iconUrl;
        final User user = AccountManager.getInstance().getUser();
        userType = Integer.valueOf(2);
        nickName = user.getDisplayName();
        iconUrl = user.getDisplayAvatar();
        showLoading();
        AskDoctorApi.replyToQuestion(this, imgUrls, questionId, replyItem.id, userType, content, nickName, iconUrl, new ActivityApiCallback(this) {
            @Override
            public void onSuccess(Object data) {
                handleResponse((ApiResponse<ResultReplyQuestion>) data);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                // The loading indicator shown before the request is hidden on errors here, and on
                // success only inside the doctor callback.
                hideLoading();
            }

            public void handleResponse(ApiResponse<ResultReplyQuestion> response) {
                DoctorRepository.getInstance().syncCurrentDoctor(new DoctorRepository.DoctorInfoCallback() {
                    @Override
                    public void onDoctorInfo(long doctorId, String doctorName, String doctorImage) {
                        replyUserId = doctorId;
                        hideLoading();
                        DraftManager.deleteDraftForId(11, replyItem.id);
                        DraftManager.deleteDraftForId(18, replyItem.id);
                        // The local Reply is built from the server-assigned id and the submitted
                        // text, not fetched again, so the list updates without reloading a page.
                        Reply replyNew = ReplyHelper.getInstance().addReplyToReply(question, replyItem, response.getData().id, content);
                        // When the user replies as the current doctor, the new row takes the
                        // doctor's name and avatar and user type 2 instead of the account's
                        // display values.
                        if (isCurrentDoctor()) {
                            replyNew.user.type = 2;
                            replyNew.user.name = doctorName;
                            replyNew.user.avatar = doctorImage;
                        }
                        // Image URLs come from the server response, not from the upload result
                        // that was sent.
                        replyNew.imgUrls = response.getData().imgUrls;
                        addReplyAndScroll(replyNew);
                    }
                });

            }
        }, false);
    }

    /**
     * Same flow as submitReply but aimed at the question: no parent reply id is sent, the user
     * type is 1, and drafts are cleared under keys 10 and 18 keyed by questionId.
     */
    private void submitComment(List<String> imgUrls, final String replyContent) {
        int userType;
        String nickName;
        String iconUrl;
        final User user = AccountManager.getInstance().getUser();
        userType = Integer.valueOf(1);
        nickName = user.getDisplayName();
        iconUrl = user.getDisplayAvatar();
        showLoading();
        AskDoctorApi.replyToQuestion(this, imgUrls, questionId, null, userType, replyContent, nickName, iconUrl, new ActivityApiCallback(this) {
            @Override
            public void onSuccess(Object data) {
                handleResponse((ApiResponse<ResultReplyQuestion>) data);
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                hideLoading();
            }

            public void handleResponse(ApiResponse<ResultReplyQuestion> response) {
                DoctorRepository.getInstance().syncCurrentDoctor(new DoctorRepository.DoctorInfoCallback() {
                    @Override
                    public void onDoctorInfo(long doctorId, String doctorName, String doctorImage) {
                        replyUserId = doctorId;
                        hideLoading();
                        DraftManager.deleteDraftForId(10, questionId);
                        DraftManager.deleteDraftForId(18, questionId);

                        // Unlike submitReply, this builds a top-level reply on the question
                        // through ReplyHelper.addReply.
                        Reply replyNew = ReplyHelper.getInstance().addReply(question, response.getData().id, replyContent);

                        if (isCurrentDoctor()) {
                            replyNew.user.type = 2;
                            replyNew.user.name = doctorName;
                            replyNew.user.avatar = doctorImage;
                        }
                        replyNew.imgUrls = response.getData().imgUrls;
                        addReplyAndScroll(replyNew);
                    }
                });

            }
        }, false);
    }

    private boolean isCurrentDoctor() {
        // && binds tighter than ||, so this is true when both ids are positive and equal, or when
        // replyUserId is positive and no doctor was chosen. For example doctorId 42 and
        // replyUserId 42 give true, doctorId -1 and replyUserId 42 give true, and replyUserId 0
        // always gives false.
        return doctorId > 0 && replyUserId > 0 && replyUserId == doctorId || replyUserId > 0 && doctorId == -1;
    }

    private boolean isOtherDoctorReplying() {
        // The negative counterpart for a chosen doctor: true only when a doctor was chosen and a
        // different replier has been synced.
        return doctorId > 0 && replyUserId > 0 && replyUserId != doctorId;
    }

    private void addReplyAndScroll(Reply replyNew) {
        // A full refresh is used because the new reply was added to the adapter's data outside any
        // position-specific notify.
        adapter.notifyDataSetChanged();
        // The scroll runs only once all pages are loaded and the lookup returns something other
        // than -1; it is posted with a 100 ms delay instead of running at once.
        if (adapter.isNoMore()) {
            final int index = adapter.getIconResId(replyNew);
            if (index != -1) {
                postRunnableDelayed(new Runnable() {
                    @Override
                    public void run() {
                        replyList.scrollToPosition(index);
                    }
                }, 100);
            }
        }
        // The success toast is shown whether or not the list scrolls.
        ToastUtils.showToast(R.string.nu);
    }

    @Override
    public void onCancel(String content, String choseImg) {
        keyBoard.setHint(R.string.nt);
        // The draft is saved before the tag is cleared, because saveDraft reads the tag to choose
        // the reply or question keys; reversing the two would file a reply draft under the
        // question.
        saveDraft(content, choseImg);
        keyBoard.setTag(null);
    }

    @Override
    public void onPhotosPicked(int type, ArrayList<PhotoItem> items) {
        super.onPhotosPicked(type, items);
        if (items != null && !items.isEmpty()) {
            // Only the first picked photo is used; an empty or null list leaves the chosen image
            // as it was.
            keyBoard.setChooseImage(items.get(0).path);
        }
    }

    private void setupCommentInput() {
        if (keyBoard.getTag() instanceof Reply) {
            Reply replyItem = (Reply) keyBoard.getTag();
            // Reply targets restore from key 11 plus key 18 keyed by the reply id; the question
            // target uses key 10 plus key 18 keyed by questionId, matching saveDraft and the
            // submit cleanups.
            Analytics.trackEventWithValue("askd_question_commentreply_c", questionId);
            // The hint names the user being replied to, or no one when the reply has no user.
            keyBoard.setHint(String.format("回复%s:", replyItem.user != null ? replyItem.user.name : ""));
            keyBoard.setText(DraftManager.getDraftContent(11, replyItem.id));
            keyBoard.setChooseImage(DraftManager.getDraftContent(18, replyItem.id));
        } else {
            Analytics.trackEventWithValue("askd_question_comment_c", questionId);
            keyBoard.setHint(R.string.nt);
            keyBoard.setText(DraftManager.getDraftContent(10, questionId));
            keyBoard.setChooseImage(DraftManager.getDraftContent(18, questionId));
        }
    }

    private void saveDraft(String contentTxt, String imgPath) {
        // Uses the same keys as setupCommentInput, and a null tag counts as the question, so text
        // typed with no target lands in the question's draft.
        if (null != keyBoard) {
            if (keyBoard.getTag() != null && keyBoard.getTag() instanceof Reply) {
                Reply replyItem = (Reply) keyBoard.getTag();
                DraftManager.saveDraftForId(11, replyItem.id, contentTxt);
                DraftManager.saveDraftForId(18, replyItem.id, imgPath);
            } else {
                DraftManager.saveDraftForId(10, questionId, contentTxt);
                DraftManager.saveDraftForId(18, questionId, imgPath);
            }
        }
    }


    /**
     * Adapter whose header is the QuesData question and whose rows are replies. It overrides
     * header binding, the praise button, reply styling and doctor profile links; user types 1 and
     * 2 get the badge icon, and only type 2 opens a doctor page.
     */
    public static class QuestionDetailAdapter extends ArticleFeedAdapter {

        /**
         * Set after a successful like and cleared by the next bindQuestion, so the praise
         * animation plays on exactly one bind.
         */
        boolean praiseAnimate = false;

        @Override
        public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
            // Every non-header row is created through createContentViewHolder, so the praise click
            // handler below is attached to each of them.
            return createContentViewHolder(parent);
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder, Object header) {
            bindQuestion((ArticleFeedAdapter.ArticleViewHolder) holder, (QuesData) header);
        }

        @Override
        public int getExtraResId(Reply entry) {
            // Reads feedUser, while getIconResId reads user; both map types 1 and 2 to 1 and
            // anything else, including null, to -1.
            boolean isDoctor = entry.feedUser != null && (entry.feedUser.type == 1 || entry.feedUser.type == 2);
            return ReactionBinder.iconResource(isDoctor ? 1 : -1, 2, false);
        }

        @Override
        public int getIconResId(Reply entry) {
            boolean isDoctor = entry.user != null && (entry.user.type == 1 || entry.user.type == 2);
            return ReactionBinder.iconResource(isDoctor ? 1 : -1, 2, false);
        }

        @Override
        public ArticleFeedAdapter.ArticleViewHolder createContentViewHolder(ViewGroup parent) {
            ArticleFeedAdapter.ArticleViewHolder holder = super.createContentViewHolder(parent);
            // Already praised shows a toast and sends nothing; otherwise the tap is logged, the
            // phone check may stop it, and only then is the like sent.
            holder.praiseView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (((QuesData) header).isPraise) {
                        ToastUtils.showToast(R.string.j5);
                    } else {
                        Analytics.trackEventWithValue("askd_question_thumb_c", ((QuesData) header).id);
                        if (!User.checkUserPhone(v.getContext())) {
                            return;
                        }
                        AskDoctorApi.likeQuestion(((QuesData) header).id, new ActivityApiCallback((Activity) v.getContext()) {
                            @Override
                            public void onSuccess(Object data) {
                                handleResponse((ApiResponse<Integer>) data);
                            }

                            //点赞成功
                            public void handleResponse(ApiResponse<Integer> response) {
                                if (header != null) {
                                    // Stats is created on demand so a question without stats still
                                    // counts its first like.
                                    if (((QuesData) header).stats == null) {
                                        ((QuesData) header).stats = new Stats();
                                    }
                                    ((QuesData) header).stats.praiseQty++;
                                }
                                ((QuesData) header).isPraise = true;
                                ToastUtils.showToast(R.string.j6);
                                praiseAnimate = true;
                                // A full refresh rebinds the header, and that bind reads
                                // praiseAnimate to play the animation.
                                QuestionDetailAdapter.this.notifyDataSetChanged();

                            } // end handleResponse
                        });

                    }
                }
            });
            return holder;
        }

        /**
         * Header binding. The text gets a child description prefix when present: for example
         * childDesc "3 months" and content "cough" become "(3 months)  cough", with two spaces.
         * The image grid shows only for a non-empty list.
         */
        public void bindQuestion(ArticleViewHolder holder, QuesData entry) {
            holder.tagView.setVisibility(View.GONE);
            holder.commentCount.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(this);

            holder.publishTime.setText(DateUtils2.formatDateMinute(entry.createTime));

            if (entry.user != null) {
                holder.authorName.setText(entry.user.name);
                holder.avatar.loadUrl(entry.user.avatar, R.drawable.s7);
                // Types 1 and 2 set the same drawable; any other type leaves the badge as the
                // recycled holder last had it.
                if (entry.user.type == 1) {
                    holder.badgeIcon.setImageDrawable(holder.badgeIcon.getResources().getDrawable(R.drawable.m1));
                } else if (entry.user.type == 2) {
                    holder.badgeIcon.setImageDrawable(holder.badgeIcon.getResources().getDrawable(R.drawable.m1));
                }
            }
            holder.titleText.setVisibility(View.GONE);
            if (StringUtils.isEmpty(entry.childDesc)) {
                holder.contentText.setMText(entry.content);
            } else {
                holder.contentText.setMText(String.format("(%1$s)  %2$s", entry.childDesc, entry.content));
            }


            // 绑定图片
            if (entry.imgUrls != null && entry.imgUrls.size() > 0) {
                holder.imageGrid.setVisibility(View.VISIBLE);
                holder.imageGrid.setDateSource(entry.imgUrls);
            } else {
                holder.imageGrid.setVisibility(View.GONE);
            }
            holder.shareCount.setVisibility(View.GONE);

            // A null stats counts as zero likes, so the header never dereferences missing stats.
            int praiseQty = entry.stats == null ? 0 : entry.stats.praiseQty;
            ReactionBinder.bindPraise(holder.praiseView, entry.isPraise, praiseQty, praiseAnimate);
            // Reset right after use so later rebinds, such as scrolling, do not replay the
            // animation.
            praiseAnimate = false;
            holder.likeCount.setVisibility(View.GONE);
        }

        @Override
        public void openUserProfile(View v, Reply.User user) {
            // Only type 2 users open a profile; other users and null do nothing.
            if (user != null && user.type == 2) {
                DoctorDetailActivity.openDoctor((Activity) v.getContext(), user.id);
            }
        }

        @Override
        public RecyclerView.ViewHolder createCommentViewHolder(ViewGroup parent) {
            ReplyAdapter.ReplyViewHolder replyViewHolder = (ReplyAdapter.ReplyViewHolder) super.createCommentViewHolder(parent);
            // Each reply holder gets its own formatter and span click handler, built with the
            // parent's context.
            replyViewHolder.contentView.setDisplayHelper(new DoctorReplyFormatter(parent.getContext()));
            replyViewHolder.contentView.setClickSpanListener(new DoctorReplySpanHandler(parent.getContext()));
            return replyViewHolder;
        }

        @Override
        protected void bindReplyViewHolder(ReplyAdapter.ReplyViewHolder holder, Reply entry, boolean isCard) {
            // The base binding runs first, and the lines below override its name, icon and click
            // setup.
            super.bindReplyViewHolder(holder, entry, isCard);
            // Types 1 and 2 get the badge icon and their name; only type 2 makes the name
            // clickable, storing the user id as the tag that onClick reads back.
            if (entry.user != null && (entry.user.type == 1 || entry.user.type == 2)) {
                holder.nickNameView.setText(entry.user.name);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageDrawable(holder.iconView.getResources().getDrawable(R.drawable.m1));
                if (entry.user.type == 2) {
                    holder.nickNameView.setTag(entry.user.id);
                    holder.nickNameView.setOnClickListener(this);
                } else {
                    holder.nickNameView.setOnClickListener(null);
                }
            } else {
                holder.iconView.setVisibility(View.GONE);
                // This branch is also taken when entry.user is null, which shows no name.
                holder.nickNameView.setText(entry.user != null ? entry.user.name : null);
                holder.nickNameView.setOnClickListener(null);
            }
            // Comment counts and city are never shown on this screen, whatever the base class set.
            holder.commentCountView.setVisibility(View.INVISIBLE);
            holder.cityView.setVisibility(View.GONE);
            //删除
            if (entry.user == null || !entry.user.id.equals(AccountManager.getInstance().getUser().getUserId())) {
                holder.replyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Views with id R.id.jh carry a Long user id in their tag and open that doctor; every
            // other click falls back to the base adapter.
            if (v.getId() == R.id.jh) {
                DoctorDetailActivity.openDoctor((Activity) v.getContext(), ((Long) v.getTag()).longValue());
            } else {
                super.onClick(v);
            }

        }
    }
}
