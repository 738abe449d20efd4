/*
 * Response listing related children, which also treats the CHILD_HAS_RELATED code as success and
 * lets callers detect that code on its own.
 */
package com.evrodor.yeemiao.model.api.response;

import java.io.Serializable;
import java.util.List;

public class RelateBabyResponse extends JsonResponse<List<RelateBabyResponse.RelateChild>> {

    private static final String CHILD_HAS_RELATED = "11111";

    /**
     * Either "00000" or "11111" passes, so the code "11111" returns true here and also in
     * isChildHasRelated.
     */
    @Override
    public boolean isSuccessful() {
        return "00000".equals(code) || CHILD_HAS_RELATED.equals(code);
    }

    public boolean isChildHasRelated() {
        return CHILD_HAS_RELATED.equals(code);
    }

    public static class RelateChild implements Serializable {

        /**
         * A fixed id makes Java deserialization check against this value instead of one computed
         * from the class shape.
         */
        private static final long serialVersionUID = -3799495010244548410L;

        public String name;

        public int gender;

        public String birthday;

        // 可选（若仅输入姓名/手机号，需要根据姓名/手机号查询出的值回填这些字段）
        public long childId;

        // 状态，1-儿童已存在、2-儿童已创建
        public int status;

        // 年龄
        public String age;
    }
}
