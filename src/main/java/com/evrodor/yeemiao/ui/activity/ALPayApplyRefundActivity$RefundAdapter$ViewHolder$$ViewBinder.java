/*
 * Binds one reason row of the refund list. bind finds the reason text and the selection image
 * inside the row view passed as source and stores them in the holder. The returned InnerUnbinder
 * nulls both fields when unbind is called. The holder keeps these references so that getView can
 * fill recycled rows without looking the views up again.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class ALPayApplyRefundActivity$RefundAdapter$ViewHolder$$ViewBinder<T extends ALPayApplyRefundActivity.RefundAdapter.ViewHolder> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.tv_cause, "field 'mCause'");
        target.mCause = finder.castView(view, R.id.tv_cause, "field 'mCause'");
        view = finder.findRequiredView(source, R.id.rb_refund_radioButton, "field 'mRadioButton'");
        target.mRadioButton = finder.castView(view, R.id.rb_refund_radioButton, "field 'mRadioButton'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ALPayApplyRefundActivity.RefundAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Unbind works only once. After it, target is null, and a repeat call throws
            // IllegalStateException.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mCause = null;
            target.mRadioButton = null;
        }
    }
}
