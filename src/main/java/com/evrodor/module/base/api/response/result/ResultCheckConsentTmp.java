/*
 * Pairs a vaccine id with whether a consent record exists.
 */
package com.evrodor.module.base.api.response.result;

public class ResultCheckConsentTmp {

    /**
     * 疫苗id
     */
    public String vccId;
    /**
     * 是否已经有知情记录
     */
    public boolean isHave;
}
