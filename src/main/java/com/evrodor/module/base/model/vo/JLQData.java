/*
 * Serializable community post with author, topic, category, images and counters. updateOf keeps a
 * shown copy in step with fresher data, and addReply and removeReply adjust its comment count.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class JLQData implements Serializable {

    public static final long serialVersionUID = -6512211898944216897L;

    public long id;//帖子id
    public Stats stats;
    public String content;
    public String[] imgs;
    public boolean isHot;//是否热门
    public long topicId;//话题id
    public String subjectTitle;//话题标题
    public String cityText;//同城
    public String createTime;
    public long readNumber;//阅读量
    public boolean isSelf;//是否是用户自己发的
    public String categoryName;//分类名称
    public long categoryId = -1L;
    public int categoryLevel;//分类级别
    public boolean isCollect;
    public boolean isPraise;
    /**
     * 收藏时间
     */
    public String collectTime;
    public Reply.User user; // 用户详情

    /**
     * Fold state is display-only; transient keeps it out of serialized form.
     */
    public transient boolean isFold = false;

    /**
     * Copies only the fields that change while a post is shown: counts, praise, collect, category,
     * topic and author. The id, content and images stay as they are. Counters are copied only when
     * both objects already have stats, so a post without stats keeps none.
     */
    public void updateOf(JLQData from) {
        if (from != null) {
            if (from.stats != null && this.stats != null) {
                this.stats.commentQty = from.stats.commentQty;
                this.stats.readQty = from.stats.readQty;
                this.stats.replyQty = from.stats.replyQty;
                this.stats.praiseQty = from.stats.praiseQty;
            }
            this.isPraise = from.isPraise;
            this.readNumber = from.readNumber;
            this.isHot = from.isHot;
            this.isCollect = from.isCollect;
            this.categoryId = from.categoryId;
            this.categoryName = from.categoryName;
            this.categoryLevel = from.categoryLevel;
            this.topicId = from.topicId;
            this.collectTime = from.collectTime;
            this.user = from.user;
        }
    }

    public void removeReply(Reply reply) {
        // Only a reply whose subjectId equals this post's id counts, and the comment count never
        // drops below 0.
        if (reply != null && id == reply.subjectId) {
            if (stats != null) {
                if (stats.commentQty > 0) {
                    stats.commentQty--;
                }
            }
        }
    }

    public void addReply(Reply reply) {
        if (reply != null && id == reply.subjectId) {
            // Creates stats on the first reply, so the count then starts from 1.
            if (stats == null) {
                stats = new Stats();
            }
            stats.commentQty++;
        }
    }
}
