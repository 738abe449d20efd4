/*
 * Binds the five views of an order-row holder by resource id, and clears them again later. `bind`
 * looks up each view in the source, casts it to the field's type and stores it on the holder. It
 * then returns an unbinder tied to that holder. That unbinder's `unbind` nulls the same five
 * fields and may run only once; a second call throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RoundRectTextView;

public class PayMyOrderAdapter$ViewHolder$$ViewBinder<T extends PayMyOrderAdapter.ViewHolder> implements ViewBinder<T> {
    public Unbinder bind(Finder finder, T target, Object source) {
        Unbinder unbinder = createUnbinder(target);
        // Each description string names the holder field, so a missing or wrongly typed view can
        // be traced to that field.
        View view = (View) finder.findRequiredView(source, R.id.order_money, "field 'moneyView'");
        target.moneyView = (TextView) finder.castView(view, R.id.order_money, "field 'moneyView'");
        view = (View) finder.findRequiredView(source, R.id.order_time, "field 'timeView'");
        target.timeView = (TextView) finder.castView(view, R.id.order_time, "field 'timeView'");
        // No cast step is needed here because `topView` is declared as a plain View.
        target.topView = (View) finder.findRequiredView(source, R.id.item_top, "field 'topView'");
        view = (View) finder.findRequiredView(source, R.id.vaccinum_name, "field 'vaccineName'");
        target.vaccineName = (TextView) finder.castView(view, R.id.vaccinum_name, "field 'vaccineName'");
        view = (View) finder.findRequiredView(source, R.id.state_button, "field 'stateButton'");
        target.stateButton = (RoundRectTextView) finder.castView(view, R.id.state_button, "field 'stateButton'");
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Subclasses may override `unbind(T)` to clear more fields, while the final `unbind()` keeps
     * the once-only check.
     */
    protected static class InnerUnbinder<T extends PayMyOrderAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        public final void unbind() {
            if (this.target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            }
            unbind(this.target);
            // Dropping the reference releases the holder, and a repeated call then fails the null
            // check above.
            this.target = null;
        }

        protected void unbind(T target) {
            target.moneyView = null;
            target.timeView = null;
            target.topView = null;
            target.vaccineName = null;
            target.stateButton = null;
        }
    }
}
