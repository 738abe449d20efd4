/*
 * Shares a course for the holding-attack flow, offering only two channels. Before each share, a
 * link for the course code is fetched from the server and stored in shareLink, and only then does
 * the base class's shareToChannel run. start opens the screen for result with the share texts as
 * extras.
 */
package com.evrodor.module.mother.ui;

import android.app.Activity;
import android.content.Intent;

import com.evrodor.module.base.api.TypedApiCallback;
import com.evrodor.module.base.api.ApiClient;
import com.evrodor.module.base.api.response.ApiResponse;
import com.evrodor.module.base.api.response.result.ResultLink;
import com.evrodor.module.base.ui.ShareActivity;

public class LessonHoldingAttackShareActivity extends ShareActivity {

    String courseCode;

    @Override
    protected void initShareOptions() {
        super.initShareOptions();
        // Read after the base setup, from the extra that start puts in.
        courseCode = getIntent().getStringExtra("courseCode");
        shareChannels = new int[]{
                1,
                3
        };
    }

    @Override
    protected void shareToChannel(final int channel) {
        // Channel 1 asks for link type 1; any other channel asks for type 2.
        int type = 2;
        if (channel == 1) {
            type = 1;
        }
        ApiClient.getLessonShareLink(this, courseCode, type, new TypedApiCallback<ResultLink>() {
            @Override
            public void onSuccess(ApiResponse<ResultLink> response) {
                // The base share runs only once a link arrives; when the response has no data,
                // nothing is shared.
                if (response.getData() != null) {
                    shareLink = response.getData().link;
                    LessonHoldingAttackShareActivity.super.shareToChannel(channel);
                }
            }
        });
    }

    public static void start(Activity activity, String courseCode, String title, String content, String webUrl, String webImgUrl) {
        Intent intent = new Intent(activity, LessonHoldingAttackShareActivity.class);
        intent.putExtra("courseCode", courseCode);
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("web_url", webUrl);
        intent.putExtra("web_img_url", webImgUrl);
        // Started for result with request code 12001, so the caller can tell when sharing ends.
        activity.startActivityForResult(intent, 12001);
    }

}
