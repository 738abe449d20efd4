/*
 * Finds bracketed words, keeps those present in EmojiRegistry, and either counts them or covers
 * them with EmojiSpan images. apply strips old EmojiSpans from start onward before adding new
 * ones, so repeated calls on one Editable do not stack spans.
 */
package com.ixlefen;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiTextProcessor implements EmojiProcessor {

    /**
     * Matches any bracketed run of ASCII letters, digits or characters U+4E00 to U+9FA5,
     * registered or not.
     */
    public static final Pattern emojiPattern = Pattern.compile("\\[[a-zA-Z0-9\\u4e00-\\u9fa5]+\\]");

    public static Matcher matcher(CharSequence input) {
        return emojiPattern.matcher(input);
    }

    /**
     * -1 means unmeasured; the first apply sets it from its textSize and later calls reuse it even
     * with another size.
     */
    private int cachedLineHeight = -1;

    @Override
    public void apply(Context context, Editable editable, float textSize, int start) {
        if (editable == null) {
            return;
        }
        // remove old emoji spans
        removeSpans(editable, start, editable.toString().length());

        cachedLineHeight = (cachedLineHeight != -1) ? cachedLineHeight : measureLineHeight(textSize);

        // Offsets are relative to the substring: with start 5, a match at 0 to 3 becomes a span
        // over 5 to 8.
        Matcher matcher = matcher(editable.toString().substring(start));

        while (matcher.find()) {
            String matchStr = matcher.group();
            EmojiInfo emoji = EmojiRegistry.emojis.get(matchStr);

            if (emoji != null) {
                insertSpan(context, editable, textSize, emoji, start + matcher.start(), start + matcher.end());
            }
        }
    }

    @Override
    public EmojiCount parse(String text) {
        EmojiCount count = new EmojiCount();

        if (text == null) {
            return count;
        }

        Matcher matcher = matcher(text);

        while (matcher.find()) {
            String matchStr = matcher.group();
            EmojiInfo emoji = EmojiRegistry.emojis.get(matchStr);

            if (emoji != null) {
                count.emojiCount++;
                // For registry entries code is the bracketed key, so one [赞] gives count 1 and
                // length 3.
                count.textLength += (emoji.code != null) ? emoji.code.length() : 0;
            }
        }

        return count;
    }

    public static int measureLineHeight(float textSize) {

        Paint paint = new Paint();
        // Measures at 16% above the text size, for example 46.4 px for 40 px text, and returns the
        // rounded-up top-to-bottom font distance.
        paint.setTextSize(textSize + textSize * 0.16f);
        Paint.FontMetrics fm = paint.getFontMetrics();

        int height = (int) Math.ceil(fm.bottom - fm.top);

        return height;
    }

    /**
     * Remove all emoji spans in the given range
     */
    private void removeSpans(Spannable spannable, int start, int end) {
        if (start == end) {
            return;
        }
        EmojiSpan existingSpans[] = spannable.getSpans(start, end, EmojiSpan.class);
        for (int i = 0; i < existingSpans.length; i++) {
            spannable.removeSpan(existingSpans[i]);
        }
    }

    public void insertSpan(Context context, Editable editable, float textSize, EmojiInfo emoji, int start, int end) {

        // Relies on apply having set cachedLineHeight, else the span gets size -1; textSize
        // becomes the span's scale.
        EmojiSpan span = new EmojiSpan(context, emoji.resId, cachedLineHeight, DynamicDrawableSpan.ALIGN_BASELINE, textSize);

        editable.setSpan(span, start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }
}
