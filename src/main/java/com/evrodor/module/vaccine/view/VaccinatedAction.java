/*
 * Lets the user record a vaccine as given, by overriding the date hooks of VaccineDateEditor. The
 * picker opens at the child's birth date, and a date can be chosen from the birthday up to now.
 * Applying the choice marks the vaccine complete (1).
 */
package com.evrodor.module.vaccine.view;

import com.evrodor.common.util.DateUtils2;
import com.evrodor.module.base.model.account.AccountManager;
import com.evrodor.module.base.model.db.DBVaccine;
import com.evrodor.module.base.ui.BaseActivity;
import com.evrodor.yeemiao.R;

import java.util.Date;

public class VaccinatedAction extends VaccineDateEditor {


    public VaccinatedAction(BaseActivity activity, DBVaccine vaccine, OnChangedListener listener) {
        super(activity, vaccine, listener);
    }

    @Override
    protected Date getSelectedDate(DBVaccine vaccine) {
        // The child is looked up through the signed-in user by the vaccine's child id. The
        // birthday is stored as yyyy-MM-dd, with no time part, so the picker opens at midnight of
        // that day.
        String birthday = AccountManager.getInstance().getUser().getChild(vaccine.getChildId()).getBirthday();
        Date birthDate = DateUtils2.parseDate(birthday, "yyyy-MM-dd");
        return birthDate;
    }

    @Override
    protected Date getMinDate(DBVaccine vaccine) {
        // The minimum is the birthday; the maximum is the current moment.
        return getSelectedDate(vaccine);
    }

    @Override
    protected Date getMaxDate(DBVaccine vaccine) {
        // Read on each call, so the upper bound moves forward with the clock.
        return new Date();
    }

    @Override
    protected void applyVaccine(DBVaccine vaccine) {
        vaccine.setIsComplete(1);
    }

    @Override
    protected int getDateType() {
        return R.string.e1;
    }

}
