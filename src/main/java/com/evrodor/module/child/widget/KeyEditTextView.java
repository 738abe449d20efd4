/*
 * An input row made of a key label with an optional left drawable, an EditText and a divider line,
 * set up from XML attributes read by index. Text and max length are applied through one-shot
 * pre-draw listeners, so they take effect just before the next draw and not when the call returns.
 * Until then getText still returns the old content. Enabled state and text color are delegated to
 * the inner EditText.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import androidx.annotation.ColorInt;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class KeyEditTextView extends LinearLayout {

    private TextView keyView;
    private EditText editText;
    private View lineView;
    private TextWatcher textWatcher;

    public KeyEditTextView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public KeyEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public KeyEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.key_edit_text, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyEditTextView);

        // When an attribute is missing, drawable, inputType and maxLength default to -1, meaning
        // leave unchanged, while maxLine and line height default to 0.
        String key = typedArray.getString(5);
        int drawableId = typedArray.getResourceId(6, -1);
        String hint = typedArray.getString(0);
        String value = typedArray.getString(7);
        int inputType = typedArray.getInt(3, -1);
        int maxLength = typedArray.getInt(2, -1);
        int maxLine = typedArray.getInt(1, 0);
        float lineHegiht = typedArray.getDimension(4, 0);

        typedArray.recycle();

        keyView = (TextView) findViewById(R.id.key);
        editText = (EditText) findViewById(R.id.edit_text);
        lineView = findViewById(R.id.line);

        setKeyLeftDrawable(drawableId);
        setKey(key);
        setHint(hint);
        setText(value);
        // With no maxLine attribute the value 0 passes the >= 0 check and is applied as
        // setMaxLines(0).
        setMaxLine(maxLine);
        setMaxLength(maxLength);
        setInputType(inputType);

        // As with maxLine, a missing line-height attribute yields 0 and collapses the divider.
        if (lineHegiht >= 0) {
            LayoutParams lineParams = (LayoutParams) lineView.getLayoutParams();
            lineParams.height = (int) lineHegiht;
            lineView.setLayoutParams(lineParams);
        }

        if (textWatcher != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }

    /**
     * Negative values are passed on as -1.
     */
    public void setMaxLine(int maxLine) {
        if (maxLine >= 0) {
            editText.setMaxLines(maxLine);
        }else {
            editText.setMaxLines(-1);
        }
    }

    public void setKey(String key) {
        if (key != null) {
            keyView.setText(key);
        }
    }


    public void setHint(String hint) {
        if (hint != null) {
            editText.setHint(hint);
        }
    }

    /**
     * Null queues nothing and keeps the current text. Each listener removes itself before setting
     * the text, so it runs exactly once, and returning true lets that draw proceed. Several calls
     * before a draw each queue a listener of their own.
     */
    public void setText(final String text) {
        if (text != null) {
            // set the text right before the next draw
            editText.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    editText.getViewTreeObserver().removeOnPreDrawListener(this);
                    editText.setText(text);
                    return true;
                }
            });
        }
    }


    public void setKeyLeftDrawable(int drawableId) {
        if (drawableId != -1) {
            Drawable drawable = getResources().getDrawable(drawableId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                keyView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    /**
     * A negative value, such as the -1 default, leaves the EditText's input type unchanged.
     */
    public void setInputType(int inputType) {
        if (inputType >= 0) {
            editText.setInputType(inputType);
        }
    }

    /**
     * This replaces the EditText's whole filter array with one LengthFilter at the next draw.
     * Filters passed to setFilters before that draw are therefore dropped; for example,
     * setFilters(x) followed by a draw with maxLength 10 leaves only the 10-character filter.
     */
    public void setMaxLength(final int maxLength) {
        if (maxLength >= 0) {
            getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    getViewTreeObserver().removeOnPreDrawListener(this);
                    editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
                    return true;
                }
            });
        }
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setFilters(InputFilter[] filters){
        editText.setFilters(filters);
    }

    /**
     * Only the EditText changes; super is not called, so the container's own enabled flag stays as
     * it was, and isEnabled reports the EditText's state.
     */
    @Override
    public void setEnabled(boolean enabled) {
        editText.setEnabled(enabled);
    }

    @Override
    public boolean isEnabled() {
        return editText.isEnabled();
    }

    public void setTextColor(@ColorInt int color) {
        editText.setTextColor(color);
    }

    /**
     * Each call adds another listener; ones added earlier remain attached.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        if (editText != null) {
            editText.addTextChangedListener(textWatcher);
        }
    }
}
