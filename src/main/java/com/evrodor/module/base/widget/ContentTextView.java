/*
 * Shows formatted, emoji-processed text whose clickable spans are routed back through this view.
 * URL spans are opened with WebNavigator and the returned target goes to the ForwardListener.
 * TaggedClickableSpan instances, which setClickableText attaches to the last occurrence of a
 * phrase, hand their stored value to the ClickableSpanListener. Both listeners are optional and
 * are read at click time, so they can be set or replaced at any point.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import com.ixlefen.EmojiTextProcessor;
import com.ixlefen.EmojiTextView;
import com.ixlefen.MTextView;
import com.ixlefen.TextFormatter;
import com.evrodor.module.base.camera.WebNavigator;
import com.evrodor.yeemiao.R;

public class ContentTextView extends EmojiTextView implements MTextView.OnClickSpanListener {

    private ForwardListener forwardListener;
    private ClickableSpanListener clickableSpanListener;

    public ContentTextView(Context context) {
        super(context);
    }

    public ContentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContentTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Registers this view as its own span-click listener, so span clicks reported by the base view
     * arrive in onClickSpan instead of relying on each span's onClick.
     */
    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setLinkColor(getResources().getColor(R.color.e7));
        addListener(new EmojiTextProcessor());
        setOnClickSpanListener(this);
    }

    public void setForwardListener(ForwardListener forwardListener) {
        this.forwardListener = forwardListener;
    }

    public void setOnClickableSpanListener(ClickableSpanListener clickableSpanListener) {
        this.clickableSpanListener = clickableSpanListener;
    }

    /**
     * Navigation for a URL span happens whether or not a ForwardListener is set; the listener only
     * learns the target afterwards. Span types other than the two handled here are ignored.
     */
    @Override
    public void onClickSpan(ClickableSpan clickableSpan) {
        if (clickableSpan instanceof URLSpan) {
            String url = ((URLSpan) clickableSpan).getURL();
            WebNavigator.Target navigateTarget = WebNavigator.navigate(getContext(), url, null, false);
            if (forwardListener != null) {
                forwardListener.onForward(navigateTarget);
            }
        } else if(clickableSpan instanceof TaggedClickableSpan) {
            if(clickableSpanListener!=null) {
                clickableSpanListener.onClickableSpan(((TaggedClickableSpan) clickableSpan).getValue());
            }
        }
    }

    /**
     * The phrase is appended to the message before HTML conversion, so its last occurrence is
     * normally the appended copy. If the conversion alters its characters, the lookup in
     * applyClickableSpan finds nothing and the text is shown with no clickable part. A null
     * message or phrase leaves the current text untouched.
     */
    public void setClickableText(String message, String clickableWords, Object value) {
        if(message==null||clickableWords==null) {
            return;
        }
        String contentHTML = TextFormatter.toHtml(message + clickableWords);
        Spanned html = Html.fromHtml(contentHTML);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        applyClickableSpan(builder, clickableWords, value);
        setText(builder);
    }

    /**
     * Tags only the last occurrence: for the text "see more, more" and the word "more", the span
     * covers indices 10 to 14. The word must be non-null, since lastIndexOf is called with it
     * directly.
     */
    public void applyClickableSpan(SpannableStringBuilder builder, String clickableWord, Object value) {
        if(builder==null) {
            return;
        }
        String text = builder.toString();
        int index = text.lastIndexOf(clickableWord);
        if (index == -1) {
            return;
        }
        int clickableLen = clickableWord.length();
        if (builder.length() >= clickableLen)
            builder.setSpan(new TaggedClickableSpan(value), index, index + clickableLen,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Carries an arbitrary value from setClickableText to the ClickableSpanListener; clicking it
     * does nothing by itself.
     */
    public static class TaggedClickableSpan extends ClickableSpan {

        private Object value;

        public TaggedClickableSpan(Object value) {
            this.value = value;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public void onClick(View widget) {
        }

        /**
         * Replaces ClickableSpan's default link color and underline with a fixed opaque color, no
         * underline, no shadow and a transparent background, so the tagged phrase does not follow
         * the view's link color.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(0xff5394f5);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
            ds.bgColor = 0x00000000;
        }
    }


    public interface ForwardListener {
        void onForward(WebNavigator.Target target);
    }

    public interface ClickableSpanListener {
        void onClickableSpan(Object value);
    }

}
