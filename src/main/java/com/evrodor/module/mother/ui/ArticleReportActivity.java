/*
 * Report screen for a single comment. start puts the article id, comment id and reported text into
 * the intent, and onCreate reads them back, closing at once with a toast if any is missing.
 * submitReason then sends the report with the reason the user picked.
 */
package com.evrodor.module.mother.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.common.util.ToastUtils;
import com.evrodor.module.base.model.article.ArticleApi;
import com.evrodor.module.base.ui.ChooseReasonActivity;

public class ArticleReportActivity extends ChooseReasonActivity {

    public static final String EXTRA_ARTICLE_ID = "article_id";
    public static final String EXTRA_COMMENT_ID = "comment_id";
    public static final String EXTRA_REPORT_CONTENT = "report_content";
    private String reportContent;
    private long articleId = -1;
    private long commentId = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportContent = getIntent().getStringExtra(EXTRA_REPORT_CONTENT);
        articleId = getIntent().getLongExtra(EXTRA_ARTICLE_ID, -1);
        commentId = getIntent().getLongExtra(EXTRA_COMMENT_ID, -1);
        // -1 is the default used when reading the ids, so a missing id and an id of -1 both close
        // the screen.
        if (reportContent == null || articleId == -1 || commentId == -1) {
            ToastUtils.showToast("无举报内容");
            finish();
        }
    }

    @Override
    protected void submitReason(String desc, int order) {
        // The chosen reason text is sent along with the stored ids and reported content; order is
        // not passed on.
        ArticleApi.reportComment(this, articleId, commentId, reportContent, desc, null, new ReportCallback(this));
    }

    public static void start(Activity context, long articleId, long commentId, String reportContent) {
        Intent intent = new Intent(context, ArticleReportActivity.class);
        intent.putExtra(EXTRA_ARTICLE_ID, articleId);
        intent.putExtra(EXTRA_COMMENT_ID, commentId);
        intent.putExtra(EXTRA_REPORT_CONTENT, reportContent);
        context.startActivity(intent);
    }

}
