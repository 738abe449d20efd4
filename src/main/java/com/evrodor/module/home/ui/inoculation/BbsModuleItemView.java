/*
 * Shows a forum-module block in a list. bind takes a BBSModule from the RangeKey tag and, only
 * when it differs from the module already shown, writes its name and a dot-prefixed description
 * into two text views.
 */
package com.evrodor.module.home.ui.inoculation;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.model.vo.BBSModule;
import com.evrodor.module.base.widget.item.BaseItemView;
import com.evrodor.yeemiao.R;

/**
 * Description: 帖子的block
 */
public class BbsModuleItemView extends BaseItemView<RangeKey> {

    private TextView nameView;
    private TextView descView;

    private BBSModule module;

    public BbsModuleItemView(Context context, InoculationFragment adapter) {
        super(context, adapter);
    }

    @Override
    public void init() {
        super.init();
        nameView = findViewById(R.id.agx);
        descView = findViewById(R.id.agr);
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.it;
    }

    @Override
    public void bind(int position, RangeKey rangeKey) {
        super.bind(position, rangeKey);
        // The tag must be a BBSModule or null, because any other type fails this cast.
        BBSModule newModule = (BBSModule) rangeKey.tag;
        // Rebinding an equal module skips the text updates. A null tag leaves the previous module
        // on screen.
        if (newModule != null && !newModule.equals(this.module)) {
            this.module = newModule;
            bindModule();
        }
    }

    private void bindModule() {
        nameView.setText(module.name);
        if (TextUtils.isEmpty(module.description)) {
            // An empty description clears the line so that text from an earlier module does not
            // remain.
            descView.setText("");
        } else {
            // A description of "Vaccines" is shown as "·  Vaccines".
            descView.setText(String.format("·  %1$s", module.description));
        }
    }
}
