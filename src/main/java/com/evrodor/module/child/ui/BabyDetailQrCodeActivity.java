/*
 * Shows a child's QR and bar code screen with the child's name and vaccination hospital, closed by
 * a single button. onCreate sizes the header as the detail page does, inserts a
 * ChildQrCodeAndBarCodeView for the child id and highlights part of a fixed caption. The
 * WaitSignPoller runs only while the screen is resumed.
 */
package com.evrodor.module.child.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.evrodor.common.util.StatusBarUtils;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.vo.Child;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.module.base.widget.ChildQrCodeAndBarCodeView;
import com.evrodor.module.child.sign.WaitSignPoller;
import com.evrodor.yeemiao.R;

@Route(path = "/child/activity/child_detail_qr_code")
public class BabyDetailQrCodeActivity extends BaseActivity {

    private WaitSignPoller childHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusBarEnabled(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ah);

        RelativeLayout headerLayout = findViewById(R.id.a_j);
        LinearLayout qrCodeHolder = findViewById(R.id.xw);
        TextView qrCodeTextView = findViewById(R.id.akw);
        TextView nameView = findViewById(R.id.aj5);
        TextView hospitalView = findViewById(R.id.aj4);

        // A missing extra gives -1. The id goes unchecked to the poller and the code view; only
        // the name and hospital block depends on getChild finding a child.
        long childId = getIntent().getLongExtra("childId", -1);
        childHelper = new WaitSignPoller(this, childId);
        int offsetValue;
        // Same platform-dependent header height as in BabyDetailActivity.
        if (!StatusBarUtils.isAboveMarshmallow()) {
            offsetValue = getResources().getDimensionPixelSize(R.dimen.fl);
        } else {
            offsetValue = getResources().getDimensionPixelSize(R.dimen.c9);
        }
        ViewGroup.LayoutParams layoutParams = headerLayout.getLayoutParams();
        layoutParams.height = offsetValue;
        headerLayout.requestLayout();

        // Default drawables are set before the id, and the view is inserted at index 0, ahead of
        // the holder's existing children.
        ChildQrCodeAndBarCodeView view = new ChildQrCodeAndBarCodeView(this);
        view.setDefaultQrCodeResource(R.drawable.o7);
        view.setDefaultBarCodeResource(R.drawable.lg);
        view.setChildId(childId);
        qrCodeHolder.addView(view, 0);
        SpannableString spannableString = new SpannableString(getString(R.string.d2));
        // Characters 5 to 11 of the caption are enlarged 1.1x, colored and bolded. The string must
        // be at least 12 characters long, or setSpan throws.
        spannableString.setSpan(new RelativeSizeSpan(1.1f), 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this,R.color.a4)), 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 5, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        qrCodeTextView.setText(spannableString);

        Child child = AccountManager.getInstance().getUser().getChild(childId);
        // If no child is found, the name and hospital views keep their layout defaults.
        if (child != null) {
            nameView.setText(child.getDisplayName());
            // The hospital row is hidden only when there is no hospital object; a hospital with an
            // empty name is still shown.
            if (child.getVaccinationHospital() != null) {
                hospitalView.setText(child.getVaccinationHospital().getName());
                hospitalView.setVisibility(View.VISIBLE);
            } else {
                hospitalView.setVisibility(View.GONE);
            }
        }

        findViewById(R.id.uo).setOnClickListener(this::onCloseClicked);
    }

    private void onCloseClicked(View v) {
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        childHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        childHelper.stop();
    }
}
