/*
 * Shows one assessment's title, HTML remark and background image, and starts a test for a child
 * when the start button is pressed. The screen loads the assessment by id and version, then keeps
 * the version, type, title and child-attribute flag the server returned, because later steps use
 * them. Starting branches on the child count: with none, an add-child flow runs and the test
 * resumes in onResume; with one, the age-range check runs directly; with several, the child picker
 * opens and its answer arrives in onActivityResult. Each path ends in startTest, which opens the
 * attribute list or the test paper.
 */
package com.evrodor.module.assessment.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.analytics.VisibilityTrackers;
import com.evrodor.module.base.api.response.result.ResultValidChild;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.vo.Assessment;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.route.ChildRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.module.base.widget.ClickableLinkSpan;
import com.evrodor.yeemiao.R;

@Route(path = "/assessment/activity/detail")
public class AssessmentDetailActivity extends ActionBarActivity implements View.OnClickListener {


    private EmptyView emptyView;
    private RemoteImageView backgroundImage;
    private TextView remarkView;

    private View historyView;
    private long assessmentId;
    private int version;
    private int assessType;
    private String title;
    /**
     * onActivityResult matches this code to recognise the child picker's result.
     */
    private static final int REQUEST_CODE = 56465;
    /**
     * Set when the user leaves to add a child. onResume consumes it once, so coming back starts
     * the test with the new current child.
     */
    private boolean awaitingChild = false;
    private boolean haveChildItem;//是否有宝宝属性项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac);
        getTitleHelper().setPath(getResources().getString(R.string.c4));
        emptyView = findViewById(R.id.mt);
        backgroundImage = findViewById(R.id.fc);
        View startButton = findViewById(R.id.ads);
        historyView = findViewById(R.id.r_);
        remarkView = findViewById(R.id.a99);

        remarkView.setMovementMethod(LinkMovementMethod.getInstance());

        startButton.setOnClickListener(this);
        historyView.setOnClickListener(this);

        // The tracker logs an impression each time the history entry becomes visible. The load
        // only ever makes it visible, and only when userHistoryCount is above zero.
        VisibilityTrackers.createTracker(this)
                .setListener(this::trackHistory)
                .attachTo(historyView);

        // Missing extras give -1 for both, and these are passed to the load unchanged.
        assessmentId = getIntent().getLongExtra("id", -1);
        version = getIntent().getIntExtra("version", -1);
        loadAssessment(assessmentId, version);
    }

    private void trackHistory(boolean visible) {
        if (visible) {
            Analytics.trackEventWithValue("pingce_zhuye_chakanlishipingce_s", assessmentId);
        }
    }

    @Override
    protected void reportPageTrace() {
        EventBuilder.create("pingce_zhuye_v").withId(assessmentId).withPathItem(getTitleHelper()).send();
    }

    private void loadAssessment(long id, int version) {
        emptyView.showEmptyLayout();
        AssessmentRepository.getInstance().loadAssessment(id, version, new ResultCallback<Assessment>() {
            @Override
            public void onSuccess(int code, Assessment result, boolean isCache) {
                emptyView.hide();
                // A null result leaves assessType at 0, title null and haveChildItem false, and
                // the start flow then uses those values.
                if (result != null) {
                    actionBarHost.setTitle(result.title);
                    remarkView.setText(formatRemark(result.remark));
                    // 使用返回的版本
                    AssessmentDetailActivity.this.version = result.version;
                    AssessmentDetailActivity.this.assessType = result.assessType;
                    AssessmentDetailActivity.this.title = result.title;
                    backgroundImage.showUrl(result.backgroundImg, -1);
                    if (result.userHistoryCount > 0) {
                        historyView.setVisibility(View.VISIBLE);
                    }
                    // startTest uses this to decide whether the attribute list comes before the
                    // test paper.
                    haveChildItem = result.haveChildItem;
                }
            }

            @Override
            public void onFail(int code, String msg) {
                // Retry reloads with the original id and the version argument, not the version
                // stored from an earlier success.
                emptyView.showErrorStatus(msg, v -> loadAssessment(id, version));
            }
        });
    }

    /**
     * Parses the remark HTML and swaps each URLSpan for a ClickableLinkSpan, so a tap goes to
     * WebNavigator with this page's title path. The LinkMovementMethod set in onCreate is what
     * makes these spans tappable.
     */
    private CharSequence formatRemark(String html) {
        // 先把 HTML 处理成 SpannableString
        Spanned spannedText = Html.fromHtml(html);

        // 处理一下链接
        SpannableStringBuilder s = new SpannableStringBuilder(spannedText);
        // 拿到所有的链接
        URLSpan[] sp = s.getSpans(0, spannedText.length(), URLSpan.class);
        for (URLSpan link : sp) {
            // 替换链接
            replaceLinkSpan(s, link);
        }
        return s;
    }

    /**
     * Start, end and flags are read before the span is removed, so the replacement covers the same
     * range with the same flags. The URL is read from the removed span when the link is tapped.
     */
    private void replaceLinkSpan(SpannableStringBuilder s, URLSpan link) {
        int start = s.getSpanStart(link);
        int end = s.getSpanEnd(link);
        int flags = s.getSpanFlags(link);
        s.removeSpan(link);
        ClickableLinkSpan clickableSpan = new ClickableLinkSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebNavigator.open(AssessmentDetailActivity.this, link.getURL(), getTitleHelper(), true);
            }
        });
        s.setSpan(clickableSpan, start, end, flags);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This only acts after the add-child dialog was confirmed. If there is still no current
        // child on return, nothing starts.
        if (awaitingChild) {
            Child child = AccountManager.getInstance().getUser().getCurrentChild();
            if (child != null) {
                startTestForChild(child.getId());
            }
            // The flag is cleared in every case, so later resumes do not start the test again.
            awaitingChild = false;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker does not return RESULT_OK and is ignored.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            long childId = data.getLongExtra("childId", -1L);
            int state = data.getIntExtra("state", 0);
            startTest(childId, state);
        }
    }

    /**
     * When haveChildItem from the loaded assessment is set, the attribute list opens first.
     * Otherwise the test paper opens directly.
     */
    private void startTest(Long childId, int state) {
        if (haveChildItem) {
            AssessmentRouter.openAttributeList(AssessmentDetailActivity.this, getTitleHelper(), childId, state, assessmentId, version, true);
        } else {
            AssessmentRouter.openTestPaper(AssessmentDetailActivity.this, getTitleHelper(), childId, state, assessmentId, version, false, false);
        }
    }

    /**
     * Checks the age range for the loaded assessType. On success it starts with the current
     * child's id rather than the argument, and with growUpMonth as the state. On failure it only
     * shows a toast.
     */
    private void startTestForChild(Long childId) {
        showLoading();
        AssessmentRepository.getInstance().loadValidChildAgeRange(childId, assessType, new ResultCallback<ResultValidChild>() {
            @Override
            public void onSuccess(int code, ResultValidChild result, boolean isCache) {
                hideLoading();
                startTest(AccountManager.getInstance().getUser().getCurrentChildId(), result.growUpMonth);
            }

            @Override
            public void onFail(int code, String msg) {
                hideLoading();
                ToastUtils.showToast(msg);
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Back goes through handleExit instead of the default finish.
        handleExit();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.r_) {
            Analytics.trackEventWithValue("pingce_zhuye_chakanlishipingce_c", assessmentId);
            // 浏览历史列表
            AssessmentRouter.openHistoryList(this, assessType);

        } else if (i == R.id.ads) {
            // 立即测评
            onStartButtonClick();

        }
    }

    private void onStartButtonClick() {
        // The child count picks the branch below and is also sent as the event type.
        int childCount = AccountManager.getInstance().getUser().getChildCount();
        EventBuilder.create("pingce_zhuye_lijipingce_c")
                .withId(assessmentId)
                .withChildId(AccountManager.getInstance().getUser().getCurrentChildId()).withType(childCount)
                .withPathItem(getTitleHelper())
                .send();
        // With zero children, a single-button dialog that cannot be cancelled sends the user to
        // add one.
        if (childCount == 0) {
            // 无孩子，去添加
            IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder(AssessmentDetailActivity.this);
            builder.setText("请先添加宝宝再进行测评").setConfirmText("去添加")
                    .setButtons(1).setCancelable(false).setCallback(new DialogListener.DialogCallback() {
                @Override
                public boolean onConfirm() {
                    // This must be set before leaving so that onResume starts the test on return.
                    awaitingChild = true;
                    ChildRouter.openAddByRelation(AssessmentDetailActivity.this);
                    return super.onConfirm();
                }
            });
            builder.buildDialog().show();
        } else if (childCount == 1) {
            // 单个孩子，直接开始测评
            startTestForChild(AccountManager.getInstance().getUser().getCurrentChildId());
        } else {
            // 多个孩子，去选择页
            AssessmentRouter.openChildList(this, REQUEST_CODE, assessType, title);
        }
    }
}
