/*
 * Base screen for editing one name-like value: it limits input length, pre-fills the current value
 * and recolours a submit button as the text changes. Subclasses supply the limit, initial value
 * and hint, then decide in checkName whether a click should reach saveName. The text listener is
 * attached before initInput runs, so pre-filling the field also triggers the recolouring in
 * afterTextChanged.
 */
package com.evrodor.module.base.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.evrodor.common.widget.RoundRectTextView;
import com.evrodor.yeemiao.R;

public abstract class ModifyNameActivity extends ActionBarActivity implements TextWatcher, View.OnClickListener {

    EditText nameEdit;

    RoundRectTextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c6);
        nameEdit = (EditText) findViewById(R.id.akh);
        submitButton = (RoundRectTextView) findViewById(R.id.aec);

        submitButton.setOnClickListener(this);

        nameEdit.addTextChangedListener(this);

        // Must come after the listener is added, so setText in initInput fires afterTextChanged
        // and the colour follows isInputValid.
        initInput();
    }

    protected void initInput() {
        String name = getInitialName();

        nameEdit.setHint(getHint());
        // TextView applies input filters to setText as well, so an initial name longer than
        // getMaxLength is cut to that length.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(getMaxLength())});
        if (!TextUtils.isEmpty(name)) {
            nameEdit.setText(name);
            // The colour only changes how the button looks; it stays clickable, and onClick relies
            // on checkName to reject bad input.
            submitButton.setRectColor(getResources().getColor(R.color.e0));
        } else {
            submitButton.setRectColor(getResources().getColor(R.color.c7));
        }
    }

    protected abstract int getMaxLength();

    protected abstract String getInitialName();

    protected abstract String getHint();

    protected abstract boolean checkName(String name);

    protected abstract void saveName(String name);

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.aec) {
            // The raw, untrimmed text goes to checkName and saveName.
            String name = nameEdit.getText().toString();
            if (checkName(name)) {
                saveName(name);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isInputValid(nameEdit.getText().toString())) {
            submitButton.setRectColor(getResources().getColor(R.color.e0));
        } else {
            submitButton.setRectColor(getResources().getColor(R.color.c7));
        }
    }


    /**
     * Default rule is non-empty only; subclasses can override it to change when the button shows
     * the e0 colour instead of c7.
     */
    protected boolean isInputValid(String text) {
        return !TextUtils.isEmpty(text);
    }
}
