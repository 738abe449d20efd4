/*
 * Holds an order record as public fields and is generic over the type of its item list; the nested
 * subclasses fix that type for general goods, vaccine and recorded-lesson orders. The status
 * predicates and getPaymentStatusLabel read the single status field, while setAsRefunding and
 * setStatus write it, so a change through any writer shows in every reader. The order-type
 * predicates compare orderType against literal codes, and each serializable class declares its own
 * serialVersionUID so its serialized form keeps one fixed version.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

public class BaseOrder<T> implements Serializable {
    private static final long serialVersionUID = 6173335872972851777L;
    public static final int SERVICE_TYPE_VACCINE = 1;
    public static final int SERVICE_TYPE_LESSON = 2;
    public static final int SERVICE_TYPE_INSURANCE = 3;

    /**
     * Status codes are not contiguous (1, 3, 6 to 11, 15), so a value such as 2 matches no
     * constant, makes every status predicate false and gets an empty label.
     */
    public static final int WAIT_PAY = 1;
    public static final int PAYING = 6;
    public static final int PAID = 7;  //已支付
    public static final int REFUNDING = 8; //退款中
    public static final int REFUNDED = 9; //已退款
    public static final int CANCELED = 10; //已取消
    public static final int REJECTED = 11; //退款失败
    public static final int CLOSED = 15; //已关闭
    public static final int WAIT_REFUND = 3;//待退款

    public String orderNo;
    public int gender;
    public int status;
    public String originalPrice;
    public String appointmentCode;
    public String appointmentDate;
    public String appointmentTime;
    public String payUrl;
    public String name;
    public String createTime;
    public String payTime;
    public int ticketStatus;
    public String totalAmount;
    public int orderType;

    public int appointmentStatus;
    public String hospitalName;


    /**
     * Element type comes from the subclass: GoodItem for Order, VaccineGoodsItem for VaccineOrder
     * and RecordGoodsItem for RecordOrder.
     */
    public List<T> orderItemInfoVo;

    public static class Order extends BaseOrder<BaseOrder.GoodItem> {

    }

    public static class VaccineGoodsItem implements Serializable {
        private static final long serialVersionUID = -4797323925227463915L;
        public String goodsName; //商品名称
        public String manufacturer;//生产厂家，针对疫苗预约
        public String goodsIcon; //商品图片
        public String unitPrice; //疫苗价格
        public String specifications; //针剂
    }

    public static class VaccineOrder extends BaseOrder<BaseOrder.VaccineGoodsItem> {
        private static final long serialVersionUID = 9131787182596814762L;

    }

    public class GoodItem implements Serializable {
        public String productCode;
        public String productDesc;
        public String imgUrl; //商品图片
        public String unitAmount; //商品单价
        public String productName;//商品名称
    }

    /**
     * True only when ticketStatus is exactly 1; the default 0 or any other value gives false.
     */
    public boolean isAttainedTheNumber() {
        return ticketStatus == 1;
    }

    /**
     * The order-type checks compare orderType with literal codes (20, 12, 13) that are separate
     * from the SERVICE_TYPE constants, so those constants cannot be passed here.
     */
    public boolean isLessonType() {
        return orderType == 20;
    }

    public boolean isVaccineType() {
        return orderType == 12;
    }

    public boolean isVaccineAppointmentType() {
        return orderType == 13;
    }


    /**
     * Only 0 maps to female, so gender 0 gives "(女)" while 1, 2 or any other value gives "(男)".
     */
    public String getGenderString() {
        return String.format("(%s)", gender == 0 ? "女" : "男");
    }


    /**
     * Builds the display label from status; a code outside the listed constants, for example 2,
     * falls to the default and yields an empty string, not null.
     */
    public String getPaymentStatusLabel() {
        switch (status) {
            case WAIT_PAY:
                return "待支付";
            case WAIT_REFUND:
                return "待退款";
            case PAYING:
                return "支付中";
            case PAID:
                return "已支付";
            case REFUNDING:
                return "退款中";
            case REFUNDED:
                return "已退款";
            case REJECTED:
                return "退款失败";
            case CANCELED:
                return "已取消";
            case CLOSED:
                return "已关闭";
            default:
                return "";
        }
    }

    public boolean isPaid() {
        return status == PAID;
    }

    public boolean isWaitForPay() {
        return status == WAIT_PAY;
    }

    public boolean isRefunding() {
        return status == REFUNDING;
    }

    public boolean isWaitForRefund() {
        return status == WAIT_REFUND;
    }

    public boolean isRefunded() {
        return status == REFUNDED;
    }

    public boolean isCanceled() {
        return status == CANCELED;
    }

    public boolean isRejected() {
        return status == REJECTED;
    }

    /**
     * Writes the refunding code directly without checking the current status, so any prior state,
     * even CLOSED, becomes REFUNDING.
     */
    public void setAsRefunding() {
        status = BaseOrder.REFUNDING;
    }


    /********************
     ***  录播课订单
     *******************************/

    public String detailUrl;

    public static class RecordOrder extends BaseOrder<BaseOrder.RecordGoodsItem> {
        private static final long serialVersionUID = -5128809312942776670L;
    }


    public static class RecordGoodsItem implements Serializable {
        private static final long serialVersionUID = -6235157113284860128L;

        public String productCode;
        public String unitAmout;// 单价 单位为元,
        public String productName;// 产品名称
        public String imgUrl;// 图片路径
        public String courseQty;// 课程总量
        public String name;// 课程名称
        public String speakers;// 演讲者
        public String releaseTime;// 上播时间
        public String descr;// 课程描述
        public String title;// 产品描述
        public String extendedAttr;// 拓展属性
        public String specifications; //属性字段
    }

    /**
     * These accessors touch the same public status field that the predicates and setAsRefunding
     * use.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    public String fchildno;
    public String invalidTime;
    public String currentTime; //当前时间

    public String refundDesc;//退款文案
    public int serviceType;
}
