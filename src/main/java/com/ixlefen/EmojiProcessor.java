/*
 * Counts emoji in plain text and turns matches in an Editable into spans.
 */
package com.ixlefen;

import android.content.Context;
import android.text.Editable;

public interface EmojiProcessor {

    EmojiCount parse(String input);

    void apply(Context context, Editable editable, float textSize, int start);
}
