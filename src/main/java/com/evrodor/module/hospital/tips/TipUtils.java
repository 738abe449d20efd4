/*
 * Builds the rich text for a hospital tip line and the bubble popup that explains it, and picks
 * the colours of a count label and its title. showHospitalText joins the tip, optional smaller
 * coloured extra text and a label image, and can add a tappable bubble icon. It stores that icon's
 * character offset as the TextView's tag. showBubblePopup later reads the tag to find the icon on
 * screen, so it only works on a TextView already filled and laid out by showHospitalText. The
 * popup text is HTML, cleaned by removeNewlines and trimTrailing before display.
 */
package com.evrodor.module.hospital.tips;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evrodor.common.widget.BubbleDrawable;
import com.evrodor.common.widget.BubbleTextView;
import com.evrodor.common.widget.ClickMovementMethod;
import com.evrodor.common.widget.ClickableDrawableSpan;
import com.evrodor.common.widget.VerticalImageSpan;
import com.evrodor.module.base.analytics.Analytics;
import com.evrodor.module.base.camera.ScreenUtil;
import com.evrodor.yeemiao.R;

public class TipUtils {
    public static final String EMPTY_TITLE = "";
    public static final String EMPTY_CONTENT = "";

    /**
     * Two-space gap put between segments so the extra text, label image and bubble icon never
     * touch each other or the tip text.
     */
    private static final String EMPTY_SUFFIX = "  ";
    /**
     * Placeholder characters that an image span covers. Span starts are computed as builder length
     * minus this string's length, so any non-empty value works.
     */
    private static final String EMPTY_TEXT = "match";

    /**
     * Type 1 selects one label image and every other value selects the other. Bounds are set here
     * because a Drawable's default bounds are empty, which would draw it at zero size inside a
     * span.
     */
    public static Drawable getLabelDrawable(Context context, int type) {
        Drawable drawable;
        if (type == 1) {
            drawable = context.getResources().getDrawable(R.drawable.oy);
        } else {
            drawable = context.getResources().getDrawable(R.drawable.oz);
        }
        drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.km), (int) context.getResources().getDimension(R.dimen.j3));
        return drawable;
    }

    /**
     * 显示高亮Text
     */
    public static void showHospitalText(Context context, TextView tipsTv, String eventlabel, String tips, final String extra, int type, boolean showGape, final String content) {
        SpannableStringBuilder builder = new SpannableStringBuilder(tips);
        // 附加文字使用单独的字号和颜色
        if (!TextUtils.isEmpty(extra)) {
            // The size and colour spans run from tips.length() to the end, so they cover the gap
            // and the extra text. For example, tips "ABC" and extra "xy" give "ABC  xy" with both
            // spans on [3, 7).
            builder.append(EMPTY_SUFFIX).append(extra);
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) context.getResources().getDimension(R.dimen.iv));
            builder.setSpan(sizeSpan, tips.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            int color = ContextCompat.getColor(context, R.color.e5);
            builder.setSpan(new ForegroundColorSpan(color), tips.length(),
                    builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        builder.append(EMPTY_SUFFIX).append(EMPTY_TEXT);
        Drawable drawable = getLabelDrawable(context, type);
        VerticalImageSpan imageSpan = new VerticalImageSpan(drawable);
        // After appending "  match", the image span covers exactly the last five characters, so
        // the label image replaces the placeholder word.
        builder.setSpan(imageSpan, builder.length() - EMPTY_TEXT.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        builder.append(EMPTY_SUFFIX);
        // The bubble icon and its click handling are added only when showGape is true; otherwise
        // the text ends after the label image and its trailing gap.
        if (showGape) {
            builder.append(EMPTY_TEXT);
            ClickableDrawableSpan clickSpan = new ClickableDrawableSpan(getBubbleDrawable(context)) {
                @Override
                public void onClick(View view) {
                    showBubblePopup(context, tipsTv, content);
                }
            };
            builder.setSpan(clickSpan, builder.length() - EMPTY_TEXT.length(), builder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // The tag stores the icon's start offset as an Integer. showBubblePopup casts it back
            // to int to locate the icon.
            tipsTv.setTag(builder.getSpanStart(clickSpan));

            builder.append(EMPTY_SUFFIX);
            // Installs the movement method that handles touches on the text's spans; without one a
            // clickable span in a TextView gets no clicks.
            tipsTv.setMovementMethod(ClickMovementMethod.getInstance());

            // The analytics event fires each time a bubble icon is built, not when it is tapped.
            Analytics.trackEventWithValue("", eventlabel);
        }
        // Text is set only after every span is in place, so the TextView lays out the final
        // content.
        tipsTv.setText(builder);
    }

    public static void showBubblePopup(Context context, TextView tv, String showText) {
        // Offset saved by showHospitalText. getLayout needs the text to have been laid out, which
        // is the case once the icon has been tapped.
        int spanStart = (int) tv.getTag();
        Layout tvLayout = tv.getLayout();
        Rect bound = new Rect();
        int line = tvLayout.getLineForOffset(spanStart);
        tvLayout.getLineBounds(line, bound);
        int y = bound.top;
        //获取文字长度
        final int spanX = (int) tvLayout.getPrimaryHorizontal(spanStart);
        int[] location = new int[2];
        tv.getLocationOnScreen(location);

        int margin = (int) context.getResources().getDimension(R.dimen.fd);
        //popup 距离左侧
        final int positionX = location[0] + spanX;
        int positionY;
        //气泡箭头的位置
        BubbleDrawable.ArrowLocation arrowLocation = BubbleDrawable.ArrowLocation.BOTTOM;
        View popupView = LayoutInflater.from(context).inflate(R.layout.fi, null);
        int width = (int) context.getResources().getDimension(R.dimen.k1);
        final PopupWindow popupWindow = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setOutsideTouchable(true);
        final BubbleTextView tipTextView = (BubbleTextView) popupView.findViewById(R.id.g_);
        // Newlines are stripped before HTML parsing, and trailing whitespace is trimmed after it,
        // because Html.fromHtml adds line breaks after block elements that would leave a blank
        // tail in the bubble.
        CharSequence charSequence = trimTrailing(Html.fromHtml(removeNewlines(showText)));
        tipTextView.setText(charSequence);

        int anchorY = location[1] + y;
        //文字在屏幕下半部分时气泡显示在文字上方
        if (anchorY > ScreenUtil.getScreenHeight(context) / 2) {
            //气泡在文字上方
            popupView.measure(0, 0);
            positionY = anchorY - popupView.getMeasuredHeight() - margin;
        } else {
            //气泡在文字下方
            positionY = anchorY + (int) context.getResources().getDimension(R.dimen.jg) + margin;
            arrowLocation = BubbleDrawable.ArrowLocation.TOP;
        }
        tipTextView.setArrowLocation(arrowLocation);
        popupWindow.showAtLocation(tv, Gravity.NO_GRAVITY,
                positionX, positionY);

        // Posted so the check runs after the popup window is placed. If the system moved the popup
        // left to keep it on screen, the arrow moves right by the same amount. For example,
        // requested x 900 and actual x 700 give an arrow position of 200 plus the fixed arrow
        // offset.
        tv.post(new Runnable() {
            @Override
            public void run() {
                int[] location2 = new int[2];
                popupView.getLocationOnScreen(location2);
                //如果气泡移动了,箭头也要相应的变化
                if (location2[0] < positionX) {
                    int l = positionX - location2[0];
                    int arrowOffset = (int) context.getResources().getDimension(R.dimen.hv);
                    tipTextView.setArrowPosition(l + arrowOffset);
                }
                // The bubble text is made visible only after the arrow position has been
                // corrected.
                tipTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    public static Drawable getBubbleDrawable(Context context) {
        Drawable drawable = context.getResources().getDrawable(R.drawable.of);
        // Its height is the dimen showBubblePopup adds when placing the bubble below the icon.
        drawable.setBounds(0, 0, (int) context.getResources().getDimension(R.dimen.i9), (int) context.getResources().getDimension(R.dimen.jg));
        return drawable;
    }

    /**
     * Walks back from the end past whitespace. "ab \n" stops at index 1 and returns "ab", an
     * all-whitespace input returns an empty sequence, and null returns "".
     */
    public static CharSequence trimTrailing(CharSequence s) {
        if (s == null) {
            return "";
        }
        int i = s.length();
        while (--i >= 0 && Character.isWhitespace(s.charAt(i))) {
        }
        return s.subSequence(0, i + 1);
    }

    public static String removeNewlines(String s) {
        // Null or empty input is returned as is. Only "\n" is removed, so any "\r" stays.
        return !TextUtils.isEmpty(s) ? s.replace("\n", "") : s;
    }

    /**
     * A null count falls back to status colours. A positive count is shown, with 10 and above in
     * 0xFF484848 and 1 to 9 in 0xFFFF6666. Zero hides the number and colours by status: status 2
     * works as in setStatusColors, and any other status gets the zero-count colours. A negative
     * count matches no branch and leaves both views unchanged.
     */
    public static void setCountColors(TextView tvCount, TextView tvTitle, Integer count, int vaccineStatus, boolean isChosen) {
        if (count == null) {
            setStatusColors(tvCount, tvTitle, vaccineStatus, isChosen);
        } else {
            if (count > 0) {
                tvTitle.setTextColor(0xFF030303);
                if (count >= 10) {
                    tvCount.setText(count + "");
                    tvCount.setTextColor(0xFF484848);
                } else if (count < 10) {
                    tvCount.setText(count + "");
                    tvCount.setTextColor(0xFFFF6666);
                }
            } else if (count == 0) {
                if (vaccineStatus == 2) {
                    tvCount.setText("");
                    tvCount.setTextColor(0xFFFF6666);
                    if (isChosen) {
                        tvTitle.setTextColor(0xFF030303);
                    } else {
                        tvTitle.setTextColor(0xFF97969B);
                    }
                } else {
                    //清空数字,判断颜色值
                    tvCount.setText("");
                    tvCount.setTextColor(0xFF84CF04);
                    tvTitle.setTextColor(0xFF97969B);
                }
            }
        }
    }

    /**
     * Every branch clears the count text. Status 1 and unknown statuses give the same colours;
     * only status 2 differs, and for it the title colour depends on isChosen.
     */
    private static void setStatusColors(TextView tvCount, TextView tvTitle, int status, boolean isChosen) {
        if (status == 1) {
            tvCount.setText("");
            tvCount.setTextColor(0xFF84CF04);
            tvTitle.setTextColor(0xFF030303);
        } else if (status == 2) {
            tvCount.setText("");
            tvCount.setTextColor(0xFFFF6666);
            if (isChosen) {
                tvTitle.setTextColor(0xFF030303);
            } else {
                tvTitle.setTextColor(0xFF97969B);
            }
        } else {
            tvCount.setText("");
            tvCount.setTextColor(0xFF84CF04);
            tvTitle.setTextColor(0xFF030303);
        }
    }
}
