/*
 * Holds the vaccine inventory page's data as public fields: hospital name and id, child id, and
 * the vaccine stock list.
 */
package com.evrodor.module.home.inventory;

import com.evrodor.module.base.model.vo.VaccineInventory;

import java.util.List;

/**
 * 疫苗库存页面数据
 */
public class InventoryData {

    public String hospitalName;
    public List<VaccineInventory> vaccineInventories;      //疫苗信息列表
    public Long hospitalId;
    public Long childId;


}
