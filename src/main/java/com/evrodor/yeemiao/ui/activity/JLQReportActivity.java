/*
 * Reports a topic or a reply by reusing the inherited reason picker. The static launchers put an
 * id, a type (1 for a topic, 2 for a reply) and the content text into the intent, and onCreate
 * reads them back. chooseReason sends all three with the picked reason through API.reportComplaint
 * and closes the screen on success or error.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.NullDataResponse;
import com.evrodor.yeemiao.util.ToastMaster;

public class JLQReportActivity extends ChooseReasonActivity {


    private static final String ID = "id";
    private static final String TYPE = "type";
    private static final String CONTENT = "content";

    private long srcId;
    private int type;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The title, reason list and warning text are assigned before super.onCreate runs, so they
        // are already set during the parent's creation.
        titleString = getResources().getString(R.string.report_title);
        contentArr = getResources().getStringArray(R.array.report_arr);
        chooseWarning = getResources().getString(R.string.report_title);

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();
        // Missing extras default to -1 for the id and the type, and to null for the content.
        srcId = intent.getLongExtra(ID, -1);
        type = intent.getIntExtra(TYPE, -1);
        content = intent.getStringExtra(CONTENT);
    }


    @Override
    protected void chooseReason(String reason, Integer arg) {
        API.reportComplaint(this, srcId, type, reason, content, new ResponseListener<NullDataResponse>() {
            @Override
            public void onSuccess(NullDataResponse data) {
                finish();
                ToastMaster.shortToast(R.string.report_success);
            }

            @Override
            public void onError(HError error) {
                // On error the parent listener's handling runs first and the screen then closes
                // anyway, so no success toast appears.
                super.onError(error);
                finish();
            }
        });
    }


    public static void launchReportTopic(Context context, long topicId, String topicMsg) {
        Intent intent = new Intent(context, JLQReportActivity.class);
        intent.putExtra(ID, topicId);
        intent.putExtra(TYPE, 1);
        intent.putExtra(CONTENT, topicMsg);
        context.startActivity(intent);
    }

    public static void launchReportReply(Context context, long replyId, String replyMsg) {
        Intent intent = new Intent(context, JLQReportActivity.class);
        intent.putExtra(ID, replyId);
        intent.putExtra(TYPE, 2);
        intent.putExtra(CONTENT, replyMsg);
        context.startActivity(intent);
    }
}
