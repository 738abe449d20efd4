/*
 * Vaccine inventory snapshot: the update time, an overall stock flag and a list of
 * VaccineInventory entries.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.VaccineInventory;

import java.util.List;

public class ResultVaccineInventory {
    /**
     * 库存更新时间
     */
    public String updateTime;
    /**
     * 是否有库存
     * <p>
     * 0 是  1 否
     */
    public int isVccInventory;

    /**
     * Per-vaccine entries behind the overall stock flag above.
     */
    public List<VaccineInventory> vaccineList;
}
