/*
 * Splits vaccines for purchase into two DBVaccine lists: exclusive ones and included ones.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.db.DBVaccine;

import java.util.List;

public class ResultVaccineForBuy {
    public List<DBVaccine> exclusiveVaccs;
    public List<DBVaccine> includeVaccs;
}
