/*
 * An EditText that keeps numeric input in a limited decimal form as the user types. A TextWatcher
 * added in every constructor trims extra decimal digits, turns a lone point into 0., cuts a
 * leading zero that is not followed by a point and shortens an overlong integer part. It then
 * reports the resulting text to a DecimalTextChangeListener. Corrections go through setText, which
 * runs the watcher again on the new text. The setText override also drops the part after the point
 * whenever the text contains .0.
 */
package com.evrodor.module.grow.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.evrodor.common.widget.SimpleTextWatcher;

/**
 * 输入框监听
 */
public class WatcherDecimalEditText extends EditText {

    /**
     * The digit count past which one extra trailing character is cut off. Change it only through
     * setMaxNumber so that numberPattern stays in step.
     */
    private int maxNumber = 4;

    /**
     * The number of digits kept after the decimal point.
     */
    private int minDecimalPlaces = 1;

    /**
     * Built from the initial maxNumber and rebuilt by setMaxNumber. With 4 it matches
     * four digits followed by any one character at the end.
     */
    private String numberPattern = String.format("\\d{%d}.$", maxNumber);

    public WatcherDecimalEditText(Context context) {
        super(context);
        addDecimalWatcher();
    }

    public WatcherDecimalEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addDecimalWatcher();
    }

    public WatcherDecimalEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addDecimalWatcher();
    }

    public int getMaxNumber() {
        return maxNumber;
    }

    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
        this.numberPattern = String.format("\\d{%d}.$", maxNumber);
    }

    /**
     * 设置监听
     */
    private DecimalTextChangeListener decimalListener;

    public void setOnTextChangedListener(DecimalTextChangeListener decimalListener) {
        this.decimalListener = decimalListener;
    }

    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String text = s.toString();
            if (s.toString().contains(".")) {
                // Digits after the point are counted as the length minus one minus the point's
                // index. Example: 12.34 with a setting of 1 gives 2 > 1, so the text is cut to
                // 12.3.
                if (s.length() - 1 - s.toString().indexOf(".") > getMinNumberOfDecimalPlaces()) {
                    s = s.toString()
                            .subSequence(0,
                                    s.toString().indexOf(".") + getMinNumberOfDecimalPlaces() + 1);
                    text = s.toString();
                    // Skips the setText override below, which would turn a trimmed 12.0 into 12.
                    WatcherDecimalEditText.super.setText(text, BufferType.EDITABLE);
                    setSelection(getText().toString().length());
                }
            }
            // 只输入小数点时前面补0
            if (".".equals(s.toString().trim())) {
                s = "0" + s;
                text = s.toString();
                // This setText goes through the override and runs the watcher again on 0.; the
                // cursor is then moved to the end.
                setText(text);
                setSelection(getText().toString().length());
            }
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                // A leading zero followed by anything but a point is cut back to 0. Example: 05
                // becomes 0, while 0.5 is kept.
                if (!".".equals(s.toString().substring(1, 2))) {
                    text = s.subSequence(0, 1).toString();
                    setText(text);
                    setSelection(getText().toString().length());
                }
            }

            // Example with maxNumber 4: 12345 has five characters and does not end in a point, so
            // it is cut to 1234, while 1234. is kept.
            if (s.toString().matches(numberPattern) && s.toString()
                    .length() == getMaxNumber() + 1 && !s.toString().endsWith(".")) {
                text = s.subSequence(0, getMaxNumber()).toString();
                setText(text);
                setSelection(getText().toString().length());
            }

            // The listener receives the text from the last rule that fired, or the typed text when
            // none fired.
            if (decimalListener != null) {
                decimalListener.onTextChanged(text);
            }
        }
    };

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(null, type);
            return;
        }
        String s = text.toString();
        // Example: 12.0 is shown as 12. Text without .0 is passed on unchanged.
        if (s.contains(".0")) {
            s = s.split("\\.")[0];
        }
        super.setText(s, type);
    }

    private void addDecimalWatcher() {
        addTextChangedListener(textWatcher);
    }

    private int getMinNumberOfDecimalPlaces() {
        return minDecimalPlaces;
    }

    public void setMinNumberOfDecimalPlaces(int minNumber) {
        this.minDecimalPlaces = minNumber;
    }

    public interface DecimalTextChangeListener {
        void onTextChanged(String text);
    }
}
