/*
 * Carries a hospital name and two lists of vaccine entries, each with an id, a name and an integer
 * status.
 */
package com.evrodor.module.base.api.response.result;

import java.io.Serializable;
import java.util.List;

// 根据接菌地点Code查询对应门诊库存(版本二)
public class ResultHospitalInventoryV2 {

    public String hospitalName;

    public List<Vaccine> vccs;
    public List<Vaccine> vccPlans;

    public static class Vaccine implements Serializable {

        public String vccId;
        public String vccName;
        public int status;
    }

}
