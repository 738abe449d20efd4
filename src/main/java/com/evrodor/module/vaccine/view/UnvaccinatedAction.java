/*
 * Lets the user schedule a vaccine that has not been given yet, by overriding the date hooks of
 * VaccineDateEditor. A click opens the picker at tomorrow. The pick is limited to the range from
 * tomorrow to the child's twelfth birthday. Applying the choice marks the vaccine as not complete
 * (0).
 */
package com.evrodor.module.vaccine.view;

import android.view.View;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.Calendar;
import java.util.Date;

public class UnvaccinatedAction extends VaccineDateEditor {


    public UnvaccinatedAction(BaseActivity activity, DBVaccine vaccine, OnChangedListener listener) {
        super(activity, vaccine, listener);
    }

    @Override
    public void onClick(View v) {
        showDatePicker();
    }

    @Override
    protected Date getSelectedDate(DBVaccine vaccine) {
        // Tomorrow at the current time of day. The picker starts here and getMinDate reuses it, so
        // the clock is read again on each call.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, 1);
        return calendar.getTime();
    }

    @Override
    protected Date getMaxDate(DBVaccine vaccine) {
        Calendar calendar = Calendar.getInstance();
        // The child is found by the vaccine's child id through the signed-in user. The birthday
        // string must parse as yyyy-MM-dd.
        String birthday = AccountManager.getInstance().getUser().getChild(vaccine.getChildId()).getBirthday();
        calendar.setTime(DateUtils2.parseDate(birthday, "yyyy-MM-dd"));
        // Upper bound is the twelfth birthday, e.g. born 2018-06-01 gives 2030-06-01.
        calendar.add(Calendar.YEAR, 12);
        return calendar.getTime();
    }

    @Override
    protected Date getMinDate(DBVaccine vaccine) {
        // Lower bound is tomorrow, the date the picker starts at.
        return getSelectedDate(vaccine);
    }

    @Override
    protected void applyVaccine(DBVaccine vaccine) {
        // 0 is the counterpart of the 1 that VaccinatedAction writes for a vaccine it marks as
        // given.
        vaccine.setIsComplete(0);
    }

    @Override
    protected int getDateType() {
        return R.string.k8;
    }
}
