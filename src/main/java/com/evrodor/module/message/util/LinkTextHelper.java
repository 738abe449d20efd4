/*
 * Renders an HTML string into a TextView and swaps every link span for a LinkSpan. Each LinkSpan
 * draws as an underlined blue-grey link. When clickable, a tap opens its URL through WebNavigator
 * and then calls an optional listener. The movement method is set so that taps reach the spans.
 */
package com.evrodor.module.message.util;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evrodor.module.base.analytics.UrlBuilder;
import com.evrodor.module.base.camera.WebNavigator;

/**
 * 富文本html 链接解析
 */
public class LinkTextHelper {

    public static void setLinkedHtml(TextView textView, String text, boolean isLink, View.OnClickListener linkListener) {
        Spanned spanned = Html.fromHtml(text);
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder(spanned);
        int length = spanBuilder.length();
        // Each URLSpan is replaced at the same start, end and flags, so the linked text keeps the
        // range it had after parsing; text with no links gets no LinkSpan.
        URLSpan[] urlSpans = spanBuilder.getSpans(0, length, URLSpan.class);
        for (URLSpan span : urlSpans) {
            int start = spanBuilder.getSpanStart(span);
            int end = spanBuilder.getSpanEnd(span);
            int flags = spanBuilder.getSpanFlags(span);
            LinkSpan linkSpan = new LinkSpan(textView.getContext(), span.getURL(), isLink, linkListener);
            spanBuilder.removeSpan(span);
            spanBuilder.setSpan(linkSpan, start, end, flags);
        }

        textView.setText(spanBuilder);
        // Without LinkMovementMethod the ClickableSpan would draw but never receive clicks.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

    }

    public static class LinkSpan extends ClickableSpan {

        private Context context;

        private String url;

        private boolean clickable;

        private View.OnClickListener listener;

        public LinkSpan(Context context, String url, boolean clickable, View.OnClickListener listener) {
            this.context = context;
            this.url = url;
            this.clickable = clickable;
            this.listener = listener;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // With clickable false a tap does nothing, though the text still looks like a link.
            if (clickable) {
                // The listener runs after navigation has started, and only for clickable spans.
                WebNavigator.open(context, url, (UrlBuilder) null, true);
                if (listener != null) {
                    listener.onClick(widget);
                }
            }
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(true);
            // The color and underline are applied whether or not the span is clickable.
            ds.setColor(Color.parseColor("#6681BF"));
        }
    }
}
