/*
 * Shows a child's growth assessment items, loaded through AssessmentApi each time the screen
 * resumes, under a custom header that fades in as the list scrolls. Tapping an item first checks
 * that the user has a child. It then calls checkChildValid and offers either to view or retake a
 * finished assessment, or to confirm a new one, before opening the answer screen. The fields are
 * shared across these steps: currentChildId comes from UserManager, and dataLoaded decides how
 * loading and errors are shown. resultUrl and title come from the last list response, and
 * growUpMonth from the last validity check.
 */
package com.evrodor.module.assessment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.rey.material.util.ColorUtil;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.dialog.SubmitDialog;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.module.assessment.ui.adapter.GrowthAssessmentAdapter;
import com.evrodor.module.base.api.response.result.GrowthAssessmentList;
import com.evrodor.module.base.api.response.result.ResultValidChild;
import com.evrodor.module.base.model.service.ApiCallback;
import com.evrodor.module.base.model.service.assessment.AssessmentApi;
import com.evrodor.module.base.model.service.store.SwitchChildTipStore;
import com.evrodor.module.base.model.service.user.UserManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.router.AssessmentNavigator;
import com.evrodor.module.base.router.ChildAddNavigator;
import com.evrodor.module.base.stats.StatisticsTracker;
import com.evrodor.module.base.stats.StatisticsTrackerWithValue;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.web.WebNavigator;
import com.evrodor.yeemiao.R;

/**
 * The route path lets router navigation open this screen; the caller supplies the "id", "version"
 * and "type" extras read in onCreate.
 */
@Route(path = "/assessment/activity/growth_assessment_list")
public class GrowthAssessmentListActivity extends BaseActivity {
    private GrowthAssessmentAdapter adapter;
    /**
     * Child id from the intent extra "id", -1 if absent; sent with the list request and with
     * statistics events, separately from currentChildId.
     */
    private long childId;
    /**
     * Stays -1 until UserManager reports a current child; refreshed on every resume and on a child
     * switch, and used as the child for assessments.
     */
    private long currentChildId = -1;
    /**
     * False until the first successful list load; it decides between the full-screen EmptyView
     * states and the lighter showLoading/hideLoading pair.
     */
    private boolean dataLoaded;
    private EmptyView emptyView;
    private View headerView;
    /**
     * Running vertical scroll offset, changed only by adding each scroll delta.
     */
    private int scrollY;
    private TextView titleView;

    /**
     * Shared handler behind clickListener; only the view with id ee is acted on, by calling
     * addChild.
     */
    private void onViewClick(View v) {
        if (v.getId() == R.id.ee) {
            addChild();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Turned off before super.onCreate runs; this screen draws its own header through
        // headerView and titleView.
        setTitleBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bf);
        // Must run before the scroll listener is added, because that listener reads headerView and
        // titleView.
        initViews();
        LazyListView listView = (LazyListView) findViewById(R.id.yc);
        this.emptyView = (EmptyView) findViewById(R.id.my);
        // Missing extras default to -1 for the child id, version and type.
        this.childId = getIntent().getLongExtra("id", -1);
        this.assessVersion = getIntent().getIntExtra("version", -1);
        this.assessType = getIntent().getIntExtra("type", -1);
        this.adapter = new GrowthAssessmentAdapter();
        this.adapter.setListener(this.itemListener);
        listView.setAdapter(this.adapter);
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Fade in the header background and show the title once scrolled far enough.
                GrowthAssessmentListActivity.this.scrollY += dy;
                // Header opacity follows scroll distance over header height: with a measured
                // height of 200 px, scrollY 100 gives 0.5 and scrollY 300 gives 1.5, clamped to 1
                // on the next line.
                float alphaPercent = (float) GrowthAssessmentListActivity.this.scrollY / GrowthAssessmentListActivity.this.headerView.getMeasuredHeight();
                GrowthAssessmentListActivity.this.headerView.setBackgroundColor(ColorUtil.getColor(-13581155, Math.min(alphaPercent, 1.0f)));
                // The title appears (0 is VISIBLE) only after scrolling past the by dimension and
                // is hidden again (8 is GONE) below it; the text is the title from the last
                // successful load.
                if (GrowthAssessmentListActivity.this.scrollY > GrowthAssessmentListActivity.this.getResources().getDimensionPixelSize(R.dimen.by)) {
                    GrowthAssessmentListActivity.this.titleView.setVisibility(0);
                    GrowthAssessmentListActivity.this.titleView.setText(GrowthAssessmentListActivity.this.title);
                    return;
                }
                GrowthAssessmentListActivity.this.titleView.setVisibility(8);
            }
        });
    }

    private void initViews() {
        this.headerView = findViewById(R.id.aig);
        this.titleView = (TextView) findViewById(R.id.anu);
        findViewById(R.id.ee).setOnClickListener(this.clickListener);
        // Header height comes from one of two dimensions depending on isHeaderCompact.
        if (!isHeaderCompact()) {
            this.headerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.fk);
        } else {
            this.headerView.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.c7);
        }
        // Needed so the changed layout height is applied.
        this.headerView.requestLayout();
    }

    /**
     * Reloads on every resume, so data changed on screens opened from here is shown when the user
     * returns.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Child child = UserManager.getInstance().getUser().getCurrentChild();
        // With no current child, the previous id is kept, which starts at -1.
        if (child != null) {
            this.currentChildId = child.getId();
        }
        loadList();
    }

    private void loadList() {
        // The first load shows the full-screen loader in emptyView; later reloads use the overlay
        // loader so the existing list stays visible.
        if (!this.dataLoaded) {
            this.emptyView.showLoading();
        } else {
            showLoading();
        }
        AssessmentApi.getInstance().getGrowthAssessmentList(Long.valueOf(this.currentChildId), Long.valueOf(this.childId), this.assessVersion, new ApiCallback<GrowthAssessmentList>() {
            @Override
            public void onFail(int errorCode, String errorMessage) {
                // Before any data has loaded, the loader is replaced by an error with a retry
                // action; afterwards only the overlay is dismissed and the old list stays.
                if (!GrowthAssessmentListActivity.this.dataLoaded) {
                    GrowthAssessmentListActivity.this.emptyView.hide();
                    GrowthAssessmentListActivity.this.emptyView.showError(errorMessage, view -> onRetry(view));
                    return;
                }
                GrowthAssessmentListActivity.this.hideLoading();
            }

            // Retrying reruns the whole load, including its loading indicator.
            private void onRetry(View view) {
                GrowthAssessmentListActivity.this.loadList();
            }

            public void handleSuccess(int id, GrowthAssessmentList data, boolean fromCache) {
                // The first success hides the full-screen state and sets dataLoaded, so all later
                // loads take the overlay path.
                if (!GrowthAssessmentListActivity.this.dataLoaded) {
                    GrowthAssessmentListActivity.this.emptyView.hide();
                    GrowthAssessmentListActivity.this.dataLoaded = true;
                } else {
                    GrowthAssessmentListActivity.this.hideLoading();
                }
                // Kept for later use: resultUrl by the view-result action and title by the scroll
                // listener.
                GrowthAssessmentListActivity.this.resultUrl = data.generateResultUrl;
                GrowthAssessmentListActivity.this.title = data.title;
                GrowthAssessmentListActivity.this.adapter.setHeaderContent(data.content, data.remark);
                GrowthAssessmentListActivity.this.adapter.setHistoryInfo(GrowthAssessmentListActivity.this, data.userHistoryCount, data.remark);
                GrowthAssessmentListActivity.this.adapter.setItems(data.itemList);
            }

            @Override
            public void onSuccess(int i, GrowthAssessmentList growthAssessmentList, boolean z) {
                handleSuccess(i, growthAssessmentList, z);
            }
        });
    }

    private int assessVersion;
    private int assessType;
    private String resultUrl;
    private String title = "";
    private int growUpMonth = -1;
    /**
     * Receives the adapter's item, switch-child, add-child and history actions.
     */
    private final GrowthAssessmentAdapter.AdapterListener itemListener = new GrowthAssessmentAdapter.AdapterListener() {
        @Override
        public void onItemClick(GrowthAssessmentList.Item item) {
            // With no children on the user account, assessing is blocked and an add-child prompt
            // is shown instead.
            if (GrowthAssessmentListActivity.this.getChildCount2() == 0) {
                GrowthAssessmentListActivity.this.showAddChildTip();
            } else if (item.hasFinishAssess()) {
                GrowthAssessmentListActivity.this.onAssessItemClick(Long.valueOf(GrowthAssessmentListActivity.this.currentChildId), item.title, item.hasFinishAssess(), item.questionMonthAge, item.id);
            } else {
                GrowthAssessmentListActivity.this.onAssessItemClick(Long.valueOf(GrowthAssessmentListActivity.this.currentChildId), item.title, item.hasFinishAssess(), item.startQuestionMonthAge, item.id);
            }
        }

        @Override
        public void onSwitchChild() {
            // Rereads the current child from UserManager and reloads; the list does not choose the
            // child itself.
            StatisticsTracker.event("pingce_zhuye_qiehuanbaobao_c").send();
            GrowthAssessmentListActivity.this.refreshCurrentChild();
        }

        @Override
        public void onAddChild() {
            ChildAddNavigator.toAddChild(GrowthAssessmentListActivity.this);
        }

        @Override
        public void onHistoryClick() {
            // The history event uses the intent child id, and the history screen is chosen by
            // assessType.
            StatisticsTrackerWithValue.onEvent("pingce_zhuye_chakanlishipingce_c", Long.valueOf(GrowthAssessmentListActivity.this.childId));
            AssessmentNavigator.toHistory(GrowthAssessmentListActivity.this, GrowthAssessmentListActivity.this.assessType);
        }
    };
    private final View.OnClickListener clickListener = view -> onViewClick(view);

    /**
     * Shows loading and asks the server whether the child is valid for assessType before showing
     * the retest dialog or the confirm dialog.
     */
    private void onAssessItemClick(Long childId, final String title, boolean hasFinishAssess, final int questionMonthAge, final long planId) {
        showLoading();
        StatisticsTracker.event("pingce_zhuye_lijipingce_c").setObjectId(Long.valueOf(this.childId)).send();
        AssessmentApi.getInstance().checkChildValid(childId.longValue(), this.assessType, new ApiCallback<ResultValidChild>() {
            @Override
            public void onSuccess(int id, ResultValidChild data, boolean fromCache) {
                GrowthAssessmentListActivity.this.hideLoading();
                // Stored in a field because the answer screen is opened later, after a dialog
                // choice, and reads growUpMonth then.
                GrowthAssessmentListActivity.this.growUpMonth = data.growUpMonth;
                if (hasFinishAssess) {
                    StatisticsTracker.event("pingce_zhuye_cepingicon_c").setLabel("2、已测评").setTitle(title).setChildId(childId).send();
                    GrowthAssessmentListActivity.this.showRetestDialog(title, questionMonthAge, new ReassessCallback() {
                        @Override
                        public void onViewResult() {
                            if (!TextUtils.isEmpty(GrowthAssessmentListActivity.this.resultUrl)) {
                                // Appends the plan id with "&", for example resultUrl "...?a=1"
                                // and planId 42 become "...?a=1&pid=42", so resultUrl is expected
                                // to already carry a query string; nothing opens when it is null
                                // or empty.
                                WebNavigator.open(GrowthAssessmentListActivity.this, String.format("%1$s&pid=%2$s", GrowthAssessmentListActivity.this.resultUrl, String.valueOf(planId)), GrowthAssessmentListActivity.this.getPageSource(), false);
                            }
                        }

                        @Override
                        public void onRetest() {
                            StatisticsTracker.event("pingce_datiye_v").setChildId(childId).setObjectId(Long.valueOf(planId)).setLabel(title).send();
                            // Retesting uses the child id captured at click time, while
                            // openAssessment reads currentChildId when the dialog is submitted.
                            AssessmentNavigator.toAnswer(GrowthAssessmentListActivity.this, GrowthAssessmentListActivity.this.getPageSource(), childId.longValue(), GrowthAssessmentListActivity.this.growUpMonth, planId, GrowthAssessmentListActivity.this.assessVersion, false, true);
                        }
                    });
                    return;
                }
                StatisticsTracker.event("pingce_zhuye_cepingicon_c").setLabel("1、立即测评").setTitle(title).setChildId(childId).send();
                // An unfinished item asks for confirmation with text naming the month age and the
                // title.
                GrowthAssessmentListActivity.this.confirmAssess(String.format("当前进行宝宝%s月龄%s测评", Integer.valueOf(questionMonthAge), title), title, planId);
            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                // A failed validity check hides loading and shows the server message; no dialog
                // opens.
                GrowthAssessmentListActivity.this.hideLoading();
                ToastUtils.show(errorMessage);
            }
        });
    }

    /**
     * The two outcomes of the retest dialog.
     */
    interface ReassessCallback {
        void onRetest();

        void onViewResult();
    }

    private void showRetestDialog(final String title, int questionMonthAge, final ReassessCallback callback) {
        // The cancel button is labelled to view results and calls onViewResult; the confirm button
        // is labelled to retest and calls onRetest.
        BaseDialog dialog = new IconTextDialog.ConfirmDialogBuilder(this).setText(String.format("宝宝已完成%s月龄的%s测评，重新测评将覆盖原有的测评结果，是否需要重新测评？", Integer.valueOf(questionMonthAge), title)).setContentGravity(3).setCancelable(true).setCanceledOnTouchOutside(true).setCancelText("查看结果").setConfirmText("重新测评").setCallback(new BaseDialog.DialogCallback() {
            @Override
            public boolean onCancel() {
                StatisticsTracker.event("xingweifayu_nengqu_v").setLabel(title).setChildId(Long.valueOf(GrowthAssessmentListActivity.this.currentChildId)).send();
                callback.onViewResult();
                return super.onConfirm();
            }

            @Override
            public boolean onConfirm() {
                callback.onRetest();
                return super.onCancel();
            }
        }).build();
        dialog.show();
    }

    private void showAddChildTip() {
        // Confirming opens the add-child screen; the dialog can also be dismissed by back or an
        // outside tap.
        IconTextDialog.ConfirmDialogBuilder builder = new IconTextDialog.ConfirmDialogBuilder(this).setText("请先添加宝宝再进行测评");
        builder.setContentGravity(1).setConfirmText("去添加").setCancelable(true).setCanceledOnTouchOutside(true).setCallback(new BaseDialog.DialogCallback() {
            @Override
            public boolean onConfirm() {
                ChildAddNavigator.toAddChild(GrowthAssessmentListActivity.this);
                return super.onConfirm();
            }
        });
        BaseDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Submitting opens the answer screen and then closes the dialog.
     */
    private void confirmAssess(String text, String title, long planId) {
        final SubmitDialog submitDialog = SubmitDialog.create(this, text);
        submitDialog.setOnSubmitListener(() -> openAssessment(planId, title, submitDialog));
        submitDialog.show();
    }

    private void openAssessment(final long planId, final String title, SubmitDialog submitDialog) {
        StatisticsTracker.event("pingce_datiye_v").setChildId(Long.valueOf(this.currentChildId)).setObjectId(Long.valueOf(planId)).setLabel(title).send();
        // Uses growUpMonth from the most recent validity check.
        AssessmentNavigator.toAnswer(this, getPageSource(), this.currentChildId, this.growUpMonth, planId, this.assessVersion, false, true);
        submitDialog.close();
    }

    private int getChildCount2() {
        // Live count from UserManager, read on each item tap.
        return UserManager.getInstance().getUser().getChildCount();
    }

    /**
     * Same child refresh as onResume, followed by a reload.
     */
    private void refreshCurrentChild() {
        Child child = UserManager.getInstance().getUser().getCurrentChild();
        if (child != null) {
            this.currentChildId = child.getId();
        }
        loadList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the stored switch-child tip entry under this key when the screen is destroyed.
        SwitchChildTipStore.remove("user_grow_assessment_switch_child_tip");
    }
}
