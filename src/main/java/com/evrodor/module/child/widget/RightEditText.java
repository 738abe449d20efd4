/*
 * A titled field that is either an editable EditText or a read-only TextView, chosen by the
 * editable flag. hintView does double duty: it shows the value when the field is not editable, and
 * its hint shows the placeholder while the EditText is empty. The view listens to its own EditText
 * so that each edit refreshes the hint and the stored text.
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

public class RightEditText extends LinearLayout implements TextWatcher {

    private TextView titleView;
    private TextView hintView;
    private EditText editText;
    private String title;
    private String hint;
    private String text;
    private boolean editable;

    public RightEditText(Context context) {
        super(context);
        initView(context, null, 0);
    }

    public RightEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public RightEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        inflate(context, R.layout.right_edittext, this);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RightEditText);

        hint = typedArray.getString(1);
        // These are the defaults used when an attribute is absent: the hint color, editable true,
        // and -1 for inputType and maxLength, where -1 means leave unchanged.
        int hintColor = typedArray.getColor(0, 0xffbfbfbf);
        editable = typedArray.getBoolean(3, true);
        title = typedArray.getString(5);
        int inputType = typedArray.getInt(4, -1);
        int maxLength = typedArray.getInt(2, -1);

        typedArray.recycle();

        editText = (EditText) findViewById(R.id.et);
        hintView = (TextView) findViewById(R.id.hint);
        titleView = (TextView) findViewById(R.id.title);

        if (inputType >= 0) {
            editText.setInputType(inputType);
        }
        if (maxLength >= 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }
        hintView.setHint(hint);
        hintView.setHintTextColor(hintColor);
        titleView.setText(title);
        // Runs while text is still null, so the active view starts out empty.
        setEditable(editable);

        editText.addTextChangedListener(this);

    }

    /**
     * The read-only text is cleared and the stored text is then written into whichever view is now
     * active. For example, with text "abc", switching to false hides the EditText and shows "abc"
     * in hintView.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        editText.setVisibility(editable ? VISIBLE : GONE);
        hintView.setText("");
        setText(text);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHint(String hint) {
        // This stores the new hint, and updateHint then shows it only while the field is empty.
        this.hint = hint;
        updateHint();
    }

    /**
     * Both views get the color so the value looks the same in either mode.
     */
    public void setTextColor(int color) {
        editText.setTextColor(color);
        hintView.setTextColor(color);
    }

    /**
     * In editable mode setText fires onTextChanged, which runs updateHint and copies the
     * EditText's content back into text.
     */
    public void setText(String text) {
        this.text = text;
        if (editable) {
            editText.setText(text);
        } else {
            hintView.setText(text);
        }
    }

    /**
     * Reads from whichever view currently holds the value.
     */
    public String getText() {
        return editable ? editText.getText().toString() : hintView.getText().toString();
    }

    /**
     * Copies the EditText's content into text, so the field tracks typing, and shows the
     * placeholder only when that content is empty.
     */
    private void updateHint() {
        text = editText.getText().toString();
        if (StringUtils.isEmpty(text)) {
            hintView.setHint(hint);
        } else {
            hintView.setHint("");
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Every edit re-checks emptiness so the placeholder appears and disappears as the user
        // types.
        updateHint();
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
