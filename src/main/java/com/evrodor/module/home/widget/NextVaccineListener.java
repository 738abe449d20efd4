/*
 * Callback that delivers a Long event time together with a list of DBNextVaccine records.
 */
package com.evrodor.module.home.widget;

import com.evrodor.module.base.model.db.DBNextVaccine;

import java.util.List;

public interface NextVaccineListener {
    void onNextVaccinesLoaded(Long eventTime, List<DBNextVaccine> nextVaccines);
}
