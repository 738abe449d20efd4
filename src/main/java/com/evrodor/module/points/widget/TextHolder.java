/*
 * Plain text row that shows its key's tag when the tag is a String, and returns that same tag
 * through getText.
 */
package com.evrodor.module.points.widget;

import android.content.Context;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.widget.PagerVisibilityOwner;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.umeng.R;

public class TextHolder extends BaseItemView<RangeKey> {
    private TextView textView;

    public TextHolder(Context context, PagerVisibilityOwner owner) {
        super(context, owner);
    }

    @Override
    public void init() {
        super.init();
        textView = findViewById(R.id.text);
    }

    @Override
    protected int getContentViewLayout() {
        return com.evrodor.yeemiao.R.layout.m3;
    }

    @Override
    public void bind(int position, RangeKey key) {
        super.bind(position, key);
        // A non-String tag leaves whatever text the view had from an earlier bind.
        if (key.tag instanceof String) {
            textView.setText((String) key.tag);
        }
    }

    public String getText() {
        // Returns null for any non-String tag, matching the case that bind skips.
        if (data.tag instanceof String) {
            return (String) data.tag;
        }
        return null;
    }
}
