/*
 * Serializable reply to a topic, with its author as the nested User, an optional feed user and a
 * doctor record from the base module; ids are primitive longs, so an unset id reads 0.
 */
package com.evrodor.yeemiao.vo;

import com.evrodor.module.base.model.db.DBDoctor;

import java.io.Serializable;

public class Reply implements Serializable {

    private static final long serialVersionUID = -7257412371614490192L;

    public static class User implements Serializable {
        private static final long serialVersionUID = -6678075635616406696L;
        public long id;
        public String avatar;
        public String nickName;
        public boolean isVip;
    }

    public long id;
    public long subjectId;//话题id
    public String content;
    public User user;
    public String createTime;
    public String cityText;

    public User feedUser;
    public DBDoctor doctorVo;
}
