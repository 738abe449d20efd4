/*
 * Wires ALPayApplyRefundActivity to its layout. bind finds the order number text, the amount text
 * and the reason list by id and stores them in the activity's fields, then hooks the submit button
 * to the activity's submit method. The returned InnerUnbinder holds the activity and the submit
 * view. Its unbind nulls those fields and detaches the click listener, and it can run only once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.list.ListViewForScrollView;

public class ALPayApplyRefundActivity$$ViewBinder<T extends ALPayApplyRefundActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.tv_refund_orderNumber, "field 'mOrderNumber'");
        target.mOrderNumber = finder.castView(view, R.id.tv_refund_orderNumber, "field 'mOrderNumber'");
        view = finder.findRequiredView(source, R.id.tv_refund_money, "field 'mMoney'");
        target.mMoney = finder.castView(view, R.id.tv_refund_money, "field 'mMoney'");
        view = finder.findRequiredView(source, R.id.lv_listView, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.lv_listView, "field 'mListView'");
        // The submit view is kept in the unbinder so that unbind can remove this listener later,
        // because the activity has no field for it.
        view = finder.findRequiredView(source, R.id.rt_refund_submit, "method 'submit'");
        unbinder.submitView = view;
        // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap does not
        // reach submit twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.submit();
            }
        });
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends ALPayApplyRefundActivity> implements Unbinder {
        private T target;
        View submitView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind throws, because target is nulled at the end of the first.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        protected void unbind(T target) {
            target.mOrderNumber = null;
            target.mMoney = null;
            target.mListView = null;
            submitView.setOnClickListener(null);
        }
    }
}
