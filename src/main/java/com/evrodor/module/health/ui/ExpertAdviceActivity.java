/*
 * Shows one expert advice item taken from the launching intent and lets the user share it as an
 * image. onCreate reads the item; initViews then sizes the status bar spacer and wires the close
 * and share buttons, and bindData fills the texts, hiding each empty one. Sharing checks storage
 * permissions first. When they are missing it requests them under code 689, and the matching
 * AfterPermissionGranted annotation reruns shareAdvice once they are granted. The rendered bitmap
 * is written to a new image file whose path goes to the share screen.
 */
package com.evrodor.module.health.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.FileUtils;
import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.util.SpanBuilder;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.module.base.camera.Permissions;
import com.evrodor.module.base.model.vo.ExpertAdvice;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.ui.ShareActivity;
import com.evrodor.module.health.share.ShareImageBuilder;
import com.evrodor.yeemiao.R;

import java.io.File;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

@Route(path = "/health/activity/expert_advice")
public class ExpertAdviceActivity extends BaseActivity implements View.OnClickListener {

    private ImageView closeButton;
    private RemoteImageView avatarView;
    private TextView nameView;
    private TextView summaryView;
    private TextView contentView;
    private TextView readView;
    private RoundRectTextView shareButton;
    /**
     * Read once in onCreate from the "data" extra; when it is absent, bindData leaves every view
     * as inflated.
     */
    private ExpertAdvice.ModelContent advice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b2);

        advice = (ExpertAdvice.ModelContent) getIntent().getSerializableExtra("data");

        // initViews must run first, because bindData writes into the views it looks up.
        initViews();
        bindData();
    }

    private void initViews() {
        RelativeLayout statusBarLayout = findViewById(R.id.a_j);
        // The spacer takes one dimension below Marshmallow and another on Marshmallow and above.
        int statusBarHeight = !StatusBarUtils.isAboveMarshmallow() ? getResources().getDimensionPixelSize(R.dimen.fl) : getResources().getDimensionPixelSize(R.dimen.c9);
        statusBarLayout.getLayoutParams().height = statusBarHeight;
        statusBarLayout.requestLayout();
        closeButton = findViewById(R.id.un);
        avatarView = findViewById(R.id.uk);
        nameView = findViewById(R.id.akh);
        summaryView = findViewById(R.id.ak4);
        contentView = findViewById(R.id.ajf);
        readView = findViewById(R.id.ajv);
        shareButton = findViewById(R.id.alh);

        closeButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
    }

    private void bindData() {
        if (advice != null) {
            //专家解读
            if (!TextUtils.isEmpty(advice.expertRead)) {
                String title = String.format("专家解读:\n%s", advice.expertRead);
                // Characters 0 to 5 cover the four-character label and its colon, so the larger
                // size and bold stop before the newline and the expert's text.
                SpannableString spannableString = new SpanBuilder(this).text(title).setDimenSizeRange(R.dimen.jc, 0, 5).setBold(0, 5).build();
                readView.setText(spannableString);
                readView.setVisibility(View.VISIBLE);
            } else {
                readView.setText("");
                readView.setVisibility(View.GONE);
            }
            //文章内容
            contentView.setText(TextUtils.isEmpty(advice.content) ? "" : advice.content);
            contentView.setVisibility(TextUtils.isEmpty(advice.content) ? View.GONE : View.VISIBLE);

            ExpertAdvice.ExpertInfo expertInfo = advice.articleCertificationExpertBean;
            // With no expert info, the name, summary and avatar keep their inflated state.
            if (expertInfo != null) {
                //专家姓名
                nameView.setText(TextUtils.isEmpty(expertInfo.expertName) ? "" : expertInfo.expertName);
                nameView.setVisibility(TextUtils.isEmpty(expertInfo.expertName) ? View.GONE : View.VISIBLE);
                //专家介绍
                summaryView.setText(TextUtils.isEmpty(expertInfo.summary) ? "" : expertInfo.summary);
                summaryView.setVisibility(TextUtils.isEmpty(expertInfo.summary) ? View.GONE : View.VISIBLE);
                //专家图片
                avatarView.loadUrl(expertInfo.iconUrl, R.drawable.s7);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.un) {
            finish();
        } else if (v.getId() == R.id.alh) {
            // Storage access is needed because saveAndShare writes the image to a file before
            // sharing.
            if (EasyPermissions.hasPermissions(this, Permissions.storagePermissions())) {
                shareAdvice();
            } else {
                // The request code must equal the one on shareAdvice's AfterPermissionGranted
                // annotation, or a grant would not rerun the share.
                EasyPermissions.requestPermissions(new pub.devrel.easypermissions.PermissionRequest.Builder(this, 689, Permissions.storagePermissions()).build());
            }
        }
    }

    @AfterPermissionGranted(689)
    private void shareAdvice() {
        // The builder renders the advice into a bitmap and hands it to saveAndShare.
        new ShareImageBuilder(this, advice, this::saveAndShare).render();
    }

    private void saveAndShare(Bitmap bitmap) {
        File file = ImageUtils.createDefaultImageFile();
        FileUtils.saveBitmap(bitmap, file);
        // Recycled right after saving, since only the file is used from here on; the bitmap must
        // not be drawn again.
        bitmap.recycle();
        ShareActivity.startShare(this, file.getAbsolutePath(), new int[]{1, 3, 4, 2});
    }
}
