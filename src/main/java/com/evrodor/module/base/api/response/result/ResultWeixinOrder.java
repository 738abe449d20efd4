/*
 * Order result carrying only a prepayId string.
 */
package com.evrodor.module.base.api.response.result;

public class ResultWeixinOrder {
    public String prepayId;
}
