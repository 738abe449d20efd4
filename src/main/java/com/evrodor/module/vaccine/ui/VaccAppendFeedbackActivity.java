/*
 * Form for adding more text and up to three images to an existing vaccination feedback entry. The
 * feedback and child ids come from the intent. The shared publish flow validates the form with
 * isContentValid and then calls publish, and a successful post returns to the feedback detail
 * screen.
 */
package com.evrodor.module.vaccine.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

/**
 *
 * 追加接种反馈
 */
public class VaccAppendFeedbackActivity extends PublishContentActivity {

    /**
     * 反馈id
     */
    Long feedbackId;
    /**
     * 宝宝id
     */
    Long childId;

    /**
     * 控件初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("追加反馈");

        // Missing extras default to -1 and are still sent as the ids.
        feedbackId = getIntent().getLongExtra("id", -1);
        childId = getIntent().getLongExtra("childId", -1);
    }

    /**
     * @return 是否可以提交
     */
    @Override
    protected boolean isContentValid() {
        // Checks run in order and stop at the first failure: not empty, at least 10 characters, at
        // most 200, then the content check.
        return contentEdit.checkEmpty() && contentEdit.checkMinLength(10, getResources().getString(R.string.question_describe)) && contentEdit.checkMaxLength(getMaxContentLength()) && contentEdit.checkContent();
    }

    /**
     * @param desc   描述
     * @param images 图片
     */
    @Override
    protected void publishContent(String desc, List<String> images) {

    }

    /**
     * 提交
     */
    @Override
    protected void publish(String desc, List<String> images, final View postView) {
        // Image references are joined with commas, so two images "a" and "b" are sent as "a,b".
        ApiClient.appendVaccFeedback(this, childId, feedbackId, desc, StringUtils.join(images, ","), new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                Intent intent = new Intent(VaccAppendFeedbackActivity.this, VaccFeedbackDetailActivity.class);
                // CLEAR_TOP brings back an existing detail screen in the task and removes screens
                // above it, and this form is then finished.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("id", feedbackId);
                intent.putExtra("childId", childId);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(ApiException error) {
                super.onError(error);
                // After the default error handling the submit button is enabled again so the user
                // can retry.
                setSubmitEnabled(postView, true);
            }
        });
    }

    /**
     * @return layout
     */
    @Override
    protected int getLayoutId() {
        return R.layout.activity_append_vacc_feedback;
    }

    /**
     * @return type
     */
    @Override
    protected String getUploadType() {
        return "feedback";
    }

    @Override
    protected int getMaxImageCount() {
        return 3;
    }

    /**
     * @return 描述最大字数
     */
    @Override
    protected int getMaxContentLength() {
        return 200;
    }
}
