/*
 * Built from shared types: the asker is a Reply.User, the counters a Stats and the answers a list
 * of Reply, while all times stay strings.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A question asked to a doctor: its text, images, the child it is about, who asked, when, its
 * counters and replies.
 */
public class QuesData implements Serializable {
    private static final long serialVersionUID = 1L;
    public Long id;
    public String content;
    public String childDesc;
    public List<String> imgUrls;
    public String createTime;
    public String firstReplyTime;
    public boolean isPraise;
    public Reply.User user;
    public Stats stats;
    public List<Reply> replies;
}
