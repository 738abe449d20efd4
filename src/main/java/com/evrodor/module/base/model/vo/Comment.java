/*
 * Serializable base with public, unchecked fields; the self-bounded T lets a subclass keep replies
 * of its own type in feedCommentList.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * Base of a comment that has replies (T: the comment type itself). A top comment keeps the replies
 * loaded so far (feedCommentList, page feedCommentPage) and whether more are to come and whether
 * the list shows them all; a reply carries the id of its top comment.
 */
public class Comment<T extends Comment> implements Serializable {

    private static final long serialVersionUID = 1L;
    public Long id;
    public String content;
    public String createTime;
    public Long feedTopCommentId;
    public List<T> feedCommentList;
    /**
     * Primitive, so a new comment starts at page 0.
     */
    public int feedCommentPage;
    public boolean hasMoreFeedComment;
    public boolean loadingMoreFeedComment;
    public boolean expand;
    public boolean expandIfLoadOK;
}
