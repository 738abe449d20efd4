/*
 * Shows a child's QR code and barcode in a list row and styles a fixed caption once, when the
 * holder is built. Each bind only passes the row's child id to the code view.
 */
package com.evrodor.module.child.adapter;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.ChildQrCodeAndBarCodeView;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.module.child.model.ChildIdHolder;
import com.evrodor.yeemiao.R;

class QrCodeViewHolder extends GenericHolder<RangeKey> {

    private final ChildQrCodeAndBarCodeView qrCodeView;

    public QrCodeViewHolder(View itemView) {
        super(itemView);
        qrCodeView = itemView.findViewById(R.id.a7b);
        qrCodeView.setDefaultQrCodeResource(R.drawable.o7);
        qrCodeView.setDefaultBarCodeResource(R.drawable.lg);
        TextView mTextViewTitle1 = itemView.findViewById(R.id.a75);
        SpannableString spannableString = new SpannableString(itemView.getContext().getString(R.string.d2));
        // The three spans cover characters 5 to 11 of the caption string, enlarging them by 10
        // percent and coloring and bolding them. The string must be at least 12 characters long,
        // or setSpan throws IndexOutOfBoundsException.
        spannableString.setSpan(new RelativeSizeSpan(1.1f), 5, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(itemView.getContext(), R.color.a4)), 5, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new StyleSpan(Typeface.BOLD), 5, 12, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mTextViewTitle1.setText(spannableString);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // Rows with another tag leave the code view on the previous child's id.
        if (item.tag instanceof ChildIdHolder) {
            ChildIdHolder childId = (ChildIdHolder) item.tag;
            qrCodeView.setChildId(childId.childId);
        }
    }
}
