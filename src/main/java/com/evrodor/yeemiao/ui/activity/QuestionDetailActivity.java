/*
 * Shows one question with its replies: the question is drawn as a list header, and replies are
 * paged into the list below it. onCreate reads the signed-in doctor id from the "DOCTOR"
 * preferences, and reads the viewed doctor id, the title and either a question id or a serialized
 * question from the intent; it finishes when neither is present. loadContentData fetches the
 * question, with any passed copy kept as a fallback on error, then initListHeader builds the
 * header and initDataInfo wires the paging adapter. Taps on the header's reply button and on reply
 * rows open reply dialogs, whose shared listener bumps the comment count; praising bumps the
 * praise count.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import com.evrodor.photopicker.PhotoPreviewActivity;
import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.SP;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AskQuestionDetailedResponse;
import com.evrodor.yeemiao.model.api.response.GetQuestionDetailedResponse;
import com.evrodor.yeemiao.model.api.response.IsLickResponse;
import com.evrodor.yeemiao.model.api.response.ReplyInvitationResponse;
import com.evrodor.yeemiao.ui.adapter.AskQuestionDetailedAdapter;
import com.evrodor.yeemiao.util.ImageUtils;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.TimeUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.vo.Page;
import com.evrodor.yeemiao.vo.QuesContentData;
import com.evrodor.yeemiao.widget.QuickAction;
import com.evrodor.yeemiao.widget.QuickActionBar;
import com.evrodor.yeemiao.widget.QuickActionWidget;
import com.evrodor.yeemiao.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.dialog.AskDocReplyDialog;
import com.evrodor.yeemiao.widget.list.PtrLazyListView;
import com.evrodor.yeemiao.widget.list.PtrLazyLoadAdapter;
import com.evrodor.yeemiao.widget.text.ContentTextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class QuestionDetailActivity extends ActionBarActivity {

    /**
     * Intent extra keys: launch writes them and initUI reads them back.
     */
    public static final String QUES_DATA = "doctor_question_list";
    public static final String DOCTOR_ID = "doctor_id";
    public static final String TITLE = "title";
    public static final String QUES_ID = "question_id";

    /**
     * Preferences key under which the signed-in doctor's id is stored.
     */
    private final String GET_DOCTOR_ID = "doctorId";
    /**
     * Signed-in doctor id from preferences, -1 when none is stored. When both this and doctorId
     * are set and they differ, replying is refused with a toast.
     */
    private long getDoctorId;
    /**
     * Doctor id from the intent, -1 when absent. When set, it goes with the detail and reply-list
     * requests; otherwise null is sent.
     */
    private long doctorId;
    /**
     * The question shown. It comes from the intent's serialized copy when one is given, and is
     * replaced by the fetched question on success.
     */
    private QuesContentData detail;
    /**
     * Created in initDataInfo once the question has loaded.
     */
    private AskQuestionDetailedAdapter mAdapter;

    //view
    @BindView(R.id.ptr_lazy_list)
    PtrLazyListView mListView;
    /**
     * Header views kept as fields so the reply and praise callbacks can update their counts in
     * place.
     */
    private TextView mPraise;
    private TextView mComment;
    private ImageView mReply;

    /**
     * Filled by ButterKnife.bind from the white color resource.
     */
    @BindColor(R.color.white)
    int whiteColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initUI must run first because it binds mListView, which initEvent uses.
        initUI();
        initEvent();
    }


    private void initUI() {
        setContentView(R.layout.ptr_lazy_listview_layout);
        // Binding fills mListView and whiteColor, so it has to precede their use on the next line.
        ButterKnife.bind(this);
        mListView.setBackgroundColor(whiteColor);
        mListView.setVisibility(View.VISIBLE);
        //retrieve sp data
        SP mSP = new SP("DOCTOR");
        getDoctorId = mSP.getLong(GET_DOCTOR_ID, -1);
        //retrieve from the intent passed by the other activity
        Intent intent = getIntent();
        doctorId = intent.getLongExtra(DOCTOR_ID, -1);
        setTitle(intent.getStringExtra(TITLE));
        // A question id takes precedence over serialized data. With only a serialized copy, its id
        // is fetched again and the copy stays as the fallback.
        if (intent.hasExtra(QUES_ID)) {
            long quesId = intent.getLongExtra(QUES_ID, -1);
            loadContentData(quesId);
        } else if (intent.hasExtra(QUES_DATA)) {
            detail = (QuesContentData) intent.getSerializableExtra(QUES_DATA);
            if (null != detail) {
                loadContentData(detail.getQuestionId());
            } else {
                // A serialized extra that reads back as null leaves nothing to show.
                finish();
            }
        } else {
            finish();
        }

    }

    //load the question detail, falling back to the passed data on error
    private void loadContentData(long quesId) {
        // Loading is shown until the first reply-list response hides it, or until an error state
        // replaces it.
        mListView.getEmptyView().setLoadingStatus();
        // A doctorId of -1 is sent as null.
        API.getQuestionDetail(null, quesId, (doctorId != -1) ? doctorId : null, new ResponseListener<GetQuestionDetailedResponse>() {
            @Override
            public void onSuccess(GetQuestionDetailedResponse data) {
                // Skips UI work when the activity is already closing by the time the response
                // arrives.
                if (!isFinishing()) {
                    if (null != data.getData()) {
                        detail = data.getData();
                        initListHeader();
                        initDataInfo();
                    } else {
                        mListView.getEmptyView().setNetErrorStatus();
                    }
                }
            }

            @Override
            public void onError(HError error) {
                if (!isFinishing()) {
                    // Runs the listener's default error handling before falling back.
                    super.onError(error);
                    // With a serialized copy from the intent, the page still renders from it; from
                    // a bare question id there is nothing to show.
                    if (detail != null) {
                        initListHeader();
                        initDataInfo();
                    } else {
                        mListView.getEmptyView().setNetErrorStatus();
                    }
                }
            }
        });
    }

    /**
     * initialize the listview header
     */
    private void initListHeader() {
        // Inflated without a parent because it becomes the list header.
        View view = View.inflate(this, R.layout.item_publish_content, null);
        RemoteImageView mIcon = (RemoteImageView) view.findViewById(R.id.rem_detailed_icon);
        TextView mName = (TextView) view.findViewById(R.id.tv_detailed_name);
        ContentTextView mContent = (ContentTextView) view.findViewById(R.id.tv_detailed_content);
        LinearLayout mImageContainer = (LinearLayout) view.findViewById(R.id.ll_detailed_container);
        TextView mDate = (TextView) view.findViewById(R.id.tv_detailed_date);
        mPraise = (TextView) view.findViewById(R.id.tv_detailed_praise);
        mComment = (TextView) view.findViewById(R.id.tv_detailed_comment);
        mReply = (ImageView) view.findViewById(R.id.tv_detailed_reply);
        mIcon.setImageUri(detail.getHeadUrl(), R.drawable.icon_avatar_empty);

        // The name comes from the question's own user name, else from its user object; if both are
        // empty, the layout's text is left as it is.
        if (!StringUtils.isEmpty(detail.getUserName())) {
            mName.setText(detail.getUserName());
        } else {
            if (detail.getUserVO() != null) {
                String userName = detail.getUserVO().getUserName();
                if (!StringUtils.isEmpty(userName)) {
                    mName.setText(userName);
                }
            }

        }

        mContent.setText(StringUtils.getClickableHtml(QuestionDetailActivity.this, detail.getContent()));
        mContent.setMovementMethod(ContentTextView.LocalLinkMovementMethod.getInstance());
        mPraise.setText(String.valueOf(detail.getApprovalNum()));
        mComment.setText(String.valueOf(detail.getCountReply()));
        // The post time is reformatted from a full timestamp to month-day hour:minute, dropping
        // the year and the seconds.
        mDate.setText(TimeUtils.format(detail.getPostDateTime(), "yyyy-MM-dd HH:mm:ss", "MM-dd HH:mm"));
        //init the images
        final List<String> picUrl = detail.getPicUrl();
        if (picUrl != null && picUrl.size() > 0) {
            mImageContainer.setVisibility(View.VISIBLE);//set the view
            // The container's child ImageViews are fixed slots: the first min(urls, slots) show
            // images and the rest are hidden. With 3 slots and 5 urls, 3 images show; with 3 slots
            // and 2 urls, the third slot is hidden.
            int maxLen = mImageContainer.getChildCount();
            int minLen = Math.min(picUrl.size(), mImageContainer.getChildCount());
            for (int i = 0; i < maxLen; i++) {
                final ImageView iv = (ImageView) mImageContainer.getChildAt(i);
                if (i < minLen) {
                    iv.setVisibility(View.VISIBLE);
                    String imagUrl = picUrl.get(i);
                    ImageUtils.into(this, iv, imagUrl);
                    // The index is copied into a final local so the click opens the preview at
                    // this image.
                    final int x = i;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The preview gets a new list holding every url, including any beyond
                            // the slot count.
                            PhotoPreviewActivity.launch(QuestionDetailActivity.this,
                                    new ArrayList<String>(picUrl), x);
                        }
                    });
                } else {
                    iv.setVisibility(View.GONE);
                }
            }
        } else {
            mImageContainer.setVisibility(View.GONE);//set the view
        }
        mReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order in which the actions are added fixes their positions: 0 is reply and 1
                // is praise, as matched by the switch below.
                QuickActionBar quickBar = new QuickActionBar(QuestionDetailActivity.this);
                quickBar.addQuickAction(new QuickAction(QuestionDetailActivity.this,
                        R.drawable.icon_mother_comment_white, R.string.reply));
                quickBar.addQuickAction(new QuickAction(QuestionDetailActivity.this,
                        R.drawable.icon_doctor_like_white, R.string.ask_praise));
                quickBar.setOnQuickActionClickListener(new QuickActionWidget.OnQuickActionClickListener() {
                    @Override
                    public void onQuickActionClicked(QuickActionWidget widget, int position) {
                        if (null != detail) {
                            switch (position) {
                                case 0:
                                    // A signed-in doctor viewing another doctor's question gets a
                                    // toast instead of the dialog; if either id is -1, replying is
                                    // allowed.
                                    if ((doctorId != -1 && getDoctorId != -1) && getDoctorId != doctorId) {
                                        ToastMaster.shortToast(R.string.isDoctor);
                                    } else {
                                        AskDocReplyDialog.showReplyContent(QuestionDetailActivity.this, detail.getQuestionId(), listener);
                                    }
                                    break;
                                case 1:
                                    // Praise is sent only when isLike is not 1.
                                    if (detail.getIsLike() == 1) {
                                        ToastMaster.shortToast(R.string.isLick);
                                    } else {
                                        praiseQuestion();
                                    }
                                    break;
                            }
                        }
                    }
                });
                quickBar.show(v);
            }
        });
        // The header is added only after loading, so list position 0 is the header and the replies
        // start at position 1.
        mListView.getLazyLoadListView().addHeaderView(view);
    }


    /**
     * initialize the event
     */
    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header, so reply i sits at position i+1 and is fetched with
                // position-1.
                if (position <= mAdapter.getCount()) {
                    if (position == 0) return;
                    QuesContentData.Reply data = (QuesContentData.Reply) mAdapter.getItem(position - 1);
                    if (data != null) {
                        QuesContentData.User userVO2 = data.getUserVO();
                        String userName = data.getUserName();
                        // Stays empty when neither name source has a value.
                        String fendUsername = "";
                        Long fendReplyId = data.getReplyId();
                        if (!StringUtils.isEmpty(userName)) {
                            fendUsername = userName;
                        } else {
                            if (userVO2 != null) {
                                fendUsername = userVO2.getUserName();
                            }
                        }
                        String isDoctor = data.getIsDoctor();
                        String isReplyDoctor = data.getIsReplyDoctor();
                        String isOfficial = data.getIsOfficial();
                        // Same doctor check as the header's reply action.
                        if ((doctorId != -1 && getDoctorId != -1) && getDoctorId != doctorId) {
                            ToastMaster.shortToast(R.string.isDoctor);
                        } else if (!"1".equals(isOfficial)) {
                            //official replies can not be answered
                            if (("1".equals(isDoctor) || "1".equals(isReplyDoctor)) && detail.getUserVO() != null) {
                                //only the asker may answer a doctor's reply
                                Long userId = detail.getUserVO().getUserId();
                                // If the asker id is missing or differs from the current user's,
                                // the tap does nothing.
                                if (null != userId && getUser().getUserId().equals(userId)) {
                                    AskDocReplyDialog.showReplyComment(QuestionDetailActivity.this, detail.getQuestionId(), fendReplyId, fendUsername, listener);
                                }
                            } else {
                                // Also reached for doctor-side replies when the question has no
                                // user object, so in that case anyone may reply.
                                AskDocReplyDialog.showReplyComment(QuestionDetailActivity.this, detail.getQuestionId(), fendReplyId, fendUsername, listener);
                            }
                        }
                    }
                }
            }
        });
    }


    /**
     * this listener is notified when a reply or comment was sent successfully
     */
    private ResponseListener<ReplyInvitationResponse> listener = new ResponseListener<ReplyInvitationResponse>() {
        @Override
        public void onSuccess(ReplyInvitationResponse data) {
            ToastMaster.shortToast(R.string.message_reply_success);
            //simply change the view.
            mAdapter.autoRefresh();
            // Instead of refetching the question, the displayed comment count is incremented
            // locally; a blank count is left unchanged.
            String cmm = mComment.getText().toString().trim();
            if (!TextUtils.isEmpty(cmm)) {
                int num = Integer.parseInt(cmm);
                mComment.setText(String.valueOf(++num));
            }
        }
    };

    //initialize the basic data
    private void initDataInfo() {
        // The adapter pages replies into mListView; the listener below serves each page it asks
        // for.
        mAdapter = new AskQuestionDetailedAdapter(this, mListView);
        mAdapter.setOnPtrLazyLoadPagerListener(new PtrLazyLoadAdapter.OnPtrLazyLoadPagerListener() {
            @Override
            public void onLoad(final int type, final int page, int pageSize) {
                // Each request carries the question id, the optional doctor id, and the page
                // number and size chosen by the adapter.
                API.getQuestionReplyList(QuestionDetailActivity.this, detail.getQuestionId(), (doctorId != -1) ? doctorId : null, page, pageSize, new ResponseListener<AskQuestionDetailedResponse>() {
                    @Override
                    public void onSuccess(AskQuestionDetailedResponse response) {
                        if (response.getData() != null) {
                            Page<QuesContentData.Reply> resultPage = ((AskQuestionDetailedResponse.Result) response.getData()).resultPage;
                            List<QuesContentData.Reply> objList;
                            if (resultPage != null) {
                                objList = resultPage.getObjList();
                            } else {
                                objList = null;
                            }
                            List<QuesContentData.Reply> mLazyList = new ArrayList<QuesContentData.Reply>();
                            List<QuesContentData.Reply> mDoctor = new ArrayList<QuesContentData.Reply>();
                            List<QuesContentData.Reply> mCommon = new ArrayList<QuesContentData.Reply>();
                            // Each page is split into doctor-side replies (doctor, reply to a
                            // doctor, or official) and ordinary ones. Each group is sorted newest
                            // first, with the doctor-side group placed first, so a page of
                            // [common, doctor, common] becomes [doctor, common, common]. Grouping
                            // is done per page.
                            if (objList != null && objList.size() > 0) {
                                for (int i = 0; i < objList.size(); i++) {
                                    QuesContentData.Reply questionReplyVO = objList.get(i);
                                    String isDoctor = questionReplyVO.getIsDoctor();
                                    String isReplyDoctor = questionReplyVO.getIsReplyDoctor();
                                    String isOfficial = questionReplyVO.getIsOfficial();
                                    if ("1".equals(isDoctor) || "1".equals(isReplyDoctor) || "1".equals(isOfficial)) {
                                        mDoctor.add(questionReplyVO);
                                    } else {
                                        mCommon.add(questionReplyVO);
                                    }
                                }
                                // The doctor count is taken from page 1 only, so it covers just
                                // the first page's doctor-side replies.
                                if (1 == page) {
                                    mAdapter.setDoctorReplyCount(mDoctor.size());
                                }
                                sortData(mDoctor);
                                sortData(mCommon);
                                mLazyList.addAll(mDoctor);
                                mLazyList.addAll(mCommon);
                                mAdapter.fillData(type, mLazyList);
                            } else {
                                // An empty page and a missing result both reach the adapter as
                                // null.
                                mAdapter.fillData(type, null);
                            }
                        } else {
                            mAdapter.fillData(type, null);
                        }
                        // Hides the loading state set in loadContentData once a response arrives,
                        // whether it succeeded or failed.
                        mListView.getEmptyView().hide();
                    }

                    @Override
                    public void onError(HError error) {
                        mAdapter.onLoadError(type);
                        mListView.getEmptyView().hide();
                    }
                });

            }
        });
        // Starts paging from the beginning through onLoad above.
        mAdapter.resetAndLoad();
    }


    /**
     * praise the question and update the ui
     */
    private void praiseQuestion() {
        API.isLick(this, detail.getQuestionId(), new ResponseListener<IsLickResponse>() {
            @Override
            public void onSuccess(IsLickResponse response) {
                // The shown count is incremented locally and written back to detail. isLike is set
                // even when the count text is blank.
                String praise = mPraise.getText().toString().trim();
                if (!TextUtils.isEmpty(praise)) {
                    int num = Integer.parseInt(praise);
                    ++num;
                    mPraise.setText(String.valueOf(num));
                    detail.setApprovalNum(num);
                }
                detail.setIsLike(1);
                ToastMaster.shortToast(R.string.isLick_success);
            }

            @Override
            public void onError(HError error) {
                // On failure, a question already marked as liked gets the already-liked toast;
                // otherwise a failure toast is shown.
                if (detail.getIsLike() == 1) {
                    ToastMaster.shortToast(R.string.isLick);
                } else {
                    ToastMaster.shortToast(R.string.isLick_error);
                }
            }
        });
    }

    /**
     * sort the data according to the reply date time, newest first
     *
     * @param list for sorting data
     */
    private void sortData(List<QuesContentData.Reply> list) {
        Collections.sort(list, new Comparator<QuesContentData.Reply>() {
            @Override
            public int compare(QuesContentData.Reply lhs, QuesContentData.Reply rhs) {
                // rhs is compared to lhs to get descending order, so a reply at 10:05 sorts before
                // one at 09:30 on the same day.
                Date parse = TimeUtils.parse(rhs.getReplyDateTime(), "yyyy-MM-dd HH:mm:ss");
                Date parse1 = TimeUtils.parse(lhs.getReplyDateTime(), "yyyy-MM-dd HH:mm:ss");
                return parse.compareTo(parse1);
            }
        });
    }

    //store up the parameter
    public static void launch(Context packageContext, String title, Long questionId, boolean isNewTask) {
        Intent intent = new Intent(packageContext, QuestionDetailActivity.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(QUES_ID, questionId);
        if (isNewTask) {
            // NEW_TASK lets callers that are not activities start this screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        packageContext.startActivity(intent);
    }


    //store up the parameter
    public static void launch(Context packageContext, String title, QuesContentData questionList, Long doctorId, boolean isNewTask) {
        Intent intent = new Intent(packageContext, QuestionDetailActivity.class);
        intent.putExtra(TITLE, title);
        // When omitted, initUI reads doctorId as -1.
        if (doctorId != null) intent.putExtra(DOCTOR_ID, doctorId);
        intent.putExtra(QUES_DATA, questionList);
        if (isNewTask) intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        packageContext.startActivity(intent);
    }
}
