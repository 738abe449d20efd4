/*
 * Serializable order record whose integer status is compared against the named status constants by
 * the boolean checks and turned into a Chinese label by getPaymentStatusLabel. The orderType value
 * (12, 13 or 20) is what the type checks test, and ticketStatus is compared with 1. Goods lines
 * sit in orderItemInfoVo as GoodsItem objects, and amounts and times are kept as strings.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

public class Order implements Serializable {


    /**
     * Status codes are not consecutive: 1, 3, 6, 7, 8, 9, 10, 11 and 15 are used, and
     * getPaymentStatusLabel maps each of these nine to its own label.
     */
    public static final int WAIT_PAY = 1;

    public static final int PAYING = 6;

    public static final int PAID = 7;

    public static final int REFUNDING = 8;

    public static final int REFUNDED = 9;

    public static final int WAIT_REFUND = 3;

    public static final int CANCELED = 10;

    public static final int CLOSED = 15;

    public static final int REJECTED = 11;

    public String orderNo;
    /**
     * 订单类型 12:疫苗订单 13:预约订单 20:会议订单
     */
    public int orderType;
    /**
     * Expected to hold one of the status constants; any other value gets an empty label and fails
     * every status check.
     */
    public int status;
    /**
     * Money values are strings, so no arithmetic or comparison is done on them in this class.
     */
    public String totalAmount;
    public String createTime;
    public String invalidTime;
    public String originalPrice;
    public String payTime;
    public String currentTime;

    public String appointmentCode;
    public String appointmentDate;
    public int appointmentStatus;
    public int ticketStatus;
    public String appointmentTime;

    public String hospitalName;

    public String fchildno;
    public String name;
    public int gender;
    public String refundDesc;


    public List<GoodsItem> orderItemInfoVo;

    public boolean isAttainedTheNumber() {
        return ticketStatus == 1;
    }

    public boolean isLessonType() {
        return orderType == 20;
    }

    public boolean isVaccineType() {
        return orderType == 12;
    }

    public boolean isVaccineAppointmentType() {
        return orderType == 13;
    }

    public String getGenderString() {
        // Only 0 gives the female label; any other value, for example 1 or 2, gives the male one,
        // so gender 0 yields "(女)".
        return String.format("(%s)", gender == 0 ? "女" : "男");
    }

    public String getPaymentStatusLabel() {

        // Starts empty because the switch has no default, so a status outside the nine constants,
        // such as 0 or 2, returns "" rather than null.
        String label = "";
        switch (status) {
            case Order.WAIT_PAY:
                label = "待支付";
                break;
            case Order.PAID:
                label = "已支付";
                break;
            case Order.CANCELED:
                label = "已取消";
                break;
            case Order.WAIT_REFUND:
                label = "待退款";
                break;
            case Order.CLOSED:
                label = "已关闭";
                break;
            case Order.REFUNDING:
                label = "退款中";
                break;
            case Order.REFUNDED:
                label = "已退款";
                break;
            case Order.REJECTED:
                label="退款失败";
                break;
            case Order.PAYING:
                label = "支付中";
                break;
        }

        return label;
    }

    public boolean isPaid()
    {
        return status == PAID;
    }

    public boolean isWaitForPay()
    {
        return status == WAIT_PAY;
    }

    public boolean isRefunding()
    {
        return status == REFUNDING;
    }

    public boolean isWaitForRefund()
    {
        return status == WAIT_REFUND;
    }

    public boolean isRefunded()
    {
        return status == REFUNDED;
    }

    public boolean isCanceled()
    {
        return status == CANCELED;
    }


    public boolean isRejected()
    {
        return status == REJECTED;
    }

    /**
     * Writes REFUNDING (8) without looking at the current status, so even a canceled or already
     * refunded order is moved to 8.
     */
    public void setAsRefunding() {
        status = REFUNDING;
    }

    /**
     * Accepts any int unchecked; only values matching the constants make the label and boolean
     * checks meaningful.
     */
    public void setStatus(int status)
    {
        this.status=status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * One line item of an order; prices, unit amounts and course quantity are all held as strings.
     */
    public static class GoodsItem implements Serializable {

        public String goodsIcon;
        public String productId;
        public String productCode;
        public String manufacturer;
        public String unitAmout;
        public String unitPrice;
        public String productName;
        public String title;
        public String descr;
        public String extendedAttr;
        public String courseQty;

        public String imgUrl;

        public String goodsName;

        public String releaseTime;
        public String speakers;
    }

}
