/*
 * Reports a single article comment, taking the article id, the comment id and the comment text
 * from the launching intent. The activity closes at once if any of the three is missing. Otherwise
 * the reason that ReportActivity collects is sent with doReport, and the activity finishes whether
 * the request succeeds or fails.
 */
package com.evrodor.yeemiao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.ToastUtils;
import com.evrodor.yeemiao.request.callback.ApiCallback;
import com.evrodor.yeemiao.request.callback.ApiError;

public class ArticleReportActivity extends ReportActivity {

    public static final String COMMENT_ID = "comment_id";
    public static final String REPORT_CONTENT = "report_content";
    public static final String ARTICLE_ID = "article_id";

    private String reportContent;
    private long articleId = -1;
    private long commenId = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        reportContent = getIntent().getStringExtra(REPORT_CONTENT);
        articleId = getIntent().getLongExtra(ARTICLE_ID, -1);
        commenId = getIntent().getLongExtra(COMMENT_ID, -1);
        // -1 is the default read when an id extra is absent, so it stands for a missing id.
        if (reportContent == null || articleId == -1 || commenId == -1) {
            ToastUtils.show("无举报内容");
            finish();
        }
    }

    @Override
    protected void doReport(String content) {
        // reportContent is the reported comment's text, and content is the user's reason for the
        // report.
        ApiRequests.reportArticleComment(this, articleId, commenId, reportContent, content, null, new ApiCallback<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse response) {
                ToastUtils.show("举报成功");
                finish();
            }

            @Override
            public void onError(ApiError error) {
                super.onError(error);
                finish();
            }
        });
    }

    /**
     * Stores the three extras under the keys that onCreate checks.
     */
    public static void launch(Activity activity, long articleId, long commentID, String content) {
        Intent intent = new Intent(activity, ArticleReportActivity.class);
        intent.putExtra(ARTICLE_ID, articleId);
        intent.putExtra(COMMENT_ID, commentID);
        intent.putExtra(REPORT_CONTENT, content);
        activity.startActivity(intent);
    }
}
