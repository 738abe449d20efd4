/*
 * Binds and releases VaccDescFragment's views. bind finds each required view by id in the source
 * and stores it in the matching field. Five of these are cast to TextView, and the progress view
 * is kept as a plain View. The returned unbinder nulls all six fields on unbind and refuses a
 * second call.
 */
package com.evrodor.yeemiao.ui.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;

public class VaccDescFragment$$ViewBinder<T extends VaccDescFragment>
        implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Every lookup is required, so a layout missing any of these ids fails at that point, with
        // the named field in the message.
        view = finder.findRequiredView(source, R.id.yeemiao_effect,
                "field 'tvEffect'");
        target.tvEffect = finder.castView(view, R.id.yeemiao_effect,
                "field 'tvEffect'"
        );
        view = finder.findRequiredView(source, R.id.yeemiao_body,
                "field 'tvBody'");
        target.tvBody = finder.castView(view, R.id.yeemiao_body,
                "field 'tvBody'"
        );
        view = finder.findRequiredView(source, R.id.yeemiao_taboo,
                "field 'tvTaboo'");
        target.tvTaboo = finder.castView(view, R.id.yeemiao_taboo,
                "field 'tvTaboo'"
        );
        view = finder.findRequiredView(source, R.id.yeemiao_notes,
                "field 'tvNotes'");
        target.tvNotes = finder.castView(view, R.id.yeemiao_notes,
                "field 'tvNotes'"
        );
        view = finder.findRequiredView(source, R.id.yeemiao_reaction,
                "field 'tvReation'");
        target.tvReation = finder.castView(view, R.id.yeemiao_reaction,
                "field 'tvReation'"
        );
        // No cast is needed, because loadView is declared as View.
        view = finder.findRequiredView(source, R.id.progress,
                "field 'loadView'");
        target.loadView = view;
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }

    protected static class InnerUnbinder<T extends VaccDescFragment>
            implements Unbinder {

        /**
         * Stays non-null until the first unbind, and then acts as the cleared marker.
         */
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Calling unbind a second time throws instead of clearing the fields again.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * Clears exactly the six fields bind set, so the fragment keeps no view references after
         * unbinding.
         */
        protected void unbind(T target) {
            target.tvEffect = null;
            target.tvBody = null;
            target.tvTaboo = null;
            target.tvNotes = null;
            target.tvReation = null;
            target.loadView = null;
        }
    }
}
