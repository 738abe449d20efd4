/*
 * A titled row that shows either an EditText for input or a read-only text. Its hint, hint color,
 * editability, title, input type and max length come from RightEditText styled attributes. The
 * hintView doubles as the hint overlay and, in read-only mode, as the value display. setText and
 * getText route through whichever view the editable flag selects. Typing refreshes the cached text
 * and clears the hint once the field is non-empty.
 */
package com.evrodor.module.child.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrodor.common.util.StringUtils;
import com.evrodor.yeemiao.R;

public class InputRowView extends LinearLayout implements TextWatcher {

    private TextView hintView;
    private EditText editText;

    private boolean editable;

    private String hint;
    private String text;
    private String title;

    private TextView titleView;

    public InputRowView(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public InputRowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public InputRowView(Context context, AttributeSet attrs,
                        int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.si, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RightEditText);
        // Attributes are read by index within the RightEditText styleable. A value of -1 for input
        // type or max length means the EditText keeps its default.
        hint = typedArray.getString(1);
        int hintColor = typedArray.getColor(0, 0xFFBFBFBF);
        editable = typedArray.getBoolean(3, true);
        title = typedArray.getString(5);
        int inputType = typedArray.getInt(4, -1);
        int maxLength = typedArray.getInt(2, -1);
        // Every attribute is copied into a local or a field before recycling, because the
        // TypedArray must not be read afterwards.
        typedArray.recycle();
        editText = (EditText) findViewById(R.id.n7);
        hintView = (TextView) findViewById(R.id.r9);
        titleView = (TextView) findViewById(com.umeng.R.id.title);

        if (inputType >= 0) {
            editText.setInputType(inputType);
        }
        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        hintView.setHint(hint);
        hintView.setHintTextColor(hintColor);
        titleView.setText(title);

        // This runs after the views are found, so the visibility can be applied. At this point
        // text is still null, so both views start empty.
        setEditable(editable);

        editText.addTextChangedListener(this);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        editText.setVisibility(editable ? VISIBLE : GONE);
        // The hint view is cleared first so that switching to editable mode leaves no stale
        // read-only value behind. The cached text is then replayed into whichever view is now
        // active.
        hintView.setText("");
        setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHint(String hint) {
        this.hint = hint;
        refreshHint();
    }

    public void setTextColor(int textColor) {
        editText.setTextColor(textColor);
        hintView.setTextColor(textColor);
    }

    public void setText(String text) {
        this.text = text;
        if (editable) {
            editText.setText(text);
        } else {
            hintView.setText(text);
        }
    }

    public String getText() {
        if (editable) {
            return editText.getText().toString();
        } else {
            return hintView.getText().toString();
        }
    }

    private void refreshHint() {
        // Besides toggling the hint, this copies the EditText content into the cached text. A
        // later setEditable(false) then shows what was typed.
        text = editText.getText().toString();
        if (StringUtils.isEmpty(text)) {
            hintView.setHint(hint);
        } else {
            hintView.setHint("");
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        // Runs on every edit, including programmatic setText calls on the EditText.
        refreshHint();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
