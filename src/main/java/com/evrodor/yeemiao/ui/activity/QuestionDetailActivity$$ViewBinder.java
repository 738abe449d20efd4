/*
 * Binds QuestionDetailActivity's annotated members. bind looks up the required list view by id,
 * casts it into the target's mListView, and resolves the white color from the source's resources
 * and theme into whiteColor. It returns an InnerUnbinder that holds the target. Calling its unbind
 * once nulls mListView and drops the target; a second call throws IllegalStateException.
 */
package com.evrodor.yeemiao.ui.activity;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.list.PtrLazyListView;

public class QuestionDetailActivity$$ViewBinder<T extends QuestionDetailActivity> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created first so it can be returned once both members are filled.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View mListView;
        mListView = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'mListView'");
        target.mListView = (PtrLazyListView) finder.castView(mListView, R.id.ptr_lazy_list, "field 'mListView'");

        Context context = finder.getContext(source);
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.whiteColor = Utils.getColor(res,theme,R.color.white);
        return unbinder;
    }

    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<T>(target);
    }
    protected static class InnerUnbinder<T extends QuestionDetailActivity> implements Unbinder{

        private T target;
        protected InnerUnbinder(T target) {
            this.target = target;
        }
        @Override
        public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }
        protected void unbind(T target) {
            // Only the view is cleared; whiteColor is a plain int and keeps its value.
            target.mListView = null;
        }
    }
}
