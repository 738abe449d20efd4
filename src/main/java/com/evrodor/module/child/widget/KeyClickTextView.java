/*
 * A compound row made of a key label, a value text and a divider line, inflated from a layout and
 * set up from XML attributes. initView reads the attributes by index and passes them through the
 * same public setters that callers use later. The setters ignore null, so an absent attribute
 * keeps the layout's own text. Callers read the value back with getText or listen to it through
 * setTextWatcher.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.yeemiao.R;

public class KeyClickTextView extends LinearLayout {

    private TextView keyView;
    private TextView valueView;
    private TextWatcher textWatcher;

    public KeyClickTextView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public KeyClickTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public KeyClickTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.key_click_text, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.KeyClickTextView);

        // Attributes are read by index in the styleable's order; a missing drawable gives -1,
        // meaning none, and a missing line height gives 0.
        String hint = typedArray.getString(0);
        String key = typedArray.getString(2);
        String value = typedArray.getString(4);
        int drawableId = typedArray.getResourceId(3, -1);
        float lineHegiht = typedArray.getDimension(1, 0);

        typedArray.recycle();

        keyView = (TextView) findViewById(R.id.key);
        valueView = (TextView) findViewById(R.id.value);
        View line = findViewById(R.id.line);
        // The default of 0 also passes this check, so without a line-height attribute the divider
        // is collapsed to height 0.
        if (lineHegiht >= 0) {
            LayoutParams lineParams = (LayoutParams) line.getLayoutParams();
            lineParams.height = (int) lineHegiht;
            line.setLayoutParams(lineParams);
        }

        setKeyLeftDrawable(drawableId);
        setKey(key);
        setHint(hint);
        setText(value);

        if (textWatcher != null) {
            valueView.addTextChangedListener(textWatcher);
        }

    }

    /**
     * Null is ignored so an unset attribute leaves the layout's text in place.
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

    public void setText(String text) {
        if (text != null) {
            valueView.setText(text);
        }
    }

    public void setHintTextColor(int color) {
        valueView.setHintTextColor(color);
    }

    /**
     * Returns the visible value text, which is the hint-less content and is empty when only a hint
     * is shown.
     */
    public String getText() {
        return valueView.getText().toString();
    }

    /**
     * -1 means no drawable; explicit bounds are needed because setCompoundDrawables, unlike its
     * WithIntrinsicBounds variant, draws nothing without them.
     */
    public void setKeyLeftDrawable(int drawableId) {
        if (drawableId != -1) {
            Drawable drawable = getResources().getDrawable(drawableId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                keyView.setCompoundDrawables(drawable, null, null, null);
            }
        }
    }

    public TextView getValueView(){
        return valueView;
    }

    /**
     * Each call adds another listener to the value view; listeners added earlier are not removed.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
        if (valueView != null) {
            valueView.addTextChangedListener(textWatcher);
        }
    }
}
