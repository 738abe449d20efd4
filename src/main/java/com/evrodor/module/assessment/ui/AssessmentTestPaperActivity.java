/*
 * Runs one assessment as a paged questionnaire that asks the server for each next question rather
 * than holding the whole paper. loadAssessment fetches the paper's title, version and total, then
 * either restores a saved session or calls setupPager, which requests the first question through
 * submitAnswers. Each forward step sends the answers of all pages before the target page, stores
 * the returned question under that page index in questions and moves the pager there. The pager
 * cannot scroll right past the newest page. When the server returns no next question, the saved
 * session is dropped and the result page or the next assessment opens; leaving with answers saves
 * the session for later.
 */
package com.evrodor.module.assessment.ui;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.widget.ProgressView;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.module.assessment.ui.list.QuestionPagerAdapter;
import com.evrodor.module.assessment.widget.ScalePageTransformer;
import com.evrodor.module.assessment.widget.TestPaperViewPager;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultAssessment;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.model.grow.event.PointRepository;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.model.vo.Assessment;
import com.evrodor.module.base.model.vo.AssessmentQuestion;
import com.evrodor.module.base.model.vo.AssessmentQuestionAnswer;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Route(path = "/assessment/activity/test_paper")
public class AssessmentTestPaperActivity extends ActionBarActivity {

    /**
     * 孩子ID
     */
    private long childId;
    /**
     * 孩子开始测评的月龄
     */
    private int month;
    /**
     * 测评ID
     */
    private long assessmentId;
    /**
     * 测评属性路由下来的版本
     */
    private int version;

    private EmptyView emptyView;
    private ProgressView progressView;
    private TextView progressText;
    /**
     * 测评题列表
     */
    private SparseArray<AssessmentQuestion> questions = new SparseArray<>();
    private TestPaperViewPager viewPager;
    private QuestionPagerAdapter pagerAdapter;
    /**
     * 总问题数量
     */
    private int questionTotal;
    /**
     * Page index of the first question; a retry after a failure on the first page resubmits from
     * here.
     */
    private final int initialPage = 0;
    /**
     * 直接展示问题序号还是展示测评进度
     */
    boolean indexMode = true;

    private String title;
    /**
     * Read from the "state" extra and passed unchanged to every loadNextQuestion call.
     */
    boolean resumeState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ae);
        // Each missing id extra falls back to -1 and the flags to their defaults; nothing here
        // rejects those values.
        childId = getIntent().getLongExtra("childId", -1);
        month = getIntent().getIntExtra("month", -1);
        assessmentId = getIntent().getLongExtra("id", -1);
        version = getIntent().getIntExtra("version", -1);
        indexMode = getIntent().getBooleanExtra("flag", true);
        resumeState = getIntent().getBooleanExtra("state", false);
        emptyView = findViewById(R.id.mt);
        progressView = findViewById(R.id.afr);
        progressText = findViewById(R.id.afs);
        // The fraction text shows only outside index mode; in index mode the progress bar alone
        // reflects progress.
        progressText.setVisibility(indexMode ? View.GONE : View.VISIBLE);
        viewPager = findViewById(R.id.aox);
        // The adapter reads questions, questionTotal and indexMode from this activity, so it is
        // built once and attached to the pager only after the paper has loaded.
        pagerAdapter = new TestPaperAdapter(viewPager);

        Map<String, Object> extra = new HashMap<>();
        extra.put("assessmentId", assessmentId);
        PointRepository.getInstance().addPoint(90, extra);
        loadAssessment();
    }


    @Override
    protected void reportPageTrace() {
        EventBuilder.create("pingce_datiye_v").withId(assessmentId).withType(childId).withChildId(childId).withDuration(getPageDuration()).withPathItem(getTitleHelper()).send();
    }

    private void loadAssessment() {
        // The full-screen loading layout covers the page until the paper loads or fails.
        emptyView.showEmptyLayout();
        AssessmentRepository.getInstance().loadAssessment(assessmentId, version, new ResultCallback<Assessment>() {

            @Override
            public void onSuccess(int code, Assessment data, boolean isCache) {
                handleAssessment(code, data, isCache);
            }

            public void handleAssessment(int code, Assessment data, boolean isCache) {
                // The reply can arrive after the activity is closing, and updating views or
                // showing a dialog is skipped then.
                if (isFinishing()) {
                    return;
                }
                title = data.title;
                // The loaded version replaces the routed one, so the session lookup, session
                // removal and all later requests use the server's version.
                version = data.version;
                questionTotal = data.questionTotalNum;
                setTitle(title);
                emptyView.hide();
                AssessmentRepository.AssessmentSession session = AssessmentRepository.getInstance().getSession(assessmentId, version);
                // A saved session is offered only when it matches this child and the same month
                // value; putSession in onBackPressed stores childId and month in the slots
                // compared here.
                if (session != null && session.projectId == childId) {
                    if (month == session.version) {
                        new IconTextDialog.ConfirmDialogBuilder(AssessmentTestPaperActivity.this)
                                .setText("你上次评测未完成，是否继续测评？")
                                .setConfirmText("继续测评").setCancelText("重新测评")
                                .setCallback(new DialogListener.DialogCallback() {

                                    @Override
                                    public boolean onConfirm() {
                                        // Continuing keeps the stored answers; no request is sent
                                        // until the user moves forward from a page.
                                        restoreQuestions(session.questions);
                                        return super.onConfirm();
                                    }

                                    @Override
                                    public boolean onCancel() {
                                        // Starting over discards the stored session first so it is
                                        // not offered again.
                                        AssessmentRepository.getInstance().removeSession(assessmentId, version);
                                        setupPager();
                                        return super.onCancel();
                                    }
                                }).build().show();
                    } else {
                        // A session saved at another month is discarded without asking and the
                        // paper starts fresh.
                        AssessmentRepository.getInstance().removeSession(assessmentId, version);
                        setupPager();
                    }
                } else {
                    setupPager();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                emptyView.showErrorStatus(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retrying reloads the whole paper, including the session check.
                        loadAssessment();
                    }
                });
            }
        });
    }

    private void setupPager() {
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        // Blocking right scroll at page 0 keeps the user on the only page while the first question
        // is requested.
        viewPager.setStopRightScrollableIndex(0);
        updateProgress(0);
        // Index 0 sends no answers and no last id, which asks the server for the first question.
        submitAnswers(initialPage);
    }

    /**
     * Replaces the question map with the saved one and opens the pager on its last page; the saved
     * map must hold at least one question, since its last entry is read by position.
     */
    private void restoreQuestions(SparseArray<AssessmentQuestion> questions) {
        this.questions = questions;
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageTransformer(true, new ScalePageTransformer());
        int index = questions.size() - 1;
        AssessmentQuestion question = questions.valueAt(index);
        if (question != null) {
            updateProgress(question.questionNum);
        }
        // The last saved page becomes both the current page and the right-scroll limit, so the
        // user resumes where they stopped.
        viewPager.setCurrentItem(index);
        viewPager.setStopRightScrollableIndex(index);
    }

    /**
     * 提交问题的答案，收到返回判断是否是最后一题
     * 控制页面的切换
     *
     * @param index 当前问题的序号
     */
    private void submitAnswers(final int index) {
        toggleLoading(index);
        // lastId and answers stay null when no questions are stored, as on the first request.
        Long lastId = null;
        List<AssessmentQuestionAnswer> answers = null;
        if (questions.size() > 0) {
            answers = new ArrayList<>();
            // SparseArray keys stay in ascending order, so the loop can stop at the first key not
            // below index. For index 3 with pages 0 to 4 stored, the answers of pages 0, 1 and 2
            // are sent and lastId is page 2's id.
            for (int i = 0; i < questions.size(); i++) {
                int key = questions.keyAt(i);
                if (key < index) {
                    AssessmentQuestion question = questions.valueAt(i);
                    answers.add(new AssessmentQuestionAnswer(question.questionNum,
                            question.generateAnswer()));
                    lastId = question.id;
                } else {
                    break;
                }
            }
        }
        AssessmentRepository.getInstance().loadNextQuestion(childId, assessmentId, version, lastId, resumeState, answers, new ResultCallback<ResultAssessment>() {

            @Override
            public void onSuccess(int code, ResultAssessment data, boolean isCache) {
                handleResult(code, data, isCache);
            }

            public void handleResult(int code, ResultAssessment data, boolean isCache) {
                if (data != null && data.nextQuestion != null) {
                    // When the target page already exists, an earlier answer changed, so that page
                    // and every page after it belong to an old path and are removed.
                    int subIndex = questions.indexOfKey(index);
                    if (subIndex >= 0) {
                        // len is fixed before the loop, and SparseArray.removeAt only marks a slot
                        // deleted until the array compacts, so removing by increasing position
                        // clears every entry from subIndex to the end.
                        for (int i = subIndex, len = questions.size(); i < len; i++) {
                            questions.removeAt(i);
                        }
                    }
                    // Each kept question records the answer just submitted; onQuestionNext
                    // compares against this snapshot to decide whether another request is needed.
                    for (int i = 0, len = questions.size(); i < len; i++) {
                        AssessmentQuestion question = questions.valueAt(i);
                        question.lastAnswer = question.generateAnswer();
                        question.needCheckAnswer = true;
                    }
                    questions.put(index, data.nextQuestion);
                    // In index mode the server's total and progress drive the bar; otherwise the
                    // bar uses the new question's number against the total from loadAssessment.
                    if (indexMode) {
                        questionTotal = data.total;
                        updateProgress(data.progress);
                    } else {
                        updateProgress(data.nextQuestion.questionNum);
                    }
                    pagerAdapter.bindQuestion(index, data.nextQuestion);
                    // The newest page becomes the right-scroll limit, so the user cannot swipe to
                    // a page that has no question yet.
                    viewPager.setStopRightScrollableIndex(index);
                    viewPager.setCurrentItem(index);
                    updateEmpty(index);
                } else if (data != null) {
                    AssessmentRepository.getInstance().removeSession(assessmentId, version);
                    updateEmpty(index);
                    // Continuing with another assessment is offered only when both a next id and a
                    // next version are set; otherwise the result page opens directly.
                    if (data.nextProjectId != 0 && data.nextVersion != 0) {
                        showCompleteDialog(title, new ResumeCallback() {
                            @Override
                            public void onContinue() {
                                finish();
                                // The next paper reuses this child and month but takes the
                                // server's id and version.
                                AssessmentRouter.openTestPaper(AssessmentTestPaperActivity.this, getTitleHelper(), childId, month,
                                        data.nextProjectId, data.nextVersion, false, true);
                            }

                            @Override
                            public void onViewResult() {
                                // The assessment id is appended as a pid query parameter, so a
                                // resultUrl R and id 12 give R&pid=12.
                                WebNavigator.openUrl(AssessmentTestPaperActivity.this, String.format("%1$s&pid=%2$s", data.resultUrl, String.valueOf(assessmentId)), getTitleHelper(), false);
                                finish();
                            }
                        });
                    } else {
                        WebNavigator.openUrl(AssessmentTestPaperActivity.this, String.format("%1$s&pid=%2$s", data.resultUrl, String.valueOf(assessmentId)), getTitleHelper(), false);
                        finish();
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                showError(index, msg);
            }
        });
    }

    /**
     * Lets the completion dialog hand its two choices back to handleResult, which holds the
     * server's next-paper data.
     */
    interface ResumeCallback {

        void onContinue();

        void onViewResult();
    }

    /**
     * 展示测评完成的提示对话框
     */
    private void showCompleteDialog(String title, ResumeCallback callback) {
        // The dialog cannot be dismissed without a choice, so the user must press one of its two
        // buttons.
        IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder(this);
        builder.setText(String.format("%s测评完成！继续测评可查看完整发育报告，更好了解宝宝发育情况哦", title))
                .setMaxLines(3)
                .setCancelable(false)
                .setConfirmText("继续测评")
                .setCancelText("查看结果")
                .setCallback(new DialogListener.DialogCallback() {
                    @Override
                    public boolean onConfirm() {
                        // Confirm maps to continuing with the next paper and cancel to viewing the
                        // result.
                        callback.onContinue();
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        callback.onViewResult();
                        return super.onCancel();
                    }
                });
        builder.buildDialog().show();
    }

    /**
     * 更新进行进度
     *
     * @param progress index模式展示问题index：total，progress模式展示问题的questionNum
     */
    private void updateProgress(int progress) {
        // The bar takes a fraction of the total: progress 3 with questionTotal 12 gives 0.25 and
        // the text 3/12. With questionTotal 0 the float division yields NaN or infinity instead of
        // throwing.
        progressView.setProgress(((float) progress) / ((float) questionTotal));
        progressText.setText(String.format(Locale.CHINESE, "%1$d/%2$d", progress, questionTotal));
    }

    private void toggleLoading(int index) {
        // The first page has nothing behind it, so its loading and error states use the
        // full-screen empty view; later pages keep the current page visible under a loading
        // indicator.
        if (index == 0) {
            emptyView.showEmptyLayout();
        } else {
            showLoading();
        }
    }

    private void updateEmpty(int index) {
        if (index == 0) {
            emptyView.hide();
        } else {
            hideLoading();
        }
    }

    private void onRetryClick(View v) {
        // The retry is only installed for the first page, so it always restarts from initialPage.
        submitAnswers(initialPage);
    }

    private void showError(int index, String msg) {
        if (index == 0) {
            emptyView.showErrorStatus(msg, this::onRetryClick);
        } else {
            hideLoading();
            ToastUtils.showToast(msg);
        }
    }

    @Override
    public void onBackPressed() {
        // The exit prompt appears only when at least one stored question has an answer; otherwise
        // back closes the page without saving.
        if (questions.size() > 0) {
            boolean hasAnswer = false;
            for (int i = 0; i < questions.size(); i++) {
                if (questions.valueAt(i).hasAnswer()) {
                    hasAnswer = true;
                    break;
                }
            }
            if (hasAnswer) {
                new IconTextDialog.ConfirmDialogBuilder(this)
                        .setText("退出测评后，下次可继续此次评测，是否确认退出？")
                        .setConfirmText("确认").setCancelText("取消")
                        .setCallback(new DialogListener.DialogCallback() {
                            @Override
                            public boolean onConfirm() {
                                // The whole question map is saved with childId and month, which
                                // loadAssessment later compares before offering to resume.
                                AssessmentRepository.getInstance().putSession(assessmentId, version, childId, month, questions);
                                handleExit();
                                return super.onConfirm();
                            }
                        }).build().show();
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }

    }


    /**
     * Bridges the pager adapter to this activity's state: the page count and page contents come
     * from questions, and the total from questionTotal.
     */
    private class TestPaperAdapter extends QuestionPagerAdapter {

        TestPaperAdapter(TestPaperViewPager pager) {
            super(pager);
        }

        @Override
        protected int getQuestionCount() {
            return questions.size();
        }

        @Override
        protected int getStartIndex() {
            // Returns the paper's total question count, which hasNextQuestion compares question
            // numbers against.
            return questionTotal;
        }

        @Override
        protected boolean hasNextQuestion(AssessmentQuestion question) {
            // In index mode every page offers a next step; otherwise the question whose number
            // equals the total is treated as the last.
            return indexMode || question.questionNum != getStartIndex();
        }

        @Override
        protected String getQuestionLabel(AssessmentQuestion question) {
            // Labels are zero-padded to two digits, so question 7 shows as 07; index mode uses
            // indexNum, otherwise questionNum.
            return String.format(Locale.CHINESE, "%02d", indexMode ? question.indexNum : question.questionNum);
        }

        @Override
        protected AssessmentQuestion getQuestion(int index) {
            // Pages are looked up by key, matching the page index used when handleResult stores
            // them.
            return questions.get(index);
        }

        @Override
        protected void onPreviousClick(int index) {
            viewPager.setCurrentItem(index - 1);
        }

        @Override
        protected void onQuestionNext(int index, AssessmentQuestion question) {
            // Nothing happens until the current question has an answer.
            if (question.hasAnswer()) {
                // An answer that differs from the snapshot taken at the last submission needs the
                // server to pick the next question; an unchanged answer just pages forward to the
                // question already stored.
                if (!question.generateAnswer().equals(question.lastAnswer)) {
                    submitAnswers(index + 1);
                } else {
                    viewPager.setCurrentItem(index + 1);
                }
            }
        }
    }

}
