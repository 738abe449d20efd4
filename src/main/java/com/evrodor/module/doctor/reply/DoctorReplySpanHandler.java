/*
 * Routes taps on reply spans: a user-name span opens that doctor's detail screen through
 * DoctorDetailActivity.openDoctor, and any other span goes to the base handler. The stored context
 * is cast to Activity for that call, so this handler needs an Activity context.
 */
package com.evrodor.module.doctor.reply;

import android.app.Activity;
import android.content.Context;
import android.text.style.ClickableSpan;

import com.evrodor.module.base.widget.ReplyTextView;
import com.evrodor.module.doctor.ui.DoctorDetailActivity;

public class DoctorReplySpanHandler extends ReplyTextView.SpanClickListener {


    public DoctorReplySpanHandler(Context context) {
        super(context);
    }

    @Override
    public void onClickSpan(ClickableSpan span) {
        if (span instanceof ReplyTextView.UserClickSpan) {
            // The user id is cast to Long and then unboxed for openDoctor, so a null id would fail
            // here.
            Long id = (Long) ((ReplyTextView.UserClickSpan) span).getUserId();
            DoctorDetailActivity.openDoctor((Activity) context, id);
        } else {
            super.onClickSpan(span);
        }
    }


}
