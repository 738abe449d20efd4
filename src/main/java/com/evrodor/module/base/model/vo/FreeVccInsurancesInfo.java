/*
 * Wraps a list of entries that each pair a vaccine id with a text explanation.
 */
package com.evrodor.module.base.model.vo;

import java.util.List;

public class FreeVccInsurancesInfo {
    public List<FreeVccInsurance> freeVccInsurances;
    public static class FreeVccInsurance{
        public String vccId;
        public String explantion;
    }
}
