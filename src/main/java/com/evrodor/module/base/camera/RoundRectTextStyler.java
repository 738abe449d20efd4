/*
 * Puts a RoundRectTextView into one of three fixed looks. Each method sets a leading icon, border,
 * fill and text colors, left padding, label text and a fixed width, then makes the view visible.
 * All three share the border width, fill color and left-centered gravity, and they differ in icon,
 * label, colors, padding values and, for applyAltStyle, width.
 */
package com.evrodor.module.base.camera;

import android.view.Gravity;
import android.view.View;

import com.evrodor.common.util.ImageUtils;
import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.R;

/**
 * 用于为圆角矩形的TextView设定样式
 */
public class RoundRectTextStyler {

    public static void applyPrimaryStyle(final RoundRectTextView view) {
        // setCompoundDrawables draws the drawable with its existing bounds rather than its
        // intrinsic size, so the icon shows only if those bounds are already set.
        view.setCompoundDrawables(ImageUtils.getDrawable(view.getContext(), R.drawable.hi), null, null, null);
        view.setBorderWidth(view.getResources().getDimensionPixelSize(R.dimen.hi));
        view.setBorderColor(view.getResources().getColor(R.color.e0));
        view.setRectColor(view.getResources().getColor(R.color.eb));
        view.setTextColor(view.getResources().getColor(R.color.e0));
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setPadding(view.getResources().getDimensionPixelSize(R.dimen.j3), 0, 0, 0);
        view.setCompoundDrawablePadding(view.getResources().getDimensionPixelOffset(R.dimen.hj));
        view.setText(R.string.hk);

        // getLayoutParams() is null until the view has layout params, so the view must already be
        // in a layout or have params set; requestLayout then applies the new width.
        view.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.i0);
        view.requestLayout();
        view.setVisibility(View.VISIBLE);
    }

    public static void applyOutlineStyle(final RoundRectTextView view) {
        view.setCompoundDrawables(ImageUtils.getDrawable(view.getContext(), R.drawable.rg), null, null, null);
        view.setBorderWidth(view.getResources().getDimensionPixelSize(R.dimen.hi));
        // The outline and alt styles use e5 for the border and e4 for the text, where the primary
        // style uses e0 for both.
        view.setBorderColor(view.getResources().getColor(R.color.e5));
        view.setRectColor(view.getResources().getColor(R.color.eb));
        view.setTextColor(view.getResources().getColor(R.color.e4));
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setPadding(view.getResources().getDimensionPixelSize(R.dimen.ij), 0, 0, 0);
        view.setCompoundDrawablePadding(view.getResources().getDimensionPixelOffset(R.dimen.lc));
        view.setText(R.string.hm);

        view.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.i0);
        view.requestLayout();
        view.setVisibility(View.VISIBLE);
    }

    public static void applyAltStyle(final RoundRectTextView view) {
        view.setCompoundDrawables(ImageUtils.getDrawable(view.getContext(), R.drawable.qi), null, null, null);
        view.setBorderWidth(view.getResources().getDimensionPixelSize(R.dimen.hi));
        view.setBorderColor(view.getResources().getColor(R.color.e5));
        view.setRectColor(view.getResources().getColor(R.color.eb));
        view.setTextColor(view.getResources().getColor(R.color.e4));
        view.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        view.setPadding(view.getResources().getDimensionPixelSize(R.dimen.j3), 0, 0, 0);
        view.setCompoundDrawablePadding(view.getResources().getDimensionPixelOffset(R.dimen.hj));
        view.setText(R.string.kd);

        // The only width that differs from the other two styles.
        view.getLayoutParams().width = view.getResources().getDimensionPixelSize(R.dimen.ia);
        view.requestLayout();
        view.setVisibility(View.VISIBLE);
    }


}
