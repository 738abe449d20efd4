/*
 * Styles two names in a reply: the author's name at the start of the text and the replied-to
 * user's name found later in it. A user of type 1 or 2 gets a badge image over the single
 * character right after the name. A type-2 name becomes a clickable user span when links are
 * allowed, and otherwise the name is coloured. Name lengths are measured on the text after
 * HTML-encoding and parsing, so they match what is shown.
 */
package com.evrodor.module.doctor.reply;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.evrodor.common.util.StringUtils;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.model.vo.Reply;
import com.evrodor.module.base.widget.ReplyTextView;
import com.evrodor.yeemiao.R;

public class DoctorReplyFormatter extends ReplyTextView.ReplyFormatter {

    /**
     * Gates clickable names; the one-argument constructor sets it true with enabled false.
     */
    private boolean allowLink;

    public DoctorReplyFormatter(Context context) {
        this(context, false, true);
    }

    public DoctorReplyFormatter(Context context, boolean enabled, boolean allowLink) {
        super(context, enabled, allowLink);
        this.allowLink = allowLink;
    }

    @Override
    protected void applyUserSpan(SpannableStringBuilder builder, Reply reply, String userName) {
        if (builder == null || userName == null) {
            return;
        }

        // Encoding and then parsing gives the shown text length: "a&b" encodes to "a&amp;b" and
        // parses back to 3 characters. The name is assumed to start at index 0.
        int length = Html.fromHtml(TextUtils.htmlEncode(userName)).toString().length();
        if (reply.user != null && (reply.user.type == 1 || reply.user.type == 2)) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.m1);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                builder.setSpan(new VerticalImageSpan(drawable), length, length + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Only a type-2 user with links allowed gets a click span; a null user or any other type
        // gets the colour instead. reply itself must be non-null, since it is dereferenced.
        if (reply.user != null && reply.user.type == 2 && builder.length() >= length && allowLink) {
            builder.setSpan(new ReplyTextView.UserClickSpan(reply.user.id), 0, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (builder.length() >= length) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#A0DA3A")), 0, length, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    protected void applyFeedUserSpan(SpannableStringBuilder builder, Reply reply, int index, String feedUser) {
        if (StringUtils.isEmpty(feedUser)) {
            return;
        }

        // The search starts at index, so an earlier identical substring, such as the author name,
        // is skipped; if the name is not found, nothing is styled.
        int spanStart = builder.toString().indexOf(feedUser, index);
        if (spanStart == -1) return;

        // spanEnd is a length, not an index: the name "Li" found at 10 covers 10..12 and its badge
        // covers 12..13.
        int spanEnd = Html.fromHtml(TextUtils.htmlEncode(feedUser)).toString().length();
        if (reply.feedUser != null && (reply.feedUser.type == 1 || reply.feedUser.type == 2)) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.m1);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            VerticalImageSpan textSpan = new VerticalImageSpan(drawable);
            builder.setSpan(textSpan, spanStart + spanEnd, spanStart + spanEnd + 1, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (reply.feedUser != null && reply.feedUser.type == 2 && builder.length() >= spanEnd && allowLink) {
            builder.setSpan(new ReplyTextView.UserClickSpan(reply.feedUser.id), spanStart, spanStart + spanEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (builder.length() >= spanEnd) {
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#A0DA3A")), spanStart, spanStart + spanEnd, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

    }
}
