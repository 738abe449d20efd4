/*
 * After the base class initializes, setConsumeNonUrlClicks is turned off and a click listener is
 * added that opens CircleReplyDialog for the inherited reply field, doing nothing while no reply
 * is set.
 */
package com.evrodor.yeemiao.widget.text;

import com.evrodor.module.base.widget.ReplyTextView;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.evrodor.yeemiao.widget.dialog.CircleReplyDialog;

public class CircleReplyTextView extends ReplyTextView {
    public CircleReplyTextView(Context context) {
        super(context);
    }

    public CircleReplyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleReplyTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void init(Context context, AttributeSet attrs) {
        super.init(context, attrs);
        setConsumeNonUrlClicks(false);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (reply != null) {
                    // The cast requires the view's context to be an Activity; any other context
                    // throws ClassCastException on click.
                    CircleReplyDialog.showReplyComment((Activity) getContext(), reply);
                }
            }
        });
    }
}
