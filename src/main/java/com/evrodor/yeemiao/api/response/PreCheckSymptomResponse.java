package com.evrodor.yeemiao.api.response;

import com.evrodor.module.base.model.db.DBSymptom;

import java.util.List;

/**
 * 接种症状列表
 * 
 */

@SuppressWarnings("serial")
public class PreCheckSymptomResponse extends JsonResponse<List<DBSymptom>> {
    
}
