/*
 * Wires the views of an AddMatchBabyActivity to its fields and listeners, then returns an unbinder
 * that undoes that wiring. bind looks up each required view by id, casts it and stores it on the
 * target. For views that carry listeners, it also records the view on the unbinder so the listener
 * can be detached later. Clicks on the birth, submit and switch-tip views all go to the target's
 * single onClick. Text changes on birth, pnum and code, and check changes on the agreement box, go
 * to handlers that re-run the same validation. The unbinder holds the target until its first
 * unbind call.
 */
package com.evrodor.yeemiao.ui.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.rey.material.widget.CheckBox;
import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class AddMatchBabyActivity$$ViewBinder<T extends AddMatchBabyActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        // The unbinder is created first so that each listener-carrying view can be recorded on it
        // as soon as that view is bound.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails with this description if the id is absent from the layout, so
        // every view here must exist. The birth view gets three bindings at once: a field, a click
        // handler and a text-change handler.
        view = finder.findRequiredView(source, R.id.birth, "field 'birth', method 'onClick', and method 'afterTextChanged'");
        target.birth = finder.castView(view, R.id.birth, "field 'birth'");
        unbinder.birthView = view;
        // Clicks pass through Butter Knife's debouncing listener, which collapses rapid repeat
        // clicks, then reach the target's shared onClick, which dispatches by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                // Only onTextChanged forwards to the target, casting the current text to Editable
                // for afterTextChanged. Validation therefore runs on every keystroke and on every
                // programmatic setText; the before and after callbacks stay empty.
                target.afterTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view = finder.findRequiredView(source, R.id.pnum, "field 'pnum' and method 'afterTextChanged'");
        target.pnum = finder.castView(view, R.id.pnum, "field 'pnum'");
        unbinder.pnumView = view;
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.afterTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // qcode carries no listener, so it is stored on the target only and the unbinder keeps no
        // reference to it.
        view = finder.findRequiredView(source, R.id.qcode, "field 'qcode'");
        target.qcode = finder.castView(view, R.id.qcode, "field 'qcode'");
        view = finder.findRequiredView(source, R.id.code, "field 'code' and method 'afterTextChanged'");
        target.code = finder.castView(view, R.id.code, "field 'code'");
        unbinder.codeView = view;
        ((TextView) view).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
                target.afterTextChanged(finder.<Editable>castParam(p0, "onTextChanged", 0, "afterTextChanged", 0));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        view = finder.findRequiredView(source, R.id.relate_agreement, "field 'cbAgreement' and method 'onCheckedChanged'");
        target.cbAgreement = finder.castView(view, R.id.relate_agreement, "field 'cbAgreement'");
        unbinder.cbAgreementView = view;
        ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton p0, boolean p1) {
                // The checked flag p1 is passed through unchanged, while the button argument is
                // cast to the material-library CompoundButton type that the target method
                // declares.
                target.onCheckedChanged(finder.<com.rey.material.widget.CompoundButton>castParam(p0, "onCheckedChanged", 0, "onCheckedChanged", 0), p1);
            }
        });
        // codeLayout, like switchTipLayout below, is declared as a plain View, so it is assigned
        // without castView.
        view = finder.findRequiredView(source, R.id.rl_code, "field 'codeLayout'");
        target.codeLayout = view;
        view = finder.findRequiredView(source, R.id.submit, "field 'okBtn' and method 'onClick'");
        target.okBtn = finder.castView(view, R.id.submit, "field 'okBtn'");
        unbinder.okBtnView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        view = finder.findRequiredView(source, R.id.switch_tip, "field 'switchTip'");
        target.switchTip = finder.castView(view, R.id.switch_tip, "field 'switchTip'");
        view = finder.findRequiredView(source, R.id.switch_tip_layout, "field 'switchTipLayout' and method 'onClick'");
        target.switchTipLayout = view;
        unbinder.switchTipLayoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick(view);
            }
        });
        return unbinder;
    }

    /**
     * Simpler version of {@link Unbinder} that works with an explicit target not wrapped in a {@code WeakReference}.
     */
    protected static class InnerUnbinder<T extends AddMatchBabyActivity> implements Unbinder {
        /**
         * Non-null from construction until the first unbind; null afterwards marks the bindings as
         * cleared.
         */
        private T target;

        /**
         * These views are kept only so that their listeners can be detached in unbind(T); views
         * without listeners are not kept.
         */
        View birthView;

        View pnumView;

        View codeView;

        View cbAgreementView;

        View okBtnView;

        View switchTipLayoutView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second call throws, because the first call nulls target after releasing the
            // bindings.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Detaches each recorded listener before nulling the matching field. It clears every field
         * that bind assigned, including the listener-free qcode, codeLayout and switchTip.
         */
        protected void unbind(T target) {
            birthView.setOnClickListener(null);
            ((TextView) birthView).addTextChangedListener(null);
            target.birth = null;
            ((TextView) pnumView).addTextChangedListener(null);
            target.pnum = null;
            target.qcode = null;
            ((TextView) codeView).addTextChangedListener(null);
            target.code = null;
            ((CompoundButton) cbAgreementView).setOnCheckedChangeListener(null);
            target.cbAgreement = null;
            target.codeLayout = null;
            okBtnView.setOnClickListener(null);
            target.okBtn = null;
            target.switchTip = null;
            switchTipLayoutView.setOnClickListener(null);
            target.switchTipLayout = null;
        }
    }

    /**
     * Protected factory hook, so a subclass of this binder can supply its own InnerUnbinder.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
}
