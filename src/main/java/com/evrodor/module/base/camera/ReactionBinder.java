/*
 * Binds the checked state and count of reaction buttons (helpful, unhelpful, praise and favourite)
 * to MyRadioButton views, and maps type codes to icon drawables. Each bind method pairs applyImage
 * for the icon with a count step. The count step shows the number formatted by
 * NumberFormatUtils.formatWan, in a colour chosen by the checked state, or clears the text when
 * the count is zero or below.
 */
package com.evrodor.module.base.camera;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

import com.evrodor.common.util.NumberFormatUtils;
import com.evrodor.module.main.widget.MyRadioButton;
import com.evrodor.yeemiao.R;

public class ReactionBinder {
    /**
     * target chooses between the button's own checked display and a temporary image from
     * checkedResourceId; the unchecked state ignores both.
     */
    private static void applyImage(MyRadioButton button, @DrawableRes int checkedResourceId, boolean checked, final boolean target) {
        if (checked) {
            if (target) {
                button.showChecked();
            } else {
                button.setTempImage(checkedResourceId);
            }
        } else {
            button.showUnchecked();
        }
    }

    private static void applyCount(MyRadioButton button, @ColorRes int checkedColor, @ColorRes int uncheckedColor, int count, boolean checked) {
        // A zero or negative count clears the text and passes -1 as the colour instead of a
        // resolved resource colour.
        if (count > 0) {
            if (checked) {
                // Colour resources are resolved against the button's own context.
                button.setTextAndColor(NumberFormatUtils.formatWan(count),
                        ContextCompat.getColor(button.getContext(), checkedColor));
            } else {
                button.setTextAndColor(NumberFormatUtils.formatWan(count),
                        ContextCompat.getColor(button.getContext(), uncheckedColor));
            }
        } else {
            button.setTextAndColor("", -1);
        }
    }

    public static void styleHelpfulButton(MyRadioButton button, boolean checked, int count, final boolean target) {
        applyImage(button, R.drawable.lw, checked, target);
        // Checked uses R.color.df and unchecked uses R.color.e6; styleUnhelpfulButton differs only
        // in its image and its checked colour.
        applyCount(button, R.color.df, R.color.e6, count, checked);
    }

    public static void styleUnhelpfulButton(MyRadioButton button, boolean checked, int count, final boolean target) {
        applyImage(button, R.drawable.jn, checked, target);
        applyCount(button, R.color.eh, R.color.e6, count, checked);
    }

    public static void bindPraise(MyRadioButton view, boolean checked, int count, final boolean target) {
        // Takes any MyRadioButton, so PraiseView and PraiseSmallView both bind here.
        applyImage(view, R.drawable.lw, checked, target);

        // Unlike applyCount, this uses a literal ARGB value for the checked colour, and the number
        // sits in a sentence saying that many people found it useful.
        if (count > 0) {
            if (checked) {
                view.setTextAndColor(String.format("%s人觉得有用", NumberFormatUtils.formatWan(count)),
                        0xFFFF6502);
            } else {
                view.setTextAndColor(String.format("%s人觉得有用", NumberFormatUtils.formatWan(count)),
                        ContextCompat.getColor(view.getContext(),  R.color.e6));
            }
        } else {
            view.setTextAndColor("", -1);
        }
    }

    /**
     * The favourite button: checked shows the favourite image (with its animation when target),
     * and the count is coloured like the helpful button's.
     */
    public static void bindFavorite(MyRadioButton view, boolean checked, int count, final boolean target) {
        applyImage(view, R.drawable.favorite_hover, checked, target);
        applyCount(view, R.color.df, R.color.e6, count, checked);
    }

    /**
     * 设置数量文本，数量不大于0时清空
     */
    public static void setCountText(TextView textView, int count) {
        if (count > 0) {
            textView.setText(NumberFormatUtils.formatWan(count));
        } else {
            textView.setText("");
        }
    }

    /**
     * 设置类型图标，无对应图标时清空
     */
    public static void setIconForType(ImageView imageView, int type, int subType, boolean selected) {
        // iconResource returns -1 when the type has no icon, and that value must not reach
        // setImageResource.
        int resourceId = iconResource(type, subType, selected);
        if (resourceId != -1) {
            imageView.setImageResource(resourceId);
        } else {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * Type 1 has an icon only for subtypes 2 and 3. Types 2, 4 and 8 ignore subType, and every
     * other type gives -1. Example: type 1 with subType 5 breaks out of the inner switch and
     * reaches the final return -1.
     */
    public static int iconResource(int type, int subType, boolean selected) {
        switch (type) {
            case 1:
                switch (subType) {
                    case 2:
                    case 3:
                        if (selected) {
                            return R.drawable.m0;
                        } else {
                            return R.drawable.m1;
                        }
                    default:
                        break;
                }
                break;
            case 2:
                if (selected) {
                    return R.drawable.no;
                } else {
                    return R.drawable.np;
                }
            case 8:
                if (selected) {
                    return R.drawable.nt;
                } else {
                    return R.drawable.nu;
                }
            case 4:
                if (selected) {
                    return R.drawable.pa;
                } else {
                    return R.drawable.pb;
                }
            default:
                return -1;
        }
        return -1;
    }


}
