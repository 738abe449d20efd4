package com.evrodor.module.base.api.response.result;

/**
 * Holds an order number and an isNew flag for a lesson order.
 */
public class ResultMakeLessonOrder {
    public String orderNo;
    public boolean isNew;
}
