/*
 * Screen for writing and publishing a short text post with optional photos, filled in through
 * PublishContentActivity's hooks. handIntent sets MAX_WORDS to 800, sets the title and hint, and
 * restores the saved draft. Later edits overwrite that draft. checkInputContent rejects empty
 * text. submit sends the text, photo names, display name and the current child's head URL. On
 * success the draft is deleted, a stats event and SubjectEvent(1) are posted and the screen
 * closes; on error the submit view is made usable again.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.event.SubjectEvent;
import com.evrodor.yeemiao.manager.DraftManager;
import com.evrodor.yeemiao.model.api.API;
import com.evrodor.yeemiao.model.api.HError;
import com.evrodor.yeemiao.model.api.ResponseListener;
import com.evrodor.yeemiao.model.api.response.AddSubjectResponse;
import com.evrodor.yeemiao.util.StringUtils;
import com.evrodor.yeemiao.util.ToastMaster;
import com.evrodor.yeemiao.util.UmengStats;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class PublishCircleActivity extends PublishContentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void editChanged(String input, List<String> images) {
        // Called by the base class on edits. It overwrites the stored draft with the text and the
        // image names joined by commas.
        DraftManager.getDefault().addCircleDraft(input, StringUtils.join(images, ","));
    }

    @Override
    protected void handIntent() {
        MAX_WORDS = 800;
        setTitle(R.string.shuoshuo);
        editView.setHint("我要说说");
        setDraft(DraftManager.getDefault().getCircleDraft());
        editView.requestFocus();
    }

    @Override
    protected boolean checkInputContent(String content) {
        boolean ret = true;
        if (TextUtils.isEmpty(content)) {
            ToastMaster.shortToast(R.string.publish_empty);
            ret = false;
        }
        return ret;
    }

    @Override
    protected void submit(String content, List<String> photoNames, final View v) {
        // photos stays null for a null or empty list, so the API receives null rather than an
        // empty array.
        String[] photos = null;
        if (photoNames != null && photoNames.size() > 0) {
            photos = new String[photoNames.size()];
            for (int i = 0; i < photoNames.size(); i++) {
                photos[i] = photoNames.get(i);
            }
        }

        // The head URL is null when the user has no current child.
        API.addSubject(this, content, photos, getUser_2().getDisplayName(), getUser_2().getCurrentChild() != null ? getUser_2().getCurrentChild().getHeadUrl() : null, new ResponseListener<AddSubjectResponse>() {

            @Override
            public void onSuccess(AddSubjectResponse data) {
                dismissLoadingDialog();
                DraftManager.getDefault().delCircleDraft();
                UmengStats.onEvent(PublishCircleActivity.this, "find_circle_publish");
                EventBus.getDefault().post(new SubjectEvent(1));
                finish();
            }

            @Override
            public void onError(HError error) {
                super.onError(error);
                dismissLoadingDialog();
                // Re-enables the submit view passed in, so the user can retry after a failure.
                setRepeatSubmit(v, true);
            }

        });
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, PublishCircleActivity.class);
        context.startActivity(intent);
    }

}
