/*
 * Binds a row's observation-code button. Each bind reads the child id from the item's tag and sets
 * a new click listener that opens ObserverQRCodeActivity for that child.
 */
package com.evrodor.module.message.holder;

import android.content.Intent;
import android.view.View;

import com.evrodor.common.widget.list.RangeKey;
import com.evrodor.module.base.ui.ObserverQRCodeActivity;
import com.evrodor.module.base.widget.item.GenericHolder;
import com.evrodor.yeemiao.R;

/**
 * The row shown while the child is under observation (RangeKey type 1, observation state 1); the
 * item's data is the child's id. Its button shows the child's observation code
 * (ObserverQRCodeActivity, extra "childId").
 */
public class CodeHolder extends GenericHolder<RangeKey> {

    private final View codeButton;

    public CodeHolder(View itemView) {
        super(itemView);
        codeButton = itemView.findViewById(R.id.observer_code_button);
    }

    @Override
    public void bindData(int position, RangeKey item) {
        // Unboxed at bind time so the listener captures a plain long; the tag must be a non-null
        // Long.
        final long childId = (Long) item.tag;
        codeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own context starts the activity, so no activity reference is held.
                Intent intent = new Intent(v.getContext(), ObserverQRCodeActivity.class);
                intent.putExtra("childId", childId);
                v.getContext().startActivity(intent);
            }
        });
    }
}
