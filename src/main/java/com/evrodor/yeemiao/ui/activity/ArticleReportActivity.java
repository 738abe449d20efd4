/*
 * Reports a comment on an article with a reason the user picks. The parent screen lists the
 * reasons and calls chooseReason with the choice, which sends the article id, comment id, reported
 * text and reason to the server. launch passes all three values through the intent, and if any of
 * them is missing, onCreate shows a toast and closes the screen. The screen also closes after the
 * request, whether it succeeds or fails.
 */
package com.evrodor.yeemiao.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.ToastMaster;

public class ArticleReportActivity extends ChooseReasonActivity {

	public static final String ARTICLE_ID = "article_id";
	public static final String COMMENT_ID = "comment_id";
	public static final String REPORT_CONTENT = "report_content";

	private String reportContent;
	private long articleId = -1;
	private long commenId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These are assigned before super.onCreate, so the title and reason list are already set
		// when the parent's onCreate runs.
		titleString = getResources().getString(R.string.report_title);
		contentArr = getResources().getStringArray(R.array.report_arr);
		super.onCreate(savedInstanceState);
		reportContent = getIntent().getStringExtra(REPORT_CONTENT);
		articleId = getIntent().getLongExtra(ARTICLE_ID, -1);
		commenId = getIntent().getLongExtra(COMMENT_ID, -1);
		// -1 is the default given to getLongExtra here, so it marks an id that was not passed.
		if (reportContent == null || articleId == -1 || commenId == -1) {
			ToastMaster.shortToast("无举报内容");
			finish();
		}
	}

	@Override
	protected void chooseReason(String reason, Integer seqence) {
		API.reportArticleComment(this, articleId, commenId, reportContent,
				reason, null, new ResponseListener<NullDataResponse>() {
					@Override
					public void onSuccess(NullDataResponse response) {
						ToastMaster.shortToast("举报成功");
						finish();
					}

					@Override
					public void onError(HError error) {
						super.onError(error);
						finish();
					}
				});
	}

	public static void launch(Activity context, long articleId, long commentId,
			String reportContent) {
		Intent intent = new Intent(context, ArticleReportActivity.class);
		intent.putExtra(ARTICLE_ID, articleId);
		intent.putExtra(COMMENT_ID, commentId);
		intent.putExtra(REPORT_CONTENT, reportContent);
		context.startActivity(intent);
	}
}
