/*
 * Vaccine knowledge group: a name, an int type and its resource entries.
 */
package com.evrodor.module.base.api.response.result;

import java.util.List;

public class ResultVaccineKnowledge {
    public String name;
    public int type;
    public List<VaccineResource> resourceList;

    /**
     * One knowledge resource tied to a vaccine and a category, with image, title, summary and the
     * tab and article ids it points to.
     */
    public static class VaccineResource {
        public String vccId;
        public String vccName;
        public String categoryCode;
        public String imgUrl;
        public String title;
        public String summary;
        public long tabId;
        public long articleId;
        /**
         * 是否热门
         * true :  热门
         * false ：推荐
         */
        public boolean isHot;
    }
}
