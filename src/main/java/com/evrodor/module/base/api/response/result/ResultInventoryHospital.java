/*
 * Wraps a list of hospital inventory entries under one field.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.InventoryHospital;

import java.util.List;

public class ResultInventoryHospital {
    public List<InventoryHospital> hospitalInventoryList;
}
