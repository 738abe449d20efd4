/*
 * Both forms start from format, so the HTML is always the escaped version of the same trimmed
 * text.
 */
package com.ixlefen;

import android.text.TextUtils;

/**
 * The two forms of user text: the formatted plain text that is counted, checked and sent, and the
 * HTML that views hand to Html.fromHtml (emoji tokens such as "[微笑]" stay as text there, for
 * the EmojiTextProcessor).
 */
public class TextFormatter {

    /**
     * Line breaks made uniform ("\n") and the text trimmed; null gives "".
     */
    public static String format(String text) {
        if (text == null) {
            return "";
        }
        // "\r\n" is replaced before a lone '\r', so "a\r\nb\r" becomes "a\nb\n" and then "a\nb"
        // after trim, rather than gaining extra breaks.
        return text.replace("\r\n", "\n").replace('\r', '\n').trim();
    }

    /**
     * The formatted text with HTML characters escaped and line breaks as &lt;br&gt;.
     */
    public static String toHtml(String text) {
        return TextUtils.htmlEncode(format(text)).replace("\n", "<br>");
    }
}
