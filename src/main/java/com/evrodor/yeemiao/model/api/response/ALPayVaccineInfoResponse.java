/*
 * Response whose payload is a list of ALPayVaccineInfo entries.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.vo.ALPayVaccineInfo;

import java.util.List;

public class ALPayVaccineInfoResponse extends JsonResponse<List<ALPayVaccineInfo>> {
}
