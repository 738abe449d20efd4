/*
 * Report screen for a post: onCreate reads the source id, report type and post content from the
 * extras written by launch, and doReport sends them with the chosen reason. The screen closes on
 * success, with a toast, and on error.
 */
package com.evrodor.yeemiao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.api.ApiRequests;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.network.request.ApiCallback;
import com.evrodor.yeemiao.network.request.ApiError;
import com.evrodor.yeemiao.util.ToastUtils;

public class JLQReportActivity extends ReportActivity {

	private long srcId;
	
	private int  REPORT_TYPE;
	
	private String  content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// -1 when the extra is missing; doReport then sends nothing and the screen stays open.
		srcId = intent.getLongExtra("srcId", -1);
		REPORT_TYPE = intent.getIntExtra("REPORT_TYPE", -1);
		content = intent.getStringExtra("content");
	}

	@Override
	protected void doReport(String reason) {
		if (-1 != srcId) {
			ApiRequests.reportSubject(JLQReportActivity.this, srcId, REPORT_TYPE, reason, content , new ApiCallback<NullDataResponse>() {
				@Override
				public void onSuccess(NullDataResponse response) {
					JLQReportActivity.this.finish();
					ToastUtils.show(R.string.report_success);
				}

				@Override
				public void onError(ApiError error) {
					super.onError(error);
					JLQReportActivity.this.finish();
				}
			});
		}
	}

	/**
	 * The extra keys written here must match those read in onCreate.
	 */
	public static void launch(Context context, long srcId, int REPORT_TYPE,String content) {
		Intent intent = new Intent(context, JLQReportActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("srcId", srcId);
		intent.putExtra("REPORT_TYPE", REPORT_TYPE);
		intent.putExtra("content", content);
		context.startActivity(intent);
	}
}
