/*
 * A list of order goods. GoodsItem adds nothing to BaseOrder.VaccineGoodsItem and serves only as
 * the element type.
 */
package com.evrodor.module.base.api.response;

import com.evrodor.module.base.model.vo.BaseOrder;

import java.util.List;

/**
 * The goods of an order.
 */
public class GoodsResponse extends ApiResponse<List<GoodsResponse.GoodsItem>> {

    public static class GoodsItem extends BaseOrder.VaccineGoodsItem {
    }
}
