/*
 * Plain data holder for a vaccination point's inventory, with hospital id, name and update time,
 * plus per-child entries carrying their own VaccineInventory lists.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

/**
 * 孩子接种点库存
 */

public class ChildHospitalInventory {

    public Long hospitalId;
    public String hospitalName;
    public String updateTime;
    public List<ChildInfo> inventoryList;

    public static class ChildInfo{

        public Long vChildId;
        public String childName;
        public Long hospitalId;
        public String hospitalName;
        public String updateTime;
        public List<VaccineInventory> vccs;

    }

}
