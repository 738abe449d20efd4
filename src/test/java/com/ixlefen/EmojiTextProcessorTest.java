/*
 * Checks under Robolectric that registered bracketed codes become EmojiSpan spans while unknown
 * ones stay text, that parse counts only registered codes and their length, and that EmojiTextView
 * with the processor as listener shows the setMText text unchanged but spanned.
 */
package com.ixlefen;

import static org.junit.Assert.assertEquals;

import android.text.SpannableStringBuilder;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EmojiTextProcessorTest {

    @Test
    public void registeredTokensBecomeSpansAndUnknownOnesStayText() {
        SpannableStringBuilder text = new SpannableStringBuilder("hi[微笑]and[没有这个][赞]");
        new EmojiTextProcessor().apply(RuntimeEnvironment.getApplication(), text, 20f, 0);

        EmojiSpan[] spans = text.getSpans(0, text.length(), EmojiSpan.class);
        assertEquals(2, spans.length);
        // getSpans gives no set order, so the two starts are sorted first: "hi" puts [微笑] at 2,
        // and 2 + 4 ("[微笑]") + 3 ("and") + 6 ("[没有这个]") puts [赞] at 15.
        int first = Math.min(text.getSpanStart(spans[0]), text.getSpanStart(spans[1]));
        int second = Math.max(text.getSpanStart(spans[0]), text.getSpanStart(spans[1]));
        assertEquals(2, first);
        assertEquals(15, second);
    }

    @Test
    public void parseCountsEmojiAndTheirCodeLength() {
        EmojiCount count = new EmojiTextProcessor().parse("[微笑][赞] words [不存在]");
        assertEquals(2, count.emojiCount);
        // The unknown [不存在] adds nothing, so the expected length is 4 + 3 = 7.
        assertEquals("[微笑]".length() + "[赞]".length(), count.textLength);
    }

    @Test
    public void emojiTextViewShowsSpansForHtmlText() {
        EmojiTextView view = new EmojiTextView(RuntimeEnvironment.getApplication());
        view.addListener(new EmojiTextProcessor());
        view.setMText("a<b [爱心]");
        CharSequence shown = view.getText();
        assertEquals("a<b [爱心]", shown.toString());
        assertEquals(1, ((android.text.Spanned) shown).getSpans(0, shown.length(), EmojiSpan.class).length);
    }
}
