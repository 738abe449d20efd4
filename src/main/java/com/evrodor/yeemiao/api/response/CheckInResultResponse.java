package com.evrodor.yeemiao.api.response;

/**
 * @description 签到结果
 */
public class CheckInResultResponse extends JsonResponse<CheckInResultResponse> {

    /**
     * The payload is this class itself, so its fields are read directly.
     */
    public String appointmentId;// 预约ID
    public long hospitalId;// 医院ID
    public int callStatus;// 是否正在叫号 0：已叫号：1：未叫号
    public int waitChild;// 等待宝宝数
    public String date;//预约日期
    public int hh;//时间段（24小时计）
    public String vcode;

}
