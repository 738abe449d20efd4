/*
 * Text span that passes clicks to the given View.OnClickListener and draws the linked text in an
 * app color resource, with no shadow and no underline.
 */
package com.evrodor.module.base.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.evrodor.common.CommonApp;
import com.evrodor.yeemiao.R;

public class ClickableLinkSpan extends ClickableSpan {

    View.OnClickListener listener;

    public ClickableLinkSpan(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        listener.onClick(widget);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the default link styling first; the lines after it override the color and
        // the underline.
        super.updateDrawState(ds);
        ds.clearShadowLayer();
        ds.setColor(ContextCompat.getColor(CommonApp.getContext(), R.color.e7));
        ds.setUnderlineText(false);
    }

}
