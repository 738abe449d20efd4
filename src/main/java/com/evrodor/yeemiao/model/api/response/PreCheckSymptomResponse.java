/*
 * Response whose payload is a list of DBSymptom records.
 */
package com.evrodor.yeemiao.model.api.response;

import com.evrodor.module.base.model.db.DBSymptom;

import java.util.List;

public class PreCheckSymptomResponse extends JsonResponse<List<DBSymptom>> {
}
