/*
 * Lets the user pick a reason for reporting a forum subject or comment. The three static starters
 * each put an id, a numeric type, the content and, for comments, the parent id into the intent.
 * When a reason is chosen, submitReason reads those extras back and sends the matching report
 * request, so each starter's keys must match what submitReason reads.
 */
package com.evrodor.module.circle.ui;

import android.content.Context;
import android.content.Intent;

import com.evrodor.module.base.model.forum.ForumApi;
import com.evrodor.module.base.ui.ChooseReasonActivity;

public class JLQReportActivity extends ChooseReasonActivity {

    @Override
    protected void submitReason(String reason, int index) {
        Intent intent = getIntent();
        // 1: subject, 2: subject comment, 3: topic comment
        int type = intent.getIntExtra("type", -1);
        String content = intent.getStringExtra("content");
        // The id is the subject's id for type 1 and the comment's id for types 2 and 3. Missing
        // ids and parent ids fall back to -1.
        long id = intent.getLongExtra("id", -1);
        // Any type outside 1 to 3, including -1 when the activity is launched without a type,
        // sends no report at all.
        if (type == 1) {
            ForumApi.reportSubject(this, id, reason, content, new ReportCallback(this));
        } else if (type == 2) {
            long subjectId = intent.getLongExtra("subjectId", -1);
            ForumApi.reportComment(this, id, subjectId, reason, content, new ReportCallback(this));
        } else if (type == 3) {
            long topicId = intent.getLongExtra("topicId", -1);
            ForumApi.reportTopicComment(this, id, topicId, reason, content, new ReportCallback(this));
        }
    }

    /**
     * Reports a whole subject, so the id is the subject's own and no parent id is needed.
     */
    public static void startReport(Context context, long id, String content) {
        Intent intent = new Intent(context, JLQReportActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("type", 1);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    /**
     * Reports a comment under a subject; submitReason reads the parent back from "subjectId".
     */
    public static void startSubjectReport(Context context, long subjectId, long commentId, String content) {
        Intent intent = new Intent(context, JLQReportActivity.class);
        intent.putExtra("id", commentId);
        intent.putExtra("type", 2);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }

    /**
     * Reports a comment under a topic; submitReason reads the parent back from "topicId".
     */
    public static void startTopicReport(Context context, long topicId, long commentId, String content) {
        Intent intent = new Intent(context, JLQReportActivity.class);
        intent.putExtra("id", commentId);
        intent.putExtra("type", 3);
        intent.putExtra("topicId", topicId);
        intent.putExtra("content", content);
        context.startActivity(intent);
    }
}
