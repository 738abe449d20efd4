/*
 * Binds a HomeCountdownView's views to its fields and sends clicks on six of them to the target's
 * onClick. bind finds each view in source by id, assigns it to the field, and casts it first when
 * the field is narrower than View. For every view that gets a listener, bind also keeps the view
 * in an InnerUnbinder. unbind on that object then removes those listeners and nulls the fields,
 * and a second unbind throws.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;

public class HomeCountdownView$$ViewBinder<T extends HomeCountdownView>
        implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        view = finder.findRequiredView(source, R.id.payment_btn, "field 'paymentButton' and method 'onClick'");
        target.paymentButton = view;
        unbinder.paymentButtonView = view;
        // The debouncing wrapper drops a click that arrives while an earlier one is still pending.
        // It then passes the clicked view to target.onClick, which switches on the view's id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.baby_head, "field 'babyHead' and method 'onClick'");
        // castView checks the found view against the field's declared type and fails with the
        // description on a mismatch. Fields typed as plain View are assigned directly, without the
        // cast.
        target.babyHead= finder.castView(view, R.id.baby_head, "field 'babyHead'");
        unbinder.babyHeadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.baby_name, "field 'babyNameView'");
        target.babyNameView= finder.castView(view, R.id.baby_name, "field 'babyNameView'");
        view = finder.findRequiredView(source, R.id.name_layout, "field 'nameLayout' and method 'onClick'");
        target.nameLayout = view;
        unbinder.nameLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.name_icon, "field 'babyNameIcon'");
        target.babyNameIcon = view;
        view = finder.findRequiredView(source, R.id.baby_age, "field 'babyAge' and method 'onClick'");
        target.babyAge= finder.castView(view, R.id.baby_age, "field 'babyAge'");
        unbinder.babyAgeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.home_bottom_bg, "field 'homeBottomBg'");
        target.homeBottomBg = view;
        view = finder.findRequiredView(source, R.id.bottom_container, "field 'viewContainer'");
        target.viewContainer= finder.castView(view, R.id.bottom_container, "field 'viewContainer'");
        view = finder.findRequiredView(source, R.id.top_tips_layout, "field 'topTips'");
        target.topTips = view;
        view = finder.findRequiredView(source, R.id.new_msg_tag, "field 'newMsgTag'");
        target.newMsgTag= finder.castView(view, R.id.new_msg_tag, "field 'newMsgTag'");
        view= finder.findRequiredView(source, R.id.payment_message, "field 'paymentMsgTag'");
        target.paymentMsgTag = view;
        // message_btn and tips_close have no field on the target. Only the unbinder keeps them, so
        // that their listeners can be cleared later.
        view = finder.findRequiredView(source, R.id.message_btn, "method 'onClick'");
        unbinder.messageButtonView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.tips_close, "method 'onClick'");
        unbinder.tipsCloseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        return unbinder;
    }

    /**
     * This factory is overridable, so a subclass binder can return an InnerUnbinder subclass that
     * clears additional bindings.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the target until unbind and the six views whose click listeners bind installed.
     */
    protected static class InnerUnbinder<T extends HomeCountdownView> implements Unbinder {
        private T target;

        View paymentButtonView;

        View babyHeadView;

        View nameLayoutView;

        View babyAgeView;

        View messageButtonView;

        View tipsCloseView;

        protected InnerUnbinder(T target) {
            this.target= target;
        }

        /**
         * A null target marks bindings as already cleared. Setting target to null after clearing
         * makes any repeated call throw instead of touching the view again.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Mirrors bind: each listener installed there is removed and each field assigned there is
         * set back to null.
         */
        protected void unbind(T target) {
            paymentButtonView.setOnClickListener(null);
            target.paymentButton = null;
            babyHeadView.setOnClickListener(null);
            target.babyHead= null;
            target.babyNameView= null;
            nameLayoutView.setOnClickListener(null);
            target.nameLayout = null;
            target.babyNameIcon = null;
            babyAgeView.setOnClickListener(null);
            target.babyAge= null;
            target.homeBottomBg = null;
            target.viewContainer= null;
            target.topTips = null;
            target.newMsgTag= null;
            target.paymentMsgTag = null;
            messageButtonView.setOnClickListener(null);
            tipsCloseView.setOnClickListener(null);
        }
    }
}
