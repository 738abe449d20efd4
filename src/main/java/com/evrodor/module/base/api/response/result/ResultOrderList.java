/*
 * One page of orders: the page size and the list of BaseOrder.Order entries.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.BaseOrder;

import java.util.List;

public class ResultOrderList {
    /**
     * 每页条数
     */
    public int pageSize;
    /**
     * 订单列表
     */
    public List<BaseOrder.Order> results;
}
