/*
 * Lists the parts of a growth assessment for one child and opens a test paper for the part the
 * user taps. The list is fetched in onResume, so it reloads each time the screen comes back, for
 * example after a test paper closes. A tapped part that is already finished first shows a dialog
 * offering its result page or a retest; an unfinished part opens its test paper directly. The
 * result address comes from the last loaded list and is combined with the tapped part's id.
 */
package com.evrodor.module.assessment.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.widget.EmptyView;
import com.evrodor.common.widget.dialog.DialogListener;
import com.evrodor.common.widget.dialog.IconTextDialog;
import com.evrodor.common.widget.list.LazyListView;
import com.evrodor.module.assessment.ui.list.ResultAttributeAdapter;
import com.evrodor.module.base.analytics.EventBuilder;
import com.evrodor.module.base.api.response.result.ResultAttributeList;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.module.base.model.assessment.AssessmentRepository;
import com.evrodor.module.base.model.grow.ResultCallback;
import com.evrodor.module.base.route.AssessmentRouter;
import com.evrodor.module.base.ui.ActionBarActivity;
import com.evrodor.yeemiao.R;

/**
 * 测评属性列表界面
 */
@Route(path = "/assessment/activity/attribute_list")
public class AttributeListActivity extends ActionBarActivity {

    /**
     * 当前对应的孩子ID
     */
    private long childId;
    /**
     * 孩子开始测评的月龄
     */
    private int month;

    /**
     * Id and version of the assessment whose parts are listed; both are sent with loadItemDetail,
     * and the version is also passed to every test paper opened from here.
     */
    private long id;

    private int version;

    private EmptyView emptyView;

    private ResultAttributeAdapter adapter;

    /**
     * Result page base from the last successful load; until it is set, or if it is empty, viewing
     * a result does nothing.
     */
    private String resultUrl;

    private ResultAttributeAdapter.OnItemClickListener itemListener = new ResultAttributeAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(ResultAttributeList.Item item) {
            EventBuilder.create("ceping_cepingnengquxuanze_c").withChildId(childId).withType(item.title).send();
            if (item.hasFinishAssess()) {
                showRetestDialog(item.title, new RetestCallback() {
                    @Override
                    public void onViewResult() {
                        if (!TextUtils.isEmpty(resultUrl)) {
                            // Appends the tapped part's id as a pid parameter, the same form the
                            // test paper uses for its own result link.
                            WebNavigator.openUrl(AttributeListActivity.this, String.format("%1$s&pid=%2$s", resultUrl, String.valueOf(item.id)), getTitleHelper(), false);
                        }
                    }

                    @Override
                    public void onRetest() {
                        // A retest opens the same paper as an unfinished part does; the test paper
                        // itself offers or discards any saved session.
                        AssessmentRouter.openTestPaper(AttributeListActivity.this, getTitleHelper(), childId, month, item.id, version, false, true);
                    }
                });
            } else {
                AssessmentRouter.openTestPaper(AttributeListActivity.this, getTitleHelper(), childId, month, item.id, version, false, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("成长发育测评");
        setContentView(R.layout.r1);
        LazyListView listView = findViewById(R.id.xn);
        emptyView = findViewById(R.id.mt);
        childId = getIntent().getLongExtra("childId", -1);
        month = getIntent().getIntExtra("month", -1);
        id = getIntent().getLongExtra("id", -1);
        version = getIntent().getIntExtra("version", -1);
        adapter = new ResultAttributeAdapter();
        adapter.setOnItemClickListener(itemListener);
        listView.setAdapter(adapter);
    }

    @Override
    protected void reportPageTrace() {
        EventBuilder.create("ceping_cepingnengquxuanze_v").withChildId(childId).withDuration(getPageDuration()).send();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume picks up parts finished in the test paper just closed, at the
        // cost of a request each time.
        loadAttributes();
    }

    /**
     * 获取测评属性列表
     */
    private void loadAttributes() {
        emptyView.showEmptyLayout();
        AssessmentRepository.getInstance().loadItemDetail(childId, id, version, new ResultCallback<ResultAttributeList>() {
            @Override
            public void onSuccess(int code, ResultAttributeList data, boolean isCache) {
                handleAttributes(code, data, isCache);
            }

            public void handleAttributes(int code, ResultAttributeList data, boolean isCache) {
                emptyView.hide();
                // Kept for later taps, since the result link is built only when a finished part is
                // chosen.
                resultUrl = data.generateResultUrl;
                setTitle(data.title);
                adapter.setTipText(data.remark);
                adapter.setItems(data.itemList);
            }

            @Override
            public void onFail(int code, String msg) {
                // The loading layout is hidden before the error status with its retry is shown.
                emptyView.hide();
                emptyView.showErrorStatus(msg, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onRetryClick(v);
                    }
                });
            }

            private void onRetryClick(View v) {
                loadAttributes();
            }
        });
    }

    /**
     * 测评完成后再次点击重新测评展示的对话框
     */
    private void showRetestDialog(String title, RetestCallback callback) {
        // The confirm button views the result and the cancel button starts a retest; the dialog
        // cannot be dismissed otherwise, so one of the two callbacks runs.
        new IconTextDialog.ConfirmDialogBuilder(AttributeListActivity.this)
                .setText(String.format("%s已测评完成，是否重新测评?", title))
                .setMaxLines(3).setCancelable(false)
                .setCancelText("重新测评").setConfirmText("查看结果")
                .setCallback(new DialogListener.DialogCallback() {

                    @Override
                    public boolean onConfirm() {
                        callback.onViewResult();
                        return super.onConfirm();
                    }

                    @Override
                    public boolean onCancel() {
                        callback.onRetest();
                        return super.onCancel();
                    }
                }).build().show();
    }

    /**
     * Carries the dialog's two choices back to the item listener, which holds the tapped item.
     */
    interface RetestCallback {

        void onViewResult();

        void onRetest();
    }

}
