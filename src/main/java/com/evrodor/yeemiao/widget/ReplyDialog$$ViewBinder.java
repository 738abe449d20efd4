/*
 * Butter Knife binder for ReplyDialog. It finds the input EditText, the send button and the
 * counter TextView by id in the source and stores them in the dialog's fields. The unbinder nulls
 * the fields. bind fails if any of the three ids is missing.
 */
package com.evrodor.yeemiao.widget;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ReplyDialog$$ViewBinder<T extends ReplyDialog> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.cmm_input, "field 'cmmInput'");
        target.cmmInput = (EditText) finder.castView(view, R.id.cmm_input, "field 'cmmInput'");
        view = finder.findRequiredView(source, R.id.send_btn, "field 'sendBtn'");
        // The sendBtn field is a plain View, so no cast is needed.
        target.sendBtn = view;
        view = finder.findRequiredView(source, R.id.num, "field 'tvNum'");
        target.tvNum = (TextView) finder.castView(view, R.id.num, "field 'tvNum'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends ReplyDialog> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target is nulled after the first call, so calling unbind again throws.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.cmmInput = null;
            target.sendBtn = null;
            target.tvNum = null;
        }
    }
}
