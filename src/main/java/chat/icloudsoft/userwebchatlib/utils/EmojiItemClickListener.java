/*
 * Edits the input's Editable in place on each tap of a grid whose adapter returns an Integer index
 * into mTabs for an emoji and null for the delete cell. Each inserted key carries an ImageSpan
 * over its whole text, which lets delete remove the whole emoji at once.
 */
package chat.icloudsoft.userwebchatlib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import java.util.List;

/**
 * A tap on an emoji page: an emoji puts its key (e.g. "[B001]") into the input at the cursor,
 * shown as its picture; the delete cell removes the emoji or character before the cursor.
 */
public class EmojiItemClickListener implements AdapterView.OnItemClickListener {
    private final EditText mEtContext;
    private final Context mContext;
    private final List<String> mTabs;

    public EmojiItemClickListener(EditText etContext, Context context, List<String> tabs) {
        mEtContext = etContext;
        mContext = context;
        mTabs = tabs;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        Editable text = mEtContext.getText();
        int cursor = mEtContext.getSelectionStart();
        if (item == null) {
            // A cursor of 0 has nothing before it, and -1 means no selection, so there is nothing
            // to delete.
            if (cursor <= 0) {
                return;
            }
            ImageSpan[] spans = text.getSpans(0, cursor, ImageSpan.class);
            for (ImageSpan span : spans) {
                // Only a span ending exactly at the cursor counts. With "hi[B001]" and the cursor
                // at 8, the span 2..8 goes whole; otherwise a single character is removed.
                if (text.getSpanEnd(span) == cursor) {
                    text.delete(text.getSpanStart(span), cursor);
                    return;
                }
            }
            text.delete(cursor - 1, cursor);
            return;
        }
        int index = (Integer) item;
        if (index >= mTabs.size()) {
            return;
        }
        String key = mTabs.get(index);
        Integer drawableId = InitEmojiUtils.mFaceMap.get(key);
        SpannableString emoji = new SpannableString(key);
        // A key with no picture in mFaceMap is inserted as plain text.
        if (drawableId != null) {
            Drawable drawable = mContext.getResources().getDrawable(drawableId);
            // The picture is a square 1.3 times the text size, so 40 px text gives a 52 px emoji.
            int size = (int) (mEtContext.getTextSize() * 1.3f);
            drawable.setBounds(0, 0, size, size);
            emoji.setSpan(new ImageSpan(drawable), 0, key.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // With no selection the cursor is -1, so the emoji goes at the start.
        text.insert(Math.max(cursor, 0), emoji);
    }
}
