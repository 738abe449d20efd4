/*
 * Binds six views from the activity's inflated layout into the matching fields of a
 * JLQDetailedInfoActivity and returns an unbinder that later sets those same fields back to null.
 * bind() fills the fields, and the unbinder clears them and can be used once.
 */
package com.evrodor.yeemiao.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.widget.SoftKeyboardLayout;
import com.evrodor.common.widget.list.PtrLazyListView;

public class JLQDetailedInfoActivity$$ViewBinder<T extends com.evrodor.yeemiao.ui.activity.JLQDetailedInfoActivity> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created before any lookup so that it holds the same target whose fields
        // are filled below.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // findRequiredView fails if the id is missing from the layout, so every one of these six
        // fields is non-null once bind() returns.
        view = finder.findRequiredView(source, R.id.ptr_lazy_list, "field 'mListView'");
        target.mListView = finder.castView(view, R.id.ptr_lazy_list, "field 'mListView'");
        // bootomBar and submitButton are declared as plain View, so they are assigned without
        // castView.
        view = finder.findRequiredView(source, R.id.bottom_bar, "field 'bootomBar'");
        target.bootomBar = view;
        view = finder.findRequiredView(source, R.id.comment_input, "field 'inputEdit'");
        target.inputEdit = finder.castView(view, R.id.comment_input, "field 'inputEdit'");
        view = finder.findRequiredView(source, R.id.send_btn, "field 'submitButton'");
        target.submitButton = view;
        view = finder.findRequiredView(source, R.id.praise_button, "field 'praiseButton'");
        target.praiseButton = finder.castView(view, R.id.praise_button, "field 'praiseButton'");
        view = finder.findRequiredView(source, R.id.keyboard_layout, "field 'softKeyboardLayout'");
        target.softKeyboardLayout = finder.castView(view, R.id.keyboard_layout, "field 'softKeyboardLayout'");
        return unbinder;
    }

    /**
     * This is a protected factory, so a subclass can return its own InnerUnbinder that clears
     * extra fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder(target);
    }

    /**
     * Holds the bound target until unbind() is called, then drops it.
     */
    protected static class InnerUnbinder<T extends com.evrodor.yeemiao.ui.activity.JLQDetailedInfoActivity> implements Unbinder {

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // A second unbind() call finds target null and throws, so each unbinder clears its
            // bindings only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            target = null;
        }

        /**
         * This must null the same six fields that bind() assigned, so that the views are not kept
         * alive through the activity.
         */
        protected void unbind(T target) {
            target.mListView = null;
            target.bootomBar = null;
            target.inputEdit = null;
            target.submitButton = null;
            target.praiseButton = null;
            target.softKeyboardLayout = null;
        }
    }
}
