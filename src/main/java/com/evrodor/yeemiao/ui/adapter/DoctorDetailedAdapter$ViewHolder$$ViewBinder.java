/*
 * Binds each view field of a DoctorDetailedAdapter.ViewHolder to the view with the matching id
 * under the given source, and returns an unbinder that later nulls those same fields. The unbinder
 * is created first and holds the target. Each field is then looked up by id, cast to the field's
 * declared type and assigned. Calling unbind clears every field once, and any later call throws.
 */
package com.evrodor.yeemiao.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evrodor.yeemiao.R;
import com.evrodor.common.widget.RemoteImageView;
import com.evrodor.yeemiao.widget.text.AskReplyTextView;
import com.evrodor.yeemiao.widget.ContentTextView;

public class DoctorDetailedAdapter$ViewHolder$$ViewBinder<T extends DoctorDetailedAdapter.ViewHolder> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder comes from an overridable hook before any lookup, so a subclass can supply
        // its own; it reaches the caller only if every lookup below succeeds.
        InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // Each pair follows one pattern: findRequiredView fails when the id is absent under
        // source, and castView fails when the view is not the field's type. The quoted string
        // names the field in that error, and the single view local is reused for every lookup.
        view = finder.findRequiredView(source, R.id.rem_item_doctor_icon, "field 'mIcon'");
        target.mIcon = (RemoteImageView) finder.castView(view, R.id.rem_item_doctor_icon, "field 'mIcon'");
        view = finder.findRequiredView(source, R.id.tv_item_doctor_name, "field 'mName'");
        target.mName = (TextView) finder.castView(view, R.id.tv_item_doctor_name, "field 'mName'");
        view = finder.findRequiredView(source, R.id.tv_item_doctor_content, "field 'mContent'");
        target.mContent = (ContentTextView) finder.castView(view, R.id.tv_item_doctor_content, "field 'mContent'");
        view = finder.findRequiredView(source, R.id.tv_item_doctor_date, "field 'mDate'");
        target.mDate = (TextView) finder.castView(view, R.id.tv_item_doctor_date, "field 'mDate'");
        view = finder.findRequiredView(source, R.id.tv_item_doctor_comment, "field 'mComment'");
        target.mComment = (TextView) finder.castView(view, R.id.tv_item_doctor_comment, "field 'mComment'");
        view = finder.findRequiredView(source, R.id.tv_item_doctor_praise, "field 'mPraise'");
        target.mPraise = (TextView) finder.castView(view, R.id.tv_item_doctor_praise, "field 'mPraise'");
        view = finder.findRequiredView(source, R.id.tv_item_doctor_replyContent, "field 'mReplyContent'");
        target.mReplyContent = (AskReplyTextView) finder.castView(view, R.id.tv_item_doctor_replyContent, "field 'mReplyContent'");
        view = finder.findRequiredView(source, R.id.tv_item_doctor_moreReply, "field 'mMoreReply'");
        target.mMoreReply = (TextView) finder.castView(view, R.id.tv_item_doctor_moreReply, "field 'mMoreReply'");
        // The container and its three image slots are bound separately; the adapter later stores
        // the three slots as the container's tag.
        view = finder.findRequiredView(source, R.id.ll_item_doctor_container, "field 'mImageContainer'");
        target.mImageContainer = (LinearLayout) finder.castView(view, R.id.ll_item_doctor_container, "field 'mImageContainer'");
        view = finder.findRequiredView(source, R.id.iv_item_doctor_img1, "field 'mIma1'");
        target.mIma1 = (ImageView) finder.castView(view, R.id.iv_item_doctor_img1, "field 'mIma1'");
        view = finder.findRequiredView(source, R.id.iv_item_doctor_img2, "field 'mIma2'");
        target.mIma2 = (ImageView) finder.castView(view, R.id.iv_item_doctor_img2, "field 'mIma2'");
        view = finder.findRequiredView(source, R.id.iv_item_doctor_img3, "field 'mIma3'");
        target.mIma3 = (ImageView) finder.castView(view, R.id.iv_item_doctor_img3, "field 'mIma3'");
        return unbinder;
    }

    /**
     * Protected hook so a subclass binder can return a subclass of InnerUnbinder that clears extra
     * fields.
     */
    protected InnerUnbinder<T> createUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Holds the bound target until unbind; a null target means the bindings were already cleared.
     */
    protected static class InnerUnbinder<T extends DoctorDetailedAdapter.ViewHolder> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
            // Rejects a second unbind with a clear message instead of writing nulls into a target
            // it no longer holds.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            unbind(target);
            // Dropped only after the fields are nulled, so the next call reaches the guard above.
            target = null;
        }

        /**
         * Nulls exactly the twelve fields that bind assigned, so the holder stops referencing the
         * row's views.
         */
        protected void unbind(T target) {
            target.mIcon = null;
            target.mName = null;
            target.mContent = null;
            target.mDate = null;
            target.mComment = null;
            target.mPraise = null;
            target.mReplyContent = null;
            target.mMoreReply = null;
            target.mImageContainer = null;
            target.mIma1 = null;
            target.mIma2 = null;
            target.mIma3 = null;
        }
    }
}
