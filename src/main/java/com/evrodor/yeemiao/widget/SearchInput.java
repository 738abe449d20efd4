/*
 * Builds a search box from an inflated layout holding an EditText, a search icon and a clear icon,
 * and exposes the field's trimmed text. The component registers itself as the field's TextWatcher:
 * after each edit it shows the clear icon only for non-blank text and forwards the text to an
 * optional OnTextChangedListener. The search icon sends the current text to an optional
 * OnSearchListener, and the clear icon empties the field, which runs the same watcher path.
 */
package com.evrodor.yeemiao.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evrodor.yeemiao.R;

/**
 * 搜索输入组件
 */
public class SearchInput extends LinearLayout implements TextWatcher {

    private ImageView mSearchBtn, mClearBtn;

    private EditText mInput;

    private OnSearchListener onSearchListener;

    private OnTextChangedListener onTextChangedListener;

    private OnClickListener onSearch = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onSearchListener != null) {
                onSearchListener.onSearch(getText());
            }
        }
    };

    private OnClickListener onClear = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Runs afterTextChanged, which hides this icon and reports an empty string to the text
            // listener.
            mInput.setText("");
        }
    };

    public void setOnSearchListener(OnSearchListener listener) {
        onSearchListener = listener;
    }

    public void setOnTextChangedListener(OnTextChangedListener listener) {
        onTextChangedListener = listener;
    }

    public SearchInput(Context context) {
        super(context);
        init();
    }

    public SearchInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Children are inflated into this layout itself, so the ids looked up below must exist in
        // search_input_text_layout.
        inflate(getContext(), R.layout.search_input_text_layout, this);
        mInput = (EditText) findViewById(R.id.tv_input);
        mSearchBtn = (ImageView) findViewById(R.id.search_btn);
        mClearBtn = (ImageView) findViewById(R.id.clear_text);
        mInput.addTextChangedListener(this);
        mSearchBtn.setOnClickListener(onSearch);
        mClearBtn.setOnClickListener(onClear);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
            int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Uses trimmed text, so a field holding only spaces counts as empty and hides the clear
        // icon.
        if (TextUtils.isEmpty(getText())) {
            mClearBtn.setVisibility(INVISIBLE);
        } else {
            mClearBtn.setVisibility(VISIBLE);
        }
        // 输入文字监听回调
        if (onTextChangedListener != null) {
            onTextChangedListener.onChangedText(getText());
        }
    }

    public EditText getInput() {
        return mInput;
    }

    public void setText(String text) {
        mInput.setText(text);
        // text must be non-null since its length is read; the cursor moves to the end of the new
        // text.
        mInput.setSelection(text.length());
    }

    /**
     * Extra watchers are added alongside this component's own, which stays registered.
     */
    public void addTextChangedListener(TextWatcher watcher) {
        mInput.addTextChangedListener(watcher);
    }

    public String getText() {
        return mInput.getText().toString().trim();
    }

    /**
     * Focus settings go to the inner field, not to this container.
     */
    @Override
    public void setFocusable(boolean value) {
        mInput.setFocusable(value);
    }

    @Override
    public void setFocusableInTouchMode(boolean value) {
        mInput.setFocusableInTouchMode(value);
    }

    public void requestInputFocus() {
        mInput.requestFocus();
    }

    public void showSoftInputFormWindow() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mInput, 0);

    }

    public void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mInput.getWindowToken(), 0);
    }
    public interface OnSearchListener {
        /**
         * 按下搜索按钮回调函数
         */
        public void onSearch(String keyword);
    }

    public interface OnTextChangedListener {
        /**
         * 监听输入框内容是变化，做筛选
         */
        public void onChangedText(String keyword);
    }
}
