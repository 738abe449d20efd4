package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.db.DBTypeData;

import java.util.List;

/**
 * 类型列表
 */
public class ResultMMTypeList {

    /**
     * 数据项
     */
    public List<DBTypeData> items;
}
