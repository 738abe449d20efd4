package com.evrodor.yeemiao.vo;

import com.evrodor.module.base.model.vo.PJPayOrderInfo;

/**
 * A vaccine pay order of the older pay screens: the same order as the nine-valent ones
 * (PJPayOrderInfo), with its child and priced vaccines (PayOrderInfo.ChildInfo, VccPriceList).
 */
public class PayOrderInfo extends PJPayOrderInfo {
}
