/*
 * Recolors the activity's next button after each edit. The activity attaches this one watcher to
 * both the phone field and the code field, so it rereads both and turns the button blue only when
 * both pass their InputValidator checks, gray otherwise.
 */
package com.evrodor.yeemiao.activity;

import android.text.Editable;
import android.text.TextWatcher;

import com.evrodor.yeemiao.R;
import com.evrodor.yeemiao.util.InputValidator;

class PhoneNumberWatcher implements TextWatcher {
    final SetPhonePassworActivity activity;

    PhoneNumberWatcher(final SetPhonePassworActivity activity) {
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
        // The Editable argument is ignored because the same instance serves two fields. Reading
        // both inputs keeps the color right whichever one changed.
        String number = activity.pnumInput.getText().toString();
        String valCodeInput = activity.valCodeInput.getText().toString();
        if (InputValidator.isPhoneNumberValid(number, false) && InputValidator.isValidateCodeValid(valCodeInput, false)) {
            activity.nextBtn.setRectColor(activity.getResources().getColor(R.color.blue_theme));
        } else {
            activity.nextBtn.setRectColor(activity.getResources().getColor(R.color.gray_e3e3e3));
        }

    }
}
