/*
 * Response whose payload is a list of HospitalMsg entries.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.HospitalMsg;

import java.util.List;

public class HospitalMsgResponse extends JsonResponse<List<HospitalMsg>> {
}
