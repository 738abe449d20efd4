/*
 * Recolors the name screen's submit button after each edit: gray when InputValidator rejects the
 * full text, blue otherwise. Only the color changes; the button stays clickable.
 */
package com.evrodor.yeemiao.activity;

import com.evrodor.module.child.ui.ModifyBabyNameActivity;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.InputValidator;

class NameInputWatcher implements TextWatcher {

    final ModifyBabyNameActivity activity;

    NameInputWatcher(ModifyBabyNameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Reads the view's own text, which holds the same edited content as s.
        if (!InputValidator.isValid(activity.nameView.getText().toString())) {
            activity.submitBtn.setRectColor(activity.getResources().getColor(R.color.gray_e3e3e3));
        } else {
            activity.submitBtn.setRectColor(activity.getResources().getColor(R.color.blue_theme));
        }
    }
}
