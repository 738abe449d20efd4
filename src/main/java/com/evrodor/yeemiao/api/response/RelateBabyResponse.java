/*
 * Lists related children as RelateChild entries and treats the CHILD_HAS_RELATED code as success
 * too, exposing isChildHasRelated to single that case out.
 */
package com.evrodor.yeemiao.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * 关联宝宝列表
 */
@SuppressWarnings("serial")
public class RelateBabyResponse extends JsonResponse<List<RelateBabyResponse.RelateChild>> {

    private static final String CHILD_HAS_RELATED = "11111";

    /**
     * Accepts "00000" or CHILD_HAS_RELATED; any other code, including null, counts as failure.
     */
    @Override
    public boolean isSuccessful() {
        return "00000".equals(code) || CHILD_HAS_RELATED.equals(code);
    }

    public boolean isChildHasRelated() {
        return  CHILD_HAS_RELATED.equals(code);
    }

    public static class RelateChild implements Serializable {

        /**
         * A fixed serial version keeps serialized RelateChild instances readable as long as the
         * fields stay unchanged.
         */
        private static final long serialVersionUID = -3799495010244548410L;

        public String name;
        public long childId;
        public String age;
        public String birthday;
        public int gender;
        public int status;
        
    }
}
