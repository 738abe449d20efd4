/*
 * Base for record pages that take one positive decimal number, a time and a remark. initView wires
 * the views and attaches DecimalFilter, which rejects any edit that would leave the value field
 * with too many integer or decimal digits. A time chosen in the base class's date-time picker
 * comes back through onTimePicked into selectedDate and timeMillisText. The host's save button
 * calls save(), which runs submit(). Subclasses give the digit limits and the toast texts through
 * the four abstract getters.
 */
package com.evrodor.module.grow.ui;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.common.util.ToastUtils;
import com.evrodor.yeemiao.R;

import java.util.Date;

/**
 * Record page whose value is one decimal number (with at most getMaxIntegerDigits integer and
 * getDecimalDigits decimal digits), a time and a remark. Subclasses save it in submit().
 */
public abstract class DecimalInputFragment extends GrowRecordBaseFragment implements View.OnClickListener {

    protected TextView titleView;
    protected TextView timeView;
    protected TextView hintView;
    protected TextView tipView;
    protected EditText valueEditText;
    protected EditText extraEditText;

    protected Date selectedDate;
    /** The selected time as sent to the server, to the minute ("yyyy-MM-dd HH:mm"). */
    protected String timeMillisText;
    /** The value checked by validateValue. */
    protected double value;
    /** Log id of the record being edited, null for a new record. */
    protected Long parentId;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // recordId is set by the base class's onCreate, so this copy must follow super.onCreate;
        // before that call both fields are null.
        parentId = recordId;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.grow_decimal_input;
    }

    @Override
    public void initView(View view) {
        super.initView(view);
        titleView = (TextView) view.findViewById(R.id.decimal_input_title);
        timeView = (TextView) view.findViewById(R.id.oj);
        hintView = (TextView) view.findViewById(R.id.decimal_input_hint);
        tipView = (TextView) view.findViewById(R.id.decimal_input_tip);
        valueEditText = (EditText) view.findViewById(R.id.ai1);
        extraEditText = (EditText) view.findViewById(R.id.a99);
        timeView.setOnClickListener(this);
        // setFilters replaces the whole filter array, so any filter set earlier on this field is
        // dropped.
        valueEditText.setFilters(new InputFilter[]{new DecimalFilter()});
    }

    @Override
    public void onClick(View v) {
        if (v == timeView) {
            showTimePicker(timeView);
        }
    }

    @Override
    protected void onTimePicked(TextView textView, Date date) {
        selectedDate = date;
        bindTime(textView, date);
    }

    protected void bindTime(TextView textView, Date date) {
        timeMillisText = DateUtils2.formatTimestampToMinute(date.getTime());
        textView.setText(timeMillisText);
    }

    /** The entered number, or -1 when nothing (or no number) is entered. */
    protected double getInputValue() {
        String text = valueEditText.getText().toString();
        if (TextUtils.isEmpty(text)) {
            return -1.0D;
        }
        try {
            // For example "12.5" parses to 12.5 and "3." to 3.0, while a lone "." throws and falls
            // through to -1.
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return -1.0D;
        }
    }

    /** Checks the entered value, tells the user what is wrong, and keeps a valid one in value. */
    protected boolean validateValue() {
        double input = getInputValue();
        // getInputValue returns -1 for an empty or unparsable field, so this check shows the empty
        // hint; a zero such as "0.0" reaches the next check instead.
        if (input == -1.0D) {
            ToastUtils.showToast(getEmptyHint());
            return false;
        }
        if (input <= 0) {
            ToastUtils.showToast(getTooSmallHint());
            return false;
        }
        value = input;
        return true;
    }

    @Override
    public void save() {
        // The base save runs first, then submit, which subclasses override to do the actual
        // saving.
        super.save();
        submit();
    }

    /** Saves the record; called by the record screen's save button. */
    public void submit() {
    }

    @Override
    public boolean hasUnsavedChanges() {
        // hasChanges is the override point; by default the page never reports unsaved changes.
        return hasChanges();
    }

    public boolean hasChanges() {
        return false;
    }

    /** After a successful save: shows the list of the given type and closes the page. */
    protected void finishWithType(int type) {
        onRecordSaved(type);
    }

    protected abstract String getEmptyHint();

    protected abstract String getTooSmallHint();

    protected abstract int getDecimalDigits();

    protected abstract int getMaxIntegerDigits();

    /** Keeps the text a number with the allowed count of integer and decimal digits. */
    private class DecimalFilter implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // result is the text as it would be after the edit: the kept prefix, the inserted text
            // and the kept suffix.
            String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
            int dot = result.indexOf('.');
            String integerPart = dot < 0 ? result : result.substring(0, dot);
            String decimalPart = dot < 0 ? "" : result.substring(dot + 1);
            // Example with 3 integer digits and 1 decimal digit: typing "4" after "12.3" gives
            // "12.34", whose decimal part is too long, so it is rejected, while typing "5" in
            // front gives "512.3", which is accepted. A second dot ends up in decimalPart and is
            // rejected, and so is any dot when no decimals are allowed.
            if (decimalPart.indexOf('.') >= 0 || integerPart.length() > getMaxIntegerDigits()
                    || decimalPart.length() > getDecimalDigits() || (dot >= 0 && getDecimalDigits() == 0)) {
                // Returning "" replaces the inserted text with nothing. The source of a deletion
                // is already empty, so deletions always go through.
                return "";
            }
            // null keeps the edit as typed.
            return null;
        }
    }
}
