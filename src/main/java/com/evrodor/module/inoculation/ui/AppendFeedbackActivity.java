/*
 * Publishes an additional note for an existing feedback record. The record and child ids come from
 * the launching intent, and the base PublishContentActivity collects the text and up to three
 * photos. On success the screen is replaced by FeedbackDetailActivity for the same record.
 */
package com.evrodor.module.inoculation.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.evrodor.common.util.StringUtils;
import com.evrodor.module.base.api.ApiException;
import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.model.inoculation.feedback.FeedbackApi;
import com.evrodor.module.base.ui.PublishContentActivity;
import com.evrodor.yeemiao.R;

import java.util.List;

public class AppendFeedbackActivity extends PublishContentActivity {

    /**
     * Both default to -1 when the intent lacks the extra, and are sent to the API as they are.
     */
    private Long feedbackId;
    private Long childId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("追加反馈");
        feedbackId = getIntent().getLongExtra("id", -1);
        childId = getIntent().getLongExtra("childId", -1);
    }

    @Override
    protected boolean canSubmit() {
        // The content needs at least 10 and at most 200 characters (getMaxTextLength), and only
        // allowed characters, before it can be submitted.
        return contentEdit.validateNotEmpty()
                && contentEdit.validateMinLength(10, getResources().getString(R.string.nk))
                && contentEdit.validateMaxLength(getMaxTextLength())
                && contentEdit.validateCharacters();
    }

    @Override
    protected void submitContent(String content, List<String> pics, final View v) {
        // Photo references are joined with commas into one string, so two uploads a and b become
        // "a,b".
        FeedbackApi.addInoculationFeedback(this, childId, feedbackId, content, StringUtils.join(pics, ","), new TypedApiCallback<Void>() {
            @Override
            public void onSuccess(ApiResponse<Void> response) {
                Intent newIntent = new Intent(AppendFeedbackActivity.this, FeedbackDetailActivity.class);
                // CLEAR_TOP removes activities above an existing FeedbackDetailActivity in the
                // task, so the detail screen is rebuilt with the new feedback; finish closes this
                // screen as well when no such instance existed.
                newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                newIntent.putExtra("id", feedbackId);
                newIntent.putExtra("childId", childId);
                startActivity(newIntent);
                finish();
            }

            @Override
            public void onError(ApiException exception) {
                super.onError(exception);
                // After the base error handling, the submit view passed in is re-enabled so the
                // user can try again.
                setViewEnabled(v, true);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.a9;
    }

    @Override
    protected String getUploadTag() {
        return "feedback";
    }

    @Override
    protected int getMaxPhotoCount() {
        return 3;
    }

    @Override
    protected int getMaxTextLength() {
        return 200;
    }
}
