/*
 * Text field with a rounded background, a clear icon in its right (or end) compound-drawable slot,
 * and search callbacks. The icon is shown only while the field is focused and non-empty, and a tap
 * inside its area empties the text. That emptying then flows through onTextChanged, which hides
 * the icon, and afterTextChanged, which reports the empty string. The IME search action clears
 * focus and passes the current text to the SearchListener.
 */
package com.evrodor.module.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.ixlefen.KeyboardUtils;
import com.evrodor.yeemiao.R;

public class EditTextWithDel extends EditText implements TextWatcher,
        View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private Drawable clearIcon = null;
    private boolean focused = false;

    private SearchListener searchListener;

    public void setOnSearchListener(SearchListener searchListener) {
        this.searchListener = searchListener;
    }

    public EditTextWithDel(Context context) {
        super(context);
        init(context, null);
    }

    public EditTextWithDel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * Background color defaults to opaque white and corner radius to 5 dp rounded to the nearest
     * pixel; at density 1.5 that is 7.5 + 0.5 truncated to 8 px.
     */
    private void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.EditTextWithDel);
        int bgColor = a.getColor(0, 0xffffffff);
        int radius = a.getDimensionPixelSize(1, (int) (TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics()) + 0.5f));
        a.recycle();
        CornerDrawable bgDrawable = new CornerDrawable();
        bgDrawable.setColor(bgColor);
        bgDrawable.setRadius(radius);
        setBackgroundDrawable(bgDrawable);
        focused = hasFocus();
        // The clear icon is whatever drawable the layout put in the right slot, falling back to
        // the relative end slot on API 17 and above; with neither, the field has no clear behavior
        // at all.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null && Build.VERSION.SDK_INT >= 17) {
            clearIcon = getCompoundDrawablesRelative()[2];
        }
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here once and
        // reused every time the icon is shown again.
        if (clearIcon != null)
            clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(),
                    clearIcon.getIntrinsicHeight());
        // Starts hidden regardless of any initial text; only a focus or text change can show it.
        setClearIconVisible(false);
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
        setOnEditorActionListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && clearIcon != null) {
            // Hit zone runs from the icon's left edge (right padding plus drawable padding in from
            // the right) to the view edge. It is tested only while the icon is shown in the right
            // slot.
            int start = getWidth() - getTotalPaddingRight() - getCompoundDrawablePadding();
            boolean hit = getCompoundDrawables()[2] == clearIcon
                    && (event.getX() > start && event.getX() < getWidth());
            if (hit)
                setText("");
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        focused = hasFocus;
        setClearIconVisible(focused && !TextUtils.isEmpty(getText()));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        setClearIconVisible(focused && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Fires on every edit, including the empty string that follows a clear-icon tap.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (searchListener != null) {
            searchListener.onTextChange(getCurrentText());
        }
    }

    /**
     * Swaps only the right slot and passes the other three drawables back unchanged, so toggling
     * the icon never disturbs left, top or bottom drawables. A field with no clear icon keeps its
     * drawables as they are.
     */
    protected void setClearIconVisible(boolean visible) {
        if (clearIcon == null) {
            return;
        }
        Drawable drawable1 = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], drawable1, getCompoundDrawables()[3]);
    }

    /**
     * The search action is consumed even with no listener, so the IME's default handling does not
     * run. Focus is cleared before onSearch, which through onFocusChange also hides the clear
     * icon.
     */
    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            if (searchListener != null) {
                clearFocus();
                searchListener.onSearch(getCurrentText());
            }
            return true;
        }
        return false;
    }

    /**
     * Never returns null; a null getText yields the empty string.
     */
    public String getCurrentText() {
        if (getText() != null) {
            return getText().toString();
        }
        return "";
    }

    public void hideSoftInput() {
        KeyboardUtils.hideSoftInput(this);
    }

    public void showSoftInput() {
        KeyboardUtils.showSoftInput(getContext());
    }

    public interface SearchListener {
        void onSearch(String text);

        void onTextChange(String text);
    }

}
