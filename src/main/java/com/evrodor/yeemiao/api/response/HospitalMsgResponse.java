package com.evrodor.yeemiao.api.response;

import com.evrodor.yeemiao.vo.HospitalMsg;

import java.util.List;

/**
 * 医院消息列表响应
 * 
 */

@SuppressWarnings("serial")
public class HospitalMsgResponse extends JsonResponse<List<HospitalMsg>> {

}
