/*
 * Compound form row that shows a key label on the left and a value view filling the rest of the
 * row. The value is an EditText or, when editing is turned off, a read-only TextView with a
 * trailing arrow. initViews reads the styled attributes, builds both children and applies the
 * attributes through the public setters, which can also be called later to change the row.
 * dispatchDraw draws a divider line along the bottom after the children.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.core.content.ContextCompat;

import com.evrodor.yeemiao.R;

public class KeyTextView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;
    private final Paint dividerPaint = new Paint();
    /**
     * Read from the attributes, with 0 when absent. Any non-negative value turns on the bottom
     * divider.
     */
    private float dividerWidth;

    public KeyTextView(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    public KeyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public KeyTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(HORIZONTAL);
        // Attributes are read by index within R.styleable.KeyTextView. -1 defaults mean "not set"
        // to the matching setters, which then do nothing.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.KeyTextView);
        String key = array.getString(6);
        int style = array.getInt(0, 0);
        int leftDrawable = array.getResourceId(7, -1);
        String hint = array.getString(1);
        String text = array.getString(8);
        int inputType = array.getInt(4, -1);
        int maxLength = array.getInt(3, -1);
        int lines = array.getInt(2, 0);
        dividerWidth = array.getDimension(5, 0);
        // Defaults to true, so the row is editable unless the attribute turns this off.
        boolean enableEdit = array.getBoolean(9, true);
        array.recycle();

        keyView = new TextView(context);
        // The style attribute is passed as the typeface style, keeping the current typeface
        // family.
        keyView.setTypeface(keyView.getTypeface(), style);
        keyView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        keyView.setTextColor(ContextCompat.getColor(context, R.color.e6));
        keyView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j8));
        keyView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.ij));
        LayoutParams keyLp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(keyView, keyLp);

        if (enableEdit) {
            valueView = new EditText(context);
            valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            valueView.setTextColor(ContextCompat.getColor(context, R.color.e6));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j8));
            valueView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.i8));
            // Width 0 with weight 1 lets the value take all the width the key label does not use.
            LayoutParams valueLp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            valueLp.weight = 1;
            valueLp.leftMargin = getResources().getDimensionPixelSize(R.dimen.ki);
            valueLp.rightMargin = getResources().getDimensionPixelSize(R.dimen.kq);
            valueView.setBackground(null);
            valueView.setTextColor(ContextCompat.getColor(context, R.color.e6));
            valueView.setHintTextColor(ContextCompat.getColor(context, R.color.e5));

            addView(valueView, valueLp);

            // Only the editable branch applies lines, max length and input type. The read-only row
            // ignores those attributes.
            setKeyLeftDrawable(leftDrawable);
            setKey(key);
            setHint(hint);
            setText(text);
            setMaxLine(lines);
            setMaxLength(maxLength);
            setInputType(inputType);
        } else {
            // The read-only value has a minimum width and a right-hand arrow drawable, and keeps
            // its default background.
            valueView = new TextView(context);
            valueView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            valueView.setTextColor(ContextCompat.getColor(context, R.color.e6));
            valueView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.j8));
            valueView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.i8));
            LayoutParams valueLp = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
            valueLp.weight = 1;
            valueLp.leftMargin = getResources().getDimensionPixelSize(R.dimen.ki);
            valueLp.rightMargin = getResources().getDimensionPixelSize(R.dimen.jc);
            valueView.setMinWidth(getResources().getDimensionPixelSize(R.dimen.i9));
            valueView.setHintTextColor(ContextCompat.getColor(context, R.color.e5));

            Drawable arrow = getResources().getDrawable(R.drawable.hq);
            // getDrawable can return null. The bounds are set from the intrinsic size because
            // setCompoundDrawables does not size the drawable itself.
            if (arrow != null) {
                arrow.setBounds(0, 0, arrow.getIntrinsicWidth(), arrow.getIntrinsicHeight());
                valueView.setCompoundDrawables(null, null, arrow, null);
            }

            addView(valueView, valueLp);

            if (dividerWidth >= 0) {
                dividerPaint.setStrokeWidth(dividerWidth);
                dividerPaint.setColor(ContextCompat.getColor(context, R.color.c9));
            }

            setKeyLeftDrawable(leftDrawable);
            setKey(key);
            setHint(hint);
            setText(text);
        }
        if (dividerWidth >= 0) {
            dividerPaint.setStrokeWidth(dividerWidth);
            dividerPaint.setColor(ContextCompat.getColor(context, R.color.c9));
        }

    }

    /**
     * A non-negative count is passed straight through. Any negative count is passed on as -1.
     */
    public void setMaxLine(int maxLine) {
        if (maxLine >= 0) {
            valueView.setMaxLines(maxLine);
        } else {
            valueView.setMaxLines(-1);
        }
    }

    /**
     * A null key or hint leaves the current text in place, but setText passes null straight to the
     * value view.
     */
    public void setKey(String key) {
        if (key != null) {
            keyView.setText(key);
        }
    }

    public void setHint(String hint) {
        if (hint != null) {
            valueView.setHint(hint);
        }
    }

    public void setHintTextColor(int textColor) {
        valueView.setHintTextColor(textColor);
    }

    public void setText(String text) {
        valueView.setText(text);
    }

    /**
     * -1 is the "no drawable" value used by initViews.
     */
    public void setKeyLeftDrawable(int leftDrawable) {
        if (leftDrawable != -1) {
            Drawable leftArrow = getResources().getDrawable(leftDrawable);
            if (leftArrow != null) {
                leftArrow.setBounds(0, 0, leftArrow.getIntrinsicWidth(), leftArrow.getIntrinsicHeight());
                keyView.setCompoundDrawables(leftArrow, null, null, null);
            }
        }
    }

    public void setInputType(int inputType) {
        if (inputType >= 0) {
            valueView.setInputType(inputType);
        }
    }

    /**
     * Replaces every existing filter on the value view with a single length filter. A later
     * setFilters call would replace it again.
     */
    public void setMaxLength(int maxLength) {
        if (maxLength >= 0) {
            valueView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
    }

    public String getText() {
        return valueView.getText().toString();
    }

    public void setFilters(InputFilter[] filters) {
        valueView.setFilters(filters);
    }

    public TextView getValueView() {
        return valueView;
    }

    /**
     * Only the value view is enabled or disabled, and isEnabled reports the value view's state.
     * The key label and the row's own flag are left unchanged.
     */
    @Override
    public void setEnabled(boolean enabled) {
        valueView.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return valueView.isEnabled();
    }

    public void setTextColor(@ColorInt int color) {
        valueView.setTextColor(color);
    }

    public void addTextWatcher(TextWatcher textWatcher) {
        if (valueView != null) {
            valueView.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Drawn after the children so the line lies on top of them. It is raised by half the stroke
     * width so the whole stroke stays inside the view: a 2px divider is drawn at height - 1.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerWidth >= 0) {
            float h = dividerWidth / 2;
            canvas.drawLine(getPaddingLeft(), getMeasuredHeight() - h, getMeasuredWidth(), getMeasuredHeight() - h, dividerPaint);
        }
    }
}
