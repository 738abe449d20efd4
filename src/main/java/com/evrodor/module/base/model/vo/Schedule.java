/*
 * One hint string for the whole list, and a list of checks that each pair an id with its
 * scheduleName.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The child-care checks a record can be filed under, with the hint shown when adding one.
 */
public class Schedule implements Serializable {
    private static final long serialVersionUID = 1L;
    public String childRecordHint;
    public List<ChildCareRecordResult> childCareRecordResults;

    /**
     * Id and name of one check, as sent.
     */
    public static class ChildCareRecordResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public Long id;
        public String scheduleName;
    }
}
