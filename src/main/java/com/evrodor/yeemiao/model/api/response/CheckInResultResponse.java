/*
 * The payload type is this same class, so the check-in fields declared here sit on the response
 * object itself.
 */
package com.evrodor.yeemiao.model.api.response;

public class CheckInResultResponse extends JsonResponse<CheckInResultResponse> {

    // 叫号状态；1-未叫号；2-已叫号；3-跳号
    public int callStatus;

    // 预约id
    public String appointmentId;

    // 排队中儿童数
    public int waitChild;

    // 邀请码验证码 VCODE-XXXXXXX,返回即可
    public String vcode;

    // 预约接种日期
    public String date;

    // 预约时间
    public int hh;

    // 接种医院ID
    public long hospitalId;

}
