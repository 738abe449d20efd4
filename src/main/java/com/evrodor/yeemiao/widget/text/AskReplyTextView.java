/*
 * Styles the nickname at the start of a reply's spannable text by coloring it and, for VIP users,
 * putting a badge image on the character after the name. When a VIP reply carries a doctor, the
 * name is also made clickable to open that doctor's detail screen, and the view reports that it
 * holds nothing focusable.
 */
package com.evrodor.yeemiao.widget.text;

import com.evrodor.module.base.widget.ReplyTextView;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.yeemiao.R;
import com.evrodor.module.doctor.ui.DoctorDetailActivity;
import com.evrodor.module.base.model.vo.Reply;

public class AskReplyTextView extends ReplyTextView {
    public AskReplyTextView(Context context) {
        super(context);
    }

    public AskReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AskReplyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 设置评论用户名
     */
    @Override
    protected void setUserNameSpan(SpannableStringBuilder ssb, final Reply reply, String nickName, boolean isVip) {
        if (ssb == null || nickName == null) {
            return;
        }
        // Encoding and then parsing the nickname as HTML gives plain text, and its length is taken
        // as the name's extent at the start of ssb.
        final String htmlString = Html.fromHtml(TextUtils.htmlEncode(nickName)).toString();
        // setSpan throws if the end passes the builder's length, so the color is applied only when
        // ssb holds at least the whole name.
        if (ssb.length() >= htmlString.length()) {
            ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#2FD0E6")), 0, htmlString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (isVip) {
            Drawable drawable = getResources().getDrawable(R.drawable.vip);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                // The image covers one character right after the name; a 3-character name puts the
                // badge on [3, 4).
                ssb.setSpan(new ImageSpan(drawable), htmlString.length(), htmlString.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // reply is read only on the VIP path, and the name becomes a link only when a doctor
            // is attached.
            if (reply.doctorVo != null) {
                ClickableSpan vipSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        DoctorDetailActivity.launch(getContext(), reply.doctorVo);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#2FD0E6"));
                        ds.setUnderlineText(false);
                        ds.clearShadowLayer();
                        ds.bgColor = 0x00000000;
                    }
                };
                if (ssb.length() >= htmlString.length()) {
                    ssb.setSpan(vipSpan, 0, htmlString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Returning false tells parents such as list rows that this view holds nothing focusable.
     */
    @Override
    public boolean hasFocusable() {
        return false;
    }
}
