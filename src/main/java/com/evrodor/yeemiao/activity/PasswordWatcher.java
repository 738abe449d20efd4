/*
 * Recolors the activity's finish button whenever the password field changes. It is blue when
 * InputValidator.isPasswordValid accepts the text with false as its second argument, and gray
 * otherwise.
 */
package com.evrodor.yeemiao.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.InputValidator;

class PasswordWatcher  implements TextWatcher {
    final SetPhonePassworActivity activity;

    PasswordWatcher(final SetPhonePassworActivity activity) {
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
        // Reads the field through the activity instead of the Editable argument, so the check
        // always sees the password input's current text.
        String pass = activity.passInput.getText().toString();
        if (InputValidator.isPasswordValid(pass, false)) {
            activity.finishBtn.setRectColor(activity.getResources().getColor(R.color.blue_theme));
        } else {
            activity.finishBtn.setRectColor(activity.getResources().getColor(R.color.gray_e3e3e3));
        }

    }
}
