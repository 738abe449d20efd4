/*
 * Extends Comment with the poster's User, counters and display flags; ReplyListAdapter reads user,
 * cityText, imgUrls, isStick and isSelf when it binds a comment row, and the id and createTime it
 * also uses come from Comment.
 */
package com.evrodor.module.base.model.vo;

import com.evrodor.module.base.model.db.DBDoctor;

import java.io.Serializable;
import java.util.List;

/**
 * Comment on a topic, used by the feed data.
 */
public class Reply extends Comment<Reply> implements Serializable {

    private static final long serialVersionUID = -7257412371614490192L;

    /**
     * Public profile of a poster or replier.
     */
    public static class User implements Serializable {
        private static final long serialVersionUID = -6678075635616406696L;
        public Long id;
            public String avatar;
        public String nickName;
        public boolean isVip;
        public String name;
        /**
         * 1: a user, 2: a doctor.
         */
        public int type;
        public int fromType;
        public int vipResId;
        public boolean isFollow;
    }

    public long subjectId;//话题id
    public User user;
    public String cityText;

    /**
     * Second user beside user; doctorVo holds doctor data when present.
     */
    public User feedUser;
    public DBDoctor doctorVo;

    public int type;
    public int viewType;
    public String viewText;
    /**
     * Null or empty hides the image grid in the comment row.
     */
    public String[] imgUrls;
    public int praiseQty;
    public int commentQty;
    public boolean isPraise;
    public boolean isSelf;
    /**
     * isStick and isSelf each show a tag on the comment row when true.
     */
    public boolean isStick;
}
