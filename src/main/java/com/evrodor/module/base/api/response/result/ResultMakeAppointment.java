package com.evrodor.module.base.api.response.result;

/**
 * Appointment detail; the status and cancelType codes below decide how the appointment is shown.
 */
public class ResultMakeAppointment {

    /**
     * 第几小时预约
     */
    public int hh;

    /**
     * 预约日期
     */
    public String date;

    /**
     * 开始结束时间
     */
    public String startTime;
    /**
     * End of the time slot; it pairs with startTime above.
     */
    public String endTime;


    /**
     * 预约id
     */
    public long appointmentId;

    /**
     * 预约code
     */
    public String appointmentCode;

    /**
     * 预约code字符串
     */
    public String qrstr;

    /**
     * 小孩id
     */
    public long childId;

    /**
     * (1 :显示 0 : 不显示)是否显示疫苗字段
     */
    public int isShowVacc;

    /**
     * 预约展示时间
     */
    public String displayTime;

    /**
     * <p>
     * 预约状态：1-已预约，2-已取消, 3-已取号  4 已就诊 5已结束  6 过号
     * 取值如下：
     * STATUS_APPOINTMENT  1    //- 已预约
     * STATUS_CANCEL       2    //- 已取消,用户主动取消（此种情况包含用户在微信公众号上主动取消其它渠道预约)
     * STATUS_CHECK_IN     3    //- 已取号
     * STATUS_INOCULATED   4    //- 已接种
     * STATUS_FINISHED     5    //- 已结束
     * STATUS_SYSTEM_OPERATE 6 //- 迁移对象的默认状态，是|系统自动取消|状态，具体原因详见取消原因
     */
    public int status;

    /**
     * 取消状态原因
     * 功能说明：
     * 当预约状态为：2-已取消,时，显示原因code: 0-用户主动取消,1-系统自动取消（超过截止时间，无法取号），2-接种医生主动取消，3-其它原因（备注说明）...
     * {@link AnalyticsAppointment}
     */
    public int cancelType;

    /**
     * 取消状态原因
     */
    public String cancelDesc;

    /**
     * 码类型   1 电子码 2 取号码
     */
    public int codeType;

    /**
     * 取号码
     */
    public String takeNum;

    /**
     * 1 可以再次预约下针 0 否 2 不支持
     * {@link ResultBookingLineV2}
     */
    public int canAppointmentNext;

    /**
     * 预约用户ID
     */
    public long userId;
}
