/*
 * A view that holds EmojiProcessor objects and runs them all over an Editable through apply.
 */
package com.ixlefen;

import android.content.Context;
import android.text.Editable;

public interface EmojiDisplay {

    void apply(Context context, Editable editable, float textSize, int start);

    void addListener(EmojiProcessor listener);

    void removeListener(EmojiProcessor listener);

    void clear();
}
