/*
 * Comment on a course, extending the generic Comment base typed to itself. It records the author's
 * id, name, avatar and auth code, the same four fields for the feedUser, and the course id and
 * code.
 */
package com.evrodor.module.base.model.vo;

import java.io.Serializable;

public class LessonComment extends Comment<LessonComment> implements Serializable {

    private static final long serialVersionUID = 2766293321150752832L;
    public Long userId;
    public String userName;
    public String userAvatar;
    public int userAuthCode;

    public Long feedUserId;
    public String feedUserName;
    public String feedUserAvatar;
    public int feedUserAuthCode;

    public Long courseId;
    public String courseCode;

}
