package com.evrodor.yeemiao.model.api.response;

import com.evrodor.yeemiao.vo.ALPayVaccineInfo;

import java.util.List;

/**
 * Response carrying a list of vaccine entries for the order flow.
 */
public class ALPayVaccineInfoResponse extends JsonResponse<List<ALPayVaccineInfo>> {
}
