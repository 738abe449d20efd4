/*
 * Updates the reply screen's character counter on every text change; the other two hooks do
 * nothing.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.base.ui.MessageReplyActivity;

import android.text.Editable;
import android.text.TextWatcher;

class ReplyTextWatcher implements TextWatcher {

    final MessageReplyActivity activity;

    ReplyTextWatcher(MessageReplyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Example: after typing "hello" the counter reads "5/500". The input filter keeps the
        // length at or below 500.
        activity.mDisplayNumber.setText(s.length() + "/500");
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
