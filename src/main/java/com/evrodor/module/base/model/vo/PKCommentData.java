/*
 * commentCount is its own field, not computed from commentsData, so the two can differ.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * The comments of a PK topic with their count.
 */
public class PKCommentData implements Serializable {
    private static final long serialVersionUID = 1L;
    public int commentCount;
    public List<Reply> commentsData;
}
