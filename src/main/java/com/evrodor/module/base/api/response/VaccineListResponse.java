/*
 * Envelope of a hospital's vaccines split into two lists. Each VaccineItem carries the id, the
 * name, the icon and a replaceDesc text, all as Strings.
 */
package com.evrodor.module.base.api.response;

import java.util.List;

/**
 * Vaccines a hospital sells: includeVaccs match the requested ids, exclusiveVaccs are the others.
 */
public class VaccineListResponse extends ApiResponse<VaccineListResponse.VaccineListData> {

    public static class VaccineListData {
        public List<VaccineItem> includeVaccs;
        public List<VaccineItem> exclusiveVaccs;
    }

    public static class VaccineItem {
        public String vccId;
        public String vccName;
        public String vccIcon;
        public String replaceDesc;
    }
}
