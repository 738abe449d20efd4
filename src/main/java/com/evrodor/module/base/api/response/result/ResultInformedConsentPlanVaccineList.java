/*
 * One plan vaccine entry: an int class type, a vaccine code and a name.
 */
package com.evrodor.module.base.api.response.result;

public class ResultInformedConsentPlanVaccineList {
    public int clsType;
    public String vaccCode;
    public String name;
}
