/*
 * Shows a dialog with a title, a content text set in a font loaded from assets, and a barcode
 * image built from a string resource. A tap on the aec view closes it.
 */
package com.evrodor.module.child.widget;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rey.material.util.TypefaceUtil;
import com.evrodor.common.widget.dialog.BaseDialog;
import com.evrodor.module.base.camera.BarcodeUtils;
import com.evrodor.yeemiao.R;

/**
 * 提示对话框
 */
public class PromptDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private ImageView imageView;
    private Typeface typeface;

    public PromptDialog(Activity context) {
        super(context, R.style.b);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fw);
        titleView = (TextView) findViewById(R.id.f3);
        contentView = (TextView) findViewById(R.id.alz);
        // The font is loaded again on every onCreate and applied only to the content text, not the
        // title.
        typeface = TypefaceUtil.load(getContext(), "asset:fonts/Untitled_Regular.ttf", Typeface.NORMAL);
        contentView.setTypeface(typeface);
        imageView = (ImageView) findViewById(R.id.uq);

        // The barcode encodes the ry string resource and is drawn into imageView. Its size comes
        // from the l1 and c2 dimension resources.
        BarcodeUtils.createBarcode(
                getContext().getResources().getString(R.string.ry),
                getContext().getResources().getDimensionPixelSize(R.dimen.l1),
                getContext().getResources().getDimensionPixelSize(R.dimen.c2),
                imageView);
        findViewById(R.id.aec).setOnClickListener(this);
    }

    /**
     * Call this only after onCreate has run, because titleView is assigned there.
     */
    public void setTitleText(String title) {
        this.titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // The clicked view is not checked. Only aec has this listener, so it is the only control
        // that closes the dialog.
        safeDismiss();
    }
}
