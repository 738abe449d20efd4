/*
 * Wraps the informed consent vaccine list in one response field.
 */
package com.evrodor.module.base.api.response.result;

import com.evrodor.module.base.model.vo.InformedConsentVaccine;

import java.util.List;

/**
 * 知情同意书疫苗列表
 */
public class ResultInformedConsentVaccineList {
    public List<InformedConsentVaccine> vaccineInfoVolist;
}
