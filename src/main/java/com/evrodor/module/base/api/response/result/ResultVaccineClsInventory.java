/*
 * Inventory for one vaccine class: name, stock flag, update time, supplier list and appointment
 * flag. The stock flag uses 0 for in stock, the reverse of isAppointment, where 1 means bookable.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.VaccineInventory;

import java.util.List;

public class ResultVaccineClsInventory {
    /**
     * 分类名称
     */
    public String clsName;

    /**
     * 是否有库存   0 是  1 否
     */
    public int isVccInventory;

    /**
     * 库存更新时间
     */
    public String vccUpdateTime;

    /**
     * 疫苗供应商信息列表
     */
    public List<VaccineInventory> vacciceList;

    /**
     * 是否可预约 0 否 1 可约
     */
    public int isAppointment;
}
