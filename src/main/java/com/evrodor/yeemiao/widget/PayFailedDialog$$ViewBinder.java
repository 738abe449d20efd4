/*
 * Butter Knife binder for PayFailedDialog. bind finds the close ImageView and the confirm
 * RoundRectTextView in the source and stores them in the dialog's fields. It also sends debounced
 * clicks on the close view to confirm(View). The unbinder it returns keeps the close view so
 * unbind can remove that click listener and null both fields.
 */
package com.evrodor.yeemiao.widget;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PayFailedDialog$$ViewBinder<T extends PayFailedDialog> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails when the id is missing from the source. The description string
        // names the field and method in that error.
        view = finder.findRequiredView(source, R.id.iv_look_close, "field 'mClose' and method 'confirm'");
        target.mClose = (ImageView) finder.castView(view, R.id.iv_look_close, "field 'mClose'");
        unbinder.closeView = view;
        // DebouncingOnClickListener ignores rapid repeated clicks, so confirm is not called twice
        // for one double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.confirm(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.rt_look_confirmButton, "field 'mConfirmButton'");
        target.mConfirmButton = (RoundRectTextView) finder.castView(view, R.id.rt_look_confirmButton, "field 'mConfirmButton'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends PayFailedDialog> implements Unbinder {
        private T target;

        View closeView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // The target is nulled after the first call, so a second unbind throws instead of
            // clearing the fields again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            closeView.setOnClickListener(null);
            target.mClose = null;
            target.mConfirmButton = null;
        }
    }
}
