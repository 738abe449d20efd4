/*
 * Regional plan description text plus the list of inoculation plan rule vaccines.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.RuleVaccine;

import java.util.List;

public class ResultRuleVaccine {

    public String regionPlanDesc;

    public List<RuleVaccine> inocPlanList;

}
