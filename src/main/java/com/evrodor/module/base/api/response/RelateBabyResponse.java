/*
 * Response for linking a child, whose data is a list of related children. Two extra codes, already
 * linked and several children, count as success alongside "00000". Only the already-linked code
 * has its own predicate, so the several-children case is found by comparing code directly.
 */
package com.evrodor.module.base.api.response;

import java.io.Serializable;
import java.util.List;

/**
 * 关联宝贝响应对象
 */
public class RelateBabyResponse extends ApiResponse<List<RelateBabyResponse.RelatedChild>> {

    private static final String CHILD_HAS_RELATED = "11111"; //用户已关联
    private static final String HAS_MULTI_CHILDREN = "22222"; //用户关联多个宝贝

    @Override
    public boolean isSuccessful() {
        return "00000".equals(code) || CHILD_HAS_RELATED.equals(code) || HAS_MULTI_CHILDREN.equals(code);
    }

    /**
     * 宝贝是否已关联
     *
     * @return 是 / 否
     */
    public boolean isChildHasRelated() {
        return CHILD_HAS_RELATED.equals(code);
    }

    /**
     * Child record returned when linking. The fixed serialVersionUID keeps serialized forms
     * compatible while it stays unchanged.
     */
    public static class RelatedChild implements Serializable {
        private static final long serialVersionUID = -3799495010244548410L;

        //姓名
        public String name;

        //生日
        public String birthday;

        //性别
        public int gender;

        //年龄
        public String age;

        //档案号
        public String fchildno;

        public long id;

        //同步状态
        public int status;
    }
}
